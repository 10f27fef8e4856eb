/*
 * Runs the login screen: it restores saved credentials, shows a four-digit captcha, and on submit
 * checks the connection and app version before posting the credentials with Volley. At startup, if
 * online, it fetches app info (required version, download link, new-tab list and domain) and the
 * device's public IP. Once the IP is known, it looks up the country to pick a language or block
 * the app. A successful login saves the credentials, RSA-encrypts a "**"-joined session string,
 * makes it URL-safe and passes it with httpUri and newtab to MainActivity. The mutable fields
 * countClick, iCount, apiVersion and rndCode link the click handlers to the asynchronous
 * responses, so most actions depend on what has already arrived.
 */
package com.midazo.loy88

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.gson.Gson
import com.midazo.loy88.adapter.MyPreference
import com.midazo.loy88.adapter.WrapperLanguage
import java.nio.charset.StandardCharsets
import java.security.KeyFactory
import java.security.PublicKey
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher
import org.json.JSONObject

class LoginActivity : AppCompatActivity() {
    /**
     * Counts submit taps, and only the tap that raises it to 1 goes ahead. It goes back to 0
     * through alertDialog, a successful login, the offline or version branches, or a 2-second
     * timer set by a repeated tap.
     */
    var countClick = 0
    /**
     * 1 means the last check found no connection, so the next online tap reloads app info instead
     * of logging in or registering. It is set to 0 once that reload has started.
     */
    var iCount = 0
    lateinit var myPreference : MyPreference
    lateinit var notificationManager: NotificationManager
    val CRYPTO_METHOD = "RSA"
    val CRYPTO_BITS = 2048
    val CRYPTO_TRANSFORM = "RSA/ECB/PKCS1Padding"
    /**
     * Public IP read from preferences key "publicip". It is sent with the login request and built
     * into the encrypted payload.
     */
    var pubIP = ""
    /**
     * httpUri, newtab, apiVersion and androidlink are filled only by loadAppInfo's response. An
     * empty apiVersion therefore means app info has not arrived yet.
     */
    var httpUri = ""
    var newtab = ""
    var apiVersion = ""
    var androidlink = ""
    /**
     * Set in onCreate and compared with apiVersion after trimming both sides.
     */
    var appVersion = ""
    /**
     * The captcha currently shown, which login() compares against the typed code.
     */
    var rndCode = ""
    private val channelId = "com.midazo.loy88"
    /**
     * Created on first use and shared by every request in this activity. It is stopped in
     * onDestroy.
     */
    private val requestQueue by lazy { Volley.newRequestQueue(this) }



