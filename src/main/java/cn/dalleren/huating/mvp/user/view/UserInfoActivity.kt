/*
 * Lets the user view and edit their profile avatar and nickname. In onStart the view is filled
 * from locally cached values: the avatar path from MMKVUtil is turned into a URL by ImageHostUtil
 * and loaded circle-cropped with Coil, and the name comes from StringUtil. Editing the nickname
 * goes through NickDialogFragment and then the presenter. Picking an avatar goes through
 * PictureSelector and then the presenter. Each success callback reads the cached values again
 * instead of using the submitted input, so the screen shows what the cache holds once the
 * presenter finishes.
 */
package cn.dalleren.huating.mvp.user.view

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import cn.dalleren.huating.R
import cn.dalleren.huating.mvp.user.contract.UpdateUserInfoContract
import cn.dalleren.huating.mvp.user.presenter.UpdateUserInfoPresenter
import cn.dalleren.huating.util.CoilEngine
import cn.dalleren.huating.util.ImageCompressEngine
import cn.dalleren.huating.util.ImageCropEngine
import cn.dalleren.huating.util.ImageHostUtil
import cn.dalleren.huating.util.StringUtil

import coil.imageLoader
import coil.request.ImageRequest
import coil.transform.CircleCropTransformation

import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.luck.picture.lib.style.PictureSelectorStyle
import com.luck.picture.lib.style.TitleBarStyle
import com.wareroom.lib_base.ui.BaseActivity
import com.wareroom.lib_base.utils.cache.MMKVUtil

class UserInfoActivity : BaseActivity<UpdateUserInfoContract.Presenter>(), UpdateUserInfoContract.View {

    /**
     * Views are looked up once in onCreate; they are nullable, so onStart and the callbacks use
     * safe calls.
     */
    private var ivAvatar: ImageView? = null
    private var tvNick: TextView? = null

    override fun getStatusBarColor(): Int {
        return R.color.color_231d13
    }

    override fun getToolbarColor(): Int {
        return ContextCompat.getColor(this, R.color.color_231d13)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_info)
        setTitle("个人资料")
        ivAvatar = findViewById(R.id.iv_avatar)
        tvNick = findViewById(R.id.tv_nick)
        findViewById<ConstraintLayout>(R.id.cl_nick).setOnClickListener {
            showNickDialog()
        }
        findViewById<ConstraintLayout>(R.id.cl_avatar).setOnClickListener {
            showAvatarPicker()
        }
    }

    /**
     * Loading in onStart rather than onCreate re-reads the cached avatar and name each time the
     * screen returns to the foreground.
     */
    override fun onStart() {
        super.onStart()
        ivAvatar?.let {
            val imageURL = ImageHostUtil.getImageURL(MMKVUtil.getAvatar())
            it.context.imageLoader.enqueue(
                ImageRequest
                    .Builder(it.context)
                    .data(imageURL)
                    .transformations(CircleCropTransformation())
                    .target(it)
                    .build()
            )
        }
        tvNick?.text = StringUtil.getDisplayUserName()
    }

    override fun getPresenter(): UpdateUserInfoContract.Presenter {
        return UpdateUserInfoPresenter(this)
    }

    private fun showNickDialog() {
        NickDialogFragment.newInstance().run {
            setOnNickConfirmCallback(object : NickDialogFragment.OnNickConfirmCallback {
                override fun onNickConfirm(dialog: NickDialogFragment, nick: String) {
                    // A blank entry (empty or only whitespace) keeps the dialog open and shows an
                    // error toast; only a non-blank nick dismisses the dialog and is submitted.
                    if (nick.isBlank()) {
                        this@UserInfoActivity.showErrorToast("请输入昵称")
                        return
                    }
                    dialog.dismiss()
                    this@UserInfoActivity.submitNick(nick)
                }
            })
            show(supportFragmentManager, "NickDialogFragment")
        }
    }

    private fun submitNick(nick: String) {
        mPresenter?.submitNick(nick)
    }

    override fun onSubmitNickSuccess() {
        showSuccessToast("修改昵称成功")
        // The name is read back through StringUtil rather than taken from the submitted nick.
        tvNick?.text = StringUtil.getDisplayUserName()
    }

    private fun showAvatarPicker() {
        // Only the title bar of the picker is styled; all other style settings keep the library
        // defaults.
        val selectorStyle = PictureSelectorStyle()
        val titleBarStyle = TitleBarStyle()
        titleBarStyle.titleBackgroundColor = ContextCompat.getColor(this, com.luck.picture.lib.R.color.ps_color_grey_666)
        titleBarStyle.titleTextColor = ContextCompat.getColor(this, com.luck.picture.lib.R.color.ps_color_white)
        selectorStyle.titleBarStyle = titleBarStyle
        PictureSelector
            .create(this)
            .openGallery(SelectMimeType.ofImage())
            .setSelectorUIStyle(selectorStyle)
            .setImageEngine(CoilEngine())
            .setSelectionMode(SelectModeConfig.SINGLE)
            .setCompressEngine(ImageCompressEngine())
            .setCropEngine(ImageCropEngine(this))
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                // Only the first result is used, since the selection mode is single.
                override fun onResult(result: ArrayList<LocalMedia>?) {
                    if (!result.isNullOrEmpty()) {
                        result[0]?.let {
                            // Prefer the cropped image, then the compressed one, then the original
                            var path = if (it.isCut) it.cutPath ?: "" else ""
                            // Example: isCut true with a null cutPath leaves path empty, so a
                            // compressed image is used if there is one, else availablePath.
                            if (path.isEmpty() && it.isCompressed) {
                                path = it.compressPath ?: ""
                            }
                            if (path.isEmpty()) {
                                path = it.availablePath ?: ""
                            }
                            uploadAvatar(path)
                        }
                    }
                }

                // Cancelling the picker leaves the current avatar unchanged.
                override fun onCancel() {

                }

            })
    }

    fun uploadAvatar(imagePath: String) {
        // An empty path, as when every candidate path was null, sends nothing to the presenter.
        if (imagePath.isNotEmpty())
            mPresenter?.uploadAvatar(imagePath)
    }

    /**
     * This is the same Coil request as in onStart, issued again so the new avatar appears without
     * leaving the screen.
     */
    override fun onUploadAvatarSuccess() {
        ivAvatar?.let {
            val imageURL = ImageHostUtil.getImageURL(MMKVUtil.getAvatar())
            it.context.imageLoader.enqueue(
                ImageRequest.Builder(it.context)
                    .data(imageURL)
                    .transformations(CircleCropTransformation())
                    .target(it)
                    .build()
            )
        }
    }

}
