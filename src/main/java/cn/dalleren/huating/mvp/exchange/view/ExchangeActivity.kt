/*
 * Reads the code from the text field on each submit tap and passes it, trimmed, to
 * ExchangePresenter. On success it opens ExchangeSuccessActivity with the granted list. This
 * screen stays open underneath.
 */
package cn.dalleren.huating.mvp.exchange.view

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import cn.dalleren.huating.R
import cn.dalleren.huating.bean.ExchangeResultBean
import cn.dalleren.huating.mvp.exchange.contract.ExchangeContract
import cn.dalleren.huating.mvp.exchange.presenter.ExchangePresenter
import com.wareroom.lib_base.ui.BaseActivity

/** Redeems an exchange code; the collections it grants are shown by ExchangeSuccessActivity. */
class ExchangeActivity : BaseActivity<ExchangeContract.Presenter>(), ExchangeContract.View {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exchange)
        setTitle("藏品兑换")
        val edCode = findViewById<EditText>(R.id.ed_code)
        findViewById<Button>(R.id.btn_submit)?.setOnClickListener {
            // Blank or whitespace-only input becomes an empty string and is still submitted, since
            // nothing is checked on this side.
            mPresenter?.submitExchange(edCode?.text.toString().trim())
        }
    }

    override fun getPresenter(): ExchangeContract.Presenter = ExchangePresenter(this)

    override fun onExchangeSuccess(data: List<ExchangeResultBean>) {
        ExchangeSuccessActivity.open(this, ArrayList(data))
    }
}
