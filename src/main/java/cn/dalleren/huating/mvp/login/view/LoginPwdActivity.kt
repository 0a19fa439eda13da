/*
 * Password login screen: the phone field, the password field and an agreement toggle together
 * decide whether submit is enabled, and a submit goes through the presenter, whose loginSuccess
 * callback picks the next screen. WeChat login is started here with an auth request, but its code
 * arrives later as an EventBus event. That is why the activity registers in onCreate, unregisters
 * in onDestroy, and passes the code to the same presenter call. A first-run agreement dialog,
 * shown from onStart until a stored flag is set, either selects the toggle or exits the app.
 */
package cn.dalleren.huating.mvp.login.view

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import cn.dalleren.huating.R
import cn.dalleren.huating.bean.LoginInfoBean
import cn.dalleren.huating.event.WechatLoginAuthorEvent
import cn.dalleren.huating.mvp.home.view.ArticleDetailActivity
import cn.dalleren.huating.mvp.home.view.HomeActivity
import cn.dalleren.huating.mvp.login.contract.LoginContract
import cn.dalleren.huating.mvp.login.presenter.LoginPresenter
import cn.dalleren.huating.util.CheckVersionHelper
import cn.dalleren.huating.util.um.UMUtil
import cn.dalleren.huating.widget.AgreementDialog

