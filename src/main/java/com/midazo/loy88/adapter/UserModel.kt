package com.midazo.loy88.adapter

class UserModel(cId: String, cName: String) {
    val id = cId
    val name = cName
}
