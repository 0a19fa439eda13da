/*
 * Collects a real name and ID-card number for identity verification and passes them to the
 * presenter. Every edit to either field and every tap on the agreement toggle re-runs one check
 * that enables or disables the submit button. A tap on submit reads both fields and calls the
 * presenter's submitRelName. When the presenter reports success through onSubmitRelNameSuccess,
 * this screen closes and RelNameStatusActivity opens.
 */
package cn.dalleren.huating.mvp.user.view

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView

import cn.dalleren.huating.R
import cn.dalleren.huating.mvp.user.contract.RelNameContract
import cn.dalleren.huating.mvp.user.presenter.RelNamePresenter
import cn.dalleren.huating.util.StringUtil

import com.wareroom.lib_base.ui.BaseActivity
import com.wareroom.lib_base.utils.ValidatorUtils
import com.wareroom.lib_base.utils.cache.MMKVUtil

class RelNameActivity : BaseActivity<RelNameContract.Presenter>(),
    RelNameContract.View {

    private var tvPhone: TextView? = null
    private var edName: EditText? = null
    private var edIdCard: EditText? = null
    private var tvCheckBox: TextView? = null
    private var btnSubmit: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rel_name)
        tvPhone = findViewById(R.id.tv_phone)
        edName = findViewById(R.id.ed_name)
        edIdCard = findViewById(R.id.ed_id_card)
        tvCheckBox = findViewById(R.id.tv_check_box)
        btnSubmit = findViewById(R.id.btn_submit)
        setupUI()
        // Shows the verification notice followed by the login phone number, which is read from the
        // MMKV cache and formatted by StringUtil.formatPhone.
        tvPhone?.text =
            "填写的实名信息须与登录手机号持有人相符。当前登录手机号：${StringUtil.formatPhone(MMKVUtil.getPhone())}"
    }

    private fun setupUI() {
        edName?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                setSubmitButtonEnable()
            }
        })
        edIdCard?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                setSubmitButtonEnable()
            }
        })
        tvCheckBox?.setOnClickListener {
            // The toggle has no separate flag; its selected state is the "agreed" value that
            // setSubmitButtonEnable reads.
            it.isSelected = !it.isSelected
            setSubmitButtonEnable()
        }
        btnSubmit?.setOnClickListener {
            submitRelName()
        }
    }

    private fun setSubmitButtonEnable() {
        // A missing toggle view counts as not agreed, so the button stays disabled.
        val checked = tvCheckBox?.isSelected ?: false
        val nameText = edName?.text?.toString()
        val idCardText = edIdCard?.text?.toString()
        btnSubmit?.apply {
            // All three conditions must hold. A name of "张" fails the length check, and "  " fails
            // the blank check. " a" passes because length also counts spaces. The ID text, which
            // may be null, is checked only by ValidatorUtils.isIDCard.
            isEnabled = checked &&
                    nameText?.isNotBlank() == true &&
                    nameText.length >= 2 && ValidatorUtils.isIDCard(idCardText)
        }
    }

    override fun getPresenter(): RelNameContract.Presenter =
        RelNamePresenter(this)

    private fun submitRelName() {
        // Missing views are sent as empty strings rather than null.
        val name = edName?.text?.toString() ?: ""
        val card = edIdCard?.text?.toString() ?: ""
        mPresenter?.submitRelName(name, card)
    }

    override fun onSubmitRelNameSuccess() {
        // Finishing before the status screen opens takes the form off the back stack, so Back from
        // the status screen does not return to it.
        finish()
        startActivity(Intent(this, RelNameStatusActivity::class.java))
    }
}
