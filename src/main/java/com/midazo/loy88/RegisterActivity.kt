/*
 * Runs the sign-up screen, which collects an account name, password and confirmation, phone
 * number, bank account and referral code, checks them on the device, and posts them to the signup
 * endpoint with Volley. When signup returns code "1", loginRequest posts the same credentials. On
 * a successful login it joins the returned session data into one string, RSA-encrypts it with the
 * key from GlobalVariable, and starts MainActivity with the result. attachBaseContext runs before
 * onCreate and fills myPreference and langs; every alert then reads its strings through
 * WrapperLanguage.wrap(this, langs). curId comes from the currency spinner and goes out with the
 * signup form. countClick keeps one tap from sending twice, and alertDialog or a successful login
 * clears it.
 */
package com.midazo.loy88

import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.gson.Gson
import com.midazo.loy88.adapter.CustomAdapter
import com.midazo.loy88.adapter.DateAdapter
import com.midazo.loy88.adapter.DateModel
import com.midazo.loy88.adapter.MyPreference
import com.midazo.loy88.adapter.UserModel
import com.midazo.loy88.adapter.WrapperLanguage

import java.nio.charset.StandardCharsets
import java.security.KeyFactory
import java.security.PublicKey
import java.security.spec.X509EncodedKeySpec

import javax.crypto.Cipher

import org.json.JSONObject

/**
 * Every request is posted to requestQueue and its reply is handled in a Volley listener on the
 * main thread, so the views and fields these callbacks touch are only changed from that thread.
 */
class RegisterActivity : AppCompatActivity() {
    /**
     * Counts taps on the register button since the last reset. Only the tap that brings it to 1
     * validates and sends. alertDialog, a successful login, or the 2-second timer scheduled by a
     * second tap sets it back to 0.
     */
    var countClick = 0
    /**
     * Assigned in attachBaseContext, which runs before onCreate, so the lateinit value is always
     * set before any click handler or changeLanguageRealtime reads it.
     */
    lateinit var myPreference: MyPreference
    /**
     * toPublickey uses CRYPTO_METHOD to get its KeyFactory, and encrypt uses CRYPTO_TRANSFORM to
     * get its Cipher.
     */
    val CRYPTO_METHOD = "RSA"
    val CRYPTO_BITS = 2048
    val CRYPTO_TRANSFORM = "RSA/ECB/PKCS1Padding"
    /**
     * The current language code. It is set from the stored preference in attachBaseContext,
     * replaced by changeLanguageRealtime, and passed to WrapperLanguage.wrap by every method that
     * builds a dialog.
     */
    var langs =""
    var rndCode=""
    /**
     * Stays "0" until the currency spinner reports a selection. The 4-second check in onCreate
     * treats "0" as "no currency list loaded", and registerRequest sends the value unchanged as
     * "currency".
     */
    var curId = "0"
    /**
     * httpUri and newtab are copied from the starting intent in onCreate and forwarded untouched
     * to MainActivity. getStringExtra on a missing extra gives null, and toString() turns that
     * into the text "null".
     */
    var httpUri = ""
    /**
     * Holds the selected dialling prefix without its "+", for example "855". The spinner listener
     * sets it, and loadCountryCode checks for "0" to decide on the default selection.
     */
    var cryCode = "0"
    var newtab = ""
    /**
     * Created on first use, so no queue exists until a request is added or onDestroy stops it. All
     * six request methods share this single queue.
     */
    private val requestQueue by lazy { Volley.newRequestQueue(this) }

