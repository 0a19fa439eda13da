/*
 * Builds the settings screen from a user-info bean that SettingPresenter fetches each time the
 * screen starts. bindUserInfo stores the bean and updates the verification, phone and password
 * labels. The row click handlers read the stored bean to pick a destination, or show an error
 * toast while it is still null. Logging out goes through a confirmation dialog before AppManager
 * performs it.
 */
package cn.dalleren.huating.mvp.user.view

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import cn.dalleren.huating.R
import cn.dalleren.huating.bean.UserInfoBean
import cn.dalleren.huating.mvp.user.contract.SettingContract
import cn.dalleren.huating.mvp.user.presenter.SettingPresenter
import cn.dalleren.huating.util.StringUtil
import cn.dalleren.huating.widget.MessageDialog
import cn.dalleren.huating.widget.OnClickFastListener

import com.wareroom.lib_base.ui.BaseActivity
import com.wareroom.lib_base.utils.AppManager

class SettingActivity : BaseActivity<SettingContract.Presenter>(), SettingContract.View {

    private var ivRelNameStatus: ImageView? = null
    private var tvRelNameStatus: TextView? = null
    private var tvPhoneTitle: TextView? = null
    private var tvPasswordTitle: TextView? = null
    private var tvPhone: TextView? = null
    /**
     * Holds the latest value passed to bindUserInfo. It is null until the first bind, and the rows
     * that depend on it treat null as "not loaded yet".
     */
    private var userInfoBean: UserInfoBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        setTitle("设置")
        ivRelNameStatus = findViewById(R.id.iv_rel_name_status)
        tvRelNameStatus = findViewById(R.id.tv_rel_name_status)
        tvPhoneTitle = findViewById(R.id.tv2)
        tvPhone = findViewById(R.id.tv_phone)
        tvPasswordTitle = findViewById(R.id.tv3)
        findViewById<ConstraintLayout>(R.id.cl_rel_name).setOnClickListener {
            val userInfo = userInfoBean
            if (userInfo != null) {
                // verify is nullable, so only an explicit true opens the status screen; false or
                // null opens the verification form.
                if (userInfo.verify == true) {
                    startActivity(Intent(this, RelNameStatusActivity::class.java))
                } else {
                    startActivity(Intent(this, RelNameActivity::class.java))
                }
            } else {
                showErrorToast("暂未获取到用户信息")
            }
        }
        findViewById<ConstraintLayout>(R.id.cl_phone).setOnClickListener {
            val userInfo = userInfoBean
            if (userInfo != null) {
                // Only an explicit true for bindPhone opens PhoneActivity; false or null opens
                // PhoneChangeActivity.
                if (userInfo.bindPhone == true) {
                    startActivity(Intent(this, PhoneActivity::class.java))
                } else {
                    startActivity(Intent(this, PhoneChangeActivity::class.java))
                }
            } else {
                showErrorToast("暂未获取到用户信息")
            }
        }
        findViewById<ConstraintLayout>(R.id.cl_password).setOnClickListener {
            val userInfo = userInfoBean
            if (userInfo != null) {
                // A password can only be set once a phone is bound. The flag passed to
                // PasswordSetActivity.open is true only when bindPassword is explicitly true.
                if (userInfo.bindPhone == true) {
                    PasswordSetActivity.open(this, userInfoBean?.bindPassword == true)
                } else {
                    showErrorToast("您尚未绑定手机号，请先绑定手机号")
                }
            } else {
                showErrorToast("暂未获取到用户信息")
            }
        }
        // The address and about rows use OnClickFastListener, so their action runs in onFastClick
        // instead of in a plain click lambda.
        findViewById<ConstraintLayout>(R.id.cl_address).setOnClickListener(object :
            OnClickFastListener() {
            override fun onFastClick(view: View) {
                startActivity(Intent(this@SettingActivity, AddressListActivity::class.java))
            }
        })
        findViewById<ConstraintLayout>(R.id.cl_about).setOnClickListener(object :
            OnClickFastListener() {
            override fun onFastClick(view: View) {
                startActivity(Intent(this@SettingActivity, AboutActivity::class.java))
            }
        })
        findViewById<ConstraintLayout>(R.id.cl_login_out).setOnClickListener {
            loginOut()
        }
    }

    override fun getPresenter(): SettingContract.Presenter = SettingPresenter(this)

    override fun onStart() {
        super.onStart()
        // Refetching in every onStart updates the labels after the user returns from the
        // verification, phone or password screens.
        mPresenter?.fetchUserInfo()
    }

    override fun bindUserInfo(data: UserInfoBean?) {
        userInfoBean = data
        // A null result still replaces the stored bean, which makes the rows show the toast, but
        // it leaves the labels as they were.
        if (data != null) {
            if (data.verify == true) {
                ivRelNameStatus?.visibility = View.VISIBLE
                tvRelNameStatus?.text = "已认证"
                tvRelNameStatus?.setTextColor(ContextCompat.getColor(this, R.color.color_faf5ed))
            } else {
                ivRelNameStatus?.visibility = View.INVISIBLE
                tvRelNameStatus?.text = "未认证"
                tvRelNameStatus?.setTextColor(ContextCompat.getColor(this, R.color.color_8d0504))
            }
            if (data.bindPhone == true) {
                // A null or blank mobile shows "--". For null, null?.isBlank() gives null, null ==
                // false is false, and the else branch runs.
                tvPhone?.text = if (data.mobile
                        ?.isBlank() == false
                ) StringUtil.formatPhone(data.mobile) else "--"
                tvPhone?.setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.color_8d7e6d
                    )
                )
            } else {
                tvPhone?.text = "未绑定"
                tvPhone?.setTextColor(ContextCompat.getColor(this, R.color.color_8d0504))
            }
            // The password row title switches between reset and set depending on whether a
            // password already exists.
            if (data.bindPassword == true) {
                tvPasswordTitle?.text = "重置密码"
            } else {
                tvPasswordTitle?.text = "设置密码"
            }
        }
    }

    private fun loginOut() {
        MessageDialog.newInstance()
            .setMessage("是否确认退出登录？")
            .setOnConfirmClickListener(object : MessageDialog.OnConfirmClickListener {
                override fun onConfirmClick(dialog: MessageDialog?) {
                    // The dialog is dismissed before AppManager.loginOut runs for this activity.
                    dialog?.dismiss()
                    AppManager.getInstance().loginOut(this@SettingActivity)
                }
            })
            .show(supportFragmentManager, "MessageDialog")
    }
}