    /**
     * Hides the soft keyboard for the focused view, if there is one, and sets the window's soft
     * input mode to hidden so the keyboard does not reopen on its own.
     */
    fun AppCompatActivity.hideKeyboard() {
        currentFocus?.let {
            val inputManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(it.windowToken, 0)
        }
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // hideStatusBar calls requestWindowFeature, which Android accepts only before
        // setContentView, so this order must stay.
        hideStatusBar()
        setFullScreen()
        setContentView(R.layout.activity_login)
        //ConnecttionDetector
        val cd = ConnectionDetector()
        //saved username and password
        val preferences = getPreferences(MODE_PRIVATE)
        // getPreferences is private to this activity. The "" defaults leave both fields blank on
        // first run.
        val name = preferences.getString("username", "")
        val pwd = preferences.getString("password", "")
        findViewById<EditText>(R.id.txtusername).setText(name.toString())
        findViewById<EditText>(R.id.txtpwd).setText(pwd.toString())


        //Hide Keyboard
        findViewById<LinearLayout>(R.id.linear_login).setOnClickListener {
            hideKeyboard()
            setFullScreen()

        }

        //get clear data variable from the starting intent
        val clear = intent.getStringExtra("hello")
        // Extra "hello" equal to "99" wipes the stored credentials. The fields were already filled
        // above, so this only changes what a later launch restores.
        if(clear == "99"){
            //Clear saved name and password
            clearPreferences()

        }

        //Captcha
        generateCaptcha()

        //Rondom receaptcha
        findViewById<Button>(R.id.btnshowcode).setOnClickListener {
            generateCaptcha()
        }

        // The extras are read when the button is tapped, so they carry whatever loadAppInfo has
        // stored by then, possibly empty strings.
        findViewById<Button>(R.id.btnRegister).setOnClickListener {
            val intent = Intent(this, RegisterActivity::class.java)
            intent.putExtra("pubIP", pubIP)
            intent.putExtra("httpUri", httpUri)
            intent.putExtra("newtab", newtab)

            // When online, a missing or stale apiVersion only triggers a reload, and the user must
            // tap again. A version mismatch shows the install dialog and reloads. A matching
            // version opens RegisterActivity. When offline, it navigates anyway and sets iCount so
            // the next online tap refreshes first.
            if(cd.isConnected(this)){
                if (iCount == 1 || apiVersion == "") {
                    loadAppInfo()
                    iCount=0
                }
                else if( appVersion.trim() != apiVersion.trim() ){
                    alertInstall(androidlink)
                    loadAppInfo()
                }
                else{
                    startActivity(intent)
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                }
            }else{
                iCount=1
                startActivity(intent)
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            }
        }


        //login count
        findViewById<View>(R.id.btnLoginProgress).setOnClickListener {
            // The spinner appears on every tap and is hidden by the 2-second timer below, whatever
            // the request does.
            val proBar = findViewById<ProgressBar>(R.id.proCircular)
            proBar.visibility = View.VISIBLE

            // Example: the first tap moves 0 to 1 and proceeds. A second tap before any reset
            // makes 2, takes the else branch and schedules a reset. On the online,
            // matching-version path the count stays 1 until loginRequest succeeds or alertDialog
            // resets it.
            countClick++
            if (countClick == 1) {
                val name = findViewById<EditText>(R.id.txtusername).text.toString()
                val pwd = findViewById<EditText>(R.id.txtpwd).text.toString()

                if(cd.isConnected(this)){
                    // This tap only refreshes app info. countClick is reset so the next tap can
                    // try the login.
                    if(iCount==1 || apiVersion == ""){
                        loadAppInfo()
                        iCount = 0
                        countClick=0
                    }
                    else if( appVersion.trim() != apiVersion.trim() ){
                        alertInstall(androidlink)
                        countClick = 0
                        loadAppInfo()
                    }
                    else{
                        //here connected and version same
                        login(name,pwd)
                    }
                }
                else{
                    //here for offline
                    iCount = 1
                    // Offline, login() finds no connection and shows message "1". countClick is
                    // reset so the user can retry.
                    login(name,pwd)
                    countClick = 0
                }
                setFullScreen()
            } else {
                // Posts to the looper of the thread running the click handler, which is the main
                // thread, so countClick is changed on the UI thread.
                Handler().postDelayed({
                    countClick = 0
                }, 2000)
            }
            Handler().postDelayed({
                findViewById<ProgressBar>(R.id.proCircular).visibility = View.GONE
            }, 2000)
        }



        // The inline flags relabel the screen at once and save the choice.
        findViewById<ImageView>(R.id.ivFlagCn).setOnClickListener {
            changeLanguageRealtime("cn")
        }
        findViewById<ImageView>(R.id.ivFlagEn).setOnClickListener {
            changeLanguageRealtime("en")
        }
        findViewById<ImageView>(R.id.ivFlagKh).setOnClickListener {
            changeLanguageRealtime("kh")
        }
        findViewById<ImageView>(R.id.ivFlagTh).setOnClickListener {
            changeLanguageRealtime("th")
        }
        findViewById<ImageView>(R.id.ivFlagVn).setOnClickListener {
            changeLanguageRealtime("vn")
        }

        //check internet here
        if(cd.isConnected(this)){
            // Both requests are asynchronous. Fields such as apiVersion and the stored "publicip"
            // stay unchanged until their responses arrive.
            loadAppInfo()
            loadPublicIP()
            iCount = 0
        }
        else{
            iCount = 1
        }

        //check public ip address
        pubIP = preferences.getString("publicip", "127.0.0.1").toString()
        if( pubIP =="127.0.0.1"){
            Handler().postDelayed({
                pubIP = preferences.getString("publicip", "203.0.113.38").toString()
                if(clear!="99" && clear!="88"){
                    loadLocation(pubIP)
                }
            },3000)
        }
        else if(clear!="99" && clear!="88"){
            loadLocation(pubIP)
        }

        // Set before any Volley response can be delivered, because responses run on the main
        // thread after onCreate returns.
        appVersion = "1.1.3"
        findViewById<TextView>(R.id.tvVersion).setText("v"+ appVersion)

        //Button Show Language
        findViewById<Button>(R.id.btnLanguage).setOnClickListener {
            alertDialogLanguage()
        }


    }

