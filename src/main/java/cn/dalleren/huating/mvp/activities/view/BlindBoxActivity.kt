/*
 * Shows a blind box page: onCreate binds the header views, sets up a two-column grid of goods,
 * then fills it after a one-second delay with ten null entries, each drawn as the same placeholder
 * card. The grid's span lookup and its item decoration both read the adapter's data. While the
 * list is empty, an item would span both columns and get no side gaps. Once data arrives, each
 * item takes one column with a half gap toward its neighbour.
 */
package cn.dalleren.huating.mvp.activities.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.dalleren.huating.R

import com.bumptech.glide.Glide
import com.makeramen.roundedimageview.RoundedImageView
import com.wareroom.lib_base.mvp.IPresenter
import com.wareroom.lib_base.ui.BaseActivity
import com.wareroom.lib_base.ui.adapter.SimpleAdapter
import com.wareroom.lib_base.utils.DimensionUtils

class BlindBoxActivity : BaseActivity<IPresenter>() {

    private var ivCover: RoundedImageView? = null
    private var tvTitle: TextView? = null
    private var tvTotalCount: TextView? = null
    private var ivAuthor: ImageView? = null
    private var tvAuthor: TextView? = null
    private var recyclerView: RecyclerView? = null
    private var tvTips: TextView? = null
    private var tvAmount:TextView?=null
    private var tvCount:TextView?=null

    /**
     * Created in setupRecyclerView. The span lookup and item decoration read its data.
     */
    private var goodsAdapter: GoodsAdapter? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_blind_box);
        this.ivCover = findViewById(R.id.iv_cover);
        this.tvTitle = findViewById(R.id.tv_title);
        this.tvTotalCount= findViewById(R.id.tv_total);
        this.ivAuthor = findViewById(R.id.iv_author);
        this.tvAuthor = findViewById(R.id.tv_author);
        this.recyclerView = findViewById(R.id.recycler_view);
        this.tvTips = findViewById(R.id.tv_tips);
        this.tvAmount = findViewById(R.id.tv_amount)
        this.tvCount = findViewById(R.id.tv_count)

        // The adapter must exist before the delayed callback in bindData calls setData on it, or
        // that call does nothing.
        setupRecyclerView();
        bindData();
    }

    private fun setupRecyclerView() {
        goodsAdapter = GoodsAdapter(this);
        this.recyclerView?.layoutManager = getLayoutManager()
        this.recyclerView?.addItemDecoration(getItemDecoration());
        this.recyclerView?.adapter = goodsAdapter;
    }

    private fun bindData() {
        // Runs on the main thread one second after onCreate. The ten nulls only set the item
        // count, since convert ignores itemData.
        Handler(Looper.getMainLooper()).postDelayed({
            val list = mutableListOf<Any?>()
            repeat(10){
                list.add(null)
            }
            goodsAdapter?.setData(list)
        }, 1000)
    }

    private fun getLayoutManager(): RecyclerView.LayoutManager {
        val layoutManager = GridLayoutManager(this, 2);
        layoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // An item gets both spans only while the adapter has no data. Once data is loaded,
                // every item takes one of the two columns.
                if (goodsAdapter?.data.isNullOrEmpty() || goodsAdapter!!.data.size == 0) {
                    return 2;
                }else {
                    return 1;
                }
            }

        });
        return layoutManager;
    }


    private fun getItemDecoration(): RecyclerView.ItemDecoration {
        val space = DimensionUtils.dp2px(this, 10)
        return object : RecyclerView.ItemDecoration() {
            @SuppressLint("SuspiciousIndentation")
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // The column comes from the parity of the adapter position, which holds because
                // each item spans one column once data exists. For example, with space 30 px,
                // position 4 gets right 15 and position 5 gets left 15, leaving 30 px between the
                // columns and none at the outer edges.
                if (!goodsAdapter?.data.isNullOrEmpty() && goodsAdapter!!.data.size > 0) {
                    if (parent.getChildAdapterPosition(view) % 2 == 0) {
                        outRect.left = 0
                        outRect.right = space / 2
                    } else {
                        outRect.right = 0
                        outRect.left = space / 2
                    }
                }
            }
        }
    }

    /**
     * No presenter is used; the page binds only local placeholder data.
     */
    override fun getPresenter(): IPresenter? {
        return null;
    }

    override fun getBackButtonIcon(): Int {
        return R.drawable.dy_base_ic_back_4x
    }


    inner class GoodsAdapter(context: Context) : SimpleAdapter<Any>(R.layout.item_blind_box, 0) {
        override fun bindHeader(viewHolder: SimpleViewHolder?) {

        }

        override fun onItemClick(data: Any?, position: Int) {

        }

        /**
         * Every row looks the same: the cover loads the launcher icon through Glide with the
         * activity as lifecycle owner, and the title and count are fixed text whatever the
         * position or itemData.
         */
        override fun convert(viewHolder: SimpleViewHolder?, position: Int, itemData: Any?) {
            viewHolder?.getView<ImageView>(R.id.iv_cover)
                ?.let {
                    Glide.with(this@BlindBoxActivity)
                        .load(R.mipmap.ic_launcher)
                        .into(it)
                }
            viewHolder?.setText(R.id.tv_title, "春季盲盒系列数字藏品之立春");
            viewHolder?.setText(R.id.tv_count, "包含数量 500份")
        }
    }
}
