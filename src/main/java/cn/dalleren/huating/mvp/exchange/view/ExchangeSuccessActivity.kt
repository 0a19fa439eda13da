/*
 * Shows the result of an exchange passed in through the intent. open() packs a list of
 * ExchangeResultBean into the extras, handleIntent reads it back into exchangeResult, and onCreate
 * picks a layout from the list's size. One item fills a single card of views, more than one go
 * into a RecyclerView backed by a SimpleAdapter, and a null or empty list shows the card with
 * placeholder text. Two buttons leave the screen by calling AppManager with HomeActivity and then
 * posting GoHomeEvent or ShowCollectEvent on EventBus. setupRecyclerView must run before the data
 * is set, because the multi-item branch hands the list to the adapter that it creates.
 */
package cn.dalleren.huating.mvp.exchange.view

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.dalleren.huating.R
import cn.dalleren.huating.bean.ExchangeResultBean
import cn.dalleren.huating.event.GoHomeEvent
import cn.dalleren.huating.event.ShowCollectEvent
import cn.dalleren.huating.mvp.home.view.HomeActivity
import cn.dalleren.huating.util.ImageHostUtil
import cn.dalleren.huating.widget.MaxRowGridLayoutManager

import com.bumptech.glide.Glide
import com.wareroom.lib_base.mvp.IPresenter
import com.wareroom.lib_base.ui.BaseActivity
import com.wareroom.lib_base.ui.adapter.SimpleAdapter
import com.wareroom.lib_base.utils.AppManager
import com.wareroom.lib_base.utils.DimensionUtils

import org.greenrobot.eventbus.EventBus

