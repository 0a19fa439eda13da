/*
 * Hosts EnableHandselFragment in fl_container under a fixed title, with no presenter of its own.
 */
package cn.dalleren.huating.mvp.collect.view

import android.os.Bundle

import cn.dalleren.huating.R

import com.wareroom.lib_base.mvp.IPresenter
import com.wareroom.lib_base.ui.BaseActivity

class EnableHandselActivity : BaseActivity<IPresenter?>() {
    /**
     * There is no presenter here because the list loading is done by the hosted fragment.
     */
    override fun getPresenter(): IPresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_enable_handsel)
        setTitle("可赠送藏品")
        supportFragmentManager.beginTransaction()
            .add(R.id.fl_container,EnableHandselFragment.newInstance(),"EnableHandselFragment")
            .commit()
    }

}
