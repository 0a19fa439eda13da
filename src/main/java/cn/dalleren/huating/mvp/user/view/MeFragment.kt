/*
 * Shows a profile header and, under it, a two-column grid of collection items, on top of the list
 * handling in BaseListFragment. Each onStart triggers a refresh, and onRequest asks MePresenter
 * for data. The presenter answers through bindUserInfo and bindCollectList, and loadData then
 * hands the items to the adapter, which calls convert for each cell. The header views are looked
 * up in initView, so binding before that is skipped by the null-safe calls. The latest user data
 * is kept in userInfoBean so the copy-on-click listeners can read it.
 */
package cn.dalleren.huating.mvp.user.view

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.dalleren.huating.R
import cn.dalleren.huating.bean.CollectBean
import cn.dalleren.huating.bean.CollectItemBean
import cn.dalleren.huating.bean.UserInfoBean
import cn.dalleren.huating.mvp.collect.view.CollectDetailActivity
import cn.dalleren.huating.mvp.collect.view.EnableHandselActivity
import cn.dalleren.huating.mvp.collect.view.HandlesRecordActivity
import cn.dalleren.huating.mvp.collect.view.OrderActivity
import cn.dalleren.huating.mvp.user.contract.MeContract
import cn.dalleren.huating.mvp.user.presenter.MePresenter
import cn.dalleren.huating.util.ImageHostUtil
import cn.dalleren.huating.util.StringUtil

import coil.load
import coil.transform.CircleCropTransformation

import com.bumptech.glide.Glide
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.layout.api.RefreshFooter
import com.wareroom.lib_base.ui.BaseListFragment
import com.wareroom.lib_base.ui.adapter.SimpleAdapter
import com.wareroom.lib_base.utils.DimensionUtils

class MeFragment : BaseListFragment<CollectItemBean, MeContract.Presenter>(), MeContract.View {

    private var statusBar: View? = null
    private var ivAvatar: ImageView? = null
    private var tvNick: TextView? = null
    private var tvLevel: TextView? = null
    private var tvInvite: TextView? = null
    private var tvCount: TextView? = null
    private var tvHash: TextView? = null
    private val dp2px10: Int by lazy { DimensionUtils.dp2px(requireContext(), 10) }
    private var tvPhone: TextView? = null
    /**
     * Last profile from bindUserInfo; stays null until the first response, so the copy listeners
     * fall back to an empty string.
     */
    private var userInfoBean: UserInfoBean? = null

    companion object {
        /**
         * Arguments are an empty Bundle; nothing is read from them.
         */
        fun newInstance(): MeFragment {
            val args = Bundle()
            val fragment = MeFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Builds a new MePresenter with this view each time the base class calls it.
     */
    override fun getPresenter(): MeContract.Presenter? {
        return MePresenter(this)
    }

    override fun getContentView(): Int {
        return R.layout.fragment_me
    }

    override fun getItemLayout(): Int {
        return R.layout.item_user
    }

    override fun initView(contentView: View?) {
        super.initView(contentView)
        statusBar = contentView?.findViewById(R.id.status_bar)
        ivAvatar = contentView?.findViewById(R.id.iv_avatar)
        tvNick = contentView?.findViewById(R.id.tv_nick)
        tvLevel = contentView?.findViewById(R.id.tv_level)
        tvInvite = contentView?.findViewById(R.id.tv_invite)
        tvPhone = contentView?.findViewById(R.id.tv_phone)
        tvHash = contentView?.findViewById(R.id.tv_hash)
        tvCount = contentView?.findViewById(R.id.tv_count)

        contentView?.findViewById<ImageView>(R.id.iv_setting)?.setOnClickListener {
            startActivity(Intent(requireContext(), SettingActivity::class.java))
        }
        contentView?.findViewById<View>(R.id.view_user_info)?.setOnClickListener {
            startActivity(Intent(requireContext(), UserInfoActivity::class.java))
        }
        contentView?.findViewById<TextView>(R.id.tv_enable_send)?.setOnClickListener {
            startActivity(Intent(requireContext(), EnableHandselActivity::class.java))
        }
        contentView?.findViewById<TextView>(R.id.tv_send_record)?.setOnClickListener {
            startActivity(Intent(requireContext(), HandlesRecordActivity::class.java))
        }
        contentView?.findViewById<TextView>(R.id.tv_buy_record)?.setOnClickListener {
            startActivity(Intent(requireContext(), OrderActivity::class.java))
        }
        contentView?.findViewById<TextView>(R.id.tv_my_friend)?.setOnClickListener {
            startActivity(Intent(requireContext(), TeamActivity::class.java))
        }
        // Reads userInfoBean when clicked rather than when attached, so it copies whatever profile
        // was bound most recently.
        contentView?.findViewById<LinearLayout>(R.id.ll_hash)?.setOnClickListener {
            StringUtil.copyString(requireContext(), userInfoBean?.blockAddress ?: "")
            showSuccessToast("复制成功")
        }
        // bindUserInfo replaces this listener and the phone listener once data arrives; until then
        // they read the field.
        tvInvite?.setOnClickListener {
            StringUtil.copyString(requireContext(), userInfoBean?.inviteCode ?: "")
            showSuccessToast("复制成功")
        }
        tvPhone?.setOnClickListener {
            StringUtil.copyString(requireContext(), userInfoBean?.mobile ?: "")
            showSuccessToast("复制成功")
        }
        // Sizes the top spacer to the status-bar height.
        setupStatusBar()
        emptyText = "您还没有藏品哦"
    }

    override fun getLoadMoreFooter(): RefreshFooter {
        return ClassicsFooter(requireContext()).apply {
            setPrimaryColor(ContextCompat.getColor(requireContext(), R.color.color_load_more_footer))
        }
    }

    /**
     * Two spans per row; the empty-state row claims both so it is centred across the full width.
     */
    override fun getLayoutManager(): RecyclerView.LayoutManager {
        val spanSizeLookup: GridLayoutManager.SpanSizeLookup =
            object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // the empty row takes the full row
                    return if (mAdapter?.getItemViewType(position) == SimpleAdapter.TYPE_EMPTY) 2 else 1
                }
            }
        return GridLayoutManager(requireContext(), 2).apply {
            this.spanSizeLookup = spanSizeLookup
        }
    }

