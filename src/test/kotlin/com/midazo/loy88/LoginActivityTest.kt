package com.midazo.loy88

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.util.Base64
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.midazo.loy88.adapter.MyPreference
import java.io.File
import java.security.KeyFactory
import java.security.spec.PKCS8EncodedKeySpec
import javax.crypto.Cipher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest : SiteTest() {

    private fun prefs() = app.getSharedPreferences("LoginActivity", Context.MODE_PRIVATE)

    private fun start(hello: String? = null): LoginActivity {
        val intent = Intent(app, LoginActivity::class.java).putExtra("hello", hello)
        return Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
    }

    /** Starts the screen and waits for the app info, without which login and register only ask for it again. */
    private fun startOnline(): LoginActivity = start().also { a -> waitFor { a.apiVersion.isNotEmpty() } }

    private fun LoginActivity.logIn(name: String, password: String, code: String = rndCode) {
        findViewById<EditText>(R.id.txtusername).setText(name)
        findViewById<EditText>(R.id.txtpwd).setText(password)
        findViewById<EditText>(R.id.txtcode).setText(code)
        findViewById<View>(R.id.btnLoginProgress).performClick()
    }

    @Test
    fun opensWithSavedPairCodeVersionAndAppInfo() {
        prefs().edit().putString("username", "bob").putString("password", "pw1").commit()
        val a = start()
        assertEquals("bob", a.findViewById<EditText>(R.id.txtusername).text.toString())
        assertEquals("pw1", a.findViewById<EditText>(R.id.txtpwd).text.toString())
        assertTrue(a.findViewById<Button>(R.id.btnshowcode).text.matches(Regex("[0-9]{4}")))
        assertEquals("v1.1.3", a.findViewById<TextView>(R.id.tvVersion).text.toString())

        waitFor { a.apiVersion.isNotEmpty() && prefs().getString("publicip", null) != null }
        assertEquals("1.1.3", a.apiVersion)
        assertEquals("http://www.example/", a.httpUri)
        assertEquals("https://chat.example/##https://live.example/", a.newtab)
        assertEquals("127.0.0.1", prefs().getString("publicip", null))
    }

    @Test
    fun showCodeDrawsANewCode() {
        val a = start()
        val codes = (1..5).map {
            a.findViewById<Button>(R.id.btnshowcode).performClick()
            assertEquals(a.rndCode, a.findViewById<Button>(R.id.btnshowcode).text.toString())
            a.rndCode
        }
        assertTrue(codes.toSet().size > 1)
    }

    @Test
    fun loggedOutClearsTheSavedPair() {
        prefs().edit().putString("username", "bob").putString("password", "pw1").commit()
        start("99")
        assertEquals("", prefs().getString("username", null))
        assertEquals("", prefs().getString("password", null))
    }

    @Test
    fun logsInWithAnEncryptedSessionOrShowsTheServersAnswer() {
        signUp("alice7", "secret", "1001", "855111")
        val a = startOnline()
        a.logIn("alice7", "secret")
        val intent = a.waitForMain()
        assertEquals("1", intent.getStringExtra("userid"))
        assertEquals("http://www.example/", intent.getStringExtra("httpUri"))
        assertEquals("https://chat.example/##https://live.example/", intent.getStringExtra("newtab"))
        assertEquals("alice7", prefs().getString("username", null))

        val pem = File("stubs/site-key.pem").readText().lines().filter { !it.startsWith("-----") }.joinToString("")
        val key = KeyFactory.getInstance("RSA").generatePrivate(PKCS8EncodedKeySpec(Base64.decode(pem, Base64.DEFAULT)))
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding").apply { init(Cipher.DECRYPT_MODE, key) }
        val keys = intent.getStringExtra("keys")!!.replace(".", "+").replace("_", "/").replace("-", "=")
        val plain = String(cipher.doFinal(Base64.decode(keys, Base64.DEFAULT)))
        val session = intent.getStringExtra("sessid")
        assertEquals("loy88**alice7**secret**127.0.0.1**android**$session**1", plain)

        a.logIn("alice7", "wrong")
        waitFor { dialogText(R.id.tvContent) == app.getString(R.string.Username_and_password_not_match) }
        assertNull(shadowOf(a).nextStartedActivity)
    }

    @Test
    fun aNewerVersionPromptsToInstall() {
        site.version = "1.2.0"
        val a = startOnline()
        a.logIn("alice7", "secret")
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<Button>(R.id.btnInstall).performClick()
        val view = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("http://appserver.example/download/loy88.apk", view.dataString)
        dialog.findViewById<Button>(R.id.btnCloseInstall).performClick()
        assertFalse(dialog.isShowing)

        a.findViewById<Button>(R.id.btnRegister).performClick()
        assertTrue(ShadowDialog.getLatestDialog() !== dialog && ShadowDialog.getLatestDialog().isShowing)
        assertNull(shadowOf(a).nextStartedActivity)
    }

    @Test
    fun withoutTheAppInfoLoginAndRegisterAskForItAgain() {
        signUp("alice7", "secret", "1001", "855111")
        System.setProperty("http.proxyPort", "1")
        val a = start()
        a.logIn("alice7", "secret")
        a.findViewById<Button>(R.id.btnRegister).performClick()
        assertNull(ShadowDialog.getLatestDialog())
        assertNull(shadowOf(a).nextStartedActivity)

        System.setProperty("http.proxyPort", site.port().toString())
        a.findViewById<Button>(R.id.btnRegister).performClick()
        waitFor { a.apiVersion.isNotEmpty() }
        a.logIn("alice7", "secret")
        a.waitForMain()
    }

    @Test
    fun registerOpensTheRegisterScreen() {
        val a = startOnline()
        a.findViewById<Button>(R.id.btnRegister).performClick()
        val intent = shadowOf(a).nextStartedActivity
        assertEquals(RegisterActivity::class.java.name, intent.component!!.className)
        assertEquals("127.0.0.1", intent.getStringExtra("pubIP"))
        assertEquals("http://www.example/", intent.getStringExtra("httpUri"))
        assertEquals("https://chat.example/##https://live.example/", intent.getStringExtra("newtab"))
    }

    @Test
    fun theCountryOfThePublicIpDecides() {
        prefs().edit().putString("publicip", "203.0.113.7").commit()
        val cambodia = start()
        waitFor { MyPreference(app).language == "kh" }
        assertEquals("ចូល", cambodia.findViewById<TextView>(R.id.tvTitleLogin).text.toString())

        prefs().edit().putString("publicip", "198.51.100.7").commit()
        val vietnam = start()
        waitFor { dialogText(R.id.tvContentaa) == "Vietnam Country can not open!" }
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btnCloseInstall).performClick()
        assertTrue(vietnam.isFinishing)
    }

    @Test
    fun formChecksShowTheirDialogs() {
        val a = startOnline()
        a.logIn("bob", "")
        assertEquals(app.getString(R.string.Data_empty), dialogText(R.id.tvTitle))
        a.logIn("bob", "pw1", code = "x")
        assertEquals(app.getString(R.string.your_code_not_match), dialogText(R.id.tvContent))

        val register = Robolectric.buildActivity(RegisterActivity::class.java, registerIntent()).setup().get()
        val fields = listOf(R.id.txtaccname to "bob", R.id.txtBankAcc to "1001", R.id.txtpwd to "pw1",
            R.id.txtconpwd to "pw1", R.id.txtPhoneNum to "855111")
        val messages = listOf(R.string.please_enter_data_username, R.string.Bank_account_unavailable,
            R.string.please_enter_data_password, R.string.please_enter_data_confirm_password,
            R.string.Invalid_contact_number)
        for ((i, field) in fields.withIndex()) {
            register.findViewById<View>(R.id.btnRegisterProgress).performClick()
            assertEquals(app.getString(messages[i]), dialogText(R.id.tvContent))
            register.findViewById<EditText>(field.first).setText(field.second)
        }
        register.findViewById<EditText>(R.id.txtconpwd).setText("pw2")
        register.findViewById<View>(R.id.btnRegisterProgress).performClick()
        assertEquals(app.getString(R.string.your_password_not_match), dialogText(R.id.tvContent))

        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        register.findViewById<View>(R.id.btnRegisterProgress).performClick()
        assertEquals(app.getString(R.string.No_internet_connection), dialogText(R.id.tvTitle))
        ShadowDialog.reset()
        a.logIn("bob", "pw1")
        assertEquals(app.getString(R.string.No_internet_connection), dialogText(R.id.tvTitle))
    }
}
