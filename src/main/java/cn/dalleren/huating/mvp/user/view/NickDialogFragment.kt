/*
 * Dialog fragment with a cancel button that dismisses it and a confirm button that reports to a
 * callback the host sets through setOnNickConfirmCallback.
 */
package cn.dalleren.huating.mvp.user.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import androidx.fragment.app.DialogFragment

import cn.dalleren.huating.R

/** Asks for a nickname; confirm hands the dialog and the trimmed text to the callback, which dismisses it. */
class NickDialogFragment : DialogFragment() {

    companion object {
        fun newInstance(): NickDialogFragment = NickDialogFragment()
    }

    /**
     * Kept only in this instance; after the system recreates the dialog it is null until set
     * again, and confirm then does nothing.
     */
    private var callback: OnNickConfirmCallback? = null

    fun setOnNickConfirmCallback(callback: OnNickConfirmCallback) {
        this.callback = callback
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called in onCreate so the style applies before the dialog window is built.
        setStyle(STYLE_NO_TITLE, R.style.MessageDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_nick_input, container, false).apply {
            val edNick = findViewById<EditText>(R.id.ed_nick)
            findViewById<View>(R.id.tv_cancel).setOnClickListener { dismiss() }
            findViewById<View>(R.id.tv_ok).setOnClickListener {
                // "  ab " arrives as "ab"; blank input arrives as an empty string, with no check
                // here.
                callback?.onNickConfirm(this@NickDialogFragment, edNick.text.toString().trim())
            }
        }

    interface OnNickConfirmCallback {
        fun onNickConfirm(dialog: NickDialogFragment, nick: String)
    }
}
