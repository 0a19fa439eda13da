/*
 * Binds a new phone number in two steps on one screen. The typed number is checked, an image code
 * is asked for, and the presenter sends the SMS. onSendSMSSuccess then swaps in a second layout
 * where the SMS code is entered and bindPhone is called, and the phone field carries the number
 * between the steps.
 */
package cn.dalleren.huating.mvp.user.view

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.dalleren.huating.R
import cn.dalleren.huating.mvp.login.view.askImageCode
import cn.dalleren.huating.mvp.user.contract.PhoneChangeContract
import cn.dalleren.huating.mvp.user.presenter.PhoneChangePresenter
import cn.dalleren.huating.util.StringUtil
import com.wareroom.lib_base.ui.BaseActivity
import com.wareroom.lib_base.utils.ValidatorUtils

/** Binds a new phone: the number, the image code, then (second layout) the SMS code sent to it. */
class PhoneChangeActivity : BaseActivity<PhoneChangeContract.Presenter>(), PhoneChangeContract.View {
    /**
     * Holds the number from the latest first-step submit, which is also the number the SMS step
     * binds.
     */
    private var phone = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_phone_change)
        setTitle("绑定手机号")
        val edPhone = findViewById<EditText>(R.id.ed_phone)
        findViewById<View>(R.id.btn_submit)?.setOnClickListener {
            phone = edPhone?.text?.toString()?.trim() ?: ""
            if (ValidatorUtils.isMobile(phone)) {
                askImageCode { codeID, code -> mPresenter?.sendSMS(phone, codeID, code) }
            } else {
                showErrorToast("请输入正确的手机号")
            }
        }
    }

    override fun onSendSMSSuccess() {
        // BaseActivity.setContentView builds a new root with the toolbar and reapplies the stored
        // title, so the title survives the swap while the first layout's views are dropped.
        setContentView(R.layout.activity_phone_change_sms)
        findViewById<TextView>(R.id.tv_phone)?.text = "验证码已发送至 ${StringUtil.formatPhone(phone)}"
        val edCode = findViewById<EditText>(R.id.ed_code)
        findViewById<View>(R.id.btn_submit)?.setOnClickListener {
            mPresenter?.bindPhone(phone, edCode?.text?.toString()?.trim() ?: "")
        }
    }

    override fun onBindPhoneSuccess() {
        showSuccessToast("手机号已绑定")
        finish()
    }

    override fun getPresenter(): PhoneChangeContract.Presenter = PhoneChangePresenter(this)
}
