/*
 * Fragment listing addresses on BaseListFragment: onRequest forwards a page number to the
 * presenter, whose page or null comes back through bindAddressList to loadData, and convert fills
 * each row.
 */
package cn.dalleren.huating.mvp.user.view

import android.view.View

import cn.dalleren.huating.R
import cn.dalleren.huating.bean.AddressBean
import cn.dalleren.huating.mvp.user.contract.AddressListContract
import cn.dalleren.huating.mvp.user.presenter.AddressListPresenter

import com.wareroom.lib_base.ui.BaseListFragment
import com.wareroom.lib_base.ui.adapter.SimpleAdapter

/** The user's addresses; a tap opens one for editing. Reloads on every start (back from the edit screen). */
class AddressListFragment : BaseListFragment<AddressBean, AddressListContract.Presenter>(), AddressListContract.View {

    companion object {
        fun newInstance(): AddressListFragment = AddressListFragment()
    }

    override fun getPresenter(): AddressListContract.Presenter = AddressListPresenter(this)

    override fun initView(contentView: View) {
        super.initView(contentView)
        emptyText = "您还没有收货地址"
    }

    override fun onStart() {
        super.onStart()
        mRefreshLayout?.autoRefresh()
    }

    override fun onRequest(page: Int) {
        mPresenter?.fetchAddressList(page)
    }

    override fun bindAddressList(data: List<AddressBean>?) {
        // null comes from a failed request and is passed on as is.
        loadData(data)
    }

    override fun getItemLayout(): Int = R.layout.item_address

    override fun convert(viewHolder: SimpleAdapter.SimpleViewHolder, position: Int, itemData: AddressBean) {
        viewHolder.setText(R.id.tv_name, itemData.name ?: "")
        viewHolder.setText(R.id.tv_phone, itemData.phone ?: "")
        // Parts are joined with no separator and null parts dropped: province A, city null, region
        // C, detail D gives ACD.
        viewHolder.setText(
            R.id.tv_address,
            "${itemData.province ?: ""}${itemData.city ?: ""}${itemData.region ?: ""}${itemData.detail ?: ""}"
        )
        // Shown only when isDefault is exactly the string "1"; null, "0" or any other value hides
        // the tag.
        viewHolder.getView<View>(R.id.tv_def).visibility = if ("1" == itemData.isDefault) View.VISIBLE else View.GONE
    }

    override fun onItemClick(data: AddressBean, position: Int) {
        // A null id opens the editor with an empty id.
        AddressEditActivity.open(requireContext(), data.id ?: "")
    }
}
