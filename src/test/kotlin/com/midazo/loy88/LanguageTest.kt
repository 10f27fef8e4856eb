package com.midazo.loy88

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LanguageTest : SiteTest() {

    private fun login() = Robolectric.buildActivity(LoginActivity::class.java,
        Intent(app, LoginActivity::class.java).putExtra("hello", "88")).setup().get()

    private fun register() = Robolectric.buildActivity(RegisterActivity::class.java, registerIntent()).setup().get()

    private fun View.text(id: Int): String = when (val view = findViewById<TextView>(id)) {
        is EditText -> view.hint.toString()
        else -> view.text.toString()
    }

    @Test
    fun flagsAndTheDialogSwitchTheLoginScreenAndTheChoiceHolds() {
        val a = login()
        val screen = a.window.decorView
        val flags = mapOf(R.id.ivFlagCn to "登录", R.id.ivFlagKh to "ចូល", R.id.ivFlagVn to "Đăng nhập",
            R.id.ivFlagEn to "Login", R.id.ivFlagTh to "เข้าสู่ระบบ")
        for ((flag, title) in flags) {
            a.findViewById<View>(flag).performClick()
            assertEquals(title, screen.text(R.id.tvTitleLogin))
        }
        assertEquals(listOf("สมัครสมาชิก", "เข้าสู่ระบบ", "ชื่อผู้ใช้", "รหัสผ่าน", "รหัส", "ภาษา"),
            listOf(R.id.btnRegister, R.id.tvProgressbar, R.id.txtusername, R.id.txtpwd, R.id.txtcode, R.id.btnLanguage)
                .map { screen.text(it) })

        val again = login().window.decorView
        assertEquals("เข้าสู่ระบบ", again.text(R.id.tvTitleLogin))
        assertEquals("สมัครสมาชิก", again.text(R.id.btnRegister))
        register().findViewById<Button>(R.id.btnCheckAcc).performClick()
        assertEquals("ไม่ถูกต้อง", ShadowDialog.getLatestDialog().window!!.decorView.text(R.id.tvTitle))

        a.findViewById<Button>(R.id.btnLanguage).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ivFlagVns).performClick()
        assertEquals("Đăng ký", screen.text(R.id.btnRegister))
        assertEquals("Vui lòng nhập dữ liệu của bạn.", login().run {
            findViewById<View>(R.id.btnLoginProgress).performClick()
            ShadowDialog.getLatestDialog().window!!.decorView.text(R.id.tvContent)
        })
    }

    @Test
    fun theLanguageDialogSwitchesTheRegisterScreen() {
        val a = register()
        a.findViewById<Button>(R.id.btnLanguages).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ivFlagCns).performClick()
        val screen = a.window.decorView
        assertEquals(listOf("提交", "返回", "账户名", "银行账号", "密码", "确认密码", "电话号码", "推荐人", "语言"),
            listOf(R.id.tvProregister, R.id.btnBack, R.id.txtaccname, R.id.txtBankAcc, R.id.txtpwd, R.id.txtconpwd,
                R.id.txtPhoneNum, R.id.txtReferal, R.id.btnLanguages).map { screen.text(it) })
        a.findViewById<Button>(R.id.btnCheckAcc).performClick()
        assertEquals("错误", ShadowDialog.getLatestDialog().window!!.decorView.text(R.id.tvTitle))
    }
}
