/*
 * Shows an image captcha fetched from the server and returns the typed code with that picture's
 * token. loadCode runs when the view is created and on each tap of the picture; each load cancels
 * the previous request and, on success, replaces imageCode and the bitmap. Ok passes only once a
 * picture has loaded and text is typed.
 */
package cn.dalleren.huating.widget

import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import cn.dalleren.huating.R
import cn.dalleren.huating.api.ApiService
import cn.dalleren.huating.bean.ImageCodeBean
import com.wareroom.lib_http.CustomResourceSubscriber
import com.wareroom.lib_http.HttpManager
import com.wareroom.lib_http.exception.ApiException
import com.wareroom.lib_http.response.ResponseTransformer
import com.wareroom.lib_http.schedulers.SchedulerProvider
import io.reactivex.disposables.Disposable

/** Image captcha: shows the server's picture (tap for another) and hands its token and the typed code on. */
class CodeDialog : DialogFragment() {
    private var callback: OnImageCodeCallback? = null
    /**
     * The last captcha that loaded; its token goes out with the code, and a failed reload keeps
     * the previous one.
     */
    private var imageCode: ImageCodeBean? = null
    private var request: Disposable? = null

    fun setOnImageCodeCallback(callback: OnImageCodeCallback) {
        this.callback = callback
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.MessageDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_code, container, false).apply {
            val image = findViewById<ImageView>(R.id.iv_code)
            val input = findViewById<EditText>(R.id.ed_code)
            image.setOnClickListener { loadCode(image) }
            findViewById<View>(R.id.tv_cancel).setOnClickListener { dismiss() }
            findViewById<View>(R.id.tv_ok).setOnClickListener {
                val code = input.text.toString().trim()
                val token = imageCode?.token
                // With no text or no picture yet, the input's hint is toasted and the dialog stays
                // open.
                if (code.isEmpty() || token == null) {
                    Toast.makeText(context, input.hint, Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                dismiss()
                callback?.onImageCodeCallback(token, code)
            }
            loadCode(image)
        }

    private fun loadCode(image: ImageView) {
        // Disposing the earlier request first keeps a slower, older reply from replacing a newer
        // picture and token.
        request?.dispose()
        request = HttpManager.retrofit.create(ApiService::class.java).fetchImageCode()
            .compose(SchedulerProvider.getInstance().applySchedulers())
            .compose(ResponseTransformer.handleResult())
            .subscribeWith(object : CustomResourceSubscriber<ImageCodeBean>() {
                override fun onNext(t: ImageCodeBean) {
                    imageCode = t
                    // Anything up to the first comma is dropped, so "head,BODY" gives "BODY".
                    // Without a comma the whole string is decoded, and null data gives an empty
                    // array.
                    val bytes = Base64.decode(t.data.orEmpty().substringAfter(','), Base64.DEFAULT)
                    // decodeByteArray gives null for bytes that are not an image, which clears the
                    // view.
                    image.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.size))
                }

                override fun onError(exception: ApiException) {
                    Toast.makeText(context, exception.message, Toast.LENGTH_SHORT).show()
                }
            })
    }

    override fun onDestroyView() {
        // Stops a pending load so its reply cannot touch the views being torn down.
        request?.dispose()
        super.onDestroyView()
    }

    interface OnImageCodeCallback {
        fun onImageCodeCallback(codeID: String, code: String)
    }

    companion object {
        fun newInstance() = CodeDialog()
    }
}
