package cn.dalleren.huating.mvp.activities.view

import android.os.Bundle

import cn.dalleren.huating.R

import com.wareroom.lib_base.mvp.IPresenter
import com.wareroom.lib_base.ui.BaseActivity

class FusionActivity : BaseActivity<IPresenter>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("藏品合成")
        setContentView(R.layout.activity_fusion);
        // The content view must be set first, because the fragment is added into fl_container with
        // the tag "FusionFragment". A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null)
            supportFragmentManager.beginTransaction().add(R.id.fl_container, FusionFragment.newInstance(), "FusionFragment").commit()
    }



    override fun getPresenter(): IPresenter? {
        return null;
    }
}
