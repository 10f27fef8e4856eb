package com.midazo.loy88

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RegisterActivityTest : SiteTest() {

    /** Starts the screen as the login screen does and waits for its currencies. */
    private fun start(): RegisterActivity {
        val a = Robolectric.buildActivity(RegisterActivity::class.java, registerIntent()).setup().get()
        waitFor { a.findViewById<Spinner>(R.id.spnCurrency).adapter != null }
        return a
    }

    private fun RegisterActivity.fill(name: String, bank: String, tel: String) {
        findViewById<EditText>(R.id.txtaccname).setText(name)
        findViewById<EditText>(R.id.txtBankAcc).setText(bank)
        findViewById<EditText>(R.id.txtpwd).setText("secret")
        findViewById<EditText>(R.id.txtconpwd).setText("secret")
        findViewById<EditText>(R.id.txtPhoneNum).setText(tel)
    }

    @Test
    fun opensWithCountryCodesAndTheSitesCurrencies() {
        val a = start()
        val codes = a.findViewById<Spinner>(R.id.spnCountryCode)
        assertEquals(listOf("+62", "+855", "+66", "+84"), (0 until codes.count).map { codes.getItemAtPosition(it) })
        assertEquals("+855", codes.selectedItem)

        val currencies = a.findViewById<Spinner>(R.id.spnCurrency)
        assertEquals(listOf("USD", "KHR"), (0 until currencies.count).map { currencies.getItemAtPosition(it) })
        currencies.setSelection(1)
        waitFor { a.curId == "2" }
    }

    @Test
    fun checkNameMarksAFreeOrATakenName() {
        signUp("taken1", "pw1", "2001", "855200")
        val a = start()
        val name = a.findViewById<EditText>(R.id.txtaccname)
        val colour = { (name.compoundDrawables[2] as BitmapDrawable).bitmap.getPixel(24, 24) }
        name.setText("free1")
        a.findViewById<Button>(R.id.btnCheckAcc).performClick()
        waitFor { name.compoundDrawables[2] != null }
        assertEquals(0xFF2E7D32.toInt(), colour())

        name.setText("taken1")
        a.findViewById<Button>(R.id.btnCheckAcc).performClick()
        waitFor { dialogText(R.id.tvContent) == app.getString(R.string.Username_has_been_used) }
        assertEquals(0xFFC62828.toInt(), colour())
    }

    @Test
    fun registersAndLogsInOrShowsTheServersAnswer() {
        signUp("taken1", "pw1", "2001", "855200")
        val a = start()
        a.fill("taken1", "2002", "855201")
        a.findViewById<View>(R.id.btnRegisterProgress).performClick()
        waitFor { dialogText(R.id.tvContent) == app.getString(R.string.Username_has_been_used) }

        a.fill("carol9", "2002", "855201")
        a.findViewById<View>(R.id.btnRegisterProgress).performClick()
        val main = a.waitForMain()
        assertEquals("2", main.getStringExtra("userid"))
        assertEquals("http://www.example/", main.getStringExtra("httpUri"))
        assertEquals("carol9", app.getSharedPreferences("LoginActivity", 0).getString("username", null))
    }

    @Test
    fun backReturnsToLogin() {
        val a = start()
        a.findViewById<Button>(R.id.btnBack).performClick()
        val intent = shadowOf(a).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, intent.component!!.className)
        assertEquals("88", intent.getStringExtra("hello"))
    }

    @Test
    fun smsCodeVerifiesAndRegisters() {
        val a = start()
        a.fill("dave3", "3001", "855300")
        val sms = ByteArrayOutputStream()
        val out = System.out
        System.setOut(PrintStream(sms, true))
        try {
            a.getCode("855300")
            waitFor { dialogText(R.id.tvTitle) == "Correct!" }
        } finally {
            System.setOut(out)
        }
        val code = Regex("SMS to 855300: (\\d+)").find(sms.toString())!!.groupValues[1]

        a.verifyCode("855300", "x$code", "127.0.0.1")
        waitFor { dialogText(R.id.tvContent) == "The verification code is wrong" }
        assertNull(shadowOf(a).nextStartedActivity)
        a.verifyCode("855300", code, "127.0.0.1")
        a.waitForMain()
    }
}
