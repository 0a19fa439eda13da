/*
 * Builds a home screen with a banner carousel and its own dot indicator, one recommended goods
 * card, a category tab strip and a paged list of goods cards. The presenter is asked for data in
 * onStart and answers through the bind methods. bindGoodsCat rebuilds the tabs and triggers a
 * refresh, which runs onRequest, then fetchGoodsList, then bindGoodsList and finally loadData.
 * goodsCatData and selectedGoodsCat link tab positions to category ids, and the tab strip stays
 * disabled from onRequest until bindGoodsList. A one-second timer started in initView stamps the
 * current time on list items so their countdowns are redrawn, and onDestroy clears it.
 */
package cn.dalleren.huating.mvp.home.view

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import cn.dalleren.huating.R
import cn.dalleren.huating.bean.BannerBean
import cn.dalleren.huating.bean.GoodsCatBean
import cn.dalleren.huating.bean.GoodsItemBean
import cn.dalleren.huating.bean.TabEntity
import cn.dalleren.huating.mvp.goods.view.GoodsDetailActivity
import cn.dalleren.huating.mvp.home.contract.HomeContract
import cn.dalleren.huating.mvp.home.presenter.HomePresenter
import cn.dalleren.huating.util.ImageHostUtil
import cn.dalleren.huating.util.SystemTimeManager

import coil.load

