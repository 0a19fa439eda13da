/*
 * Runs once at launch and picks the next screen from the token that MMKVUtil stores. It then
 * finishes itself, so it does not stay on the back stack under that screen. It has no presenter
 * and no toolbar.
 */
package cn.dalleren.huating.mvp

import android.content.Intent
import android.os.Bundle
import cn.dalleren.huating.R
import cn.dalleren.huating.mvp.home.view.HomeActivity
import cn.dalleren.huating.mvp.login.view.LoginPwdActivity
import com.wareroom.lib_base.mvp.IPresenter
import com.wareroom.lib_base.ui.BaseActivity
import com.wareroom.lib_base.utils.cache.MMKVUtil

/** The launcher: Home for a stored login, else the password login. */
class SplashActivity : BaseActivity<IPresenter>() {
    override fun getPresenter(): IPresenter? = null

    override fun toolbarIsEnable() = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // A null token and an empty token both count as logged out. Any non-empty token opens
        // Home, and this line does not check whether the token is still valid.
        val next = if (MMKVUtil.getToken().isNullOrEmpty()) LoginPwdActivity::class.java else HomeActivity::class.java
        startActivity(Intent(this, next))
        finish()
    }
}
