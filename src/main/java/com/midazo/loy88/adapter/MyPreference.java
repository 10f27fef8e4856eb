package com.midazo.loy88.adapter;

import android.content.Context;
import android.content.SharedPreferences;

/** Keeps the chosen language (cn, en, kh, th or vn) across starts. */
public class MyPreference {
    private static final String PREFERENCE_NAME = "myPreference";
    private static final String LOGIN_COUNT = "loginCount";
    private final SharedPreferences preferences;

    public MyPreference(Context context) {
        preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public String getLoginCount() {
        return preferences.getString(LOGIN_COUNT, "en");
    }

    public void setLoginCount(String lang) {
        preferences.edit().putString(LOGIN_COUNT, lang).apply();
    }
}
