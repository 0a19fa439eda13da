/*
 * Adapts PictureSelector's image-loading calls to Coil's ImageView.load; every variant loads the
 * URL straight into the given view.
 */
package cn.dalleren.huating.util

import android.content.Context
import android.widget.ImageView
import coil.load
import com.luck.picture.lib.engine.ImageEngine

/** PictureSelector's pictures loaded with Coil (which has no pause/resume of its own). */
class CoilEngine : ImageEngine {
    override fun loadImage(context: Context, url: String, imageView: ImageView) {
        imageView.load(url)
    }

    override fun loadImage(context: Context, imageView: ImageView, url: String, maxWidth: Int, maxHeight: Int) {
        // Only this variant limits the request to the given width and height.
        imageView.load(url) { size(maxWidth, maxHeight) }
    }

    override fun loadAlbumCover(context: Context, url: String, imageView: ImageView) {
        imageView.load(url)
    }

    override fun loadGridImage(context: Context, url: String, imageView: ImageView) {
        imageView.load(url)
    }

    /**
     * Left empty, as is resumeRequests, so the selector's pause and resume calls change nothing.
     */
    override fun pauseRequests(context: Context) {
    }

    override fun resumeRequests(context: Context) {
    }
}
