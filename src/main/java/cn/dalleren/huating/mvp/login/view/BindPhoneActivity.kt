/*
 * Collects a phone and SMS code for a login that still needs a phone. The token from the
 * Parcelable extra is sent with bindPhone. The LoginInfoBean that comes back goes to
 * continueLogin, which picks the next screen.
 */
package cn.dalleren.huating.mvp.login.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import cn.dalleren.huating.R
import cn.dalleren.huating.bean.LoginInfoBean
import cn.dalleren.huating.mvp.login.contract.LoginContract
import cn.dalleren.huating.mvp.login.presenter.LoginPresenter
import com.wareroom.lib_base.ui.BaseActivity
import com.wareroom.lib_base.utils.ValidatorUtils

/** A login that must bind a phone: the phone and the SMS code sent to it; then the login goes on. */
class BindPhoneActivity : BaseActivity<LoginContract.Presenter>(), LoginContract.View {
    /**
     * Read in handleIntent. It is null when the extra is absent, and then bindPhone is sent an
     * empty token.
     */
    private var loginInfo: LoginInfoBean? = null

    override fun getPresenter(): LoginContract.Presenter = LoginPresenter(this)

    override fun handleIntent(bundle: Bundle?) {
        super.handleIntent(bundle)
        loginInfo = bundle?.getParcelable("loginInfo")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_phone)
        setTitle("绑定手机号")
        val edPhone = findViewById<EditText>(R.id.ed_phone)
        val edCode = findViewById<EditText>(R.id.ed_code)
        findViewById<View>(R.id.tv_send).setOnClickListener {
            val phone = edPhone.text.toString()
            // The format check comes before the image-code dialog, so an invalid number never
            // opens the dialog or sends an SMS.
            if (!ValidatorUtils.isMobile(phone)) return@setOnClickListener showToast("请输入正确的手机号")
            askImageCode { codeID, code -> mPresenter?.sendSMS(phone, codeID, code) }
        }
        findViewById<View>(R.id.btn_submit).setOnClickListener {
            mPresenter?.bindPhone(loginInfo?.token ?: "", edPhone.text.toString(), edCode.text.toString())
        }
    }

    override fun onSendSMSSuccess(phone: String, imageCodeID: String, imageCode: String) = showToast("验证码已发送")

    override fun loginSuccess(loginInfo: LoginInfoBean) {
        continueLogin(loginInfo)
        // Runs after continueLogin, so this screen closes whichever branch the login takes next.
        finish()
    }

    companion object {
        fun open(context: Context, loginInfo: LoginInfoBean) {
            context.startActivity(Intent(context, BindPhoneActivity::class.java).putExtra("loginInfo", loginInfo))
        }
    }
}
