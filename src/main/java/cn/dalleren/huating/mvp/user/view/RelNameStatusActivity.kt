/*
 * Shows the user's verified name and ID-card number as supplied by RelNameInfoPresenter. The data
 * is requested again each time the screen becomes visible. The result arrives through
 * bindRelNameInfo, which fills both labels.
 */
package cn.dalleren.huating.mvp.user.view

import android.os.Bundle
import android.widget.TextView

import cn.dalleren.huating.R
import cn.dalleren.huating.bean.RelNameInfoBean
import cn.dalleren.huating.mvp.user.contract.RelNameInfoContract
import cn.dalleren.huating.mvp.user.presenter.RelNameInfoPresenter

import com.wareroom.lib_base.ui.BaseActivity

class RelNameStatusActivity : BaseActivity<RelNameInfoContract.Presenter>(),
    RelNameInfoContract.View {

    private var tvIDCard: TextView? = null
    private var tvName: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rel_name_status)
        tvName = findViewById(R.id.tv_name)
        tvIDCard = findViewById(R.id.tv_no)
    }

    override fun onStart() {
        super.onStart()
        // Fetching in onStart rather than onCreate also refreshes the labels when the user comes
        // back to this screen.
        mPresenter?.fetchRelNameInfo()
    }

    override fun getPresenter(): RelNameInfoContract.Presenter =
        RelNameInfoPresenter(this)

    override fun bindRelNameInfo(data: RelNameInfoBean?) {
        // Both a null bean and a null field are shown as "--".
        tvName?.text = data?.name ?: "--"
        tvIDCard?.text = data?.idCard ?: "--"
    }
}
