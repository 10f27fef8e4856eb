package com.midazo.loy88

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val newtab = intent.getStringExtra("newtab").orEmpty().split("##").filter { it.isNotEmpty() }
        val webView = findViewById<WebView>(R.id.webView)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // the site's new_tab addresses open outside the app
                if (url == null || newtab.none { url.startsWith(it) }) {
                    return false
                }
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                return true
            }
        }

        val uri = Uri.parse(intent.getStringExtra("httpUri").orEmpty()).buildUpon()
            .appendQueryParameter("userid", intent.getStringExtra("userid"))
            .appendQueryParameter("sessid", intent.getStringExtra("sessid"))
            .appendQueryParameter("keys", intent.getStringExtra("keys"))
        webView.loadUrl(uri.toString())
    }
}
