/*
 * Shows a fusion detail page with a gallery banner at the top and a three-column grid of goods
 * below. onCreate binds the views and configures the grid and the banner. Then bindGoods and
 * bindGalleryData each post a one-second delayed callback that fills its adapter, with eleven
 * placeholder goods and two gallery entries. The grid's item decoration reads the goods adapter's
 * data to size the gaps, and both lazy pixel sizes are first computed during adapter binding or
 * decoration.
 */
package cn.dalleren.huating.mvp.activities.view

import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.dalleren.huating.R

import coil.imageLoader
import coil.request.ImageRequest
import coil.transform.RoundedCornersTransformation

import com.wareroom.lib_base.mvp.IPresenter
import com.wareroom.lib_base.ui.BaseActivity
import com.wareroom.lib_base.ui.adapter.SimpleAdapter
import com.wareroom.lib_base.utils.DimensionUtils
import com.youth.banner.Banner

/**
 *  合成详情
 */
class FusionDetailActivity : BaseActivity<IPresenter>() {

    //欲要合成的藏品轮播图
    private var banner: Banner<String, FusionGalleryAdapter>? = null
    //欲要合成的藏品列表
    private var goodsRecyclerView: RecyclerView? = null
    private var tvTitle: TextView? = null
    private var tvLimit: TextView? = null
    private var tvCount: TextView? = null

    private var tvTopTips: TextView? = null
    private var tvTips: TextView? = null
    private var btnSubmit: Button? = null
    /**
     * Created on first access in setupGallery with an empty list, which bindGalleryData later
     * replaces through setDatas.
     */
    private val galleryAdapter by lazy { FusionGalleryAdapter(this,ArrayList<String>()) }

    /**
     * 欲合成的藏品
     */
    private  var goodsAdapter:SimpleAdapter<Any> ?=null
    /**
     * Pixel value of 3 dp, used as the corner radius of goods covers.
     */
    private val dp2px3 by lazy {  DimensionUtils.dp2px(this, 3)
    }

    /**
     * Pixel value of 2 dp. Each goods cell gets it on the left and right, and four times it below
     * every row except the last.
     */
    private val dp2px2 by lazy {
        DimensionUtils.dp2px(this, 2)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fusion_detail)

        this.banner = findViewById(R.id.recycler_view)
        this.goodsRecyclerView = findViewById(R.id.recycler_view_goods);
        this.tvTitle = findViewById(R.id.tv_title)
        this.tvLimit = findViewById(R.id.tv_limit)
        this.tvCount = findViewById(R.id.tv_count)
        this.tvTopTips = findViewById(R.id.tv_top_tip)
        this.tvTips = findViewById(R.id.tv_tips)
        this.btnSubmit = findViewById(R.id.btn_submit)
        // Both setup calls must run before the bind calls, because the delayed callbacks reach the
        // grid and banner only through goodsAdapter and galleryAdapter.
        setupGoodsRecyclerView();
        setupGallery()