import com.wareroom.lib_base.ui.BaseActivity
import com.wareroom.lib_base.utils.AppManager
import com.wareroom.lib_base.utils.DimensionUtils
import com.wareroom.lib_base.utils.ValidatorUtils
import com.wareroom.lib_base.utils.cache.MMKVUtil

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LoginPwdActivity : BaseActivity<LoginContract.Presenter>(), LoginContract.View {

    /**
     * Lazy, so a single dialog instance is reused across repeated onStart calls; this lets
     * showAgreementDialog check whether that same instance is already showing.
     */
    private val agreementDialog: AgreementDialog by lazy {
        AgreementDialog.newInstance()
    }
    /**
     * Supplies the presenter that mPresenter refers to; both password and WeChat submissions go
     * through its submitLogin.
     */
    override fun getPresenter(): LoginContract.Presenter {
        return LoginPresenter(this)
    }

    private var statusBar: View? = null
    private var edPhone: EditText? = null
    /**
     * A TextView, not a CheckBox: its selected state is the agreement value that setSubmitEnable
     * reads.
     */
    private var cbAgreement: TextView? = null
    private var btnSubmit: Button? = null
    private var edPassword: EditText? = null

    /**
     * Filled by handleIntent from the "phone" extra that open() puts in the bundle, then copied
     * into the phone field at the end of onCreate.
     */
    private var phone: String? = null

    override fun toolbarIsEnable(): Boolean {
        return false
    }

    override fun getStatusBarColor(): Int {
        return com.wareroom.lib_base.R.color.dy_base_color_transparent
    }

    override fun isFitWindow(): Boolean {
        return false
    }

    override fun handleIntent(bundle: Bundle?) {
        super.handleIntent(bundle)
        bundle?.also {
            phone = it.getString("phone")
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every onStart, so coming back to this screen repeats the version check and
        // re-evaluates the agreement dialog.
        CheckVersionHelper().checkVersion(this)
        showAgreementDialog()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        setContentView(R.layout.activity_login_pwd)
        statusBar = findViewById(R.id.status_bar)
        edPhone = findViewById(R.id.ed_phone)
        cbAgreement = findViewById(R.id.cb_agreement)
        btnSubmit = findViewById(R.id.btn_submit)
        edPassword = findViewById(R.id.ed_password)
        // The window is not fit to system windows and the status colour is transparent, so this
        // spacer view is sized to the real status bar height to keep content below it.
        val statusBarHeight = DimensionUtils.getStatusBarHeight(this)
        statusBar?.layoutParams?.also {
            it.height = statusBarHeight
            statusBar?.layoutParams = it
        }
        findViewById<TextView>(R.id.tv_wechat).setOnClickListener {
            startWechatLogin()
        }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener{
            onBackClick()
        }
        findViewById<TextView>(R.id.tv_right).setOnClickListener{
            // Hands the currently typed phone, or an empty string, to the SMS login screen.
            val typedPhone = edPhone?.text?.toString() ?: ""
            LoginActivity.open(this, typedPhone)
        }

        btnSubmit?.setOnClickListener {
            val typedPhone = edPhone?.text?.toString() ?: ""
            val password = edPassword?.text?.toString() ?: ""
            // Password login sends an empty code; the WeChat path below sends empty phone and
            // password with a code instead.
            mPresenter?.submitLogin("Passport",typedPhone,password,"")


        }
        // Both watchers recompute the submit state after every edit of either field.
        edPhone?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                setSubmitEnable()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        edPassword?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                setSubmitEnable()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        cbAgreement?.setOnClickListener { view ->
            // A tap on one of the agreement links must not toggle the checkbox
            if (isClickableSpan) {
                isClickableSpan = false
                return@setOnClickListener
            }
            view.isSelected = !view.isSelected
            setSubmitEnable()
        }
        setCheckBoxText()
        // Setting the text fires the phone watcher, so the submit state is computed once on
        // opening; the toggle starts unselected, which keeps submit disabled at that point.
        edPhone?.setText(phone ?: "")
    }

    /**
     * Set by a link span's onClick and consumed by the next run of the toggle's click listener,
     * which fires for the same tap.
     */
    private var isClickableSpan = false

    /**
     * Example: a valid mobile and a valid password with the toggle unselected give enabled false
     * and alpha 0.5; selecting the toggle gives enabled true and alpha 1.
     */
    private fun setSubmitEnable() {
        val submit = btnSubmit
        val agree = cbAgreement
        val phoneEdit = edPhone
        val passwordEdit = edPassword
        if (submit != null && agree != null && phoneEdit != null && passwordEdit != null) {
            val phoneText = phoneEdit.text.toString()
            val passwordText = passwordEdit.text.toString()
            submit.isEnabled = ValidatorUtils.isMobile(phoneText) && agree.isSelected && ValidatorUtils.isPassword(passwordText)
        }
        submit?.alpha = if (submit?.isEnabled == true) 1f else 0.5f
    }

    private fun showAgreementDialog() {
        // onStart can run again while the dialog is still up, and showing it a second time would
        // add it twice.
        if (agreementDialog.dialog?.isShowing == true) {
            return
        }
        val isShowAgree = MMKVUtil.getIsShowAgree()
        // Shown only until the stored flag is set. Agreeing sets it and starts UM, so the dialog
        // does not return after that; declining leaves it unset.
        if (!isShowAgree) {
            // Agreeing also selects the toggle and re-evaluates submit, so the user does not have
            // to tick it again.
            agreementDialog.setOnAgreementCallback(object : AgreementDialog.OnAgreementCallback {
                override fun onAgreementCallback(isAgree: Boolean) {
                    if (isAgree) {
                        cbAgreement?.isSelected = true
                        setSubmitEnable()
                        UMUtil.initUM(applicationContext)
                        MMKVUtil.saveIsShowAgree(true)
                    } else {
                        // Declining closes the whole app, not just this screen.
                        AppManager.getInstance().exitApp()
                    }

                }

            })
            agreementDialog.show(supportFragmentManager, "agreementDialog")
        }

    }


    private fun setCheckBoxText() {
        // The span ranges below depend on this exact text: 7 lead-in characters (0–7), a
        // 10-character bracketed agreement title (7–17) and a 6-character bracketed privacy title
        // (17–23).
        val spannableString = SpannableString("我已阅读并同意《花亭用户服务协议》《隐私政策》")

        // ARGB with alpha 0x80 draws the lead-in at half opacity against the brighter link titles.
        val leadInColorSpan = ForegroundColorSpan(Color.parseColor("#80D8D8D8"))
        val agreementColorSpan = ForegroundColorSpan(Color.parseColor("#FEFEFD"))
        val privacyColorSpan = ForegroundColorSpan(Color.parseColor("#FEFEFD"))

        spannableString.setSpan(leadInColorSpan, 0, 7, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(agreementColorSpan, 7, 17, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(privacyColorSpan, 17, 23, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE)

        // onClick sets the flag before opening article 6, so the toggle's click listener skips
        // this tap; updateDrawState gives the link its colour and underline.
        val agreementSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                isClickableSpan = true
                ArticleDetailActivity.open(this@LoginPwdActivity, "", 6L)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.parseColor("#FEFEFD")
                ds.isUnderlineText = true // 设置下划线
            }
        }
        // Same pattern as the agreement link, but it opens article 12.
        val privacySpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                isClickableSpan = true
                ArticleDetailActivity.open(this@LoginPwdActivity, "", 12L)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.parseColor("#FEFEFD")
                ds.isUnderlineText = true // 设置下划线
            }
        }
        spannableString.setSpan(agreementSpan, 7, 17, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(privacySpan, 17, 23, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE)

        cbAgreement?.text = spannableString
        // ClickableSpan only receives taps when the TextView uses a LinkMovementMethod.
        cbAgreement?.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Delivered on the main thread, carrying the code obtained after startWechatLogin; it reuses
     * the presenter's login call with type "WeChat".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun submitLogin(event: WechatLoginAuthorEvent) {
        mPresenter?.submitLogin("WeChat", "","",event.code)
    }


    companion object {

        private const val TAG = "LoginPwdActivity"

        /**
         * The "phone" key must match the key read in handleIntent.
         */
        fun open(context: Context, phone: String) {
            val intent = Intent(context, LoginPwdActivity::class.java)
            val bundle = Bundle()
            bundle.putString("phone", phone)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }

    override fun onSendSMSSuccess(phone: String, imageCodeID: String, imageCode: String) {

    }

    /**
     * Only bindParent true with forceBindMobile false saves the token, opens Home and finishes
     * this and every other activity. forceBindMobile true opens phone binding. Any other case,
     * e.g. bindParent false, or bindParent true with forceBindMobile null, opens invite-code
     * binding.
     */
    override fun loginSuccess(loginInfo: LoginInfoBean) {
        if (loginInfo.bindParent == true && loginInfo.forceBindMobile == false) {
            MMKVUtil.saveToken(loginInfo.token)
            startActivity(Intent(this, HomeActivity::class.java))
            AppManager.getInstance().finishOtherActivity(HomeActivity::class.java)
            finish()
        } else if (loginInfo.forceBindMobile == true) { //绑定手机号
            BindPhoneActivity.open(this, loginInfo)
        } else { //绑定邀请码
            InviteCodeActivity.open(this, loginInfo)
        }
    }

    override fun onDestroy() {
        // Unregisters before super so that no login event is delivered to an activity that is
        // being destroyed.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    private fun startWechatLogin() {
        // Sends a SendAuth request with the user-info scope through the shared API object; the
        // result does not come back here and arrives as a WechatLoginAuthorEvent.
        cn.dalleren.huating.App.wxApi.sendReq(com.tencent.mm.opensdk.modelmsg.SendAuth.Req().apply { scope = "snsapi_userinfo" })
    }
}