    override fun getItemDecoration(): RecyclerView.ItemDecoration {
        val dp2px16 = DimensionUtils.dp2px(requireContext(), 16)
        val dp2px10 = DimensionUtils.dp2px(requireContext(), 10)
        return object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                val position = parent.getChildAdapterPosition(view)
                // the full-row empty row gets no spacing
                if (mAdapter?.getItemViewType(position) != SimpleAdapter.TYPE_EMPTY) {
                    // Even positions are the left column and odd ones the right. With 16 and 10
                    // dp, a left cell gets 16 dp outside and 5 dp inside, and a right cell mirrors
                    // that. The two inner halves add up to a 10 dp gap between columns.
                    if (position % 2 == 0) {
                        outRect.left = dp2px16
                        outRect.right = dp2px10 / 2
                    } else {
                        outRect.right = dp2px16
                        outRect.left = dp2px10 / 2
                    }
                    outRect.bottom = dp2px10
                } else {
                    outRect.left = 0
                    outRect.right = 0
                    outRect.bottom = 0
                }
            }
        }
    }

    private fun setupStatusBar() {
        val statusBarHeight = DimensionUtils.getStatusBarHeight(requireContext())
        // The changed params are assigned back so the view is laid out again with the new height.
        statusBar?.layoutParams?.let {
            it.height = statusBarHeight
            statusBar?.layoutParams = it
        }
    }

    /**
     * Running in onStart rather than once in initView reloads profile and list every time the user
     * comes back from a screen opened here.
     */
    override fun onStart() {
        super.onStart()
        onRefresh(mRefreshLayout)
    }

    override fun onRequest(page: Int) {
        // The profile only changes on a full refresh; paging further only needs the next page of
        // the collection list.
        if (!isLoadMore) {
            mPresenter?.fetchUserInfo()
        }
        mPresenter?.fetchCollectList(page)
    }

    override fun bindUserInfo(data: UserInfoBean?) {
        this.userInfoBean = data
        // A missing avatar is passed through as an empty path, and the default avatar covers both
        // loading and load errors.
        ivAvatar?.load(ImageHostUtil.getImageURL(data?.avatar ?: "")) {
            crossfade(true)
            transformations(CircleCropTransformation())
            placeholder(R.drawable.img_avatar_def)
            error(R.drawable.img_avatar_def)
        }
        tvNick?.text = StringUtil.getDisplayUserName()
        tvLevel?.text = "LV" + (data?.userLevel ?: "--")
        // Blank or null addresses show "--" instead of being passed to formatHash.
        tvHash?.text = if (data?.blockAddress.isNullOrBlank()) {
            "--"
        } else {
            StringUtil.formatHash(data?.blockAddress)
        }
        tvInvite?.text = "邀请ID: " + (data?.inviteCode ?: "--")
        tvPhone?.text = "手机号码:" + if (data?.mobile.isNullOrBlank()) {
            "--"
        } else {
            StringUtil.formatPhone(data?.mobile)
        }
        // This listener captures this call's data. It copies that snapshot even if userInfoBean is
        // replaced later, until the next bind replaces the listener.
        tvInvite?.setOnClickListener {
            StringUtil.copyString(requireContext(), data?.inviteCode ?: "")
            showSuccessToast("复制成功")
        }
        tvPhone?.setOnClickListener {
            StringUtil.copyString(requireContext(), data?.mobile ?: "")
            showSuccessToast("复制成功")
        }
    }

    override fun bindCollectList(data: CollectBean?) {
        // A null response shows a count of 0, and the null list is still handed to loadData.
        tvCount?.text = (data?.count ?: 0).toString()
        loadData(data?.collections)
    }

    override fun convert(viewHolder: SimpleAdapter.SimpleViewHolder?, position: Int, itemData: CollectItemBean?) {
        viewHolder?.getView<ImageView>(R.id.iv_cover)?.let {
            Glide.with(requireContext())
                .load(ImageHostUtil.getImageURL(itemData?.contentUrl))
                .into(it)
        }
        // Every field is set on each bind, with "--" for missing values. This way a reused view
        // holder never keeps text from the cell it showed before.
        viewHolder?.setText(R.id.tv_title, itemData?.goodsName ?: "--")
        viewHolder?.setText(R.id.tv_count, "x" + (itemData?.amount ?: "--"))
        viewHolder?.setText(R.id.tv_hash, StringUtil.formatHash(itemData?.hash))
        // The author line is always blank in this grid.
        viewHolder?.setText(R.id.tv_author, "")
    }

    override fun convertHeader(viewHolder: SimpleAdapter.SimpleViewHolder?) {
        super.convertHeader(viewHolder)
    }

    override fun onItemClick(data: CollectItemBean?, position: Int) {
        val id = data?.id
        val goodsId = data?.goodsId
        // Both ids are needed to open the detail screen. A tap on an item missing either id is
        // silently ignored.
        if (id.isNullOrBlank() || goodsId.isNullOrBlank()) return
        CollectDetailActivity.open(requireContext(), id, goodsId)
    }
}