    /**
     * Builds four independent digits from 0 to 9, so leading zeros stay. For example, 0, 7, 3, 9
     * gives "0739". The code is shown as the button's text, and tapping the button draws a new
     * one.
     */
    fun generateCaptcha(){
        rndCode=""
        val rnds = (0..9).random().toString()
        val rnd2 = (0..9).random().toString()
        val rnd3 = (0..9).random().toString()
        val rnd4 = (0..9).random().toString()
        rndCode = rnds + rnd2 + rnd3 + rnd4

        findViewById<Button>(R.id.btnshowcode).setText(rndCode)
    }


    /**
     * GETs a country lookup for the given IP. Only a response with code "1" acts on it: Cambodia
     * switches to "kh", the one other listed country opens a dialog that closes the activity, and
     * any other country switches to "en". A failed request is only logged.
     */
    private fun loadLocation(myIP: String){

        var httpUrlLocation = "http://geoip.example/2.php?ip=$myIP"
        val postRequest = JsonObjectRequest(
            Request.Method.GET, httpUrlLocation, null,
            Response.Listener<JSONObject> { response ->

                if(response != null){
                    val code = response.getString("code")
                    val data = response.getJSONObject("data")

                    if(code == "1"){
                        val country = data.getString("country")
                        if(country =="Cambodia"){
                            changeLanguageRealtime("kh")
                        }
                        else if (  country =="Vietnam"  ){
                            alertClose(country)
                        }
                        else{
                            changeLanguageRealtime("en")
                        }

                    }
                }
            },
            Response.ErrorListener { err ->
                Log.d("888",err.message.toString())
            })
        requestQueue.add(postRequest)    }

    /**
     * Reuses the install layout, but both buttons finish this activity. Touching outside the
     * dialog does not dismiss it.
     */
    private fun alertClose(country:String){
        val mDView = LayoutInflater.from(this).inflate(R.layout.alert_install,null)
        val mBuilder = AlertDialog.Builder(this)
        mBuilder.setView(mDView)
        val mAlertDialog = mBuilder.show()
        // Width and height are given in pixels.
        mAlertDialog.window!!.setLayout(700,600)
        mAlertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        mDView.findViewById<TextView>(R.id.tvTitleaa).setText(country)
        mDView.findViewById<TextView>(R.id.tvContentaa).setText(country+" Country can not open!")
        mDView.findViewById<Button>(R.id.btnInstall).setText("Close")
        mDView.findViewById<Button>(R.id.btnCloseInstall).setOnClickListener {
            this@LoginActivity.finish()
        }
        mDView.findViewById<Button>(R.id.btnInstall).setOnClickListener {
            this@LoginActivity.finish()

        }
        mAlertDialog.setCanceledOnTouchOutside(false)

    }


