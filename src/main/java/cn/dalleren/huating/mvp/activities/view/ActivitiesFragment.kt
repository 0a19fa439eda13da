/*
 * Shows a refreshable list with a single fixed "ranking" entry, plus three buttons that open the
 * exchange, fusion and blind box screens. On the first page, onRequest hands the base list one
 * null item, and on load-more it hands it none, so the list never grows past one row. convert
 * ignores the item and fills the row with fixed texts and a fixed cover image. It compares a fixed
 * start time with SystemTimeManager.systemTime to choose which status badge shows. Clicking any
 * row opens the same web page.
 */
package cn.dalleren.huating.mvp.activities.view

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import cn.dalleren.huating.R
import cn.dalleren.huating.mvp.WebActivity
import cn.dalleren.huating.mvp.exchange.view.ExchangeActivity
import cn.dalleren.huating.util.SystemTimeManager
import com.bumptech.glide.Glide
import com.wareroom.lib_base.mvp.IPresenter
import com.wareroom.lib_base.ui.BaseListFragment
import com.wareroom.lib_base.ui.adapter.SimpleAdapter
import com.wareroom.lib_base.utils.DimensionUtils
import com.wareroom.lib_base.widget.DividerDecoration
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale

class ActivitiesFragment : BaseListFragment<Any, IPresenter>() {
    companion object {
        fun newInstance(): ActivitiesFragment {
            val bundle = Bundle()
            val fragment = ActivitiesFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    private val dp2px10: Int by lazy {
        DimensionUtils.dp2px(requireContext(), 10)
    }

    /**
     * The divider colour is transparent and its size argument is 0 dp converted to pixels, so rows
     * show no visible separator.
     */
    override fun getItemDecoration(): RecyclerView.ItemDecoration {
        return DividerDecoration(
            ContextCompat.getColor(
                requireContext(),
                com.wareroom.lib_base.R.color.dy_base_color_transparent
            ), DimensionUtils.dp2px(context, 0)
        )
    }

    override fun getContentView(): Int {
        return R.layout.fragment_activities
    }

    override fun getItemLayout(): Int {
        return R.layout.item_activities
    }

    private var statusBar: View? = null

    /**
     * Stretches the placeholder view to the device status bar height. If statusBar is null or has
     * no layout params, nothing changes.
     */
    private fun setupStatusBar() {
        val statusBarHeight: Int = DimensionUtils.getStatusBarHeight(requireContext())
        val params = statusBar?.layoutParams
        if (params != null) {
            params.height = statusBarHeight
        }
        if (params != null) {
            params.height = statusBarHeight
            (statusBar)?.layoutParams = params
        }

    }

    override fun initView(contentView: View?) {
        emptyText = "即将开放"
        super.initView(contentView)
        // This lookup has to happen before setupStatusBar, which reads statusBar.
        statusBar = contentView?.findViewById(R.id.status_bar_view)

        setupStatusBar()
        contentView?.findViewById<TextView>(R.id.tv_exchange)?.setOnClickListener {
            startActivity(Intent(requireContext(), ExchangeActivity::class.java))
        }
        contentView?.findViewById<TextView>(R.id.tv_fusion)?.setOnClickListener {
            startActivity(Intent(requireContext(), FusionActivity::class.java))
        }
        contentView?.findViewById<TextView>(R.id.tv_blind_box)?.setOnClickListener {
            startActivity(Intent(requireContext(), BlindBoxActivity::class.java))
        }
        // Starts the first load without the user pulling to refresh.
        mRefreshLayout?.autoRefresh()
    }

    /**
     * page is not used. On a refresh, the list [null] gives one row. On a load-more, the empty
     * list adds nothing.
     */
    override fun onRequest(page: Int) {
        val list = ArrayList<Any?>()
        if (!isLoadMore) {
            list.add(null)
        }
        loadData(list)
    }

    /**
     * itemData is always the null placeholder, so every value here is fixed.
     */
    override fun convert(helper: SimpleAdapter.SimpleViewHolder?, position: Int, itemData: Any?) {
        helper?.getView<ImageView>(R.id.iv_cover)?.let {
            Glide.with(requireContext()).load(R.drawable.img_rank_cover).into(it)
        }

        // The pattern has only numeric fields, so the default locale does not change how this
        // string parses.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        val date = sdf.parse("2022-04-08 17:00:00")
        // If parsing gives null, startTime is 0 and the entry shows as started.
        val startTime: Long = date?.time ?: 0
        helper?.setText(R.id.tv_title, "邀请排行榜")
        helper?.setText(R.id.tv_date, "截止时间：2022年4月16日23:59:59")
        helper?.getView<TextView>(R.id.tv_end)?.visibility = View.GONE
        // Only one badge shows: "not started" while startTime is at or after the system time,
        // "started" once startTime is earlier. The end badge is always hidden.
        helper?.getView<TextView>(R.id.tv_status_not_start)?.visibility =
            if (startTime < SystemTimeManager.systemTime) View.GONE else View.VISIBLE
        helper?.getView<TextView>(R.id.tv_status_started)?.visibility =
            if (startTime < SystemTimeManager.systemTime) View.VISIBLE else View.GONE
    }

    override fun getPresenter(): IPresenter? {
        return null
    }

    /**
     * data and position are ignored, so every row opens the same address.
     */
    override fun onItemClick(data: Any?, position: Int) {
        WebActivity.openWebActivity(requireContext(), "排行榜", "https://h5.app.example/")
    }
}
