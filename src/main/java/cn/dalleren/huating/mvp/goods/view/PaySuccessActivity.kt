/*
 * Shows a summary screen after a payment by loading one order by its serial number. open puts the
 * serial into the intent extras under "orderSN", handleIntent reads it back, and onCreate finds
 * the views. onStart asks the presenter to fetch the order, and the presenter delivers the result
 * to bindOrderDetail, which fills every view with a fallback for missing data. Because the fetch
 * is in onStart, the order is fetched again each time the screen becomes visible.
 */
package cn.dalleren.huating.mvp.goods.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import cn.dalleren.huating.R
import cn.dalleren.huating.bean.OrderDetailBean
import cn.dalleren.huating.mvp.collect.contract.OrderDetailContract
import cn.dalleren.huating.mvp.collect.presenter.OrderDetailPresenter
import cn.dalleren.huating.util.ImageHostUtil
import cn.dalleren.huating.util.StringUtil
import coil.Coil
import coil.request.ImageRequest
import com.makeramen.roundedimageview.RoundedImageView
import com.wareroom.lib_base.ui.BaseActivity
import com.wareroom.lib_base.utils.NumberUtils

/**
 * 支付成功界面
 */
class PaySuccessActivity : BaseActivity<OrderDetailContract.Presenter>(), OrderDetailContract.View {

    /**
     * Stays null if no bundle arrives; the fetch then sends an empty string.
     */
    private var orderSN: String? = null
    private var ivCover: RoundedImageView? = null
    private var tvTitle: TextView? = null
    private var tvCount: TextView? = null
    private var tvHash: TextView? = null
    private var tvAuthor: TextView? = null
    private var tvAmount: TextView? = null
    private var tvName: TextView? = null
    private var tvTime: TextView? = null
    private var tvInfo: TextView? = null

    override fun handleIntent(bundle: Bundle?) {
        super.handleIntent(bundle)
        // The "" default applies only when the key is missing from the bundle.
        orderSN = bundle?.getString("orderSN", "")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_success)
        ivCover = findViewById(R.id.iv_cover)
        tvTitle = findViewById(R.id.tv_title)
        tvCount = findViewById(R.id.tv_count)
        tvHash = findViewById(R.id.tv_hash)
        tvAuthor = findViewById(R.id.tv_author)
        tvAmount = findViewById(R.id.tv_amount)
        tvName = findViewById(R.id.tv_name)
        tvTime = findViewById(R.id.tv_time)
        tvInfo = findViewById(R.id.tv_info)
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, not only once, so returning to the screen reloads the order.
        mPresenter?.fetchOrderDetail(orderSN ?: "")
    }

    /**
     * The presenter is given this activity as its view, so it can call bindOrderDetail.
     */
    override fun getPresenter(): OrderDetailContract.Presenter = OrderDetailPresenter(this)

    /**
     * detailBean may be null, so every field below has its own fallback.
     */
    override fun bindOrderDetail(detailBean: OrderDetailBean?) {
        ivCover?.run {
            // Coil loads the image asynchronously into this view; a missing contentUrl passes an
            // empty string to ImageHostUtil.
            Coil.imageLoader(context).enqueue(ImageRequest.Builder(context)
                .data(ImageHostUtil.getImageURL(detailBean?.contentUrl ?: ""))
                .target(this)
                .build()
            )
        }
        tvTitle?.text = detailBean?.name ?: "--"
        tvCount?.text = "x${detailBean?.num ?: 0L}"
        // A null or empty hash shows the placeholder text in its place.
        tvHash?.text = detailBean?.hash.run {
            if (isNullOrEmpty()) {
                "正在生成中"
            } else {
                this
            }
        }
        tvAuthor?.text = detailBean?.author ?: "--"
        // Shown with the ￥ sign in front of the formatted total.
        tvAmount?.text = "￥${NumberUtils.formatMoney(detailBean?.totalAmount)}"
        // The name comes from StringUtil, not from the order.
        tvName?.text = StringUtil.displayUserName
        // createdAt is shown as given; when it is null the view shows no text.
        tvTime?.text = detailBean?.createdAt
    }

    companion object {
        /**
         * Open（跳转传参）
         *
         * @param context
         * @param orderSN
         */
        fun open(context: Context, orderSN: String) {
            // The "orderSN" key must match the one read in handleIntent.
            val intent = Intent(context, PaySuccessActivity::class.java)
            val bundle = Bundle().apply {
                putString("orderSN", orderSN)
            }
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }


}