    /**
     * POSTs web_id from GlobalVariable. Gson is used only to read code. When code is "1", the body
     * is parsed again with JSONObject to read the data fields.
     */
    private fun loadAppInfo(){
        val httpUrlAppInfo = "http://appserver.example/index.php?page=app_info"


        val listener = object  : Response.Listener<String> {
            override fun onResponse(response: String?) {

                if(response != null){
                    val gson = Gson()
                    val myjson = gson.fromJson(response, UserEntity.DomainInfo::class.java)

                    if(myjson.code == "1"){

                        val data = JSONObject(response).getJSONObject("data")
                        // Keeps only the text before the first "#". For example, "1.1.3#notes"
                        // becomes "1.1.3", which is then compared with appVersion.
                        apiVersion = data.getString("android_version").split("#")[0]
                        androidlink = data.getString("android_link")

                        //NewTab and Domain
                        val arrnewtab =  data.getJSONArray("new_tab")
                        // Joins the new_tab entries with "##", so ["a","b","c"] becomes "a##b##c".
                        // An empty array leaves the previous newtab value in place.
                        for( i in 0 until arrnewtab.length()){
                            if(i == 0){
                                newtab = arrnewtab.get(i).toString()
                            }
                            else{
                                newtab = newtab + "##" + arrnewtab.get(i)
                            }
                        }
                        httpUri = data.getString("domain").split("#")[0]
                    }
                }
            }

        }

        val errorListener = object : Response.ErrorListener{
            override fun onErrorResponse(error: VolleyError?) {
                Log.d("888",error!!.message.toString())
            }

        }

        val postRequest = object : StringRequest(Request.Method.POST, httpUrlAppInfo, listener, errorListener){
            // Volley calls this when it builds the POST body, which sends the parameters
            // form-encoded.
            override fun getParams(): MutableMap<String, String>? {
                val params = HashMap<String,String>()
                val gApp = GlobalVariable()
                val webid = gApp.gweb_id

                params["web_id"] = webid
                return params
            }
        }
        requestQueue.add(postRequest)
    }

    /**
     * Install opens the link with ACTION_VIEW and leaves the dialog open. Close only dismisses it.
     */
    private fun  alertInstall(url:String){
        val mDView = LayoutInflater.from(this).inflate(R.layout.alert_install,null)
        val mBuilder = AlertDialog.Builder(this)
        mBuilder.setView(mDView)
        val mAlertDialog = mBuilder.show()
        mAlertDialog.window!!.setLayout(700,600)
        mAlertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        mDView.findViewById<Button>(R.id.btnInstall).setText("Install")

        mDView.findViewById<Button>(R.id.btnCloseInstall).setOnClickListener {
            mAlertDialog.dismiss()
        }
        mDView.findViewById<Button>(R.id.btnInstall).setOnClickListener {
            // intent to download
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(intent)
        }
        mAlertDialog.setCanceledOnTouchOutside(false)
    }

    /**
     * Reads strings from a context wrapped with the chosen language, so the current views are
     * relabelled without recreating the activity. Saving lang lets attachBaseContext and
     * showMessage use it later.
     */
    private fun changeLanguageRealtime(lang: String) {
        val context = WrapperLanguage.wrap(this, lang)
        val resour = context.resources

         val strings = resour.getString(R.string.Register)

        val spannableString = SpannableString(strings)
        // The underline covers the whole Register label, from 0 to its length.
        spannableString.setSpan(UnderlineSpan(), 0, spannableString.length,0)

        findViewById<Button>(R.id.btnRegister).setText(spannableString)
        findViewById<View>(R.id.btnLoginProgress).findViewById<TextView>(R.id.tvProgressbar).setText(resour.getString(R.string.Submit2))
        findViewById<EditText>(R.id.txtusername).setHint(resour.getString(R.string.Username))
        findViewById<EditText>(R.id.txtpwd).setHint(resour.getString(R.string.Password))
        findViewById<TextView>(R.id.tvTitleLogin).setText(resour.getString(R.string.Login))
        findViewById<EditText>(R.id.txtcode).setHint(resour.getString(R.string.Code))
        findViewById<Button>(R.id.btnLanguage).setText(resour.getString(R.string.Show_Language))
        myPreference.language = lang
    }

