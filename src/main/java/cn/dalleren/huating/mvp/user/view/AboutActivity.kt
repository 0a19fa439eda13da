/*
 * Shows the about screen with the installed version name, two agreement rows and a version row.
 * onCreate sets up the rows, then asks the presenter to fetch config. bindConfig takes a
 * ConfigBean, parses its Android version into onlineVersionCode, and colours and labels the status
 * text from that. The version row's click reads the same field, so until bindConfig has run it
 * only shows the up-to-date toast. onDestroy cancels all AllenVersionChecker missions before the
 * base class tears down.
 */
package cn.dalleren.huating.mvp.user.view

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import cn.dalleren.huating.R
import cn.dalleren.huating.bean.ConfigBean
import cn.dalleren.huating.mvp.home.view.ArticleDetailActivity
import cn.dalleren.huating.mvp.user.contract.AboutContract
import cn.dalleren.huating.mvp.user.presenter.AboutPresenter
import cn.dalleren.huating.util.CheckVersionHelper
import cn.dalleren.huating.widget.OnClickFastListener

import com.wareroom.lib_base.ui.BaseActivity
import com.wareroom.lib_base.utils.ValidatorUtils
import com.wareroom.lib_http.APKVersionCodeUtils
import com.wareroom.versionchecklib.v2.AllenVersionChecker

class AboutActivity : BaseActivity<AboutContract.Presenter>(), AboutContract.View {
    private var tvVersion: TextView? = null
    private var tvVersionStatus: TextView? = null
    /**
     * Server version code set by bindConfig. It stays 0 before that, and also when the config
     * value is missing or not numeric.
     */
    private var onlineVersionCode = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        tvVersion = findViewById(R.id.tv_version)
        tvVersionStatus = findViewById(R.id.tv_version_status)
        tvVersion?.let {
            it.text = "V" + APKVersionCodeUtils.getVerName(this)
        }
        findViewById<ConstraintLayout>(R.id.cl_user_agreement).setOnClickListener(object : OnClickFastListener() {
            override fun onFastClick(view: View) {
                ArticleDetailActivity.open(this@AboutActivity,"",6)
            }
        })
        findViewById<ConstraintLayout>(R.id.cl_privacy_agreement).setOnClickListener(object : OnClickFastListener() {
            override fun onFastClick(view: View) {
                ArticleDetailActivity.open(this@AboutActivity,"", 12)
            }
        })
        findViewById<ConstraintLayout>(R.id.cl_version_agreement).setOnClickListener(object : OnClickFastListener() {
            override fun onFastClick(view: View) {
                // For example, installed code 12 against online code 15 starts the update check,
                // while an equal or higher installed code only shows the toast.
                if (APKVersionCodeUtils.getVersionCode(this@AboutActivity) < onlineVersionCode) {
                    CheckVersionHelper(false).checkVersion(this@AboutActivity)
                } else {
                    showSuccessToast("已是最新版本")
                }
            }
        })
        mPresenter?.fetchConfig()
    }

    override fun getPresenter(): AboutContract.Presenter {
        return AboutPresenter(this)
    }

    override fun bindConfig(configBean: ConfigBean) {
        val current = APKVersionCodeUtils.getVersionCode(this)
        // The guard runs before toInt, so a null, empty or non-numeric value becomes 0 instead of
        // throwing.
        onlineVersionCode = if (configBean.androidVersion.isNullOrEmpty() || !ValidatorUtils.isNumber(configBean.androidVersion)) {
            0
        } else {
            configBean.androidVersion!!.toInt()
        }
        // The same comparison as the click handler, so the label and the click outcome agree for a
        // given onlineVersionCode.
        if (current < onlineVersionCode) {
            tvVersionStatus?.let {
                it.setTextColor(ContextCompat.getColor(this@AboutActivity, R.color.color_a5250c))
            }
            tvVersionStatus?.let {
                it.text = "发现新版本"
            }
        } else {
            tvVersionStatus?.let {
                it.setTextColor(ContextCompat.getColor(this@AboutActivity, R.color.color_hint))
            }
            tvVersionStatus?.let {
                it.text = "已是最新版本"
            }
        }
    }

    override fun onDestroy() {
        AllenVersionChecker.getInstance().cancelAllMission()
        super.onDestroy()
    }
}
