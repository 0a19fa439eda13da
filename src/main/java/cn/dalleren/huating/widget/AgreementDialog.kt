/*
 * A non-cancelable dialog whose two buttons both go through answer(). answer() closes the dialog
 * and reports true for the ok button and false for cancel to the registered callback.
 */
package cn.dalleren.huating.widget

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import cn.dalleren.huating.R

/** The user agreement and privacy policy: the user must agree or disagree; the answer goes to the callback. */
class AgreementDialog : DialogFragment() {
    /**
     * Read when a button is tapped; if none is set, the answer is dropped.
     */
    private var callback: OnAgreementCallback? = null

    fun setOnAgreementCallback(callback: OnAgreementCallback) {
        this.callback = callback
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.MessageDialog)
        // Back presses and outside taps no longer close it, so the two buttons are the way out.
        isCancelable = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_agreement, container, false).apply {
            findViewById<View>(R.id.tv_cancel).setOnClickListener { answer(false) }
            findViewById<View>(R.id.tv_ok).setOnClickListener { answer(true) }
        }

    private fun answer(isAgree: Boolean) {
        dismiss()
        callback?.onAgreementCallback(isAgree)
    }

    interface OnAgreementCallback {
        fun onAgreementCallback(isAgree: Boolean)
    }

    companion object {
        fun newInstance() = AgreementDialog()
    }
}
