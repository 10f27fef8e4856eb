package com.midazo.loy88.adapter;

import android.content.Context;
import android.content.SharedPreferences;

/** Keeps the chosen language (cn, en, kh, th or vn) across starts. */
public class MyPreference {
    private static final String PREFERENCE_NAME = "myPreference";
    // the key the choice is stored under
    private static final String LANGUAGE = "loginCount";
    private final SharedPreferences preferences;

    public MyPreference(Context context) {
        preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public String getLanguage() {
        return preferences.getString(LANGUAGE, "en");
    }

    public void setLanguage(String lang) {
        preferences.edit().putString(LANGUAGE, lang).apply();
    }
}
