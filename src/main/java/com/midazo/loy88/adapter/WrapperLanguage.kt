package com.midazo.loy88.adapter

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import java.util.Locale

class WrapperLanguage(base: Context) : ContextWrapper(base) {
    companion object {
        // the app's language codes and the locales whose values folders hold their strings
        private val locales = mapOf("cn" to "zh", "en" to "en", "kh" to "km", "th" to "th", "vn" to "vi")

        fun wrap(context: Context, lang: String): ContextWrapper {
            val config = Configuration(context.resources.configuration)
            config.setLocale(Locale(locales[lang] ?: lang))
            return WrapperLanguage(context.createConfigurationContext(config))
        }
    }
}
