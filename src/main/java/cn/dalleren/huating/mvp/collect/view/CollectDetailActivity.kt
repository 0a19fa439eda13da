/*
 * Shows one collected item's details and the list of hash records for it as a vertical timeline,
 * and lets the user save the item's image to the device. The launcher passes two ids through the
 * intent; handleIntent stores them, and onStart uses them to ask the presenter for the hash list
 * and the detail every time the screen starts. The presenter answers through bindHashList, which
 * fills the adapter, and bindCollectDetail, which fills the header, starts the cover animation,
 * rebuilds the tags and keeps the bean. The download button works from that kept bean, so it does
 * nothing until a detail has been bound.
 */
package cn.dalleren.huating.mvp.collect.view

import android.Manifest
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView

import cn.dalleren.huating.R
import cn.dalleren.huating.bean.CollectDetailBean
import cn.dalleren.huating.bean.HashBean
import cn.dalleren.huating.mvp.collect.contract.CollectDetailContract
import cn.dalleren.huating.mvp.collect.presenter.CollectDetailPresenter
import cn.dalleren.huating.util.ImageHostUtil

import coil.load

import com.bumptech.glide.Glide
import com.tbruyelle.rxpermissions2.RxPermissions
import com.wareroom.lib_base.ui.BaseActivity
import com.wareroom.lib_base.ui.adapter.SimpleAdapter
import com.wareroom.lib_base.utils.BitmapUtils
import com.wareroom.lib_base.widget.FlowLayout
import com.wareroom.lib_download.http.KCHttpV2

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.Calendar

import kotlinx.coroutines.launch

/**
 * 收藏详情页
 */
class CollectDetailActivity : BaseActivity<CollectDetailContract.Presenter>(), CollectDetailContract.View {
    companion object {
        /**
         * Puts both ids into the extras under the keys "collectID" and "goodsID", which
         * handleIntent reads back.
         */
        fun open(context: Context, collectID: String, goodsID: String) {
            val intent = Intent(context, CollectDetailActivity::class.java)
            val bundle = Bundle()
            bundle.putString("collectID", collectID)
            bundle.putString("goodsID", goodsID)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }

    private var goodsID: String? = null
    private var collectID: String? = null
    private var detailBean: CollectDetailBean? = null

    /**
     * A missing key gives an empty string, but a null bundle leaves both ids null; onStart turns
     * null into an empty string before calling the presenter.
     */
    override fun handleIntent(bundle: Bundle?) {
        super.handleIntent(bundle)
        goodsID = bundle?.getString("goodsID", "")
        collectID = bundle?.getString("collectID", "")
    }

    private var ivCover: ImageView? = null
    private var tvTitle: TextView? = null
    private var tvCollector: TextView? = null
    private var tvAuthor: TextView? = null
    private var tvHash: TextView? = null
    private var tvData: TextView? = null
    private var tvRanking: TextView? = null
    private var recyclerView: RecyclerView? = null
    private var btnDownload: Button? = null
    private var clCoverContainer: ConstraintLayout? = null
    private var tagsContainer: FlowLayout? = null
    private var adapter: SimpleAdapter<HashBean>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_collect_detail)
        ivCover = findViewById(R.id.iv_cover)
        tvTitle = findViewById(R.id.tv_title)
        tvCollector = findViewById(R.id.tv_collector)
        tvAuthor = findViewById(R.id.tv_author)
        tvHash = findViewById(R.id.tv_hash)
        tvData = findViewById(R.id.tv_data)
        tvRanking = findViewById(R.id.tv_ranking)
        recyclerView = findViewById(R.id.recycler_view)
        btnDownload = findViewById(R.id.btn_submit)
        clCoverContainer = findViewById(R.id.view_cover_bg)
        tagsContainer = findViewById(R.id.tag_container)
        initAdapter()
        recyclerView?.adapter = adapter

        // Saving starts only after both storage permissions are granted; if either is refused, the
        // user gets a toast and nothing is downloaded.
        btnDownload?.setOnClickListener {
            RxPermissions(this)
                .request(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                .subscribe {
                    if (it) {
                        downloadGoodsFile()
                    } else {
                        showToast("你尚未开启读写权限")
                    }
                }

        }
    }

