/*
 * Shows one goods item with a looping video, loads it through the presenter, and leads the user
 * through ordering and payment. The goods id comes in through open()'s bundle and handleIntent;
 * each onStart asks the presenter for the detail, and bindGoodsDetail fills the views, images,
 * tags and sale status and restarts the video. A ticker started in onCreate redraws the sale
 * status every second and refetches once the start time has passed. Submit opens a quantity dialog
 * whose result places an order; a successful order with an order number opens the pay dialog.
 * onDestroy releases the player and stops the ticker.
 */
package cn.dalleren.huating.mvp.goods.view

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.SurfaceView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.dalleren.huating.R
import cn.dalleren.huating.bean.GoodsDetailBean
import cn.dalleren.huating.bean.OrderResult
import cn.dalleren.huating.mvp.BasePayActivity
import cn.dalleren.huating.mvp.goods.contract.GoodsDetailContract
import cn.dalleren.huating.mvp.goods.presenter.GoodsDetailPresenter
import cn.dalleren.huating.util.ImageHostUtil
import cn.dalleren.huating.util.SystemTimeManager

import coil.Coil
import coil.request.ImageRequest
import coil.target.Target

import com.bumptech.glide.Glide
import com.makeramen.roundedimageview.RoundedImageView
import com.wareroom.lib_base.utils.DateTimeUtils
import com.wareroom.lib_base.utils.DimensionUtils
import com.wareroom.lib_base.utils.NumberUtils
import com.wareroom.lib_base.widget.FlowLayout

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class GoodsVideoDetailActivity : BasePayActivity<GoodsDetailContract.Presenter>(),
    GoodsDetailContract.View{
    companion object{
        private const val TAG = "GoodsDetailActivity"
        /**
         * The extra key "goodsID" must match the key handleIntent reads.
         */
        fun open(context: Context,goodsID: String){
            val intent = Intent(context,GoodsVideoDetailActivity::class.java)
            val bundle = Bundle()
            bundle.putString("goodsID",goodsID)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }

    /**
     * One player is reused by every bind and is only released in onDestroy.
     */
    private val mediaPlayer by lazy { MediaPlayer() }

    /**
     * Holds the single countdown subscription, so clearing it stops the ticker.
     */
    private val compositeDisposable by lazy { CompositeDisposable() }

    /**
     * Null until the first fetch returns, and the ticker and binders treat null as no goods yet.
     */
    private var goods:GoodsDetailBean? = null
    private var goodsID:String? = null

    private var ivCover: ImageView? = null
    private var tvTitle: TextView? = null
    private var tvLimit: TextView? = null
    private var ivAuthor: RoundedImageView? = null
    private var tvAuthor: TextView? = null
    private var ivDetailInfo: ImageView? = null

    private var tvTip:TextView? = null
    private var tvPrice:TextView? = null
    private var tvCount:TextView? = null
    private var llCountDown:LinearLayout? = null
    private var tvCountDown:TextView? = null
    private var tvEnd:TextView? = null
    private var llSubmit:LinearLayout? = null

    private var surfaceView:SurfaceView? = null

    private var tagsContainer:FlowLayout? = null

    override fun handleIntent(bundle: Bundle?) {
        super.handleIntent(bundle)
        // A null bundle leaves goodsID null, and a missing key gives the default empty string;
        // onStart turns null into an empty id as well.
        goodsID = bundle?.getString("goodsID","")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_goods_video_detail)
        ivCover = findViewById(R.id.iv_cover)
        tvTitle = findViewById(R.id.tv_title)
        tvLimit = findViewById(R.id.tv_limit)
        ivAuthor = findViewById(R.id.iv_author)
        tvAuthor = findViewById(R.id.tv_author)
        ivDetailInfo = findViewById(R.id.iv_detail)
        tvTip = findViewById(R.id.tv_tip)
        tvPrice = findViewById(R.id.tv_price)
        tvCount = findViewById(R.id.tv_count)
        llCountDown = findViewById(R.id.ll_count_down)
        tvCountDown = findViewById(R.id.tv_count_down)
        tvEnd = findViewById(R.id.tv_end)
        llSubmit = findViewById(R.id.ll_submit)
        surfaceView = findViewById(R.id.surface_view)
        tagsContainer = findViewById(R.id.tag_container)
        llSubmit?.setOnClickListener {
            showGoodsNumDialog()
        }
        startCountDown()
    }

    override fun getPresenter(): GoodsDetailContract.Presenter {
        return GoodsDetailPresenter(this)
    }

    override fun onStart() {
        super.onStart()
        // Fetching on every onStart refreshes the stock and status after the screen comes back,
        // and the new bind restarts the paused video.
        mPresenter?.fetchGoodsDetail(goodsID ?: "")
    }

    /** The video pauses while the screen is hidden; onStart's fetch binds it and starts it again. */
    override fun onStop() {
        if (mediaPlayer.isPlaying) mediaPlayer.pause()
        super.onStop()
    }

    override fun bindGoodsDetail(goodsDetail: GoodsDetailBean?) {
        goods = goodsDetail
        Log.d(TAG, "bindGoodsDetail: ${ImageHostUtil.getImageURL(goods?.contentUrl)}")
        ivCover?.let {
            Glide.with(this)
                .load(ImageHostUtil.getImageURL(goods?.contentUrl))
                .into(it)
        }

        // A missing name or supply shows "--" instead of a blank field.
        tvTitle?.text = goods?.name ?: "--"
        tvLimit?.text = "${goods?.supply ?: "--"}份"

        ivAuthor?.let {
            val imageURL = ImageHostUtil.getImageURL(goods?.authorAvatar)
            Coil.imageLoader(it.context).enqueue(
                ImageRequest.Builder(it.context).data(imageURL).target(it).build()
            )
        }

        tvAuthor?.text = goods?.author

        tvPrice?.text = NumberUtils.formatMoney(goods?.price)

        // The description image is loaded twice: first to learn its size, then into the view. The
        // view height keeps the image's aspect ratio across the screen width minus 60dp. For
        // example, a 1000×2000 image on a screen 1080px wide at density 3 gets 1080 − 180 = 900px
        // of width and 2.0 × 900 = 1800px of height.
        ImageRequest.Builder(this)
            .data(ImageHostUtil.getImageURL(goods?.descPath ?: ""))
            .target(object :Target{
                override fun onError(error: Drawable?) {

                }

                override fun onStart(placeholder: Drawable?) {

                }

                override fun onSuccess(result: Drawable) {
                    val layoutParams = ivDetailInfo?.layoutParams
                    val width = result.intrinsicWidth
                    val height = result.intrinsicHeight
                    // A drawable that reports zero width collapses the view to zero height rather
                    // than dividing by zero.
                    layoutParams?.height = if (width == 0) {
                        0
                    }else{
                        (height.toFloat()/width.toFloat()*(DimensionUtils.getScreenWidth(this@GoodsVideoDetailActivity) - DimensionUtils.dp2px(this@GoodsVideoDetailActivity,60))).toInt()
                    }

                    ivDetailInfo?.let {
                        Coil.imageLoader(it.context).enqueue(
                            ImageRequest.Builder(it.context).data(result).target(it).build()
                        )
                    }
                }
            }).build().run {
                Coil.imageLoader(this@GoodsVideoDetailActivity).enqueue(this)
            }

        bindGoodsStatus()

        bindTags()

        startLoadVideo("https://video-cdn.example/test/sample_video.mp4")
    }

    private fun bindTags(){
        // Clearing first stops a second bind from adding the tags again.
        tagsContainer?.removeAllViews()
        val tags = mutableListOf<String>()
        goods?.tags?.let {
            if(it.isNotEmpty()){
                // The tags come as one comma-separated string and empty pieces are dropped, so
                // "a,,b," gives the tags a and b.
                it.split(",").forEach { tag ->
                    if(tag.isNotEmpty()){
                        tags.add(tag)
                    }
                }
            }
        }
        for(index in tags.indices){
            val tagView = LayoutInflater.from(this)
                .inflate(R.layout.view_goods_tag,null,false) as TextView
            tagView.text = tags[index]
            tagsContainer?.addView(tagView)
        }
    }

    /**
     * Chooses one of three states. With no stock, or a null count, the end label shows. With stock
     * and a start time still ahead, the countdown shows. With stock and a start time that has
     * passed or is missing, the submit button and remaining count show.
     */
    private fun bindGoodsStatus(){
        val startTime = goods?.startTimestamp
        val now = SystemTimeManager.getSystemTime()
        val goodsNum = goods?.goodsNum ?: 0L
        if(goodsNum > 0){
            if(startTime != null ){
                if(startTime > now){
                    // The remaining milliseconds are divided down to whole seconds, so 90,500 ms
                    // shows as 90 seconds.
                    tvCountDown?.text = DateTimeUtils.formatCountDownTime((startTime - now)/1000)
                    tvEnd?.visibility = View.INVISIBLE
                    llCountDown?.visibility = View.VISIBLE
                    llSubmit?.visibility = View.INVISIBLE
                }else{
                    tvEnd?.visibility = View.INVISIBLE
                    llCountDown?.visibility = View.INVISIBLE
                    llSubmit?.visibility = View.VISIBLE
                    tvCount?.text = "剩余  ${if(goodsNum >=0 )goodsNum else 0L}"
                }
            }else{
                tvEnd?.visibility = View.INVISIBLE
                llCountDown?.visibility = View.INVISIBLE
                llSubmit?.visibility = View.VISIBLE
                tvCount?.text = "剩余  ${if(goodsNum >=0 )goodsNum else 0L}"
            }
        }else{
            tvEnd?.visibility = View.VISIBLE
            llCountDown?.visibility = View.INVISIBLE
            llSubmit?.visibility = View.INVISIBLE
        }
    }

    override fun getToolbarColor(): Int {
        return Color.TRANSPARENT
    }

    private fun startLoadVideo(url:String){
        // Without a surface view nothing loads, and the player keeps whatever state it had.
        surfaceView?.let {
            // The player may already hold a data source from an earlier bind
            mediaPlayer.reset()
            mediaPlayer.setDisplay(it.holder)
            // setDataSource is only allowed from the idle state that reset() leaves.
            mediaPlayer.setDataSource(url)
            // prepareAsync returns at once, and playback begins only when this listener fires.
            mediaPlayer.setOnPreparedListener { mp ->
                mp?.start()
            }
            // Starting again on completion makes the video loop.
            mediaPlayer.setOnCompletionListener {
                it?.start()
            }
            mediaPlayer.prepareAsync()
        }

    }

    private fun showGoodsNumDialog(){
        // The dialog receives the current goods, which may still be null if the fetch hasn't
        // returned.
        val dialog = GoodsNumDialogFragment.newInstance()
        dialog.bindGoods(goods)
        dialog.setOnGoodsNumCallback(object :GoodsNumDialogFragment.OnGoodsNumCallback{
            override fun onGoodsNumCallback(num: Int) {
                // With no goods bound, the order goes out with an empty id, and the quantity is
                // sent as text.
                mPresenter?.submitOrder(goods?.id ?: "",num.toString())
            }
        })
        dialog.show(supportFragmentManager,"GoodsNumDialog")
    }

    /**
     * num is the amount from the order result, shown next to the goods name and price.
     */
    private fun showPayDialog(num:Long){
        val dialog = PayDialogFragment.newInstance()
        dialog.bindGoodsInfo(goods?.name,goods?.price,num)
        dialog.setOnStartPayCallback(object :PayDialogFragment.OnStartPayCallback{
            override fun onStartPayCallback(payType: String) {
                // If the base class has no order number, an empty one is sent with the chosen pay
                // type.
                mPresenter?.submitPay(payType,getOrderSN() ?: "")
            }
        })
        dialog.show(supportFragmentManager,"PayDialogFragment")
    }

    override fun onSubmitOrderSuccess(data: OrderResult?) {
        // The base handler runs before the order number is checked, so the check sees whatever
        // state that handler leaves.
        super.onSubmitOrderSuccess(data)
        if(getOrderSN().isNullOrEmpty()){
            showErrorToast("获取订单信息失败")
            return
        }
        // A missing amount falls back to 0.
        showPayDialog(data?.amount ?: 0L)
    }

    private fun startCountDown(){
        // Clearing first means a second call replaces the ticker instead of stacking a second one.
        compositeDisposable.clear()
        compositeDisposable.add(
            Observable.interval(0,1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    goods?.let { bean ->
                        val timestamp = bean.startTimestamp
                        // Fires on the first tick after the start time, while the last tick's
                        // countdown still shows; every other tick just redraws the status.
                        if(timestamp != null && timestamp <= SystemTimeManager.getSystemTime() && llCountDown?.visibility == View.VISIBLE){
                            mPresenter?.fetchGoodsDetail(goodsID ?: "")
                        }
                    }
                    bindGoodsStatus()
                }
        )
    }

    override fun onDestroy() {
        // The player is released before super.onDestroy, so a later bind can't reuse it. Clearing
        // the ticker stops the callbacks that would touch destroyed views.
        mediaPlayer.release()
        compositeDisposable.clear()
        super.onDestroy()
    }

    override fun getBackButtonIcon(): Int {
        return R.drawable.dy_base_ic_back_4x
    }
}
