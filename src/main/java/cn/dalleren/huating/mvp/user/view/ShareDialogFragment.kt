/*
 * A share menu shown as a dialog pinned to the bottom of the screen. Tapping the WeChat or Moments
 * option sends "wechat" or "wechat_moments" to the registered callback and then dismisses. The
 * cancel icon and the tv_wb option only dismiss. Once the dialog window exists in onStart, it gets
 * a transparent background, the base bottom-dialog animation, bottom gravity and full width.
 */
package cn.dalleren.huating.mvp.user.view

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import cn.dalleren.huating.R

class ShareDialogFragment : DialogFragment() {

    /**
     * The callback lives in a plain field, not in the arguments. Set it after newInstance; a
     * fragment the system recreates starts with it null, and share taps then only dismiss.
     */
    private var onShareWaySelectedCallback: OnShareWaySelectedCallback? = null
    fun setOnShareWaySelectedCallback(callback: OnShareWaySelectedCallback) { onShareWaySelectedCallback = callback }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_share, container, false)
        view?.findViewById<ImageView>(R.id.iv_cancel)?.setOnClickListener {
            dismiss()
        }
        view?.findViewById<TextView>(R.id.tv_wechat)?.setOnClickListener {
            onShareWaySelectedCallback?.onShareWaySelectedCallback("wechat")
            dismiss()
        }
        view?.findViewById<TextView>(R.id.tv_friend)?.setOnClickListener {
            onShareWaySelectedCallback?.onShareWaySelectedCallback("wechat_moments")
            dismiss()
        }
        view?.findViewById<TextView>(R.id.tv_wb)?.setOnClickListener {
            dismiss()
        }
        return view
    }

    override fun onStart() {
        super.onStart()
        // The dialog window is available by onStart, so the layout is applied there rather than in
        // onCreateView.
        val window = dialog?.window
        setWindowLayoutParams(window?.attributes, window)
    }

    private fun setWindowLayoutParams(layoutParams: WindowManager.LayoutParams?, window: Window?) {
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        window?.setWindowAnimations(com.wareroom.lib_base.R.style.DYBaseBottomDialogFragment)
        layoutParams?.gravity = Gravity.BOTTOM
        layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
        // Assigning the attributes back is what applies the changed gravity and width to the
        // window.
        window?.attributes = layoutParams
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Supplies a plain Dialog themed with BottomSheetDialog in place of the default dialog.
        return Dialog(requireContext(), R.style.BottomSheetDialog)
    }

    interface OnShareWaySelectedCallback {
        fun onShareWaySelectedCallback(shareWay: String)
    }

    companion object {
        /**
         * Arguments are set to an empty Bundle; the dialog reads no options from them.
         */
        fun newInstance(): ShareDialogFragment {
            val bundle = Bundle()
            val fragment = ShareDialogFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