    /**
     * Order matters here: the layout must be set before loadCountryCode and the listeners look up
     * their views. The currency list is fetched only when ConnectionDetector reports a connection,
     * and a delayed retry below covers the case where no list arrived.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFullScreen()
        setContentView(R.layout.activity_register)

        loadCountryCode()

        var cd = ConnectionDetector()
        if(cd.isConnected(this)){
            loadCurrency()
        }

        // Tapping empty form space hides the soft keyboard and puts the bars back into immersive
        // mode, which showing the keyboard can undo.
        findViewById<LinearLayout>(R.id.lnRegisterForm).setOnClickListener {
            setFullScreen()
            hideKeyboard()
        }

        // Starts LoginActivity as a new screen with its own extra, instead of finishing this one,
        // and plays the reverse slide animation.
        findViewById<Button>(R.id.btnBack).setOnClickListener {
            var intent = Intent(this, LoginActivity::class.java)
            intent.putExtra("hello","88")
            startActivity(intent)
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        }

        // Read once here and captured by the register click. It then travels through
        // registerRequest into loginRequest and ends up in both "ip" form fields and the encrypted
        // key string.
        var pubIP = intent.getStringExtra("pubIP").toString() //IP
        httpUri = intent.getStringExtra("httpUri").toString()
        newtab = intent.getStringExtra("newtab").toString()

        // Checks the account name only. An empty name shows a dialog and returns focus to the
        // field. Any other text goes to checkAcc, which marks the field with a check or close icon
        // based on the server's reply.
        findViewById<Button>(R.id.btnCheckAcc).setOnClickListener {
            val username = findViewById<EditText>(R.id.txtaccname).text.toString()

            if (username.isEmpty()) {
                val context: ContextWrapper = WrapperLanguage.wrap(this, langs)
                var resour = context.resources
                val title = resour.getString(R.string.Incorrect)
                val message = resour.getString(R.string.Please_input_your_data)

                alertDialog(title, message)
                findViewById<EditText>(R.id.txtaccname).requestFocus()
            }else{
                checkAcc(username)
            }
        }

        // The progress bar appears on every tap and is hidden 2 seconds later whatever the request
        // does, so it does not follow the network call.
        findViewById<View>(R.id.btnRegisterProgress).setOnClickListener {
            findViewById<ProgressBar>(R.id.proRegister).visibility = View.VISIBLE
            countClick ++
            if(countClick == 1) {
                val username = findViewById<EditText>(R.id.txtaccname).text.toString()
                val password = findViewById<EditText>(R.id.txtpwd).text.toString()
                val conpwd = findViewById<EditText>(R.id.txtconpwd).text.toString()
                // Only the phone number is trimmed. The other fields go into validation and the
                // request exactly as typed.
                val tel = findViewById<EditText>(R.id.txtPhoneNum).text.toString().trim()
                val bankname = findViewById<EditText>(R.id.txtBankAcc).text.toString()
                val referral = findViewById<EditText>(R.id.txtReferal).text.toString()

                // On failure, registerValidate has already shown its dialog. Because alertDialog
                // resets countClick, the next tap runs validation again.
                if (registerValidate(username,bankname,password,conpwd, tel)) {
                    registerRequest(username, bankname, password, pubIP, tel, referral)
                }
            }else{
                Handler().postDelayed({
                    countClick = 0
                },2000)
            }
            Handler().postDelayed({
                findViewById<ProgressBar>(R.id.proRegister).visibility = View.GONE
            },2000)
        }

        // retry loading the currencies if none has been selected yet
        Handler().postDelayed({
            // Spinners select their first item after an adapter is set, so curId is still "0" at 4
            // seconds only when no list was set up, for example after a failed request or a
            // non-"1" code. This retry runs once.
            if(curId == "0" && cd.isConnected(this)){
                loadCurrency()
            }
        },4000)

        // Opens the flag picker. Choosing a flag relabels this screen in place through
        // changeLanguageRealtime.
        findViewById<Button>(R.id.btnLanguages).setOnClickListener {
            alertDialogLanguage()
        }
    }

    /**
     * Runs before onCreate. It creates myPreference, records the stored language in langs, and
     * hands the wrapped context to the superclass, so this activity's own resources come from that
     * wrapper.
     */
    override fun attachBaseContext(newBase: Context) {
        myPreference = MyPreference(newBase)
        val lang = myPreference.getLanguage()
        langs = lang
        super.attachBaseContext(WrapperLanguage.wrap(newBase, lang!!))
    }

    /**
     * Each flag passes its own code to changeLanguageRealtime and then dismisses the dialog.
     * Cancelling with back or an outside tap also restores the immersive bars.
     */
    private fun alertDialogLanguage(){
        val mDView = LayoutInflater.from(this)
            .inflate(R.layout.alert_language,null)
        val mBuilder  = AlertDialog.Builder(this).setView(mDView)

        val mAlertDialog  = mBuilder.show()
        // A transparent window background lets the shape drawn by the inflated layout show instead
        // of the default dialog frame.
        mAlertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        mAlertDialog.setOnCancelListener {
            setFullScreen()
            mAlertDialog.dismiss()
        }

        mDView.findViewById<ImageView>(R.id.ivFlagCns).setOnClickListener {
            changeLanguageRealtime("cn")
            mAlertDialog.dismiss()
        }
        mDView.findViewById<ImageView>(R.id.ivFlagEns).setOnClickListener {
            changeLanguageRealtime("en")
            mAlertDialog.dismiss()
        }
        mDView.findViewById<ImageView>(R.id.ivFlagKhs).setOnClickListener {
            changeLanguageRealtime("kh")
            mAlertDialog.dismiss()
        }
        mDView.findViewById<ImageView>(R.id.ivFlagThs).setOnClickListener {
            changeLanguageRealtime("th")
            mAlertDialog.dismiss()
        }
        mDView.findViewById<ImageView>(R.id.ivFlagVns).setOnClickListener {
            changeLanguageRealtime("vn")
            mAlertDialog.dismiss()
        }
    }

