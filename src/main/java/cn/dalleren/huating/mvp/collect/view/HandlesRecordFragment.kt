/*
 * Lists gift records of one type using BaseListFragment. Each start triggers the refresh layout,
 * whose page requests go to HandselRecordPresenter. Records that come back through
 * bindHandselRecord are handed to loadData. The type is set in the arguments by newInstance. It
 * decides both the request and whether each row names the receiver or the sender.
 */
package cn.dalleren.huating.mvp.collect.view

import android.os.Bundle
import android.widget.ImageView
import androidx.fragment.app.Fragment
import cn.dalleren.huating.R
import cn.dalleren.huating.bean.HandselRecordBean
import cn.dalleren.huating.mvp.collect.contract.HandselRecordContract
import cn.dalleren.huating.mvp.collect.presenter.HandselRecordPresenter
import cn.dalleren.huating.util.ImageHostUtil
import cn.dalleren.huating.util.StringUtil
import com.bumptech.glide.Glide
import com.wareroom.lib_base.ui.BaseListFragment
import com.wareroom.lib_base.ui.adapter.SimpleAdapter

/** One page of 转赠记录: type "Send" (given away) or "Receive" (received). */
class HandlesRecordFragment : BaseListFragment<HandselRecordBean, HandselRecordContract.Presenter?>(),
    HandselRecordContract.View {

    companion object {
        fun newInstance(type: String): Fragment {
            val fragment = HandlesRecordFragment()
            fragment.arguments = Bundle().apply { putString("type", type) }
            return fragment
        }
    }

    /**
     * The type is read lazily from the arguments, so it is fixed on first use. Without arguments
     * it falls back to "Send".
     */
    private val type: String by lazy { arguments?.getString("type") ?: "Send" }

    override fun getPresenter(): HandselRecordContract.Presenter = HandselRecordPresenter(this)

    /**
     * Refreshing in onStart reloads the list every time the fragment starts again, for example on
     * return from another screen.
     */
    override fun onStart() {
        super.onStart()
        mRefreshLayout?.autoRefresh()
    }

    override fun onRequest(page: Int) {
        mPresenter?.fetchHandselRecord(type, page)
    }

    override fun bindHandselRecord(data: List<HandselRecordBean>) {
        loadData(data)
    }

    override fun getItemLayout(): Int = R.layout.item_handles_record

    override fun convert(viewHolder: SimpleAdapter.SimpleViewHolder?, position: Int, itemData: HandselRecordBean?) {
        viewHolder?.getView<ImageView>(R.id.iv_cover)?.let {
            Glide.with(this).load(ImageHostUtil.getImageURL(itemData?.contentUrl)).into(it)
        }
        viewHolder?.setText(R.id.tv_title, itemData?.goodsName ?: "--")
        viewHolder?.setText(R.id.tv_count, "x" + (itemData?.amount ?: "--"))
        // Only the exact string "Send" shows the receiver's phone. Every other type, "Receive"
        // included, shows the sender's phone.
        viewHolder?.setText(
            R.id.tv_phone,
            if (type == "Send") "赠送给 " + StringUtil.formatPhone(itemData?.toMobile)
            else "来自 " + StringUtil.formatPhone(itemData?.fromMobile)
        )
        viewHolder?.setText(R.id.tv_date, itemData?.createdAt ?: "--")
    }

    override fun onItemClick(data: HandselRecordBean?, position: Int) {
    }
}
