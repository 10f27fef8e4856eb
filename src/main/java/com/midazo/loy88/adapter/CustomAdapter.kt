package com.midazo.loy88.adapter

import android.content.Context
import android.widget.ArrayAdapter

// shows each currency by its name
class CustomAdapter(context: Context, list: List<UserModel>) :
    ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, list.map { it.name })
