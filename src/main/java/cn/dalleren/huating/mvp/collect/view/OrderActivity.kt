/*
 * Hosts one OrderFragment per order status in a SegmentTabLayout. The layout swaps the fragments
 * inside the fl_container frame as tabs are chosen. The screen has no presenter of its own.
 */
package cn.dalleren.huating.mvp.collect.view

import android.os.Bundle
import androidx.fragment.app.Fragment
import cn.dalleren.huating.R
import com.flyco.tablayout.SegmentTabLayout
import com.wareroom.lib_base.mvp.IPresenter
import com.wareroom.lib_base.ui.BaseActivity

/** 我的订单: the orders of one status under each tab. */
class OrderActivity : BaseActivity<IPresenter?>() {
    override fun getPresenter(): IPresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order)
        setTitle("我的订单")
        // Tabs and statuses pair by index.
        val fragments = ArrayList<Fragment>(listOf("All", "Pending", "Pay", "Cancel").map { OrderFragment.newInstance(it) })
        // There are four titles for the four statuses, so a new status needs a title at the same
        // index.
        findViewById<SegmentTabLayout>(R.id.tab_layout)
            ?.setTabData(arrayOf("全部", "待付款", "已支付", "已取消"), this, R.id.fl_container, fragments)
    }
}