    /**
     * Relabels the visible views without recreating the activity, using strings from a context
     * wrapped for the new code. The code is then saved, so the next attachBaseContext starts in
     * this language, and stored in langs, so later dialogs use it too.
     */
    private fun changeLanguageRealtime(lang:String){
        val context: ContextWrapper = WrapperLanguage.wrap(this, lang)
        var resour = context.resources

        findViewById<TextView>(R.id.tvProregister).text = resour.getString(R.string.Submit)

        val strings = resour.getString(R.string.Back)
        val spannableString = SpannableString(strings)
        // The span covers index 0 up to the full length, which underlines the whole Back label.
        spannableString.setSpan(UnderlineSpan(), 0, spannableString.length, 0)
        findViewById<Button>(R.id.btnBack).text = spannableString
        findViewById<EditText>(R.id.txtaccname).hint = resour.getString(R.string.Account_name)
        findViewById<EditText>(R.id.txtBankAcc).hint = resour.getString(R.string.Bank_account)
        findViewById<EditText>(R.id.txtpwd).hint = resour.getString(R.string.Password)
        findViewById<EditText>(R.id.txtconpwd).hint = resour.getString(R.string.ConfirmPassword)
        findViewById<EditText>(R.id.txtPhoneNum).hint = resour.getString(R.string.Phone_number)
        findViewById<EditText>(R.id.txtReferal).hint = resour.getString(R.string.Referral)

        findViewById<Button>(R.id.btnLanguages).text = resour.getString(R.string.Show_Language)

        myPreference.setLanguage(lang)
        langs = lang
    }

    /**
     * Posts the signup form. A reply with code "1" goes straight into loginRequest with the same
     * username and password. Any other code passes "msg" to showMessageRegister, which maps it to
     * a localized warning. JSONObject throws if the reply is not JSON or lacks "code" or "msg".
     */
    fun registerRequest(usernames:String,bankname:String,passwords:String,ips:String,tel:String,referral:String){
        val url = "http://api.example/?page=signup_submitter"

        val listener = Response.Listener<String>{ response ->

            if(response != null){
                val root = JSONObject(response)
                val code = root.getString("code")
                val msg = root.getString("msg")

                if(code == "1"){
                    loginRequest(usernames,passwords,ips)
                }else{
                    showMessageRegister(msg)
                }
            }
        }
        // Network errors are only logged. No dialog appears and countClick stays at 1, so the next
        // tap just schedules the reset, and a tap after that sends again.
        val errorListener = Response.ErrorListener{error: VolleyError ->
            Log.d("888",error.message.toString())
        }

        val postRequest = object :StringRequest(Request.Method.POST,url,listener,errorListener){
            // Volley calls getParams when it builds the form body, so curId and the GlobalVariable
            // values are read at send time, not when registerRequest was called.
            override fun getParams(): MutableMap<String, String> {
                var params = HashMap<String,String>()

                val gApp = GlobalVariable()

                val webid = gApp.getGweb_id()
                val IPs = ips + " - " + gApp.getFromWhere()
                val frm = gApp.getFromWhere()

                params.put("web_id",webid)
                params.put("useracc",usernames)
                params.put("tel",tel)
                params.put("password",passwords)
                // Sent as it stands. If no currency list ever loaded, this is "0".
                params.put("currency",curId)
                // the referral code is sent as "captcha"
                params.put("captcha",referral)
                params.put("ip",IPs)
                params.put("from",frm)
                params.put("bankaccount",bankname)

                return params
            }
        }

        requestQueue.add(postRequest)
    }

