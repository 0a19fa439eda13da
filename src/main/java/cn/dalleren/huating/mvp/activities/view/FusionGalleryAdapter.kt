/*
 * Adapts a list of strings into banner pages. onCreateHolder inflates item_fusion_gallery and
 * stretches it to fill the page. onBindView loads the launcher icon into the holder's cover with
 * Glide, without using the page's string.
 */
package cn.dalleren.huating.mvp.activities.view

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.dalleren.huating.R
import com.bumptech.glide.Glide
import com.makeramen.roundedimageview.RoundedImageView
import com.wareroom.lib_base.utils.DimensionUtils
import com.youth.banner.adapter.BannerAdapter
import androidx.recyclerview.widget.RecyclerView

class FusionGalleryAdapter(
    private var context: Context,
    data: List<String>
) :
    BannerAdapter<String, FusionGalleryAdapter.FusionViewHolder>(data) {

    private val dp2px14: Int by lazy {
        DimensionUtils.dp2px(context, 14)
    }

    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): FusionViewHolder {
        val view = LayoutInflater.from(parent?.context)
            .inflate(R.layout.item_fusion_gallery, parent, false).apply {
                // These params replace the inflated layout's own size, so each page fills the
                // banner's width and height.
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            }
        return FusionViewHolder(view)
    }

    override fun onBindView(
        holder: FusionViewHolder?,
        data: String?,
        position: Int,
        size: Int
    ) {
        // Logs each bound position, which shows when the banner rebinds pages.
        Log.d(TAG, "onBindView: position=$position")
        holder?.ivCover?.let {
            Glide.with(context)
                .load(R.mipmap.ic_launcher)
                .into(it)
        }
    }

    companion object {
        private const val TAG = "FusionGalleryAdapter"
    }

    class FusionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * The cover view is looked up once per holder. If the layout lacks iv_cover, the failure
         * comes here at holder creation, not at bind time.
         */
        var ivCover: RoundedImageView = itemView.findViewById(R.id.iv_cover)
    }
}
