/*
 * Shows the user's collection items in a two-column grid and lets each item open HandselActivity
 * through its handsel button. The base list fragment drives paging. onStart triggers an auto
 * refresh, onRequest asks the presenter for a page, and bindCollectList passes the returned
 * collections to loadData. The span lookup and the item decoration both check whether the adapter
 * holds data. As a result an empty list spans the full width with no offsets, while a filled list
 * is laid out and spaced as two columns.
 */
package cn.dalleren.huating.mvp.collect.view

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.dalleren.huating.R
import cn.dalleren.huating.bean.CollectBean
import cn.dalleren.huating.bean.CollectItemBean
import cn.dalleren.huating.mvp.collect.contract.EnableHandselContract
import cn.dalleren.huating.mvp.collect.presenter.EnableHandselPresenter
import cn.dalleren.huating.util.ImageHostUtil

import coil.imageLoader
import coil.request.ImageRequest

import com.makeramen.roundedimageview.RoundedImageView
import com.wareroom.lib_base.ui.BaseListFragment
import com.wareroom.lib_base.ui.adapter.SimpleAdapter
import com.wareroom.lib_base.utils.DimensionUtils

class EnableHandselFragment : BaseListFragment<CollectItemBean, EnableHandselContract.Presenter?>(), EnableHandselContract.View {

    companion object {
        /**
         * Attaches an empty argument bundle, so no values are passed in.
         */
        fun newInstance() : EnableHandselFragment{
            val extras = Bundle()
            val fragment = EnableHandselFragment()
            fragment.arguments = extras
            return fragment
        }
    }

    override fun getPresenter(): EnableHandselContract.Presenter = EnableHandselPresenter(this)

    override fun getLayoutManager(): RecyclerView.LayoutManager {
        val layoutManager = GridLayoutManager(requireContext(), 2)
        layoutManager.spanSizeLookup = object: GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int):Int {
                // While the adapter has no data, every position spans both columns. Otherwise each
                // item takes one of the two.
                if(mAdapter?.data.isNullOrEmpty() || mAdapter!!.data.size == 0) return 2
                return 1
            }
        }
        return layoutManager
    }

    override fun getItemDecoration(): RecyclerView.ItemDecoration{
        val edgeSpace = DimensionUtils.dp2px(requireContext(),16)
        val gap = DimensionUtils.dp2px(requireContext(),10)
        return object : RecyclerView.ItemDecoration(){
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // No offsets are applied while the adapter is empty.
                if(mAdapter?.data.isNullOrEmpty() || mAdapter!!.data.size <= 0 ) return
                val position = parent.getChildAdapterPosition(view)
                // Even positions form the left column, with a 16dp outer edge and half the 10dp
                // gap inside. Odd positions mirror this, so neighbouring cells are separated by
                // 5dp plus 5dp, which is 10dp.
                if(position % 2 == 0){
                    outRect.left = edgeSpace
                    outRect.right = gap / 2
                }else{
                    outRect.right = edgeSpace
                    outRect.left = gap / 2
                }
                // Every item gets the full gap below it as row spacing.
                outRect.bottom = gap
            }
        }
    }

    override fun initView(contentView: View) {
        super.initView(contentView)
        emptyText = "您还没有藏品哦"
    }

    override fun onStart() {
        super.onStart()
        // Refreshes each time the fragment starts, including when the user returns from another
        // activity.
        mRefreshLayout?.autoRefresh()
    }

    override fun onRequest(page: Int) {
        mPresenter?.fetchCollectList(page)
    }

    override fun bindCollectList(data: CollectBean?) {
        // A null reply or null collections becomes an empty list, so loadData always receives a
        // list.
        loadData(data?.collections ?: arrayListOf())
    }

    override fun getItemLayout(): Int = R.layout.item_enable_handsel

    override fun convert(viewHolder: SimpleAdapter.SimpleViewHolder?,position: Int, itemData: CollectItemBean?) {
        val ivCover: RoundedImageView? = viewHolder?.getView(R.id.iv_cover)
        if(ivCover != null){
            // contentUrl goes through ImageHostUtil before Coil loads it asynchronously with a
            // crossfade.
            val ossURL = ImageHostUtil.getImageURL(itemData?.contentUrl)
            ivCover.context.imageLoader.enqueue(ImageRequest.Builder(ivCover.context)
                .crossfade(true)
                .data(ossURL)
                .target(ivCover)
                .build()
            )
        }
        // A missing amount shows as "--". For example, amount "3" displays "x3" and a missing
        // amount displays "x--".
        val count : String = itemData?.amount ?: "--"
        viewHolder?.setText(R.id.tv_title,itemData?.goodsName ?: "--")
        viewHolder?.setText(R.id.tv_count,"x$count")
        // The author line is always set blank, which also clears any text left in a reused holder.
        viewHolder?.setText(R.id.tv_author,"")
        val tvHandsel = viewHolder?.getView<TextView>(R.id.tv_handsel)
        tvHandsel?.setOnClickListener {
            // Opens HandselActivity only when the item has a non-blank goodsId.
            if(!itemData?.goodsId.isNullOrBlank()){
                HandselActivity.open(requireContext(), itemData!!)
            }
        }
    }

    /**
     * Row taps do nothing, so only the handsel button reacts.
     */
    override fun onItemClick(data: CollectItemBean?, position: Int) {

    }
}