    /**
     * Runs before onCreate, so this is where the lateinit myPreference is set. Every later use of
     * it relies on this having happened. The base context is wrapped with the saved language so
     * the layout inflates in that language.
     */
    override fun attachBaseContext(newBase: Context?) {
        myPreference = MyPreference(newBase!!)

        val lang = myPreference.language
        super.attachBaseContext(WrapperLanguage.wrap(newBase, lang!!))
    }


    /**
     * Reads the "query" field of the JSON response and stores it under "publicip". onCreate's
     * delayed re-read depends on this save.
     */
    private fun loadPublicIP(){
                val httpUriIP = "http://ip-api.com/json/"

                val postRequest = JsonObjectRequest(
                    Request.Method.GET, httpUriIP, null,
                    Response.Listener<JSONObject> { response ->

                     val preferences = getPreferences(MODE_PRIVATE)
                     val edit = preferences.edit()
                     edit.putString("publicip", response.get("query").toString())
                     edit.apply()
                    },
                    Response.ErrorListener { err ->
                        Log.d("888",err.message.toString())
                    })
                requestQueue.add(postRequest)
    }
    /**
     * Checks, in order, the connection, that all three fields are non-empty, and that the typed
     * code matches the captcha. Both validation failures draw a new captcha, so an old code cannot
     * be reused. For example, with rndCode "0739", typing "739" shows message "4".
     */
    private fun login(username:String, password:String) {
        //ConnectionDetector
        val cd = ConnectionDetector()
        val code = findViewById<EditText>(R.id.txtcode).text.toString()
        if (cd.isConnected(this)) {
            if (username != "" && password != "" && code != "") {
                if(code != rndCode){
                    showMessage("4")
                    generateCaptcha()
                }else{
                    //call function login here
                    loginRequest(this,username,password)
                }

            } else {
                showMessage("3") //parram data is empoty
                generateCaptcha()
            }

        } else {
            showMessage("1")    // no connection internet for login
        }
    }

    /**
     * Maps local codes (1, 3, 4) and server codes (2, -1 to -4) to localized titles and messages.
     * The strings are resolved through the saved language. Any other value, including an
     * unexpected server msg, gets the fixed fallback text.
     */
    fun showMessage(msg: String) {
        val lang = myPreference.language
        val context = WrapperLanguage.wrap(this, lang!!)
        val resour = context.resources

        val strCancel = resour.getString(R.string.Cancel)
        when (msg) {
            "1" -> {
                var strAlertTitle = resour.getString(R.string.No_internet_connection)
                var strAlertMessage = resour.getString(R.string.Please_turn_on_your_internet)
                alertDialog(strAlertTitle,strAlertMessage,strCancel)

            }
            "2" -> {
                var strAlertTitle = resour.getString(R.string.Incorrect)
                var strAlertMessage = resour.getString(R.string.Please_input_again)
                alertDialog(strAlertTitle,strAlertMessage,strCancel)

            }
            "3" -> {
                var strAlertTitle = resour.getString(R.string.Data_empty)
                var strAlertMessage = resour.getString(R.string.Please_input_your_data)
                alertDialog(strAlertTitle,strAlertMessage,strCancel)

            }
            "4" -> {
                var strAlertTitle = resour.getString(R.string.Incorrect)
                var strAlertMessage = resour.getString(R.string.your_code_not_match)
                alertDialog(strAlertTitle,strAlertMessage,strCancel)
            }
            "-1"-> {
                var strAlertTitle = resour.getString(R.string.Incorrect)
                var strAlertMessage = resour.getString(R.string.User_suspended)
                alertDialog(strAlertTitle,strAlertMessage,strCancel)
            }
            "-2"-> {
                var strAlertTitle = resour.getString(R.string.Incorrect)
                var strAlertMessage = resour.getString(R.string.Username_and_password_not_match)
                alertDialog(strAlertTitle,strAlertMessage,strCancel)
            }
            "-3"-> {
                var strAlertTitle = resour.getString(R.string.Incorrect)
                var strAlertMessage = resour.getString(R.string.Empty_some_data_requirement)
                alertDialog(strAlertTitle,strAlertMessage,strCancel)
            }

            "-4" -> {
                var strAlertTitle = resour.getString(R.string.Please_waiting)
                var strAlertMessage = resour.getString(R.string.Loginmany)
                alertDialog(strAlertTitle,strAlertMessage,strCancel)
            }
            else->{
                alertDialog("Defualt!","Defualt",strCancel)
            }
        }
    }

