/*
 * Shows the user's fans as a paged list under a header with balance figures, loaded through
 * TeamPresenter. Balance and fans arrive through bindBalance and bindFansList, which store the
 * values so that convertHeader and convert can render them. A full refresh, started from onStart
 * or by pulling, fetches the balance again together with the requested page. Loading more pages
 * fetches only fans.
 */
package cn.dalleren.huating.mvp.user.view

import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import cn.dalleren.huating.R
import cn.dalleren.huating.bean.BalanceBean
import cn.dalleren.huating.bean.FansBean
import cn.dalleren.huating.bean.TeamFansBean
import cn.dalleren.huating.mvp.user.contract.TeamContract
import cn.dalleren.huating.mvp.user.presenter.TeamPresenter

import com.wareroom.lib_base.ui.BaseListFragment
import com.wareroom.lib_base.ui.adapter.SimpleAdapter
import com.wareroom.lib_base.utils.DimensionUtils
import com.wareroom.lib_base.utils.NumberUtils
import com.wareroom.lib_base.widget.DividerDecoration

class TeamFragment : BaseListFragment<FansBean, TeamContract.Presenter>(), TeamContract.View {


    companion object {
        fun newInstance(): TeamFragment {
            val args = Bundle()
            val fragment = TeamFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Both fields are filled only by the presenter callbacks and stay null until then;
     * convertHeader reads them whenever the header is rebound.
     */
    private var balanceBean: BalanceBean? = null
    private var memberCount: Long? = null

    override fun getItemDecoration(): RecyclerView.ItemDecoration? {
        return DividerDecoration(
            ContextCompat.getColor(requireContext(), R.color.color_f7f7f7),
            DimensionUtils.dp2px(requireContext(), 0)
        )
    }

    override fun getPresenter(): TeamContract.Presenter {
        return TeamPresenter(this)
    }

    override fun onStart() {
        super.onStart()
        mPresenter?.fetchBalance()
        mRefreshLayout?.autoRefresh()
    }

    override fun onRequest(page: Int) {
        // The balance is refreshed only on a fresh load, not when a further page is appended.
        if (!isLoadMore) {
            mPresenter?.fetchBalance()
        }
        mPresenter?.fetchFans(page)
    }

    override fun bindBalance(balanceBean: BalanceBean?) {
        this.balanceBean = balanceBean
        // Position 0 is rebound because the header sits there, so the new balance shows without
        // reloading the list.
        mAdapter?.notifyItemChanged(0)
    }

    override fun bindFansList(data: TeamFansBean?) {
        // A null response sets the count back to null, which the header shows as "--".
        memberCount = data?.count
        loadData(data?.fans)
    }

    override fun convert(
        viewHolder: SimpleAdapter.SimpleViewHolder?,
        position: Int,
        itemData: FansBean?
    ) {
        viewHolder?.setText(R.id.tv_name, itemData?.mobile ?: "--")
        viewHolder?.setText(R.id.tv_amount, "¥${NumberUtils.formatMoney(itemData?.value)}")
        viewHolder?.setText(R.id.tv_data, itemData?.createdAt ?: "--")
    }

    override fun convertHeader(viewHolder: SimpleAdapter.SimpleViewHolder?) {
        super.convertHeader(viewHolder)
        // The withdrawable amount has no currency sign, unlike the total below it.
        viewHolder?.setText(R.id.tv_balance, NumberUtils.formatMoney(balanceBean?.withdrawalValue))
        viewHolder?.setText(R.id.tv_total, "¥${NumberUtils.formatMoney(balanceBean?.totalValue)}")
        viewHolder?.getView<TextView>(R.id.tv_withdraw)?.setOnClickListener {
            startActivity(android.content.Intent(requireContext(), WithdrawActivity::class.java))
        }
        // Example: a count of 12 reads "当前粉丝人数: 12人".
        viewHolder?.setText(R.id.tv_num, "当前粉丝人数: ${memberCount ?: "--"}人")
    }

    override fun getHeaderLayout(): Int {
        return R.layout.header_team
    }

    override fun getItemLayout(): Int {
        return R.layout.item_team
    }

    override fun onItemClick(data: FansBean?, position: Int) {
    }


}