    /**
     * Posts the login form and parses the reply with Gson into UserEntity.MineUserInfo. Code "1"
     * saves the credentials, builds and encrypts the hand-off string, and opens MainActivity. Any
     * other code is shown through showMessageLogin.
     */
    fun loginRequest(username:String,password:String,pip:String){

        val url = "http://api.example/?page=login_submitter"

        val listener = Response.Listener<String>{ response ->

            if(response != null){
                val gson = Gson()
                val myjson = gson.fromJson(response, UserEntity.MineUserInfo::class.java)

                val code = myjson.code
                val msg = myjson.msg

                if(code  == "1"){
                    val gApp = GlobalVariable()
                    val webids = gApp.getGweb_id()
                    val usernames = myjson.data.useracc
                    val passwords = myjson.data.password
                    val froms = gApp.getFromWhere()
                    val mysess = myjson.data.session_id
                    val userids = myjson.data.user_id

                    // Saves the password the user typed, while the string below uses the password
                    // field returned in the login reply.
                    savePreferences(usernames, password)

                    val plainText = webids +"**"+usernames+"**"+passwords+"**"+pip+"**"+froms+"**"+mysess+"**"+userids

                    // Any exception from key parsing or encryption lands in the catch and is only
                    // logged. MainActivity is not started and countClick is not reset. The Base64
                    // text then has "+" replaced by ".", "/" by "_" and "=" by "-".
                    try{
                        // make the Base64 output safe to pass along as a key
                        val strEqua = encrypt(plainText,gApp.getPubKey())
                            .replace("+",".")
                            .replace("/","_")
                            .replace("=","-")

                        // MainActivity receives the user id and session id in plain form,
                        // alongside the encrypted "keys" and the two values forwarded from this
                        // screen's intent.
                        val intent = Intent(this, MainActivity::class.java)
                        intent.putExtra("userid",userids)
                        intent.putExtra("sessid",mysess)
                        intent.putExtra("keys",strEqua)
                        intent.putExtra("httpUri",httpUri)
                        intent.putExtra("newtab",newtab)
                        startActivity(intent)
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)

                        // The only place outside alertDialog that resets countClick, and it runs
                        // only after navigation has started.
                        countClick = 0
                    }catch (err:Exception){
                        Log.d("888key",err.message.toString())
                    }
                }else{
                    // Codes such as "-1" to "-4" map to specific messages in showMessageLogin. Any
                    // other code shows its fixed fallback dialog.
                    showMessageLogin(msg)
                }
            }
        }
        val errorListener = Response.ErrorListener{error: VolleyError ->
            Log.d("888",error.message.toString())
        }

        // The login form names its address field "IP" in upper case and its account field
        // "username", unlike the signup form's "ip" and "useracc".
        val postRequest = object :StringRequest(Request.Method.POST,url,listener,errorListener){
            override fun getParams(): MutableMap<String, String> {
                var params = HashMap<String,String>()

                val gApp = GlobalVariable()

                val webid = gApp.getGweb_id()
                val IPs = pip + " - " + gApp.getFromWhere()
                val frm = gApp.getFromWhere()
                params.put("username",username)
                params.put("password",password)
                params.put("web_id",webid)
                params.put("IP",IPs)
                params.put("from",frm)

                return params
            }
        }