    /**
     * Besides showing the dialog, this resets countClick to 0. That is how a validation error or a
     * rejected login lets the next submit tap through. Cancel, and cancelling by back, restore
     * full-screen mode.
     */
    private fun alertDialog(setT:String, msg:String, strCancel:String){

        val mDView = LayoutInflater.from(this).inflate(R.layout.alert_dialog_internet,null)
        val mBuilder = AlertDialog.Builder(this)
        mBuilder.setView(mDView)
        val mAlertDialog = mBuilder.show()
        mAlertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        mDView.findViewById<TextView>(R.id.tvTitle).setText(setT)
        mDView.findViewById<TextView>(R.id.tvContent).setText(msg)
        mDView.findViewById<Button>(R.id.btnCancel).setText(strCancel)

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
     * Offers the same five languages as the inline flags. Each choice relabels the screen and
     * closes the dialog.
     */
    private fun alertDialogLanguage() {
        // set the custom layout
        val mDView = LayoutInflater.from(this).inflate(R.layout.alert_language, null)
        val mBuilder = AlertDialog.Builder(this)
        mBuilder.setView(mDView)
        val mAlertDialog = mBuilder.show()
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
     * Does not call super, so back never leaves this screen. It only reapplies immersive mode.
     */
    override fun onBackPressed() {
        setFullScreen()
    }

    override fun onDestroy() {
        // Stops the queue before the activity is torn down.
        requestQueue.stop()
        super.onDestroy()
    }

    //clear saved name and password
    private fun clearPreferences() {
        // Writes empty strings, which onCreate reads back as blank fields.
        val preferences = getPreferences(MODE_PRIVATE)
        val edit = preferences.edit()
        edit.putString("username", "")
        edit.putString("password", "")
        edit.apply()
    }


    /**
     * Decodes key as a Base64 X.509 public key and encrypts the UTF-8 message with RSA and PKCS#1
     * v1.5 padding. That padding caps the input at the key size in bytes minus 11, for example 245
     * bytes for a 2048-bit key. Longer input makes doFinal throw.
     */
    fun encrypt(message: String, key: String):String {

        val pubKey = toPublickey(key)
        val cipher = Cipher.getInstance(CRYPTO_TRANSFORM)
        cipher.init(Cipher.ENCRYPT_MODE,pubKey)
        val encryptedBytes = cipher.doFinal(message.toByteArray(StandardCharsets.UTF_8))
        val encrypted = Base64.encodeToString(encryptedBytes, Base64.DEFAULT)

        return encrypted
    }

    private fun toPublickey(publicKey: String) : PublicKey{
        val keyBytes = Base64.decode(publicKey,Base64.DEFAULT)
        val spec = X509EncodedKeySpec(keyBytes)
        val keyFactory = KeyFactory.getInstance(CRYPTO_METHOD)

        return  keyFactory.generatePublic(spec)
    }


    /**
     * POSTs username, password, web_id, "from" and an "IP" value built as "<pubIP> - <fromWhere>".
     * A response with code "1" leads to MainActivity. Any other code is shown through showMessage.
     */
    private fun loginRequest(context: Context, username:String, password: String){

        var httpUrl = "http://appserver.example/?page=login_submitter"
        val listener = object  : Response.Listener<String> {
            override fun onResponse(response: String?) {
                if(response != null){

                    val gson =  Gson()
                    val myjson = gson.fromJson(response, UserEntity.MineUserInfo::class.java)
                    val code = myjson.code
                    val msg = myjson.msg

                    if(code == "1"){
                        val gApp = GlobalVariable()
                        val webids = gApp.gweb_id
                        val usernames = myjson.data.useracc
                        val passwords = myjson.data.password
                        val froms = gApp.fromWhere
                        val mysess = myjson.data.session_id
                        val userids = myjson.data.user_id

                        // Stores the account name from the response together with the password the
                        // user typed.
                        savePreferences(usernames,password)

                        // Joins seven fields with "**". For example, web id W, user A, password P,
                        // ip I, from F, session S and user id U give "W**A**P**I**F**S**U".
                        val plainText = webids + "**"+usernames+"**"+passwords+"**"+pubIP+"**"+ froms + "**"+ mysess + "**" + userids


                        try{
                            // Replacing "+", "/" and "=" with ".", "_" and "-" keeps the Base64
                            // text safe inside a URL or form value. Reversing the three
                            // substitutions restores standard Base64.
                            val strEqua = encrypt(plainText, gApp.pubKey).replace("+", ".")
                                .replace("/", "_")
                                .replace("=", "-")

                            val intent = Intent(context, MainActivity::class.java)
                            intent.putExtra("userid", userids)
                            intent.putExtra("sessid", mysess)
                            intent.putExtra("keys", strEqua)
                            intent.putExtra("httpUri", httpUri)
                            intent.putExtra("newtab", newtab)
                            startActivity(intent)
                            overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left)
                            // The count is reset and a new captcha drawn so that returning to this
                            // screen starts from a clean state.
                            countClick=0
                            generateCaptcha()
                        }catch (err:Exception){
                            // An exception in key parsing, encryption or navigation is only
                            // logged. No dialog is shown, so countClick is not reset on this path.
                            Log.d("888key",err.message.toString())
                        }


                    }
                    else{
                        //show message when error
                        showMessage(msg)
                    }

                }
            }

        }

        val errorListener = object : Response.ErrorListener{
            override fun onErrorResponse(error: VolleyError?) {
                Log.d("888",error!!.message.toString())
            }

        }

        val postRequest = object : StringRequest(Request.Method.POST, httpUrl, listener, errorListener){
            override fun getParams(): MutableMap<String, String>? {
                val params = HashMap<String,String>()
                val gApp = GlobalVariable()
                val webid = gApp.gweb_id
                val IPs = pubIP + " - " +  gApp.fromWhere

                val frm = gApp.fromWhere
                params["username"] = username
                params["password"] = password
                params["web_id"] = webid
                params["IP"] = IPs
                params["from"] = frm

                return params
            }
        }
        requestQueue.add(postRequest)
    }


    /**
     * Writes both values to this activity's private preferences, where onCreate reads them on the
     * next launch.
     */
    fun savePreferences(username:String, password:String){

        val preferences = getPreferences(MODE_PRIVATE)
        val edit = preferences.edit()
        edit.putString("username", username)
        edit.putString("password", password)
        edit.apply()
    }



    /**
     * Immersive sticky mode hides the status and navigation bars while keeping the layout stable.
     * It is reapplied after dialogs, taps and back presses, because those can bring the bars back.
     */
    private fun setFullScreen() {
       window.decorView.setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                  View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                     View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_FULLSCREEN or
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
       )
    }
    private fun  hideStatusBar() {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Sets the window to full screen before any content is attached.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }
}
