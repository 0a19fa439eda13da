package cn.dalleren.huating.util

import android.content.Context
import android.net.Uri
import androidx.fragment.app.Fragment
import com.luck.picture.lib.engine.CropFileEngine
import com.yalantis.ucrop.UCrop

/** PictureSelector's crop through uCrop, square for an avatar; the result returns to the selector's fragment. */
class ImageCropEngine(private val context: Context) : CropFileEngine {
    override fun onStartCrop(
        fragment: Fragment, srcUri: Uri, destinationUri: Uri, dataSource: ArrayList<String>, requestCode: Int
    ) {
        UCrop.of(srcUri, destinationUri).withAspectRatio(1f, 1f).start(context, fragment, requestCode)
    }
}