    /**
     * Both requests run on every start, not only on create, so the screen reloads when the user
     * comes back to it.
     */
    override fun onStart() {
        super.onStart()
        mPresenter?.fetchHashList(goodsID ?: "")
        mPresenter?.fetchCollectDetail(collectID ?: "")
    }

    /**
     * Builds the adapter once; any later call keeps the existing instance, which onCreate has
     * already attached to the list.
     */
    private fun initAdapter() {
        if (adapter == null) {
            adapter = object : SimpleAdapter<HashBean>(R.layout.item_collect_detail, 0) {
                override fun convert(vh: SimpleViewHolder?, position: Int, item: HashBean?) {
                    val viewLine1 = vh?.getView<View>(R.id.view_line_1)
                    val viewLine2 = vh?.getView<View>(R.id.view_line_2)
                    val ivPoint = vh?.getView<ImageView>(R.id.iv_point)
                    // Draws the timeline: view_line_1 is the segment above the dot and view_line_2
                    // the segment below it. With three items, row 0 hides the upper segment, row 2
                    // hides the lower one and row 1 shows both, so the line runs unbroken from the
                    // first dot to the last. A single row hides both segments.
                    if (data.size > 1) {
                        // Every branch sets both segments and the dot, because recycled rows keep
                        // the visibility their previous item had.
                        when (position) {
                            0 -> {
                                viewLine1?.visibility = View.INVISIBLE
                                viewLine2?.visibility = View.VISIBLE
                                ivPoint?.let {
                                    it.load(R.drawable.ic_collect_circle_1)
                                }
                            }
                            data.size - 1 -> {
                                viewLine1?.visibility = View.VISIBLE
                                viewLine2?.visibility = View.INVISIBLE
                                ivPoint?.let {
                                    it.load(R.drawable.ic_collect_circle_2)
                                }
                            }
                            else -> {
                                ivPoint?.let {
                                    it.load(R.drawable.ic_collect_circle_2)
                                }
                                viewLine2?.visibility = View.VISIBLE
                                viewLine1?.visibility = View.VISIBLE
                            }
                        }
                    } else {
                        ivPoint?.let {
                            it.load(R.drawable.ic_collect_circle_1)
                        }
                        viewLine2?.visibility = View.INVISIBLE
                        viewLine1?.visibility = View.INVISIBLE
                    }
                    // Missing hash or date values show as "--".
                    vh?.setText(R.id.tv_hash, item?.hash ?: "--")
                    vh?.setText(R.id.tv_data, item?.createdAt ?: "--")
                    vh?.setText(R.id.tv_sn, item?.sn)
                }

                override fun bindHeader(vh: SimpleViewHolder?) {
                }

                override fun onItemClick(data: HashBean, position: Int) {
                }
            }
        }
    }

    override fun getPresenter(): CollectDetailContract.Presenter? = CollectDetailPresenter(this)

    /**
     * The bean is stored first because downloadGoodsFile reads it later; fields that are null show
     * "--".
     */
    override fun bindCollectDetail(detailBean: CollectDetailBean?) {
        this.detailBean = detailBean
        ivCover?.let {
            Glide.with(this).load(ImageHostUtil.getImageURL(detailBean?.contentUrl)).into(it)
        }
        tvTitle?.text = detailBean?.goodsName ?: "--"
        tvAuthor?.text = detailBean?.author ?: "--"
        tvCollector?.text = detailBean?.collectionUsername ?: "--"
        tvHash?.text = detailBean?.hash ?: "--"
        tvData?.text = detailBean?.blockTime ?: "--"

        // Builds the ranking sentence from colored HTML spans so that only the serial number
        // stands out in red; a missing serial shows "--" and a missing name shows nothing.
        tvRanking?.text = Html.fromHtml("<font color='#665641'>您是 </font><font color='#A5250C'>${detailBean?.collectionSerial ?: "--"}</font><font color='#665641'>位 收藏“${detailBean?.goodsName ?: ""}”的收藏家</font>")

        startAnim()
        bindTags(detailBean)
    }

