package com.midazo.loy88

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.ApiServer

/** Runs each test against the site's stand-in, which the JVM's proxy setting puts behind the code's addresses. */
abstract class SiteTest {
    lateinit var site: ApiServer
    val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun startSite() {
        site = ApiServer(0)
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", site.port().toString())
    }

    @After
    fun stopSite() = site.stop()

    /** Runs the main looper until the answers that [done] waits for have arrived. */
    fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** Waits until the screen starts [MainActivity] and returns the intent it started it with. */
    fun Activity.waitForMain(): Intent {
        waitFor { shadowOf(this).peekNextStartedActivity() != null }
        val intent = shadowOf(this).nextStartedActivity
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        return intent
    }

    /** The extras the login screen starts the register screen with. */
    fun registerIntent(): Intent = Intent(app, RegisterActivity::class.java).putExtra("pubIP", "127.0.0.1")
        .putExtra("httpUri", "http://www.example/").putExtra("newtab", "https://chat.example/")

    fun dialogText(id: Int): String? =
        ShadowDialog.getLatestDialog()?.findViewById<TextView>(id)?.text?.toString()

    /** Signs a user up on the site, as the register screen does. */
    fun signUp(name: String, password: String, bank: String, tel: String) {
        val body = mapOf("web_id" to GlobalVariable().gweb_id, "useracc" to name, "password" to password,
            "bankaccount" to bank, "tel" to tel, "currency" to "1")
            .entries.joinToString("&") { it.key + "=" + URLEncoder.encode(it.value, "UTF-8") }
        val http = URL("http://api.example/?page=signup_submitter").openConnection() as HttpURLConnection
        http.doOutput = true
        http.outputStream.use { it.write(body.toByteArray()) }
        assertTrue(http.inputStream.reader().readText().contains("\"code\":\"1\""))
    }
}
