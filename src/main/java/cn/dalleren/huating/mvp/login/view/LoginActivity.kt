/*
 * Runs SMS login on one activity by swapping layouts. The first layout checks the phone and sends
 * an SMS after an image code. The first successful send switches to the code layout, whose submit
 * calls submitLogin with type "SMS". phone holds the number the latest send used.
 */
package cn.dalleren.huating.mvp.login.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.dalleren.huating.R
import cn.dalleren.huating.bean.LoginInfoBean
import cn.dalleren.huating.mvp.login.contract.LoginContract
import cn.dalleren.huating.mvp.login.presenter.LoginPresenter
import cn.dalleren.huating.util.StringUtil
import com.wareroom.lib_base.ui.BaseActivity
import com.wareroom.lib_base.utils.ValidatorUtils

/** SMS login: the phone (activity_login), its image code, then the SMS code sent to it (activity_login_sms_activity). */
class LoginActivity : BaseActivity<LoginContract.Presenter>(), LoginContract.View {
    private var phone = ""
    /**
     * Null until the code layout is shown, so it also marks that the layout swap has already
     * happened.
     */
    private var edCode: EditText? = null

    override fun getPresenter(): LoginContract.Presenter = LoginPresenter(this)

    override fun handleIntent(bundle: Bundle?) {
        super.handleIntent(bundle)
        phone = bundle?.getString("phone") ?: ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        setTitle("验证码登录")
        val edPhone = findViewById<EditText>(R.id.ed_phone)
        edPhone.setText(phone)
        findViewById<View>(R.id.btn_submit).setOnClickListener {
            // Stored before validation, so a later resend from the code layout uses this same
            // number.
            phone = edPhone.text.toString()
            if (ValidatorUtils.isMobile(phone)) sendSMS() else showToast("请输入正确的手机号")
        }
    }

    private fun sendSMS() = askImageCode { codeID, code -> mPresenter?.sendSMS(phone, codeID, code) }

    override fun onSendSMSSuccess(phone: String, imageCodeID: String, imageCode: String) {
        showToast("验证码已发送")
        // Resends also arrive here. The non-null edCode stops them from rebuilding the layout and
        // losing the typed code.
        if (edCode != null) return
        setContentView(R.layout.activity_login_sms_activity)
        findViewById<TextView>(R.id.tv_phone).text = "验证码已发送至 " + StringUtil.formatPhone(phone)
        edCode = findViewById(R.id.ed_code)
        findViewById<View>(R.id.tv_send).setOnClickListener { sendSMS() }
        findViewById<View>(R.id.btn_submit).setOnClickListener {
            // The password argument is empty for an SMS login.
            mPresenter?.submitLogin("SMS", phone, "", edCode?.text.toString())
        }
    }

    override fun loginSuccess(loginInfo: LoginInfoBean) = continueLogin(loginInfo)

    companion object {
        fun open(context: Context, phone: String) {
            context.startActivity(Intent(context, LoginActivity::class.java).putExtra("phone", phone))
        }
    }
}