        bindGoods();
        bindGalleryData()
    }



    /**
     * 初始化顶部轮播图
     */
    private fun setupGallery() {
        val width = DimensionUtils.getScreenWidth(this)
        // On a 1080 px screen the margin is 155.52 px and the item width is (1080 - 311.04 -
        // 567.36) / 2 = 100.8 px, so the item width is about 0.093 of the screen width.
        val marginWidth = width * 0.144f
        val itemWidth = (width - 2 * marginWidth - 0.52533334f * width) / 2
        Log.d("TAG", "setupGallery: itemWidth=${itemWidth} margin=$marginWidth")
        banner?.addBannerLifecycleObserver(this); //设置轮播的生命周期观察者
        banner?.setAdapter(galleryAdapter)
        // Both pixel sizes are converted to dp and truncated to Int before they are passed; the
        // scale factor is passed unchanged.
        banner?.setBannerGalleryEffect(
            DimensionUtils.px2dp(this, itemWidth.toInt()).toInt(),
            DimensionUtils.px2dp(this,marginWidth.toInt()).toInt(),
            0.80203044f
        )
    }

    /**
     * 初始化中间要合成的商品
     */
    private fun setupGoodsRecyclerView() {
        goodsAdapter=object : SimpleAdapter<Any>(R.layout.item_fusion_detail_goods,0){
            override fun bindHeader(viewHolder: SimpleViewHolder?) {

            }

            override fun onItemClick(data: Any?, position: Int) {

            }

            // Even and odd positions alternate. Even positions show "0/1" on one background and
            // text colour, with the cover_cover view visible. Odd positions show "1/1" on the
            // other background and colour, with cover_cover gone. The cover is the launcher icon,
            // loaded through Coil with a crossfade and corners rounded by dp2px3.
            override fun convert(viewHolder: SimpleViewHolder?, position: Int, itemData: Any?) {
                viewHolder?.getView<ImageView>(R.id.iv_cover)
                    ?.let {

                        val builder = ImageRequest.Builder(it.context)
                            .crossfade(true)
                            .transformations(RoundedCornersTransformation(dp2px3.toFloat()))
                        val request = builder.data(R.mipmap.ic_launcher).target(it).build()
                        it.context.imageLoader.enqueue(request)
                    }

                val tvCount = viewHolder?.getView<TextView>(R.id.tv_count);
                tvCount?.text = if (position % 2 == 0) "0/1" else "1/1"
                tvCount?.background = if (position % 2 == 0) ContextCompat.getDrawable(
                    this@FusionDetailActivity,
                    R.drawable.shape_fusion_detail_goods_count_bg_
                ) else ContextCompat.getDrawable(
                    this@FusionDetailActivity,
                    R.drawable.shape_fusion_detail_goods_count_bg
                )
                tvCount?.setTextColor(
                    if (position % 2 == 0) ContextCompat.getColor(
                        this@FusionDetailActivity,
                        R.color.color_534737
                    ) else ContextCompat.getColor(this@FusionDetailActivity, R.color.color_1c170f)
                )
                viewHolder?.getView<View>(R.id.cover_cover)?.visibility =
                    if (position % 2 == 0) View.VISIBLE else View.GONE
                viewHolder?.setText(R.id.tv_title, "小熊猫")
            }

        }

        val itemDecoration=object : RecyclerView.ItemDecoration(){
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                if (!goodsAdapter?.data.isNullOrEmpty()){
                    val childAdapterPosition = parent.getChildAdapterPosition(view)
                    // All three column branches set the same gap, so each cell has dp2px2 on both
                    // sides and neighbouring cells sit 2 × dp2px2 apart.
                    when(childAdapterPosition % 3){
                        0 ->{ // 最左边

                            outRect.left = dp2px2
                            outRect.right = dp2px2

                        }
                        1 -> {
                            outRect.left = dp2px2
                            outRect.right = dp2px2
                        }
                        else -> {
                            outRect.right = dp2px2
                            outRect.left =  dp2px2
                        }
                    }
                    // every row except the last gets a bottom gap
                    val rowCount = if (goodsAdapter!!.data.size % 3 == 0) goodsAdapter!!.data.size / 3 else goodsAdapter!!.data.size / 3 + 1
                    // rowCount is size / 3 rounded up. With the eleven items from bindGoods that
                    // gives 4 rows, so positions 0 to 8 get a bottom of dp2px2 * 4 and positions 9
                    // and 10 get none. A single row gets no bottom gap.
                    if (rowCount > 1 && childAdapterPosition < (rowCount - 1) * 3){
                        outRect.bottom = dp2px2 * 4
                    }

                }
            }
        }
        goodsRecyclerView?.layoutManager = GridLayoutManager(this,3)
        this.goodsRecyclerView?.addItemDecoration(itemDecoration)
        goodsRecyclerView?.adapter = goodsAdapter
    }

    override fun getPresenter(): IPresenter? {
        return null;
    }

    override fun getBackButtonIcon(): Int {
        return R.drawable.dy_base_ic_back_4x
    }

    /**
     * Eleven null entries fill four rows of three, with two in the last row. convert ignores
     * itemData and draws each cell from its position.
     */
    private fun bindGoods(){
        Handler(Looper.getMainLooper()).postDelayed({
            val list = mutableListOf<Any?>()
            repeat(11){
                list.add(null)
            }
            goodsAdapter?.setData(list)
        },1000)
    }

    /**
     * The two string entries give the banner two pages, passed to the adapter through setDatas.
     */
    private fun bindGalleryData(){
        Handler(Looper.getMainLooper()).postDelayed({
            val list = mutableListOf<String>()
            repeat(2){
                list.add("")
            }
            galleryAdapter.setDatas(list)
        },1000)
    }
}
