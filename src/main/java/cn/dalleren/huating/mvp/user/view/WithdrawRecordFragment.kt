/*
 * Shows the paged list of withdrawal records. The base list fragment calls onRequest with a page
 * number, and the presenter fetches that page and returns rows through bindWithdrawRecord, which
 * hands them to loadData. convert then fills each row's fixed title, its amount and date, and a
 * status label with a color. Every onStart triggers an auto refresh, so the list is requested
 * again whenever the fragment becomes visible.
 */
package cn.dalleren.huating.mvp.user.view

import android.annotation.SuppressLint
import android.os.Bundle

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import cn.dalleren.huating.R
import cn.dalleren.huating.bean.WithdrawRecordBean
import cn.dalleren.huating.mvp.user.contract.WithdrawRecordContract
import cn.dalleren.huating.mvp.user.presenter.WithdrawRecordPresenter

import com.wareroom.lib_base.ui.BaseListFragment
import com.wareroom.lib_base.ui.adapter.SimpleAdapter
import com.wareroom.lib_base.utils.DimensionUtils
import com.wareroom.lib_base.utils.NumberUtils
import com.wareroom.lib_base.widget.DividerDecoration

class WithdrawRecordFragment : BaseListFragment<WithdrawRecordBean, WithdrawRecordContract.Presenter>(),
    WithdrawRecordContract.View {

    companion object {
        fun newInstance(): WithdrawRecordFragment {
            return WithdrawRecordFragment().apply {
                // Takes no parameters, so the arguments bundle is left empty.
                arguments = Bundle()
            }
        }
    }

    override fun getItemDecoration(): RecyclerView.ItemDecoration {
        // The divider uses color_e7e7e7, and the second argument is dp2px of 0.
        return DividerDecoration(
            ContextCompat.getColor(requireContext(), R.color.color_e7e7e7),
            DimensionUtils.dp2px(requireContext(), 0)
        )
    }

    override fun getPresenter(): WithdrawRecordContract.Presenter = WithdrawRecordPresenter(this)

    override fun onRequest(page: Int) {
        // The page number comes from the base class and is passed through unchanged.
        mPresenter?.fetchWithdrawRecord(page)
    }

    override fun bindWithdrawRecord(data: List<WithdrawRecordBean>) {
        loadData(data)
    }

    override fun onStart() {
        super.onStart()
        // This runs on every start, including a return from another screen, so the list is
        // requested again each time.
        mRefreshLayout?.autoRefresh()
    }

    @SuppressLint("SetTextI18n")
    override fun convert(
        viewHolder: SimpleAdapter.SimpleViewHolder?,
        position: Int,
        itemData: WithdrawRecordBean?
    ) {
        // Every row shows the same title whatever its data.
        viewHolder?.setText(R.id.tv_title, "佣金提现")
        val status = itemData?.status
        viewHolder?.setText(R.id.tv_amount, NumberUtils.formatMoney(itemData?.amount))
        // A null createdAt shows "--".
        viewHolder?.setText(R.id.tv_date, itemData?.createdAt ?: "--")

        // Status is matched by exact, case-sensitive strings, and only "Fail" gets color_a5250c.
        // Any other value, including null or "success" in lower case, falls to the else branch and
        // its pending label.
        when (status) {
            "Success" -> {
                viewHolder?.setText(R.id.tv_status, "提现成功")
                viewHolder?.setTextColor(
                    R.id.tv_status,
                    ContextCompat.getColor(requireContext(), R.color.color_665641)
                )
            }

            "Fail" -> {
                viewHolder?.setText(R.id.tv_status, "提现失败")
                viewHolder?.setTextColor(
                    R.id.tv_status,
                    ContextCompat.getColor(requireContext(), R.color.color_a5250c)
                )
            }

            "Cancel" -> {
                viewHolder?.setText(R.id.tv_status, "已取消")
                viewHolder?.setTextColor(
                    R.id.tv_status,
                    ContextCompat.getColor(requireContext(), R.color.color_665641)
                )
            }

            else -> {
                viewHolder?.setText(R.id.tv_status, "等待处理")
                viewHolder?.setTextColor(
                    R.id.tv_status,
                    ContextCompat.getColor(requireContext(), R.color.color_665641)
                )
            }
        }
    }

    override fun getItemLayout(): Int = R.layout.item_withdraw_record

    /**
     * Tapping a row does nothing.
     */
    override fun onItemClick(data: WithdrawRecordBean?, position: Int) {

    }

}
