/*
 * Supplies the banner carousel with one image page per BannerBean. onCreateHolder builds a bare
 * ImageView that fills the page and center-crops, with no layout file. onBindView turns the bean's
 * pic into a full URL and queues a Coil request that crossfades the image in with rounded corners.
 */
package cn.dalleren.huating.mvp.home.view

import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import cn.dalleren.huating.bean.BannerBean
import cn.dalleren.huating.util.ImageHostUtil

import coil.Coil
import coil.request.ImageRequest
import coil.transform.RoundedCornersTransformation

import com.youth.banner.adapter.BannerAdapter

/**
 * 广告图片Adapter
 */
class BannerImageAdapter(data: List<BannerBean>): BannerAdapter<BannerBean, BannerImageAdapter.BannerViewHolder>(data) {

    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): BannerViewHolder {
        val imageView = ImageView(parent?.context)
        imageView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        return BannerViewHolder(imageView)
    }

    override fun onBindView(
        holder: BannerViewHolder?,
        data: BannerBean?,
        position: Int,
        size: Int
    ) {
        holder?.imageView?.run {
            // A missing pic is passed as "", so getImageURL always receives a non-null string.
            val imageUrl = ImageHostUtil.getImageURL(data?.pic ?: "")
            val imageLoader = Coil.imageLoader(this.context)
            // The request targets the holder's own ImageView, with a 10 px radius on each of the
            // four corners.
            val request = ImageRequest.Builder(this.context)
                .crossfade(true)
                .transformations(RoundedCornersTransformation(10f, 10f, 10f, 10f))
                .data(imageUrl)
                .target(this)
                .build()
            imageLoader.enqueue(request)
        }
    }


    class BannerViewHolder(view: ImageView): RecyclerView.ViewHolder(view) {
        var imageView: ImageView = view
    }

}