        requestQueue.add(postRequest)
    }

    /**
     * Runs the connection check first, then checks the fields in a fixed order: username, bank
     * account, password, confirmation, phone, then whether the passwords match. The first failure
     * shows one dialog, focuses that field and returns false. For example, with a name filled in
     * but an empty bank account and password, only the bank-account message appears.
     */
    private fun registerValidate(username:String,bankname:String, password:String, conpwd:String,tel: String): Boolean {
        val context: ContextWrapper = WrapperLanguage.wrap(this, langs)
        var resour = context.resources

        var cd = ConnectionDetector()
        if(cd.isConnected(this)){
            if (username.isEmpty()) {
                var title = resour.getString(R.string.Incorrect)
                var message = resour.getString(R.string.please_enter_data_username)

                alertDialog(title, message)
                findViewById<EditText>(R.id.txtaccname).requestFocus()

                return false
            } else if(bankname.isEmpty()){
                var title = resour.getString(R.string.Incorrect)
                var message = resour.getString(R.string.Bank_account_unavailable)

                alertDialog(title, message)
                findViewById<EditText>(R.id.txtBankAcc).requestFocus()

                return false
            } else if (password.isEmpty()) {
                var title = resour.getString(R.string.Incorrect)
                var message = resour.getString(R.string.please_enter_data_password)

                alertDialog(title, message)
                findViewById<EditText>(R.id.txtpwd).requestFocus()

                return false
            }else if (conpwd.isEmpty()) {
                var title = resour.getString(R.string.Incorrect)
                var message = resour.getString(R.string.please_enter_data_confirm_password)

                alertDialog(title, message)
                findViewById<EditText>(R.id.txtconpwd).requestFocus()

                return false
            }else if (tel.isEmpty()) {
                var title = resour.getString(R.string.Incorrect)
                var message = resour.getString(R.string.Invalid_contact_number)

                alertDialog(title, message)
                findViewById<EditText>(R.id.txtPhoneNum).requestFocus()

                return false
            }else if (password != conpwd && password != "") {
                var title = resour.getString(R.string.Incorrect)
                var message = resour.getString(R.string.your_password_not_match)

                alertDialog(setT = title, msg = message)
                findViewById<EditText>(R.id.txtconpwd).requestFocus()

                return false
            }else {
                return true
            }
        }else{
            // Without a connection, no field is checked. Code "1" makes showMessageLogin show the
            // no-internet dialog.
            showMessageLogin("1")

            return false
        }
    }

    /**
     * Asks the SMS endpoint to send a code to tel, using method "send". Both outcomes show the
     * reply's trimmed errMsg: success under the fixed title "Correct!", and failure under the
     * localized "Incorrect" title. getInt also accepts a numeric string such as "1".
     */
    fun getCode(tel:String){
        val url = "http://api.example/index.php?page=send_sms_submitter"

        val context: ContextWrapper = WrapperLanguage.wrap(this, langs)
        var resour = context.resources

        val listener = Response.Listener<String>{ response ->

            if(response != null){

                val root = JSONObject(response)
                val code = root.getInt("code")

                val errMsg = root.getString("errMsg").trim()
                if(code == 1){
                    alertDialog("Correct!",errMsg)
                }else{
                    var title = resour.getString(R.string.Incorrect)
                    alertDialog(title,errMsg)
                }

            }else{

               Log.d("88888","Data Empty!")
            }
        }
        val errorListener = Response.ErrorListener{error: VolleyError ->
            Log.d("88888",error.message.toString())
        }

        val postRequest = object :StringRequest(Request.Method.POST,url,listener,errorListener){
            override fun getParams(): MutableMap<String, String> {
                var params = HashMap<String,String>()

                val gApp = GlobalVariable()

                val webid = gApp.getGweb_id()

                params.put("web_id",webid)
                params.put("method","send")
                params.put("tel",tel)

                return params
            }
        }

        requestQueue.add(postRequest)
    }

    /**
     * Asks the server about one account name. On code "1" the field shows the account icon on the
     * left and a check icon on the right. Any other code shows a close icon and the "username has
     * been used" dialog.
     */
    private fun checkAcc(acc:String){
        val url = "http://api.example/index.php?page=checkuser_submitter"

        val context: ContextWrapper = WrapperLanguage.wrap(this, langs)
        var resour = context.resources

        val listener = Response.Listener<String>{ response ->

            if(response != null){

                val root = JSONObject(response)
                val code = root.getString("code")

                if(code == "1"){
                    // The four arguments are left, top, right and bottom, so top and bottom stay
                    // empty. Drawables come from the wrapped language context.
                    findViewById<EditText>(R.id.txtaccname).setCompoundDrawablesWithIntrinsicBounds(
                        ContextCompat.getDrawable(context, R.drawable.ic_account), null
                        , ContextCompat.getDrawable(context, R.drawable.ic_check), null)
                }else{
                    findViewById<EditText>(R.id.txtaccname).setCompoundDrawablesWithIntrinsicBounds(
                        ContextCompat.getDrawable(context, R.drawable.ic_account), null
                        , ContextCompat.getDrawable(context, R.drawable.ic_close), null)

                    var title = resour.getString(R.string.Incorrect)
                    var message = resour.getString(R.string.Username_has_been_used)

                    alertDialog(title, message)
                }

            }else{

                Log.d("88888","Data Empty!")
            }
        }
        val errorListener = Response.ErrorListener{error: VolleyError ->
            Log.d("88888",error.message.toString())
        }

        val postRequest = object :StringRequest(Request.Method.POST,url,listener,errorListener){
            override fun getParams(): MutableMap<String, String> {
                var params = HashMap<String,String>()

                val gApp = GlobalVariable()

                val webid = gApp.getGweb_id()

                params.put("web_id",webid)
                params.put("username",acc)

                return params
            }
        }

        requestQueue.add(postRequest)
    }

    /**
     * Submits the received SMS code for tel with method "verify". On code 1 it reads the current
     * field values from the views and calls registerRequest directly, which skips
     * registerValidate. On any other code it shows the reply's errMsg.
     */
    fun verifyCode(tel:String,chacode:String,pubIP:String){
        val url = "http://api.example/index.php?page=send_sms_submitter"

        val context: ContextWrapper = WrapperLanguage.wrap(this, langs)
        var resour = context.resources

        val listener = Response.Listener<String>{ response ->

            if(response != null){

                val root = JSONObject(response)
                val code = root.getInt("code")

                if(code == 1){
                    var username = findViewById<EditText>(R.id.txtaccname).text.toString()
                    var password = findViewById<EditText>(R.id.txtpwd).text.toString()

                    var referral = findViewById<EditText>(R.id.txtReferal).text.toString()
                    var bankname = findViewById<EditText>(R.id.txtBankAcc).text.toString()

                    registerRequest(username,bankname,password,pubIP,tel, referral)

                }else{
                    val errMsg = root.getString("errMsg").trim()

                    var title = resour.getString(R.string.Incorrect)
                    alertDialog(title,errMsg)
                }

            }else{

                Log.d("88888","Data Empty!")
            }
        }
        val errorListener = Response.ErrorListener{error: VolleyError ->
            Log.d("88888",error.message.toString())
        }

        val postRequest = object :StringRequest(Request.Method.POST,url,listener,errorListener){
            override fun getParams(): MutableMap<String, String> {
                var params = HashMap<String,String>()

                val gApp = GlobalVariable()

                val webid = gApp.getGweb_id()

                params.put("web_id",webid)
                params.put("method","verify")
                params.put("tel",tel)
                params.put("verified_number",chacode)

                return params
            }
        }

        requestQueue.add(postRequest)
    }

    /**
     * Maps a login result code to a localized title and message. registerValidate also calls it
     * with "1" for the offline case. The strings come from the wrapper for langs, so they follow a
     * language change made on this screen.
     */
    fun showMessageLogin(msg:String){
        val context: ContextWrapper = WrapperLanguage.wrap(this, langs)
        var resour = context.resources

        when(msg){
            "1" ->{
                var rTitle = resour.getString(R.string.No_internet_connection)
                var rMessage = resour.getString(R.string.Please_turn_on_your_internet)

                alertDialog(rTitle, rMessage)
            }
            "2" ->{
                var rTitle = resour.getString(R.string.Incorrect)
                var rMessage = resour.getString(R.string.Please_input_again)

                alertDialog(rTitle, rMessage)
            }
            "3" ->{
                var rTitle = resour.getString(R.string.Data_empty)
                var rMessage = resour.getString(R.string.Please_input_your_data)

                alertDialog(rTitle, rMessage)
            }
            "-1" ->{
                var rTitle = resour.getString(R.string.Incorrect)
                var rMessage = resour.getString(R.string.User_suspended)

                alertDialog(rTitle, rMessage)
            }
            "-2" ->{
                var rTitle = resour.getString(R.string.Incorrect)
                var rMessage = resour.getString(R.string.Username_and_password_not_match)

                alertDialog(rTitle, rMessage)
            }
            "-3" ->{
                var rTitle = resour.getString(R.string.Incorrect)
                var rMessage = resour.getString(R.string.Empty_some_data_requirement) //重要的资料为空

                alertDialog(rTitle, rMessage)
            }
            "-4" ->{
                var rTitle = resour.getString(R.string.Please_waiting)
                var rMessage = resour.getString(R.string.Loginmany)

                alertDialog(rTitle, rMessage)
            }
            else -> {
                alertDialog("Defualt!","Defualt")
            }
        }
    }

    /**
     * Maps negative signup codes to localized warnings. Codes not listed here, such as "-8" or
     * "-14", fall through to the fixed fallback dialog.
     */
    fun showMessageRegister(msg:String){
        val context: ContextWrapper = WrapperLanguage.wrap(this, langs)
        var resour = context.resources

        when(msg){
            "-1" ->{
                var rTitle = resour.getString(R.string.Warnning)
                var rMessage = resour.getString(R.string.User_names_containing_special_symbols)

                alertDialog(rTitle, rMessage)
            }
            "-2" ->{
                var rTitle = resour.getString(R.string.Warnning)
                var rMessage = resour.getString(R.string.Bank_account_unavailable)

                alertDialog(rTitle, rMessage)
            }
            "-3" ->{
                var rTitle = resour.getString(R.string.Warnning)
                var rMessage = resour.getString(R.string.Incorrect_information)

                alertDialog(rTitle, rMessage)
            }
            "-4" ->{
                var rTitle = resour.getString(R.string.Warnning)
                var rMessage = resour.getString(R.string.Username_has_been_used)

                alertDialog(rTitle, rMessage)
            }
            "-5" ->{
                var rTitle = resour.getString(R.string.Warnning)
                var rMessage = resour.getString(R.string.Bank_account_number_has_been_used)

                alertDialog(rTitle, rMessage)
            }
            "-6" ->{
                var rTitle = resour.getString(R.string.Warnning)
                var rMessage = resour.getString(R.string.Phone_number_has_been_used)

                alertDialog(rTitle, rMessage)
            }
            "-7" ->{
                var rTitle = resour.getString(R.string.Warnning)
                var rMessage = resour.getString(R.string.Field_referral_cannot_empty)

                alertDialog(rTitle, rMessage)
            }
            "-9" ->{
                var rTitle = resour.getString(R.string.Warnning)
                var rMessage = resour.getString(R.string.Full_name_has_been_used)

                alertDialog(rTitle, rMessage)
            }
            "-10" ->{
                var rTitle = resour.getString(R.string.Warnning)
                var rMessage = resour.getString(R.string.Bank_account_name_has_been_used)

                alertDialog(rTitle, rMessage)
            }
            "-11" ->{
                var rTitle = resour.getString(R.string.Warnning)
                var rMessage = resour.getString(R.string.Email_has_been_used)

                alertDialog(rTitle, rMessage)
            }
            "-12" ->{
                var rTitle = resour.getString(R.string.Warnning)
                var rMessage = resour.getString(R.string.Invalid_phone_number) //电话号码错误

                alertDialog(rTitle, rMessage)
            }
            "-13" ->{
                var rTitle = resour.getString(R.string.Warnning)
                var rMessage = resour.getString(R.string.Invalid_verification_code)

                alertDialog(rTitle, rMessage)
            }
            "-20" ->{
                var rTitle = resour.getString(R.string.Warnning)
                var rMessage = resour.getString(R.string.Line_can_only_contain_alphanumeric) //Line ID can only contain alphabets and numbers

                alertDialog(rTitle, rMessage)
            }
            "-30" ->{
                var rTitle = resour.getString(R.string.Warnning)
                var rMessage = resour.getString(R.string.Invalid_contact_number)

                alertDialog(rTitle, rMessage)
            }
            else -> {
                alertDialog("Defualt!","Defualt")
            }
        }
    }
    /**
     * Every message on this screen goes through here. It shows the dialog first and then fills its
     * title and text views, which works because those views are already inflated. It also resets
     * countClick, so any message, even one from checkAcc, lets the next register tap send again.
     */
    fun alertDialog(setT:String,msg:String){
        val mDView = LayoutInflater.from(this).
            inflate(R.layout.alert_dialog_internet,null)
        val mBuilder  = AlertDialog.Builder(this)
            .setView(mDView)

        val mAlertDialog  = mBuilder.show()

        mDView.findViewById<TextView>(R.id.tvTitle).text = setT
        mDView.findViewById<TextView>(R.id.tvContent).text = msg

        // setLayout takes pixels, so 700 by 600 covers a different share of the screen on
        // different densities. The transparent background shows the layout's own drawing.
        mAlertDialog.window!!.setLayout(700,600)
        mAlertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // The close button only dismisses. The cancel button, back or an outside tap also restore
        // the immersive bars.
        mDView.findViewById<Button>(R.id.btnCloseInternet).setOnClickListener {
            mAlertDialog.dismiss()
        }
        mDView.findViewById<Button>(R.id.btnCancel).setOnClickListener {
            mAlertDialog.dismiss()
            setFullScreen()
        }

        mAlertDialog.setOnCancelListener {
            setFullScreen()
        }

        countClick = 0
    }

    /**
     * Fills the country-code spinner from a fixed list of four prefixes, each wrapped in a
     * DateModel.
     */
    private fun loadCountryCode(){
        val clist: ArrayList<DateModel> = ArrayList()

        val arr = mutableListOf("+62","+855","+66","+84")

        for(i in 0 until arr.size){
            clist.add(
                DateModel(
                    dName = arr[i]
                )
            )
        }
        var adapter = DateAdapter(this,clist)
        findViewById<Spinner>(R.id.spnCountryCode).adapter = adapter

        // cryCode is still "0" when onCreate calls this, so the second entry, "+855", is
        // preselected before the listener is attached.
        if(cryCode == "0"){
            findViewById<Spinner>(R.id.spnCountryCode).setSelection(1)
        }

        findViewById<Spinner>(R.id.spnCountryCode).onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Strips the plus sign, so "+66" becomes "66".
                cryCode = clist[position].name.replace("+","")
            }
        }
    }

    /**
     * Fetches account entries for this web id and keeps those whose "type" is "2". A currency name
     * appears in the spinner only once, with the id of its first entry. Trace: entries (id 3, name
     * X, type 2), (id 4, name Y, type 1) and (id 5, name X, type 2) leave a single item, X with id
     * 3.
     */
    private fun loadCurrency() {
        val list: ArrayList<UserModel> = ArrayList()

        val url = "http://api.example/index.php?page=get_bankacc_submitter"

        val listener = Response.Listener<String>{ response ->

            if(response != null){
                val root = JSONObject(response)

                val code = root.getString("code")
                val data = root.getJSONArray("data")

                val lists: ArrayList<UserModel> = ArrayList()

                if(code == "1"){
                    for (i in 0 until data.length()) {
                        val item = data.getJSONObject(i)
                        val cur_id = item.getString("currency")
                        val cur_name = item.getString("currency_name")

                        val typeAcc = item.getString("type")
                        if(typeAcc == "2"){
                            lists.add(
                                UserModel(
                                    cId = cur_id,
                                    cName = cur_name
                                )
                            )
                        }

                        // copy over the currencies not yet in the list
                        for(j in 0 until lists.size){
                            // contains compares names only, so a later entry with the same name
                            // and a different id is dropped.
                            if(!contains(list,lists[j].name)){
                                list.add(
                                    UserModel(
                                        cId = lists[j].id,
                                        cName = lists[j].name
                                    )
                                )
                            }
                        }
                    }

                    // The adapter and listener are set only for code "1". The spinner then selects
                    // position 0, and the listener sets curId to the first currency's id.
                    var adapter = CustomAdapter(this,list)
                    findViewById<Spinner>(R.id.spnCurrency).adapter = adapter
                    findViewById<Spinner>(R.id.spnCurrency).onItemSelectedListener = object :
                        AdapterView.OnItemSelectedListener {
                        override fun onNothingSelected(parent: AdapterView<*>?) {
                        }

                        override fun onItemSelected(
                            parent: AdapterView<*>?,
                            view: View?,
                            position: Int,
                            id: Long
                        ) {
                            curId = list[position].id
                        }
                    }
                }else{
                    // With any other code the spinner stays empty and curId stays "0".
                    Log.d("88888","Zero")
                }

            }else{

                Log.d("88888","Data Empty!")
            }
        }
        val errorListener = Response.ErrorListener{error: VolleyError ->
            Log.d("88888",error.message.toString())
        }

        val postRequest = object :StringRequest(Request.Method.POST,url,listener,errorListener){
            override fun getParams(): MutableMap<String, String> {
                var params = HashMap<String,String>()

                val gApp = GlobalVariable()

                val webid = gApp.getGweb_id()

                params.put("web_id",webid)

                return params
            }
        }

        requestQueue.add(postRequest)
    }
    /**
     * A linear scan by name that returns true on the first match. An empty list always gives
     * false.
     */
    fun contains(list: ArrayList<UserModel>, names: String): Boolean {
        for (item in list) {
            if (item.name == names) {
                return true
            }
        }

        return false
    }

    /**
     * Parses the key text, encrypts the UTF-8 bytes of message with RSA/ECB/PKCS1Padding, and
     * returns Base64.DEFAULT text, which is split into lines ending in a newline. With a 2048-bit
     * key, this padding fits at most 245 bytes of input, and longer input makes doFinal throw.
     */
    fun encrypt(message: String, key:String): String {
        val pubKey = key.toPublickey()
        val cipher = Cipher.getInstance(CRYPTO_TRANSFORM)
        cipher.init(Cipher.ENCRYPT_MODE, pubKey)
        val encryptedBytes = cipher.doFinal(message.toByteArray(StandardCharsets.UTF_8))
        return Base64.encodeToString(encryptedBytes, Base64.DEFAULT)
    }

    /**
     * Expects Base64 text of an X.509 SubjectPublicKeyInfo structure. Text that does not decode,
     * or does not form such a key, throws, and loginRequest's catch handles the exception.
     */
    fun String.toPublickey(): PublicKey {
        val keyBytes = Base64.decode(this, Base64.DEFAULT)

        val spec = X509EncodedKeySpec(keyBytes)
        val keyFactory = KeyFactory.getInstance(CRYPTO_METHOD)

        return keyFactory.generatePublic(spec)
    }

    /**
     * Writes the username and password as plain strings. apply() commits them in memory at once
     * and writes them to disk in the background.
     */
    fun savePreferences(username: String, password: String) {
        // the login screen fills its fields from its own preferences
        val pref = getSharedPreferences(LoginActivity::class.java.simpleName, MODE_PRIVATE)
        val edit = pref.edit()

        edit.putString("username", username)
        edit.putString("password", password)
        edit.apply()
    }

    /**
     * Hides the keyboard only when some view has focus, since it needs that view's window token.
     * The soft input mode is set on the window in every case.
     */
    private fun AppCompatActivity.hideKeyboard() {
        val view = currentFocus
        if (view != null) {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }

    /**
     * Stops the shared queue's dispatchers before the activity is torn down. If no request has run
     * yet, this access creates the lazy queue first.
     */
    override fun onDestroy() {
        requestQueue.stop()
        super.onDestroy()
    }

    /**
     * Every finish, however it is triggered, plays the reverse slide animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)

    }

    /**
     * Hides the status and navigation bars in sticky immersive mode, where a swipe shows them
     * briefly and they hide again. Dialogs and form taps call this because showing a dialog or the
     * keyboard can bring the bars back.
     */
    private fun setFullScreen(){
        window.decorView.setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }
}