    // 标签list 逗号分隔
    private fun bindTags(detailBean: CollectDetailBean?) {
        // Old tag views are cleared first; without this, each new bind would add the tags again
        // after the old ones.
        tagsContainer?.removeAllViews()
        val tagList = mutableListOf<String>()
        val tags = detailBean?.tags ?: ""
        if (tags.isNotEmpty()) {
            // Pieces are not trimmed and empty ones are dropped, so "a,,b," gives the tags "a" and
            // "b", while "a, b" gives "a" and " b".
            val tagArr = tags.split(",")
            tagArr.forEach {
                if (it.isNotEmpty()) {
                    tagList.add(it)
                }
            }
        }

        tagList.forEach { tagText ->
            val tag = LayoutInflater.from(this).inflate(R.layout.view_goods_tag, null, false) as TextView
            tag.text = tagText
            tagsContainer?.addView(tag)
        }
    }

    /**
     * Swings the cover around its Y axis from 0 to 20 degrees, back through 0 to -20 degrees and
     * back to 0, with one full cycle every 12000 ms, repeating until the view goes away.
     */
    private fun startAnim() {
        clCoverContainer?.let {
            val animator = ObjectAnimator.ofFloat(it, "rotationY", 0f, 20f, 0f, -20f, 0f)
            animator.repeatCount = ValueAnimator.INFINITE
            animator.duration = 12000
            animator.start()
        }
    }

    /**
     * Replaces the whole list, and convert then works out each row's line segments from its
     * position in the new data.
     */
    override fun bindHashList(data: List<HashBean>) {
        adapter?.setData(data)
    }

    override fun getBackButtonIcon(): Int = R.drawable.dy_base_ic_back_4x

    /**
     * Saves the image found at the detail's contentUrl; if no detail has been bound yet, the click
     * does nothing and shows no message.
     */
    private fun downloadGoodsFile() {
        detailBean?.let {
            downloadIMG(it.contentUrl ?: "")
        }
    }

    private fun downloadVideo(videoURL: String) {
        if (videoURL.isBlank()) {
            showErrorToast("尚未获取到藏品文件")
            return
        }
        lifecycleScope.launch {
            val filesDir = File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "video")
            if (!filesDir.exists()) {
                filesDir.mkdirs()
            }
            val path = filesDir.path + "/video_" + Calendar.getInstance().timeInMillis + "_" + (10000..100000).random() + ".bmp"
            KCHttpV2.download(videoURL, path, { e ->
                e.printStackTrace()
            }, { soFar, _, _ ->
                //下载进度
            }, { s ->
                Log.i("download", "name=${s.name}  path=${s.path}")
                showSuccessToast("已保存至${s.path}")
            })
        }
    }


    private fun downloadIMG(goodsCoverURL: String) {
        // isBlank also rejects a URL made only of spaces, so no loading indicator is shown for it.
        if (goodsCoverURL.isBlank()) {
            showErrorToast("尚未获取到藏品图片")
            return
        }
        // The loading indicator shown here is hidden in saveImage's onComplete.
        showLoading()
        val url = ImageHostUtil.getImageURL(goodsCoverURL)
        saveImage(url)
    }

    /**
     * Fetching and writing the bitmap run on the IO scheduler, and the results come back on the
     * main thread so that toasts and hideLoading touch the UI safely.
     */
    private fun saveImage(imageURL: String) {
        Observable
                .just(imageURL)
                .map { url ->
                    val name = "HT_" + Calendar.getInstance().timeInMillis + ".png"
                    val bitmap = BitmapUtils.getBitmapByURL(url)
                    // The path that saveBitmap returns is the single item passed to onNext, which
                    // shows it to the user.
                    BitmapUtils.saveBitmap(this, bitmap, name)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<String> {
                    override fun onComplete() {
                        hideLoading()
                    }

                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(savedPath: String) {
                        showToast("图片保存至$savedPath")
                    }

                    // A failed fetch or write ends here with an error toast.
                    override fun onError(e: Throwable) {
                        showErrorToast("图片保存失败")
                    }

                })
    }

}
