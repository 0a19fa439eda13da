/*
 * Shows the blind box success layout and nothing else; it has no presenter and binds no data.
 */
package cn.dalleren.huating.mvp.activities.view

import android.os.Bundle

import cn.dalleren.huating.R

import com.wareroom.lib_base.mvp.IPresenter
import com.wareroom.lib_base.ui.BaseActivity

class BlindBoxSuccessActivity : BaseActivity<IPresenter>() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_blind_box_success)
    }

    override fun getPresenter(): IPresenter? {
        return null;
    }
}
