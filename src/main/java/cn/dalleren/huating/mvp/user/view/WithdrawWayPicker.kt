/*
 * Shows a bottom-anchored dialog in which the user picks a withdrawal way, either "alipay" or
 * "wechat". When the view is created, the value in withdrawWay decides which check box starts
 * selected, so a caller must set it before the view is built. Tapping either check box stores that
 * way, passes the result to the registered callback if there is one, and closes the dialog. The
 * cancel icon closes it without reporting. onCreateDialog supplies the styled Dialog, and onStart
 * then sets its window to full width at the bottom with a transparent background.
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
import com.hjq.toast.ToastUtils

class WithdrawWayPicker : DialogFragment() {

    interface OnWithdrawWaySelectedCallback {
        fun onWithdrawWaySelected(way: String)
    }

    /**
     * Stays null until setOnWithdrawWaySelectedCallback is called; a pick made with no callback
     * still dismisses the dialog.
     */
    private var onWithdrawWaySelectedCallback: OnWithdrawWaySelectedCallback? = null
    fun setOnWithdrawWaySelectedCallback(callback: OnWithdrawWaySelectedCallback) { onWithdrawWaySelectedCallback = callback }

    companion object {
        fun newInstance(): WithdrawWayPicker {
            val arg = Bundle()
            val fragment = WithdrawWayPicker()
            fragment.arguments = arg
            return fragment
        }
    }

    /**
     * Defaults to "alipay"; only "alipay" and "wechat" select a box, so any other value leaves
     * both boxes unselected.
     */
    var withdrawWay: String = "alipay"

    private var ivAlipayCheckBox: ImageView? = null
    private var ivWechatCheckBox: ImageView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val view = inflater.inflate(R.layout.dialog_withdraw_way_picker, container, false)

        view?.findViewById<TextView>(R.id.tv_alipay_bind)?.setOnClickListener {
            ToastUtils.show("绑定支付宝")
        }

        view?.findViewById<TextView>(R.id.tv_wechat_bind)?.setOnClickListener {
            ToastUtils.show("绑定微信")
        }

        ivAlipayCheckBox = view?.findViewById(R.id.iv_alipay_check_box)
        ivWechatCheckBox = view?.findViewById(R.id.iv_wechat_check_box)

        // Both boxes are set from the same field, so at most one of them starts selected.
        ivAlipayCheckBox?.isSelected = withdrawWay == "alipay"
        ivWechatCheckBox?.isSelected = withdrawWay == "wechat"

        ivAlipayCheckBox?.setOnClickListener {
            // Tapping a box that is already selected leaves withdrawWay unchanged, but the value
            // is still reported and the dialog still dismisses.
            if (!it.isSelected) {
                withdrawWay = "alipay"
                it.isSelected = true
            }
            onWithdrawWaySelectedCallback?.onWithdrawWaySelected(withdrawWay)
            dismiss()
        }

        ivWechatCheckBox?.setOnClickListener {
            if (!it.isSelected) {
                withdrawWay = "wechat"
                it.isSelected = true
            }
            onWithdrawWaySelectedCallback?.onWithdrawWaySelected(withdrawWay)
            dismiss()
        }

        view?.findViewById<ImageView>(R.id.iv_cancel)?.setOnClickListener {
            dismiss()
        }

        return view
    }

    /**
     * onCreateDialog has already run by the time onStart is called, so the dialog's window exists
     * and can be resized here.
     */
    override fun onStart() {
        super.onStart()
        dialog?.window?.let {
            setWindowLayoutParams(it.attributes, it)
        }
    }

    /**
     * Edits the window's own attributes object, then assigns it back to window.attributes, which
     * is the step that applies the new gravity and width.
     */
    private fun setWindowLayoutParams(layoutParams: WindowManager.LayoutParams?, window: Window?) {
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        window?.setWindowAnimations(com.wareroom.lib_base.R.style.DYBaseBottomDialogFragment)
        layoutParams?.gravity = Gravity.BOTTOM
        layoutParams?.width = WindowManager.LayoutParams.MATCH_PARENT
        window?.attributes = layoutParams
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(requireContext(), R.style.BottomSheetDialog)
    }
}
