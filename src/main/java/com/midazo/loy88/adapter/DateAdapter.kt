package com.midazo.loy88.adapter

import android.content.Context
import android.widget.ArrayAdapter

// shows each country code by its name
class DateAdapter(context: Context, list: List<DateModel>) :
    ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, list.map { it.name })