import com.bumptech.glide.Glide
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.makeramen.roundedimageview.RoundedImageView
import com.wareroom.lib_base.ui.BaseListFragment
import com.wareroom.lib_base.ui.adapter.SimpleAdapter.SimpleViewHolder
import com.wareroom.lib_base.utils.DateTimeUtils
import com.wareroom.lib_base.utils.DimensionUtils
import com.wareroom.lib_base.utils.NumberUtils
import com.wareroom.lib_base.widget.DividerDecoration
import com.wareroom.lib_base.widget.FlowLayout
import com.youth.banner.Banner
import com.youth.banner.listener.OnPageChangeListener

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class HomeFragment :
    BaseListFragment<GoodsItemBean, HomeContract.Presenter>(), HomeContract.View {

    companion object {
        const val TAG = "HomeFragment"
        /**
         * Returns a fragment whose arguments bundle is empty.
         */
        fun newInstance(): HomeFragment {
            val bundle = Bundle()
            val fragment = HomeFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    private var statusBar: View? = null
    private var tabLayout: CommonTabLayout? = null
    private var llIndicatorContainer: LinearLayout? = null
    private var banner: Banner<BannerBean, BannerImageAdapter>? = null
    private var clRecommend: ConstraintLayout? = null
    private var ivRecommend: RoundedImageView? = null
    private var tvRecommendTitle: TextView? = null
    private var tvRecommendInfo: TextView? = null
    private var tvRecommendDetail: TextView? = null
    /**
     * Kept in the same order as the tabs, so a tab position indexes this list directly; after
     * loadTabLayout, element 0 is always the "all" entry with id "0".
     */
    private val goodsCatData by lazy { arrayListOf<GoodsCatBean>() }
    /**
     * Outlives a rebuild of the categories, so loadTabLayout can reselect the same tab by id;
     * onRequest reads it to choose the category to load.
     */
    private var selectedGoodsCat: GoodsCatBean? = null
    /**
     * Lazy because requireContext throws before the fragment is attached; it is first read while
     * building the banner indicator dots.
     */
    private val dp2px8 by lazy { DimensionUtils.dp2px(requireContext(), 8) }

    override fun getPresenter(): HomeContract.Presenter = HomePresenter(this)

    override fun initView(contentView: View?) {
        super.initView(contentView)
        statusBar = contentView?.findViewById(R.id.status_bar_view)
        tabLayout = contentView?.findViewById(R.id.tab_layout)
        llIndicatorContainer = contentView?.findViewById(R.id.ll_indicator_container)
        banner = contentView?.findViewById(R.id.banner)
        clRecommend = contentView?.findViewById(R.id.cl_recommend)
        ivRecommend = contentView?.findViewById(R.id.iv_recommend)
        tvRecommendTitle = contentView?.findViewById(R.id.tv_recommend_title)
        tvRecommendInfo = contentView?.findViewById(R.id.tv_recommend_info)
        tvRecommendDetail = contentView?.findViewById(R.id.tv_recommend_detail)
        emptyText = "暂无商品"

        // The views must be found before the setup calls below use them; the countdown timer
        // starts at once, even before the list has data.
        setupBanner()
        setupStatusBar()
        setupTabLayout()
        startCountDown()
    }

    private fun setupStatusBar() {
        val statusBarHeight = DimensionUtils.getStatusBarHeight(requireContext())
        val layoutParams = statusBar?.layoutParams
        layoutParams?.height = statusBarHeight
        layoutParams?.height = statusBarHeight
        // The layout params are assigned back to the view because changing the height field alone
        // does not make the view lay itself out again.
        if (layoutParams != null) statusBar?.layoutParams = layoutParams
    }

    private fun setupTabLayout() {
        tabLayout?.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                // A position past the end of goodsCatData gives null, and onRequest then loads
                // category "0".
                selectedGoodsCat = if (goodsCatData.size > position) {
                    goodsCatData[position]
                } else null
                // Every tab change reloads the list from the first page.
                onRefresh(mRefreshLayout)
            }

            override fun onTabReselect(position: Int) {

            }
        })
    }

    private val bannerAdapter by lazy { BannerImageAdapter(arrayListOf()) }

    private fun setupBanner() {
        val screenWidth = DimensionUtils.getScreenWidth(requireContext())
        val screenWidthDp = DimensionUtils.px2dp(requireContext(), screenWidth)
        banner?.addBannerLifecycleObserver(this)
        banner?.setAdapter(bannerAdapter)

        // Subtracts 4 × 8 dp from the screen width, then scales the result; for example a 360 dp
        // screen gives (360 − 32) × 0.4664723 ≈ 153.0, so the banner is 153 dp tall.
        val bannerHeightDp: Float = (screenWidthDp - 4 * 8) * 0.4664723F

        val layoutParams = banner?.layoutParams
        layoutParams?.height = DimensionUtils.dp2px(requireContext(), bannerHeightDp.toInt())
        banner?.layoutParams = layoutParams
        banner?.addOnPageChangeListener(object : OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int,
            ) {

            }

            override fun onPageSelected(position: Int) {
                // 更新指示器选中状态
                val indicatorContainer = llIndicatorContainer
                // Only the dot whose index equals the page position is selected, so exactly one
                // dot is lit when the position is within range.
                if (indicatorContainer != null && indicatorContainer.childCount > 0) {
                    val count = indicatorContainer.childCount
                    for (i in 0 until count) {
                        val indicator = indicatorContainer.getChildAt(i)
                        indicator?.isSelected = i == position
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
    }

    private fun setupBannerIndicator(data: List<BannerBean?>?) {
        // Old dots are removed first so that rebinding does not pile them up; null or empty data
        // leaves the container empty.
        llIndicatorContainer?.removeAllViews()
        if (data.isNullOrEmpty()) return
        val bannerSize = data.size
        for (i in 0 until bannerSize) {
            // 创建指示器ImageView
            val indicator = ImageView(requireContext())
            // 使用selector来设置选中和未选中状态
            indicator.setImageResource(R.drawable.selector_banner_indicator)

            // 设置指示器布局参数
            val layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            // The first dot has no start margin and each later dot has 8 dp, so three banners give
            // margins of 0, 8 dp and 8 dp.
            if (i == 0) {
                layoutParams.marginStart = 0
            } else {
                layoutParams.marginStart = dp2px8
            }

            // 添加到容器中
            llIndicatorContainer?.addView(indicator, layoutParams)
            // The first selection comes from the banner's current page, so the dots stay in step
            // after the data is reloaded.
            indicator.isSelected = (banner?.currentItem ?: 0) == i
        }
    }

    override fun getItemDecoration(): RecyclerView.ItemDecoration? {
        return DividerDecoration(0, DimensionUtils.dp2px(context, 12))
    }

    override fun onStart() {
        super.onStart()
        // Runs each time the fragment starts, so categories, banner and recommendation are fetched
        // again whenever the screen comes back.
        fetchGoodsCat()
        mPresenter?.fetchBanner()
        mPresenter?.fetchRecommendGoods()
    }

    private fun fetchGoodsCat() {
        mPresenter?.fetchGoodsCat()
    }

    override fun bindGoodsCat(data: List<GoodsCatBean?>?) {
        loadTabLayout(data)
        // Refreshes the list after the tabs are rebuilt, so goods load for the restored tab.
        onRefresh(mRefreshLayout)
    }

    private fun loadTabLayout(data: List<GoodsCatBean?>?) {
        goodsCatData.clear()
        val tabData = arrayListOf<CustomTabEntity>()
        // 首先添加全部藏品分类
        tabData.add(TabEntity("全部藏品"))
        // The "all" entry uses id "0", the same id that onRequest falls back to.
        goodsCatData.add(GoodsCatBean("0", "全部藏品"))

        if (!data.isNullOrEmpty()) {
            data.forEach { item ->
                if (item == null) return@forEach
                // Entries without an id or a name are skipped in both lists, so tab indices and
                // goodsCatData stay aligned.
                if (item.id.isNullOrBlank()) return@forEach
                if (item.name.isNullOrBlank()) return@forEach
                tabData.add(TabEntity(item.name))
                // name was checked as non-blank two lines above.
                goodsCatData.add(GoodsCatBean(item.id, item.name!!))
            }
        }
        tabLayout?.setTabData(tabData)
        // 默认选中全部藏品
        var selectedTab = 0
        // Restores the earlier choice by id; if the previous id "5" now sits at index 2, tab 2 is
        // selected, and if the id is gone, tab 0 is used.
        if (selectedGoodsCat != null && !selectedGoodsCat?.id.isNullOrBlank()) {
            // 如果之前有选中的分类ID，尝试找到对应的索引
            for ((index, item) in goodsCatData.withIndex()) {
                if (selectedGoodsCat?.id == item.id) {
                    selectedTab = index
                    break
                }
            }
        }
        tabLayout?.currentTab = selectedTab
    }

    /**
     * Called by the list base class for a refresh or a further page; page is passed straight to
     * the presenter.
     */
    override fun onRequest(page: Int) {
        Log.d(TAG, "onRequest: ")
        // 请求时禁用 tabLayout
        tabLayout?.isEnabled = false
        // 非加载更多，下拉刷新时，刷新 Banner 和 推荐商品
        if (!isLoadMore) {
            // Banner and recommendation are fetched again only on a refresh, never when loading
            // more.
            mPresenter?.fetchBanner()
            mPresenter?.fetchRecommendGoods()
        }

        // 如果商品分类尚未获取，重新获取分类列表（获取后至少有“全部”）
        if (goodsCatData.isEmpty()) {
            // With no categories yet, the goods request waits: bindGoodsCat calls onRefresh again,
            // and only that second pass calls fetchGoodsList.
            fetchGoodsCat()
        } else {
            // With no selection the request falls back to "0", the id of the "all" entry.
            val goodsCatId = selectedGoodsCat?.id ?: "0"
            mPresenter?.fetchGoodsList(goodsCatId, page)
        }
    }

    override fun bindBanner(data: List<BannerBean?>?) {
        bannerAdapter.setDatas(data)
        // The listener is set again on every bind; only a positive articleId opens the article,
        // and a null title is passed as an empty string.
        bannerAdapter.setOnBannerListener { bannerBean, _ ->
            val articleId = bannerBean?.articleId
            if (articleId != null && articleId > 0) {
                ArticleDetailActivity.open(requireContext(), bannerBean?.title ?: "", articleId)
            }
        }
        setupBannerIndicator(data)
    }

    override fun bindRecommendGoods(data: List<GoodsItemBean?>?) {
        var firstGoods: GoodsItemBean? = null
        // Only the first element is shown; a null or empty list, or a null first element, hides
        // the card.
        if (!data.isNullOrEmpty()) {
            firstGoods = data[0]
        }
        clRecommend?.visibility = if (firstGoods == null) View.GONE else View.VISIBLE
        ivRecommend?.let {
            // With no goods an empty string goes to getImageURL.
            Glide.with(requireContext()).load(ImageHostUtil.getImageURL(firstGoods?.contentUrl ?: ""))
                .into(it)
        }
        tvRecommendTitle?.text = firstGoods?.name ?: "--"
        tvRecommendInfo?.text = firstGoods?.author ?: "--"
        // The listener captures the firstGoods of this bind, and an empty id is passed when there
        // is none.
        tvRecommendDetail?.setOnClickListener {
            GoodsDetailActivity.open(requireContext(), firstGoods?.id ?: "")
        }
    }

    override fun bindGoodsList(data: List<GoodsItemBean?>?) {
        // 请求完成后恢复 tabLayout
        tabLayout?.isEnabled = true
        loadData(data)
    }


    override fun getItemLayout() = R.layout.item_home

    override fun convert(
        viewHolder: SimpleViewHolder?,
        position: Int,
        itemData: GoodsItemBean?,
    ) {
        // Fills one goods card; text falls back to "" or "--", and the limit shows supply, for
        // example 500 gives "限量500件", or 0 when null.
        viewHolder?.getView<RoundedImageView?>(R.id.iv_cover)?.let {
            val url = ImageHostUtil.getImageURL(itemData?.contentUrl)
            it.load(url) { crossfade(true) }
        }
        viewHolder?.setText(R.id.tv_title, itemData?.name ?: "")
        viewHolder?.setText(R.id.tv_limit, "限量${itemData?.supply ?: 0}件")
        viewHolder?.setText(R.id.tv_author, itemData?.author ?: "--")
        viewHolder?.setText(R.id.tv_price, NumberUtils.formatMoney(itemData?.price))
        viewHolder?.getView<RoundedImageView?>(R.id.iv_author)?.let {
            val url = ImageHostUtil.getImageURL(itemData?.authorAvatar)
            it.load(url) { crossfade(true) }
        }
        bindGoodsStatus(itemData, viewHolder)
        bindTags(itemData, viewHolder)
    }

    private fun bindTags(
        itemData: GoodsItemBean?,
        viewHolder: SimpleViewHolder?,
    ) {
        val container = viewHolder?.getView<FlowLayout>(R.id.tag_container)
        container?.removeAllViews()

        // Slot 0 is kept for the item count view and each non-empty comma-separated tag follows;
        // for example "a,,b" gives ["", "a", "b"], which shows the count, then "a" and "b".
        val tags = arrayListOf<String>()
        tags.add("")
        val goodsTags = itemData?.tags ?: ""
        if (goodsTags.isNotEmpty()) {
            val pureTags = goodsTags.split(",")
            for (tag in pureTags) {
                if (tag.isNotEmpty()) {
                    tags.add(tag)
                }
            }
        }

        for (i in tags.indices) {
            if (i == 0) {
                // Inflated with no parent and then added to the FlowLayout, which
                // clearRemoveAllViews above empties on every bind.
                var view = LayoutInflater.from(requireContext()).inflate(
                    R.layout.view_goods_num,
                    null,
                    false
                )
                val tvCount = view.findViewById<TextView?>(R.id.tv_count)
                tvCount?.let { it.text = "${itemData?.goodsNum ?: 0}份" }
                container?.addView(view)
            } else {
                var view = LayoutInflater.from(requireContext()).inflate(
                    R.layout.view_goods_tag,
                    null,
                    false
                )
                // The root of view_goods_tag must be a TextView, or this cast throws
                // ClassCastException.
                view as TextView
                view.text = tags[i]
                container?.addView(view)
            }
        }
    }

    /**
     * 根据藏品状态，显示不同样式
     */
    private fun bindGoodsStatus(
        goods: GoodsItemBean?,
        viewHolder: SimpleViewHolder?,
    ) {
        val startTimestamp = goods?.startTimestamp
        // The timer writes serverTimestamp; when it is null the shared system time is used.
        val serverTimestamp = goods?.serverTimestamp ?: SystemTimeManager.systemTime
        val goodsNum = goods?.goodsNum ?: 0

        val tvCtnSoldOut = viewHolder?.getView<TextView>(R.id.tv_status_sold_out)
        val tvCtnCountdown = viewHolder?.getView<TextView>(R.id.tv_status_count_down)
        val tvCtnSale = viewHolder?.getView<TextView>(R.id.tv_status_sale)
        val ivSaleOut = viewHolder?.getView<RoundedImageView>(R.id.iv_sale_out)
        val coverCover = viewHolder?.getView<View>(R.id.cover_cover)

        // Three cases: goodsNum ≤ 0 means sold out; a start time later than now shows the
        // countdown; otherwise the item is on sale.
        if (goodsNum > 0) {
            // 当前时间 < startTimestamp, 即将开售
            // 当前时间 >= startTimestamp, 正在售卖
            ivSaleOut?.visibility = View.GONE
            coverCover?.visibility = View.GONE
            if (startTimestamp != null) {
                if (startTimestamp > serverTimestamp) {
                    // The difference is divided by 1000 before formatting, so a gap of 90000
                    // passes 90.
                    val diff = startTimestamp - serverTimestamp
                    tvCtnCountdown?.text = "即将开售 ${
                        DateTimeUtils.formatCountDownTime(
                            diff / 1000
                        )
                    }"
                    tvCtnSoldOut?.visibility = View.GONE
                    tvCtnCountdown?.visibility = View.VISIBLE
                    tvCtnSale?.visibility = View.GONE
                } else {
                    // The sold count is supply minus goodsNum, floored at 0; supply 100 with
                    // goodsNum 30 shows 70, and a null supply with goodsNum 5 gives −5, shown as
                    // 0.
                    val diff = (goods?.supply ?: 0) - goodsNum
                    val sale = if (diff < 0) 0 else diff
                    tvCtnSoldOut?.visibility = View.GONE
                    tvCtnCountdown?.visibility = View.GONE
                    tvCtnSale?.visibility = View.VISIBLE
                    tvCtnSale?.text = "抢购中 $sale 已抢"
                }
            } else {
                val diff = (goods?.supply ?: 0) - goodsNum
                val sale = if (diff < 0) 0 else diff
                tvCtnSoldOut?.visibility = View.GONE
                tvCtnCountdown?.visibility = View.GONE
                tvCtnSale?.visibility = View.VISIBLE
                tvCtnSale?.text = "抢购中 $sale 已抢"
            }
        } else {
            // Only the sold-out case shows the overlay and the sold-out image.
            tvCtnSoldOut?.visibility = View.VISIBLE
            tvCtnCountdown?.visibility = View.GONE
            tvCtnSale?.visibility = View.GONE
            ivSaleOut?.visibility = View.VISIBLE
            coverCover?.visibility = View.VISIBLE
        }
    }

    override fun onItemClick(
        data: GoodsItemBean?,
        position: Int,
    ) {
        // Items with a null or blank id do not respond to clicks.
        if (data != null && !data.id.isNullOrBlank()) {
            GoodsDetailActivity.open(requireContext(), data.id!!)
        }
    }

    private val compositeDisposable by lazy { CompositeDisposable() }

    // 倒计时
    private fun startCountDown() {
        // The first tick fires at once and then every second; the ticks are delivered on the main
        // thread, where the adapter may be changed.
        compositeDisposable.add(
            Observable.interval(0, 1, TimeUnit.SECONDS).subscribeOn(
                Schedulers.io()
            ).observeOn(
                AndroidSchedulers.mainThread()
            ).subscribe {
                if (mAdapter != null) {
                    val datas = mAdapter?.data
                    if (!datas.isNullOrEmpty()) {

                        for (data in datas) {
                            // Only items that have a start time and a positive goodsNum are
                            // refreshed, so sold-out cards stop updating.
                            if (data != null && data.startTimestamp != null && data.goodsNum != null) {
                                if (data.goodsNum!! > 0) {
                                    val systemTime = SystemTimeManager.systemTime
                                    // Storing the current time makes bindGoodsStatus work out the
                                    // countdown from now on the next rebind.
                                    data.serverTimestamp = SystemTimeManager.systemTime
                                    if (data.startTimestamp!! > systemTime) {
                                        // indexOf returns the first element equal to data, and
                                        // R.id.tv_status_count_down is passed as the change
                                        // payload.
                                        mAdapter?.notifyItemChanged(
                                            datas.indexOf(data), R.id.tv_status_count_down
                                        )
                                    } else {
                                        mAdapter?.notifyItemChanged(
                                            datas.indexOf(data), R.id.tv_status_count_down
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            })
    }

    override fun onDestroy() {
        // clear disposes the timer but leaves the container usable; without it the timer would
        // keep running after the fragment is destroyed.
        compositeDisposable.clear()
        super.onDestroy()
    }

    override fun getContentView() = R.layout.fragment_home
}
