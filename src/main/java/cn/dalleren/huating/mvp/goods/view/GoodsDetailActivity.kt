/*
 * Shows one goods item and runs its purchase. Each start of the page fetches the item by goodsID,
 * and bindGoodsDetail binds the result: the text, the author avatar, a detail image fitted to the
 * width, the tags and the sale status. Depending on goodsType it then shows a looping video, a
 * swinging cover picture, or a cover plus a downloaded 3D model. A one-second ticker started in
 * onCreate rebinds the sale status from the shared goods field and refetches once the sale start
 * passes. Buying runs from the count dialog to submitOrder, then onSubmitOrderSuccess, then the
 * pay dialog and submitPay.
 */
package cn.dalleren.huating.mvp.goods.view

import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.SurfaceView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope

import cn.dalleren.huating.R
import cn.dalleren.huating.bean.GoodsDetailBean
import cn.dalleren.huating.bean.OrderResult
import cn.dalleren.huating.mvp.BasePayActivity
import cn.dalleren.huating.mvp.goods.contract.GoodsDetailContract
import cn.dalleren.huating.mvp.goods.presenter.GoodsDetailPresenter
import cn.dalleren.huating.util.ImageHostUtil
import cn.dalleren.huating.util.SystemTimeManager
import cn.dalleren.huating.util.um.UMUtil
import cn.dalleren.huating.widget.OnClickFastListener

import coil.imageLoader
import coil.request.ImageRequest
import coil.target.Target

import com.bumptech.glide.Glide
import com.makeramen.roundedimageview.RoundedImageView
import com.wareroom.lib_base.utils.DateTimeUtils
import com.wareroom.lib_base.utils.DimensionUtils
import com.wareroom.lib_base.utils.NumberUtils
import com.wareroom.lib_base.widget.FlowLayout

import com.wareroom.lib_download.http.KCHttpV2

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.net.URI
import java.util.Calendar
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.launch

import org.andresoviedo.android_3d_model_engine.camera.CameraController
import org.andresoviedo.android_3d_model_engine.collision.CollisionController
import org.andresoviedo.android_3d_model_engine.controller.TouchController
import org.andresoviedo.android_3d_model_engine.services.SceneLoader
import org.andresoviedo.android_3d_model_engine.view.ModelRenderer
import org.andresoviedo.android_3d_model_engine.view.ModelSurfaceView
import org.andresoviedo.util.android.ContentUtils
import org.andresoviedo.util.event.EventListener

/**
 * 物品详情页
 */
class GoodsDetailActivity : BasePayActivity<GoodsDetailContract.Presenter>(), GoodsDetailContract.View {

  /**
   * Read from the launching bundle in handleIntent; a null value reaches the presenter as an empty
   * string.
   */
  private var goodsID: String? = null

  private var ivCover: ImageView? = null
  private var tvTitle: TextView? = null
  private var tvLimit: TextView? = null
  private var ivAuthor: RoundedImageView? = null
  private var tvAuthor: TextView? = null
  private var ivDetailInfo: ImageView? = null
  private var tvTip: TextView? = null
  private var tvPrice: TextView? = null
  private var tvCount: TextView? = null
  private var llCountDown: LinearLayout? = null
  private var tvCountDown: TextView? = null
  private var tvEnd: TextView? = null
  private var llSubmit: LinearLayout? = null
  private var clCoverContainer: ConstraintLayout? = null
  private var tagsContainer: FlowLayout? = null
  private var surfaceView: SurfaceView? = null
  /**
   * Created on first use and reused for every bind; startLoadVideo resets it before each new
   * source, and onDestroy releases it.
   */
  private val mediaPlayer by lazy { MediaPlayer() }

  // The cover's swing, kept so that a new bind or the page's end cancels it.
  private var coverAnim: ObjectAnimator? = null
  /**
   * Holds the 3D view that load3D(File) adds after clearing any earlier one.
   */
  private var fl3dContainer: FrameLayout? = null

