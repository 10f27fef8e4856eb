package com.midazo.loy88.adapter

class DateModel(dName: String) {
    val name = dName
}
