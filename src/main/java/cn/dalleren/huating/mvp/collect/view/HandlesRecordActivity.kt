/*
 * Shows transfer records in two tabs, each backed by a HandlesRecordFragment that is given "Send"
 * or "Receive". The activity has no presenter. setupTabLayout hands the tab titles and fragments
 * to CommonTabLayout, which switches between them inside fl_container.
 */
package cn.dalleren.huating.mvp.collect.view

import android.os.Bundle

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import cn.dalleren.huating.R
import cn.dalleren.huating.bean.TabEntity

import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.wareroom.lib_base.mvp.IPresenter
import com.wareroom.lib_base.ui.BaseActivity

class HandlesRecordActivity : BaseActivity<IPresenter?>() {
    override fun getPresenter(): IPresenter? = null

    private var tabLayout : CommonTabLayout? = null

    /**
     * The status bar takes a resource id, while the toolbar takes a resolved colour; both use
     * color_231d13.
     */
    override fun getStatusBarColor(): Int = R.color.color_231d13

    override fun getToolbarColor(): Int = ContextCompat.getColor(this, R.color.color_231d13)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_handles_record)
        setTitle("转赠记录")
        // tabLayout must be found after setContentView and before setupTabLayout. Otherwise the
        // safe call skips setting the tab data.
        tabLayout = findViewById(R.id.tab_layout)
        setupTabLayout()
    }

    private fun setupTabLayout() {
        val tabs = ArrayList<CustomTabEntity>()
        tabs.add(TabEntity("赠送记录"))
        tabs.add(TabEntity("获得记录"))
        val fragments = ArrayList<Fragment>()
        // Fragments are matched to tab titles by index, so both lists must keep the same order and
        // length.
        fragments.add(HandlesRecordFragment.newInstance("Send"))
        fragments.add(HandlesRecordFragment.newInstance("Receive"))
        tabLayout?.setTabData(tabs,this,R.id.fl_container, fragments)
    }
}
