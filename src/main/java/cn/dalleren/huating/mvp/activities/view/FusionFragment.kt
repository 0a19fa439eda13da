/*
 * Shows a two-column grid of fusion cards with no presenter. onRequest hands ten null items to
 * loadData, convert fills every cell with the rounded launcher icon and fixed sample text, and any
 * click opens FusionDetailActivity. The span lookup and the item decoration both read mAdapter's
 * data each time layout runs. So an empty list gets full-width rows and no spacing, while a filled
 * list gets half-width cells with margins.
 */
package cn.dalleren.huating.mvp.activities.view

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.dalleren.huating.R
import coil.load
import coil.transform.RoundedCornersTransformation
import com.wareroom.lib_base.mvp.IPresenter
import com.wareroom.lib_base.ui.BaseListFragment
import com.wareroom.lib_base.ui.adapter.SimpleAdapter
import com.wareroom.lib_base.utils.DimensionUtils

class FusionFragment : BaseListFragment<Any, IPresenter>() {

    companion object {
        fun newInstance(): FusionFragment {
            return FusionFragment().apply {
                arguments = Bundle()
            }
        }
    }

    override fun getLayoutManager(): RecyclerView.LayoutManager {
        return GridLayoutManager(requireContext(), 2).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // When the adapter has no data, every position spans both columns. Otherwise
                    // each item takes one of the two columns.
                    return if (mAdapter?.data.isNullOrEmpty() || mAdapter?.data?.size == 0) 2 else 1
                }
            }
        }
    }

    override fun getPresenter(): IPresenter? {
        return null
    }

    override fun getItemLayout(): Int {
        return R.layout.item_fusion
    }

    /**
     * This is lazy because requireContext only works once the fragment is attached. It is the 10dp
     * corner radius applied to each cover in convert.
     */
    private val dp2px10: Int by lazy {
        DimensionUtils.dp2px(requireContext(), 10)
    }

    override fun getItemDecoration(): RecyclerView.ItemDecoration? {
        val leftRight = DimensionUtils.dp2px(requireContext(), 16)
        val gap = DimensionUtils.dp2px(requireContext(), 10)
        return object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // With no data no offsets are added, so a full-width empty row gets no margins.
                if (mAdapter?.data.isNullOrEmpty() || mAdapter!!.data.size <= 0) return
                val position = parent.getChildAdapterPosition(view)
                // Even positions sit in the left column: 16dp on the outer left and half the 10dp
                // gap inside. Odd positions mirror this. At density 2 that is 32px and 10px, so
                // the two inner halves add up to the full 20px gap, and every cell gets 20px
                // below.
                if (position % 2 == 0) {
                    outRect.left = leftRight
                    outRect.right = gap / 2
                } else {
                    outRect.right = leftRight
                    outRect.left = gap / 2
                }
                outRect.bottom = gap
            }
        }
    }

    override fun onRequest(page: Int) {
        // Placeholder items until real data is loaded
        val data = mutableListOf<Any?>()
        // Items are null, which is fine because convert never reads itemData.
        repeat(10) {
            data.add(null)
        }
        loadData(data)
    }

    override fun convert(
        viewHolder: SimpleAdapter.SimpleViewHolder?,
        position: Int,
        itemData: Any?
    ) {
        viewHolder?.getView<ImageView>(R.id.iv_cover)?.let {
            it.load(R.mipmap.ic_launcher) {
                crossfade(true)
                transformations(
                    RoundedCornersTransformation(dp2px10.toFloat())
                )
            }
        }
        viewHolder?.setText(R.id.tv_title, "小炉红藏款 #153")
        viewHolder?.setText(R.id.tv_info, "妖树刺+寒魄月光石 双龙绝…")
    }

    /**
     * The clicked item and its position are ignored, so every item opens the same detail screen.
     */
    override fun onItemClick(data: Any?, position: Int) {
        startActivity(Intent(requireContext(), FusionDetailActivity::class.java))
    }
}
