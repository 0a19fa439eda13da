/*
 * Sends an invite code with the login's token through the shared LoginPresenter. The answer goes
 * to continueLogin, which may route on to phone binding, or open this screen again if the login
 * still has no inviter.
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

/** A login without an inviter: the inviter's invite code; then the token is saved and Home opens. */
class InviteCodeActivity : BaseActivity<LoginContract.Presenter>(), LoginContract.View {
    private var loginInfo: LoginInfoBean? = null

    override fun getPresenter(): LoginContract.Presenter = LoginPresenter(this)

    override fun handleIntent(bundle: Bundle?) {
        super.handleIntent(bundle)
        loginInfo = bundle?.getParcelable("loginInfo")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invite_code)
        setTitle("填写邀请码")
        val edCode = findViewById<EditText>(R.id.ed_code)
        findViewById<View>(R.id.btn_submit).setOnClickListener {
            // The code is trimmed before sending. The token falls back to an empty string when no
            // login was passed.
            mPresenter?.bindInviteCode(loginInfo?.token ?: "", edCode.text.toString().trim())
        }
    }

    /**
     * Left empty: this screen sends no SMS, but LoginContract.View requires the method.
     */
    override fun onSendSMSSuccess(phone: String, imageCodeID: String, imageCode: String) {
    }

    override fun loginSuccess(loginInfo: LoginInfoBean) = continueLogin(loginInfo)

    companion object {
        fun open(context: Context, loginInfo: LoginInfoBean) {
            context.startActivity(Intent(context, InviteCodeActivity::class.java).putExtra("loginInfo", loginInfo))
        }
    }
}
