/*
 * Shows the withdrawal records screen by setting its title and adding a WithdrawRecordFragment
 * into fl_container; getPresenter returns null, so the activity has no presenter of its own.
 */
package cn.dalleren.huating.mvp.user.view

import android.os.Bundle

import cn.dalleren.huating.R

import com.wareroom.lib_base.mvp.IPresenter
import com.wareroom.lib_base.ui.BaseActivity

class WithdrawRecordActivity : BaseActivity<IPresenter>() {

    override fun getPresenter(): IPresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdraw_record)
        title = "提现记录"

        supportFragmentManager.beginTransaction()
            .add(
                R.id.fl_container, WithdrawRecordFragment.newInstance(),
                "WithdrawRecordFragment"
            ).commit()
    }
}
