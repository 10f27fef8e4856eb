package com.midazo.loy88

import android.content.Intent
import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun showsTheSiteAndOpensNewTabsOutside() {
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .putExtra("httpUri", "http://www.example/").putExtra("userid", "7").putExtra("sessid", "s1")
            .putExtra("keys", "a.b_c-").putExtra("newtab", "https://chat.example/##https://live.example/")
        val a = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        val web = shadowOf(a.findViewById<WebView>(R.id.webView))
        assertEquals("http://www.example/?userid=7&sessid=s1&keys=a.b_c-", web.lastLoadedUrl)

        val client = web.webViewClient
        assertFalse(client.shouldOverrideUrlLoading(null, "http://www.example/games"))
        assertTrue(client.shouldOverrideUrlLoading(null, "https://live.example/room/1"))
        val view = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("https://live.example/room/1", view.dataString)
    }
}
