/*
 * Lets the user set or reset the login password. An SMS code for the cached phone is requested
 * after an image-code step, then the code and the password typed twice go to the presenter.
 * handleIntent runs inside BaseActivity.onCreate before this onCreate body, so hasPassword already
 * holds the extra when the title is chosen. The presenter answers through onSendSMSSuccess and
 * onSubmitPasswordSuccess.
 */
package cn.dalleren.huating.mvp.user.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.dalleren.huating.R
import cn.dalleren.huating.mvp.login.view.askImageCode
import cn.dalleren.huating.mvp.user.contract.PasswordSetContract
import cn.dalleren.huating.mvp.user.presenter.PasswordSetPresenter
import cn.dalleren.huating.util.StringUtil
import com.wareroom.lib_base.ui.BaseActivity
import com.wareroom.lib_base.utils.cache.MMKVUtil

/** Sets the login password (resets it when the user has one) with an SMS code sent to the bound phone. */
class PasswordSetActivity : BaseActivity<PasswordSetContract.Presenter>(), PasswordSetContract.View {
    /**
     * Only picks the title; the send and submit calls are the same either way.
     */
    private var hasPassword = false

    override fun handleIntent(bundle: Bundle?) {
        // Started by a bare Intent too (HomeActivity): no extra means no password yet.
        hasPassword = bundle?.getBoolean(HAS_PASSWORD) ?: false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_password_set)
        setTitle(if (hasPassword) "重置密码" else "设置密码")
        findViewById<TextView>(R.id.tv_phone)?.text = "验证码将发送至 ${StringUtil.formatPhone(MMKVUtil.getPhone())}"
        val edCode = findViewById<EditText>(R.id.ed_code)
        val edPassword = findViewById<EditText>(R.id.ed_password)
        val edPasswordAgain = findViewById<EditText>(R.id.ed_password_again)
        findViewById<View>(R.id.tv_send)?.setOnClickListener {
            // The callback's id and typed image code go with the cached phone to sendSMS; nothing
            // is sent until that step completes.
            askImageCode { codeID, code -> mPresenter?.sendSMS(MMKVUtil.getPhone(), codeID, code) }
        }
        findViewById<View>(R.id.btn_submit)?.setOnClickListener {
            // The password is not trimmed, so spaces count both in the comparison and in the value
            // submitted; two empty fields compare equal and are passed on.
            val password = edPassword?.text?.toString() ?: ""
            if (password != edPasswordAgain?.text?.toString()) {
                showErrorToast("两次输入的密码不一致")
            } else {
                mPresenter?.submitPassword(edCode?.text?.toString()?.trim() ?: "", password)
            }
        }
    }

    override fun onSendSMSSuccess() {
        showSuccessToast("验证码已发送")
    }

    override fun onSubmitPasswordSuccess() {
        showSuccessToast("密码已设置")
        // Closing returns to whichever screen opened this one.
        finish()
    }

    override fun getPresenter(): PasswordSetContract.Presenter = PasswordSetPresenter(this)

    companion object {
        private const val HAS_PASSWORD = "hasPassword"

        /** [hasPassword]: the user has a password already, which this screen then resets. */
        fun open(context: Context, hasPassword: Boolean) {
            context.startActivity(Intent(context, PasswordSetActivity::class.java).putExtra(HAS_PASSWORD, hasPassword))
        }
    }
}
