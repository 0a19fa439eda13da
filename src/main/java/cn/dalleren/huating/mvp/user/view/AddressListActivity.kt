package cn.dalleren.huating.mvp.user.view

import android.view.View
import android.widget.Button

import cn.dalleren.huating.R
import cn.dalleren.huating.widget.OnClickFastListener

import com.wareroom.lib_base.mvp.IPresenter
import com.wareroom.lib_base.ui.BaseActivity

import android.os.Bundle

class AddressListActivity : BaseActivity<IPresenter>() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_address_list)
        setTitle("选择收货地址")
        // The address list itself is handled by the fragment, so this screen has no presenter. A
        // recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null)
            supportFragmentManager.beginTransaction().add(R.id.fl_container, AddressListFragment.newInstance(), "AddressListFragment").commit()
        findViewById<Button>(R.id.btn_submit).setOnClickListener(object : OnClickFastListener() {
            override fun onFastClick(view: View) {
                // An empty id opens the edit screen in add mode.
                AddressEditActivity.open(this@AddressListActivity, "")
            }
        })
    }

    override fun getPresenter(): IPresenter? {
        return null
    }
}