  /**
   * Holds the countdown ticker; it is cleared before a new ticker starts and when the page is
   * destroyed.
   */
  private val compositeDisposable by lazy {
    CompositeDisposable()
  }

  /**
   * The last bound item, read by the ticker, both dialogs and the analytics maps; null until the
   * first fetch result is bound.
   */
  private var goods: GoodsDetailBean? = null

  override fun handleIntent(bundle: Bundle?) {
    super.handleIntent(bundle)
    // getString with a default gives an empty string when the key is absent, but a null bundle
    // leaves goodsID null.
    goodsID = bundle?.getString("goodsID", "")
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_goods_detail)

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
    clCoverContainer = findViewById(R.id.view_cover_bg)
    tagsContainer = findViewById(R.id.tag_container)
    surfaceView = findViewById(R.id.surface_view)
    fl3dContainer = findViewById(R.id.fl_3d_container)

    // The click only opens the count dialog; an order is placed only from that dialog's callback.
    llSubmit?.setOnClickListener(object : OnClickFastListener() {
      override fun onFastClick(v: View?) {
        showGoodsNumDialog()
      }
    })


    // The ticker starts before any item is bound, so its first ticks see goods as null and a count
    // of 0, and show the ended state until a result arrives.
    startCountDown()
  }

  override fun getPresenter(): GoodsDetailContract.Presenter {
    return GoodsDetailPresenter(this)
  }

  override fun onStart() {
    super.onStart()
    // Fetches on every start, not only the first, so returning to the page leads to a fresh bind
    // that restarts the video, the cover swing or the model download.
    mPresenter?.fetchGoodsDetail(goodsID ?: "")
  }

  override fun onStop() {
    // The video pauses while the page is hidden; onStart's fetch binds it and starts it again.
    if (mediaPlayer.isPlaying) mediaPlayer.pause()
    super.onStop()
  }

  override fun bindGoodsDetail(goodsDetail: GoodsDetailBean?) {
    goods = goodsDetail

    tvTitle?.text = goodsDetail?.name ?: "--"
    tvLimit?.text = "${goods?.supply ?: "--"}份"


    ivAuthor?.let {
      val authorUrl = ImageHostUtil.getImageURL(goods?.authorAvatar)
      it.context.imageLoader.enqueue(
          ImageRequest.Builder(it.context)
              .data(authorUrl)
              .target(it)
              .build())

    }

    tvAuthor?.text = goods?.author
    tvPrice?.text = NumberUtils.formatMoney(goods?.price)

    val descUrl = ImageHostUtil.getImageURL(goods?.descPath ?: "")

    this.imageLoader.enqueue(
        ImageRequest.Builder(this)
            .data(descUrl)
            .target(object : Target {
              override fun onStart(placeholder: Drawable?) {
              }

              // Scales the image to the screen width less 60dp and keeps its aspect ratio. For
              // example, a 1000x2000 image on a 1080px screen where 60dp is 180px gets 2000 / 1000
              // × 900 = 1800px. A zero intrinsic width leaves the height at 0.
              override fun onSuccess(result: Drawable) {
                ivDetailInfo?.let {
                  var newHeight = 0
                  val oriWidth = result.intrinsicWidth
                  val oriHeight = result.intrinsicHeight
                  if (oriWidth != 0) {
                    newHeight = (oriHeight * 1.0f / oriWidth * (DimensionUtils.getScreenWidth(this@GoodsDetailActivity)
                        - DimensionUtils.dp2px(this@GoodsDetailActivity, 60))).toInt()
                  }

                  // The height is set before the drawable goes to the view, so the view lays out
                  // at the scaled size.
                  it.layoutParams?.height = newHeight

                  // Hands over the drawable already decoded instead of loading the URL a second
                  // time.
                  it.context.imageLoader.enqueue(
                      ImageRequest.Builder(it.context)
                          .data(result)
                          .target(it)
                          .build())
                }


              }

              override fun onError(error: Drawable?) {
              }

            }).build())


    bindGoodsStatus()
    bindTags()

    // Any other goodsType, or a null item, leaves the media views as the last bind left them.
    when (goodsDetail?.goodsType) {
      "Video" -> {
        clCoverContainer?.visibility = View.INVISIBLE
        surfaceView?.visibility = View.VISIBLE
        val videoUrl = ImageHostUtil.getImageURL(goods?.contentUrl)
        startLoadVideo(videoUrl)
      }

      "Picture" -> {
        clCoverContainer?.visibility = View.VISIBLE
        surfaceView?.visibility = View.INVISIBLE
        ivCover?.let {
          Glide.with(this)
              .load(ImageHostUtil.getImageURL(goods?.contentUrl))
              .into(it)
        }
        startAnim()
      }

      "3D" -> {
        clCoverContainer?.visibility = View.VISIBLE
        surfaceView?.visibility = View.INVISIBLE
        ivCover?.let {
          Glide.with(this)
              .load(ImageHostUtil.getImageURL(goods?.contentUrl))
              .into(it)
        }
        // The cover stays visible while the model downloads; load3D(File) later puts the model
        // view into fl3dContainer.
        downloadModel()
      }

    }
  }

  /**
   * Splits the tags on commas and drops empty pieces, so "a,,b," gives two tags. The container is
   * emptied first so that a rebind does not add the tags twice.
   */
  private fun bindTags() {
    tagsContainer?.removeAllViews()

    val tagList = ArrayList<String>()
    goods?.tags?.let {
      if (it.isNotEmpty()) {
        it.split(",").forEach { tag ->
          if (tag.isNotEmpty()) {
            tagList.add(tag)
          }
        }
      }
    }

    if (tagList.isNotEmpty()) {
      val size = tagList.size
      for (i in 0 until size) {
        val tvTag = LayoutInflater.from(this).inflate(R.layout.view_goods_tag, null, false) as TextView
        tvTag.text = tagList[i]
        tagsContainer?.addView(tvTag)
      }
    }
  }

  /**
   * Picks one of three states. With no stock (a count of 0 or below, or no item) it shows the end
   * label. With stock and a start time still ahead it shows the countdown. Otherwise it shows the
   * submit button and the remaining count. For example, a start 90,500 ms ahead gives 90 seconds,
   * because the difference is divided by 1000 as whole numbers.
   */
  private fun bindGoodsStatus() {
    val startTimestamp = goods?.startTimestamp
    val nowTimestamp = SystemTimeManager.getSystemTime()
    val goodsNum = goods?.goodsNum ?: 0L

    if (goodsNum > 0) {
      if (startTimestamp != null && startTimestamp > nowTimestamp) {
        val countDownSeconds = (startTimestamp - nowTimestamp) / 1000

        tvCountDown?.text = DateTimeUtils.formatCountDownTime(countDownSeconds)

        tvEnd?.visibility = View.INVISIBLE
        llCountDown?.visibility = View.VISIBLE
        llSubmit?.visibility = View.INVISIBLE

      } else {
        tvEnd?.visibility = View.INVISIBLE
        llCountDown?.visibility = View.INVISIBLE
        llSubmit?.visibility = View.VISIBLE
        tvCount?.text = "剩余  ${if (goodsNum < 0) 0 else goodsNum}"
      }
    } else {
      tvEnd?.visibility = View.VISIBLE
      llCountDown?.visibility = View.INVISIBLE
      llSubmit?.visibility = View.INVISIBLE
    }

  }

  /**
   * After an analytics event records the item's id and name ("--" when missing), the chosen count
   * goes to submitOrder as a string along with the item id.
   */
  private fun showGoodsNumDialog() {
    val dialog = GoodsNumDialogFragment.newInstance()
    dialog.bindGoods(goods)
    dialog.setOnGoodsNumCallback(object : GoodsNumDialogFragment.OnGoodsNumCallback {
      override fun onGoodsNumCallback(goodsNum: Int) {
        val umData = HashMap<String, Any>()
        umData["goodsID"] = goods?.id ?: "--"
        umData["goodsName"] = goods?.name ?: "--"
        UMUtil.onEventObject(this@GoodsDetailActivity, "UM_EVENT_ID_CLICK_SUBMIT_ORDER", umData)

        mPresenter?.submitOrder(goods?.id ?: "", goodsNum.toString())
      }
    })

    dialog.show(supportFragmentManager, "GoodsNumDialog")
  }

  /**
   * If the order SN is null or empty after the base handler, the flow ends with an error toast;
   * otherwise the pay dialog opens with the result's amount, or 0 when it is absent.
   */
  override fun onSubmitOrderSuccess(data: OrderResult?) {
    super.onSubmitOrderSuccess(data)
    val umData = HashMap<String, Any>()
    umData["goodsID"] = goods?.id ?: "--"
    umData["goodsName"] = goods?.name ?: "--"
    umData["orderSN"] = data?.sn ?: "--"


    UMUtil.onEventObject(this@GoodsDetailActivity, "UM_EVENT_ID_SUBMIT_ORDER_SUCCESS", umData)

    if (getOrderSN().isNullOrEmpty()) {
      showErrorToast("获取订单信息失败")
      return
    }

    showPayDialog(data?.amount ?: 0L)
  }

  /**
   * The pay callback reads the order SN at tap time and sends it with the chosen payType to
   * submitPay.
   */
  private fun showPayDialog(num: Long) {
    val dialog = PayDialogFragment.newInstance()
    dialog.bindGoodsInfo(goods?.name, goods?.price, num)

    dialog.setOnStartPayCallback(object : PayDialogFragment.OnStartPayCallback {
      override fun onStartPayCallback(payType: String) {
        mPresenter?.submitPay(payType, getOrderSN() ?: "")
      }
    })
    dialog.show(supportFragmentManager, "PayDialogFragment")
  }

  /**
   * reset returns the player to the idle state, the only state in which setDataSource is allowed,
   * so a rebind can switch sources. Nothing happens when the layout has no surface view.
   */
  private fun startLoadVideo(videoUrl: String) {
    surfaceView?.let {
      mediaPlayer.reset()
      mediaPlayer.setDisplay(surfaceView?.holder)
      mediaPlayer.setDataSource(videoUrl)
      mediaPlayer.setOnPreparedListener{
        it.start()
      }
      // Restarting on completion makes the video loop.
      mediaPlayer.setOnCompletionListener{
        it.start()
      }
      // Preparation runs asynchronously, and playback begins in the prepared listener.
      mediaPlayer.prepareAsync()
    }
  }

  /**
   * Builds the viewer for a downloaded model. The scene is created first with the current
   * gl3dView, then the new view is made from the scene and linked back through setView. Touch
   * events feed the collision, scene, camera and GUI listeners, and init runs last, once all of
   * them are attached.
   */
  private fun load3D(file: File) {
    val modelURI = URI(Uri.fromFile(file).toString())

    // On a surface resize, passes the new size to the touch controller and attaches that
    // controller to the view.
    val listener = EventListener { event ->
      if (event is ModelRenderer.ViewEvent && event.code == ModelRenderer.ViewEvent.Code.SURFACE_CHANGED) {
        touchController?.setSize(event.width, event.height)
        gl3dView?.setTouchController(touchController)
      }
      false
    }

    Log.d(TAG, "load3D: $modelURI")
    scene = SceneLoader(this, modelURI, 0, gl3dView)
    gl3dView = ModelSurfaceView(this, floatArrayOf(0f, 0f, 0f, 1f), scene)
    gl3dView!!.addListener(listener)

    fl3dContainer?.removeAllViews()
    fl3dContainer?.addView(gl3dView)

    // we want to handle touch events too!
    scene?.setView(gl3dView)
    touchController = TouchController(this)
    touchController!!.addListener(listener)

    // Collision results go to the scene, and the collision controller itself listens to touches.
    collisionController = CollisionController(gl3dView, scene)
    collisionController!!.addListener(scene)
    touchController?.addListener(collisionController)
    touchController?.addListener(scene)

    cameraController = CameraController(scene?.getCamera())

    gl3dView?.modelRenderer?.addListener(cameraController)
    touchController?.addListener(cameraController)

    gui = ModelViewerGUI(gl3dView, scene)
    touchController!!.addListener(gui)
    gl3dView?.addListener(gui)
    scene!!.addGUIObject(gui)

    scene?.init()
  }


  /**
   * Wires the model the same way as the File version, with two differences: the GUI is also sized
   * and shown on resize, and the view replaces the whole content view instead of going into
   * fl3dContainer.
   */
  private fun load3D(modelUri: Uri) {
    val modelURI = URI(modelUri.toString())

    val listener = EventListener { event ->
      if (event is ModelRenderer.ViewEvent && event.code == ModelRenderer.ViewEvent.Code.SURFACE_CHANGED) {
        touchController?.setSize(event.width, event.height)
        gl3dView?.setTouchController(touchController)
        gui?.setSize(event.width, event.height)
        gui?.setVisible(true)
      }
      false
    }

    Log.d(TAG, "load3D: $modelURI")
    scene = SceneLoader(this, modelURI, 0, gl3dView)
    gl3dView = ModelSurfaceView(this, floatArrayOf(0f, 0f, 0f, 1f), scene)
    gl3dView!!.addListener(listener)

    setContentView(gl3dView)

    // we want to handle touch events too!
    scene?.setView(gl3dView)
    touchController = TouchController(this)
    touchController!!.addListener(listener)

    collisionController = CollisionController(gl3dView, scene)
    collisionController!!.addListener(scene)
    touchController?.addListener(collisionController)
    touchController?.addListener(scene)

    cameraController = CameraController(scene?.getCamera())

    gl3dView?.modelRenderer?.addListener(cameraController)
    touchController?.addListener(cameraController)

    gui = ModelViewerGUI(gl3dView, scene)
    touchController!!.addListener(gui)
    gl3dView?.addListener(gui)
    scene!!.addGUIObject(gui)

    scene?.init()
  }

  private fun startAnim() {
    clCoverContainer?.let {
      // Swings the cover 20 degrees each way around the vertical axis. One full cycle takes 12
      // seconds and repeats until the next bind or the page's end.
      coverAnim?.cancel()
      val anim = ObjectAnimator.ofFloat(it, "rotationY", 0f, 20f, 0f, -20f, 0f)
      anim.repeatCount = ObjectAnimator.INFINITE
      anim.duration = 12 * 1000

      anim.start()
      coverAnim = anim
    }

  }

  /**
   * Ticks once right away and then every second, with results delivered on the main thread so the
   * views can be updated. The clear call first drops any earlier ticker.
   */
  private fun startCountDown() {
    compositeDisposable.clear()
    compositeDisposable.add(
        Observable.interval(0, 1, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
              val startTimestamp = goods?.startTimestamp
              val nowTimestamp = SystemTimeManager.getSystemTime()

              // The first tick after the start time, while the last tick's countdown still shows.
              if (startTimestamp != null && startTimestamp <= nowTimestamp && llCountDown?.visibility == View.VISIBLE) {
                //刷新
                mPresenter?.fetchGoodsDetail(goodsID ?: "")
              }
              // Runs on every tick, so the countdown text drops by one each second and switches to
              // the submit button once the start time passes.
              bindGoodsStatus()
            })
  }

  override fun onDestroy() {
    compositeDisposable.clear()
    // The player cannot be used after release, and it is not recreated for this page.
    mediaPlayer.release()
    coverAnim?.cancel()
    super.onDestroy()
  }

  /**
   * The scene, view and controllers for the current model; each load3D call replaces them.
   */
  private var scene: SceneLoader? = null

  private var gl3dView: ModelSurfaceView? = null

  private var collisionController: CollisionController? = null
  private var touchController: TouchController? = null

  private var cameraController: CameraController? = null

  private var gui: ModelViewerGUI? = null

  /**
   * Downloads into a fresh cache directory, which is set as ContentUtils' current directory before
   * the chain starts.
   */
  private fun downloadModel() {
    val parentFile: File = getParentFile()
    ContentUtils.setCurrentDir(parentFile)
    downloadMtl(parentFile)
  }

  private fun loadModelFromAssets() {
    ContentUtils.provideAssets(this)
    val uri: Uri = Uri.parse("android://" + packageName + "/assets/models/katong0.obj")
    load3D(uri)
  }

  /**
   * First of three chained downloads: the material file, then the bitmap, then the object file. A
   * failure here or in downloadBmp still moves on to the next step. Only a failed object download
   * stops the chain before load3D.
   */
  private fun downloadMtl(parentFile: File) {
    lifecycleScope.launch {
      KCHttpV2.download(
          "https://models.example/test/ToyPlane.mtl",
          parentFile.path + "/ToyPlane.mtl",
          { e ->
            downloadBmp(parentFile)
            e.printStackTrace()
          },
          { _, _, _ -> },
          { file ->
            Log.i("download", "name=" + file.name + "  path=" + file.path)
            downloadBmp(parentFile)
          }
      )
    }
  }

  internal fun downloadBmp(parentFile: File) {
    lifecycleScope.launch {
      KCHttpV2.download(
          "https://models.example/test/ToyPlane.bmp",
          parentFile.path + "/ToyPlane.bmp",
          { e ->
            downloadObj(parentFile)
            e.printStackTrace()
          },
          { _, _, _ -> },
          { file ->
            Log.i("download", "name=" + file.name + "  path=" + file.path)
            downloadObj(parentFile)
          }
      )
    }

  }

  internal fun downloadObj(parentFile: File) {
    lifecycleScope.launch {
      KCHttpV2.download(
          "https://models.example/test/ToyPlane.obj",
          parentFile.path + "/ToyPlane.obj",
          { e ->
            e.printStackTrace()
          },
          { _, _, _ -> },
          { file ->
            Log.i("download", "name=" + file.name + "  path=" + file.path)
            // load3D(File) is reached only from here, after the object file is saved.
            load3D(File(file.path))
          }
      )
    }

  }

  /**
   * Names the directory from the current time and a random number from 10000 to 100000, both ends
   * included. It draws again while that name already exists, then creates the directory.
   */
  private fun getParentFile(): File {
    var parent =
        File(this@GoodsDetailActivity.cacheDir, "3d_" + Calendar.getInstance().timeInMillis + "_" + (10000..100000).random())
    while (parent.exists()) {
      parent =
          File(
              this@GoodsDetailActivity.cacheDir,
              "3d_" + Calendar.getInstance().timeInMillis + "_" + (10000..100000).random()
          )
    }
    parent.mkdirs()
    return parent
  }

  companion object {
    private const val TAG = "GoodsDetailActivity"

    /**
     * Puts goodsID under the key that handleIntent reads.
     */
    fun open(context: Context, goodsID: String) {
      val intent = Intent(context, GoodsDetailActivity::class.java)
      val bundle = Bundle()
      bundle.putString("goodsID", goodsID)
      intent.putExtras(bundle)
      context.startActivity(intent)
    }
  }

  override fun getToolbarColor(): Int {
    return Color.TRANSPARENT
  }

  override fun getBackButtonIcon(): Int {
    return R.drawable.dy_base_ic_back_4x
  }
}
