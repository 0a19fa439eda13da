/*
 * Lets the user pick a purchase quantity with minus and plus buttons. The range is bounded by
 * maxNum, which reads the goods passed to bindGoods. showNum redraws the count and enables each
 * button only while a step in its direction stays in range. The limits are read again on every
 * redraw. The number reaches the caller only if a callback was set before confirm is tapped.
 */
package cn.dalleren.huating.mvp.goods.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import cn.dalleren.huating.R
import cn.dalleren.huating.bean.GoodsDetailBean

/**
 * 购买数量: from 1 up to the goods' stock left and, when the goods has a quota, the user's remaining quota.
 * Confirm closes the dialog and hands the number to the callback.
 */
class GoodsNumDialogFragment : DialogFragment() {

    private var goods: GoodsDetailBean? = null
    private var onGoodsNumCallback: OnGoodsNumCallback? = null
    /**
     * Starts at 1 and never goes below 1. It rises only while it is under maxNum.
     */
    private var num = 1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialo_goods_num, container, false).apply {
            val tvCount = findViewById<TextView>(R.id.tv_count)
            val ivLess = findViewById<ImageView>(R.id.iv_less)
            val ivAdd = findViewById<ImageView>(R.id.iv_add)
            val showNum = {
                tvCount.text = "$num"
                ivLess.isEnabled = num > 1
                ivAdd.isEnabled = num < maxNum()
            }
            ivLess.setOnClickListener {
                if (num > 1) num--
                showNum()
            }
            ivAdd.setOnClickListener {
                if (num < maxNum()) num++
                showNum()
            }
            findViewById<View>(R.id.btn_submit).setOnClickListener {
                dismiss()
                // The limits are Long, but num is an Int, and the callback receives that Int.
                onGoodsNumCallback?.onGoodsNumCallback(num)
            }
            showNum()
        }

    /**
     * For example, stock 10 with ucquota 3 gives 3, and stock 10 with no quota gives 10. With no
     * goods the result is 0, which leaves both buttons disabled at 1.
     */
    private fun maxNum(): Long {
        val stock = goods?.goodsNum ?: 0L
        return goods?.ucquota?.let { minOf(stock, it) } ?: stock
    }

    fun bindGoods(goods: GoodsDetailBean?) {
        this.goods = goods
    }

    fun setOnGoodsNumCallback(callback: OnGoodsNumCallback) {
        onGoodsNumCallback = callback
    }

    interface OnGoodsNumCallback {
        fun onGoodsNumCallback(goodsNum: Int)
    }

    companion object {
        fun newInstance(): GoodsNumDialogFragment = GoodsNumDialogFragment()
    }
}