class ExchangeSuccessActivity : BaseActivity<IPresenter>() {
    companion object {
        const val TAG = "ExchangeSuccessActivity"
        /**
         * Stores the list under the key "exchangeResult", which handleIntent must read with the
         * same key. A null list is passed as it is and later produces the placeholder card.
         */
        fun open(context: Context, exchangeResult: ArrayList<ExchangeResultBean>?) {
            val intent = Intent(context, ExchangeSuccessActivity::class.java)
            val bundle = Bundle()
            bundle.putParcelableArrayList("exchangeResult", exchangeResult)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }

    override fun handleIntent(bundle: Bundle?) {
        super.handleIntent(bundle)
        // A missing bundle or key leaves exchangeResult null. onCreate reads this field after
        // super.onCreate, so it relies on handleIntent having been called by then.
        exchangeResult = bundle?.getParcelableArrayList("exchangeResult")
    }

    private var singleContainer: LinearLayout? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: SimpleAdapter<ExchangeResultBean>? = null
    private var ivCover: ImageView? = null
    private var tvCount: TextView? = null
    private var tvTitle: TextView? = null
    private var tvHash: TextView? = null
    private var tvHome: TextView? = null
    private var tvCollect: TextView? = null
    private var exchangeResult: List<ExchangeResultBean>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exchange_success)
        singleContainer = findViewById(R.id.single_container)
        recyclerView = findViewById(R.id.recycler_view)
        ivCover = findViewById(R.id.iv_cover)
        tvCount = findViewById(R.id.tv_count)
        tvTitle = findViewById(R.id.tv_goods_name)
        tvHash = findViewById(R.id.tv_hash)
        tvHome = findViewById(R.id.tv_home)
        tvCollect = findViewById(R.id.tv_my_collect)
        // finishOtherActivity runs before the event is posted, and subscribers to GoHomeEvent
        // decide what happens next. The collect button below follows the same order with
        // ShowCollectEvent.
        findViewById<TextView>(R.id.tv_home).setOnClickListener {
            AppManager.getInstance().finishOtherActivity(HomeActivity::class.java)
            EventBus.getDefault().post(GoHomeEvent())
        }
        findViewById<TextView>(R.id.tv_my_collect).setOnClickListener {
            AppManager.getInstance().finishOtherActivity(HomeActivity::class.java)
            EventBus.getDefault().post(ShowCollectEvent())
        }
        setupRecyclerView()
        if (exchangeResult != null) {
            // Exactly one item shows the card. An amount of 3 shows "x3", a null amount shows
            // "x0", and a missing name or hash shows "--".
            if (exchangeResult!!.size == 1) {
                recyclerView?.visibility = View.GONE
                singleContainer?.visibility = View.VISIBLE
                val bean = exchangeResult?.get(0)
                ivCover?.let {
                    Glide.with(this).load(ImageHostUtil.getImageURL(bean?.contentUrl ?: "")).into(it)
                }
                tvTitle?.text = bean?.goodsName ?: "--"
                tvCount?.text = "x${bean?.amount ?: 0}"
                tvHash?.text = bean?.goodsHash ?: "--"
            } else if (exchangeResult!!.size > 1) {
                recyclerView?.visibility = View.VISIBLE
                singleContainer?.visibility = View.GONE
                adapter?.setData(exchangeResult!!)
            } else {
                recyclerView?.visibility = View.GONE
                singleContainer?.visibility = View.VISIBLE
                ivCover?.let {
                    Glide.with(this).load("").into(it)
                }
                tvTitle?.text = "--"
                tvCount?.text = "x--"
                tvHash?.text = "--"
            }
        } else {
            recyclerView?.visibility = View.GONE
            singleContainer?.visibility = View.VISIBLE
            ivCover?.let {
                Glide.with(this).load("").into(it)
            }
            tvTitle?.text = "--"
            tvCount?.text = "x--"
            tvHash?.text = "--"
        }
    }

    /**
     * No presenter is supplied, since this screen only renders data taken from the intent.
     */
    override fun getPresenter(): IPresenter? {
        return null
    }

    private fun setupRecyclerView() {
        // Binds each row with the same fields and fallbacks as the single card. bindHeader and
        // onItemClick have empty bodies.
        adapter =
            object : SimpleAdapter<ExchangeResultBean>(R.layout.item_exchange_success, 0) {
                override fun convert(
                    viewHolder: SimpleViewHolder?,
                    position: Int,
                    itemData: ExchangeResultBean?
                ) {
                    viewHolder?.getView<ImageView>(R.id.iv_cover)?.let {
                        Glide.with(this@ExchangeSuccessActivity)
                            .load(ImageHostUtil.getImageURL(itemData?.contentUrl ?: ""))
                            .into(it)
                    }
                    viewHolder?.setText(
                        R.id.tv_count,
                        "x${itemData?.amount ?: 0}"
                    )
                    viewHolder?.setText(
                        R.id.tv_goods_name,
                        itemData?.goodsName ?: "--"
                    )
                    viewHolder?.setText(
                        R.id.tv_hash,
                        itemData?.goodsHash ?: "--"
                    )
                }

                override fun bindHeader(viewHolder: SimpleViewHolder?) {

                }

                override fun onItemClick(data: ExchangeResultBean, position: Int) {

                }
            }
        val decoration = object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // There are no offsets while the adapter has no data. Otherwise every position
                // gets 5dp on the left and right and 10dp at the bottom. For example, position 4
                // gives 4 % 3 = 1, so left is 5dp, right is 5dp and bottom is 10dp, the same
                // values as the other two branches.
                if (adapter?.data.isNullOrEmpty()) return
                if (parent.getChildAdapterPosition(view) % 3 == 0) {
                    outRect.left = dp2px5
                    outRect.right = dp2px5
                } else if (parent.getChildAdapterPosition(view) % 3 == 1) {
                    outRect.left = dp2px5
                    outRect.right = dp2px5
                } else {
                    outRect.right = dp2px5
                    outRect.left = dp2px5
                }
                outRect.bottom = dp2px5 * 2
            }
        }
        // The layout manager is built with 3 and given a row limit of 2 before the adapter and the
        // decoration are attached.
        val layoutManager = MaxRowGridLayoutManager(this, 3)
        layoutManager.setMaxRow(2)
        recyclerView?.layoutManager = layoutManager
        recyclerView?.adapter = adapter
        recyclerView?.addItemDecoration(decoration)
    }

    private val dp2px8 by lazy { DimensionUtils.dp2px(this, 9) }
    /**
     * Lazy, so the pixel value is computed from this activity on first use inside getItemOffsets
     * and not when the object is constructed.
     */
    private val dp2px5 by lazy { DimensionUtils.dp2px(this, 5) }

}
