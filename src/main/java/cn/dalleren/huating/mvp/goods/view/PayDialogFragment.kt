/*
 * A bottom-anchored dialog that shows one order's goods name, unit price, quantity and total, lets
 * the user choose between two payment types and reports the choice through a callback. Goods data
 * is kept in fields so bindGoodsInfo can be called before or after the view exists: onCreateView
 * renders the stored values, and bindGoodsInfo also updates any views already found. payType is
 * shared state that the two icons change and showPayType draws as the selected state. Submit
 * dismisses the dialog and then passes payType to the callback; onStart sets the window's size,
 * position and animation.
 */
package cn.dalleren.huating.mvp.goods.view

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import cn.dalleren.huating.R
import com.wareroom.lib_base.utils.NumberUtils
import java.math.BigDecimal

/**
 * 支付方式
 */
class PayDialogFragment : DialogFragment() {

    /**
     * Clicks only ever set "Alipay" or "Wechat"; showPayType turns any other value back into
     * "Alipay".
     */
    private var payType = "Alipay"

    /**
     * Optional; when it is null, submit only closes the dialog.
     */
    private var onStartPayCallback: OnStartPayCallback? = null
    fun setOnStartPayCallback(callback: OnStartPayCallback) { onStartPayCallback = callback }
    private var goodsName: String? = null
    private var price: BigDecimal? = null
    /**
     * Multiplied by price to get the total, so 0 shows a zero total.
     */
    private var num: Long = 0

    private var tvTitle: TextView? = null
    private var tvAmount: TextView? = null
    private var tvPrice: TextView? = null
    private var tvCount: TextView? = null
    private var ivAlipay: ImageView? = null
    private var ivWechat: ImageView? = null
    private var btnSubmit: Button? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    )= inflater.inflate(R.layout.dialog_pay, container, false).apply {
        // Views are kept in fields so bindGoodsInfo can update them later; they stay null until
        // this runs.
        tvTitle = findViewById(R.id.tv_title)
        tvAmount = findViewById(R.id.tv_amount)
        tvPrice = findViewById(R.id.tv_price)
        tvCount = findViewById(R.id.tv_count)
        ivAlipay = findViewById(R.id.iv_alipay)
        ivWechat = findViewById(R.id.iv_wechat)
        btnSubmit = findViewById(R.id.btn_submit)

        this@PayDialogFragment.tvTitle?.text = goodsName ?: "--"
        // A null price shows "--" for the total as well as the unit price.
        tvAmount?.text = price?.let { NumberUtils.formatMoney(it.toDouble() * num) } ?: "--"
        this@PayDialogFragment.tvPrice?.text = "${price?.let { NumberUtils.formatMoney(it) } ?: "--"}元"
        this@PayDialogFragment.tvCount?.text = "x${num}"

        // The close icon only dismisses and never calls the callback.
        findViewById<ImageView>(R.id.iv_cancel)?.run { setOnClickListener {
            dismiss()
        } }

        ivAlipay?.setOnClickListener {
            // Redraws only when the choice actually changes.
            if (payType != "Alipay") {
                payType = "Alipay"
                showPayType()
            }
        }
        ivWechat?.setOnClickListener {
            if (payType != "Wechat") {
                payType = "Wechat"
                showPayType()
            }
        }
        btnSubmit?.setOnClickListener {
            // The dialog is dismissed before the callback runs, so the callback can open the next
            // screen without the dialog in front.
            dismiss()
            onStartPayCallback?.onStartPayCallback(payType)
        }
        // Draws the starting choice, so the default Alipay icon shows as selected on first
        // display.
        showPayType()
    }

    /**
     * Can be called before the dialog is shown; the stored values are used when onCreateView runs.
     */
    fun bindGoodsInfo(goodsName: String?, price: BigDecimal?, num: Long) {
        this.goodsName = goodsName
        this.price = price
        this.num = num

        // Before onCreateView these views are null, so these lines do nothing and only the stored
        // fields take effect.
        tvTitle?.text = goodsName ?: "--"
        // For example, 12.50 × 3 gives 37.50.
        tvAmount?.text = price?.let { NumberUtils.formatMoney(it * BigDecimal(num)) } ?: "--"
        tvPrice?.text = "${price?.let { NumberUtils.formatMoney(it) } ?: "--"}元"
        tvCount?.text = "x${num}"
    }

    //设置dialog布局和动画
    override fun onStart() {
        super.onStart()
        // The dialog's window exists only after onCreateDialog has run, so its layout is set here
        // rather than in onCreateView.
        dialog?.window?.run {
            setWindowLayoutParams(attributes,this)
        }
    }

    //设置dialog布局和动画属性
    private fun setWindowLayoutParams(layoutParams: WindowManager.LayoutParams?, window: Window?) {
        // A transparent window background lets only the layout's own background show.
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        //设置dialog的动画
        window?.setWindowAnimations(com.wareroom.lib_base.R.style.DYBaseBottomDialogFragment)
        layoutParams?.gravity = Gravity.BOTTOM//可以在这里来设置对话框在底部显示
        layoutParams?.width = WindowManager.LayoutParams.MATCH_PARENT//设置宽度为和屏幕一样宽
        // Writing attributes back is what applies the changed gravity and width to the window.
        window?.attributes = layoutParams
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        Dialog(requireContext(), R.style.BottomSheetDialog)

    companion object {
        // The arguments bundle stays empty; goods data and the callback are supplied through
        // bindGoodsInfo and setOnStartPayCallback after creation.
        fun newInstance(): PayDialogFragment {
            val args = Bundle()
            val fragment = PayDialogFragment()
            fragment.arguments = args
            return fragment
        }
    }

    interface OnStartPayCallback {
        fun onStartPayCallback(payType: String)
    }

    /**
     * Sets the selected state of the two icons from payType; any value other than the two known
     * ones resets to Alipay.
     */
    private fun showPayType() {
        if (payType == "Alipay") {
            ivAlipay?.isSelected = true
            ivWechat?.isSelected = false
        } else if (payType == "Wechat") {
            ivAlipay?.isSelected = false
            ivWechat?.isSelected = true
        } else {
            payType = "Alipay"
            ivAlipay?.isSelected = true
            ivWechat?.isSelected = false
        }
        ivWechat?.isSelected = payType == "Wechat"
    }
}
