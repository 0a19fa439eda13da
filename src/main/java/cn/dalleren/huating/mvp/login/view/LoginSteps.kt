package cn.dalleren.huating.mvp.login.view

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import cn.dalleren.huating.bean.LoginInfoBean
import cn.dalleren.huating.mvp.home.view.HomeActivity
import cn.dalleren.huating.widget.CodeDialog
import com.wareroom.lib_base.utils.AppManager
import com.wareroom.lib_base.utils.cache.MMKVUtil

/**
 * Where a login step leads, as LoginPwdActivity.loginSuccess: with nothing left to bind, the token is saved
 * and Home replaces every screen; else the phone binding, or else the inviter's code, comes next.
 */
internal fun Activity.continueLogin(loginInfo: LoginInfoBean) {
    if (loginInfo.bindParent == true && loginInfo.forceBindMobile == false) {
        MMKVUtil.saveToken(loginInfo.token)
        startActivity(Intent(this, HomeActivity::class.java))
        AppManager.getInstance().finishOtherActivity(HomeActivity::class.java)
        finish()
    } else if (loginInfo.forceBindMobile == true) {
        BindPhoneActivity.open(this, loginInfo)
    } else {
        InviteCodeActivity.open(this, loginInfo)
    }
}

/** Asks for the image code (CodeDialog) that an SMS code needs; [then] gets its id and the answer. */
internal fun FragmentActivity.askImageCode(then: (codeID: String, code: String) -> Unit) =
    CodeDialog.newInstance().apply {
        setOnImageCodeCallback(object : CodeDialog.OnImageCodeCallback {
            override fun onImageCodeCallback(codeID: String, code: String) = then(codeID, code)
        })
    }.show(supportFragmentManager, "imageCodeDialog")
