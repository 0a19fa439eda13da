/*
 * Runs the withdrawal screen: it loads the withdrawable balance from the presenter and keeps the
 * submit button enabled only while the typed amount and SMS code pass the checks against that
 * balance. Tapping send opens an image-code dialog, and the dialog's result is forwarded to the
 * presenter's sendSMS. onSendSMSSuccess then starts a 60-second countdown on the send label.
 * Tapping submit opens a withdrawal-way picker, and the choice triggers submitWithdraw with the
 * amount, way and code; onWithdrawSuccess closes the screen. The balance field and
 * compositeDisposable are the state these callbacks share.
 */
package cn.dalleren.huating.mvp.user.view

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import cn.dalleren.huating.R
import cn.dalleren.huating.bean.BalanceBean
import cn.dalleren.huating.mvp.user.contract.WithdrawContract
import cn.dalleren.huating.mvp.user.presenter.WithdrawPresenter
import cn.dalleren.huating.widget.CodeDialog
import cn.dalleren.huating.widget.OnClickFastListener

import com.wareroom.lib_base.ui.BaseActivity
import com.wareroom.lib_base.utils.NumberUtils
import com.wareroom.lib_base.utils.cache.MMKVUtil

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class WithdrawActivity : BaseActivity<WithdrawContract.Presenter>(), WithdrawContract.View {

    /**
     * Holds at most the one countdown subscription, because showCountDown clears it before adding
     * a new one.
     */
    private val compositeDisposable: CompositeDisposable by lazy {
        CompositeDisposable()
    }

    /**
     * One dialog instance is reused for every tap, so its callback is set again before each show.
     */
    private val imageCodeDialog: CodeDialog by lazy {
        CodeDialog.newInstance()
    }

    private var btnSubmit: Button? = null

    private var tvBalance: TextView? = null
    private var edMoney: EditText? = null

    private var ivAccount: ImageView? = null
    private var tvAccount: TextView? = null

    private var tvSend: TextView? = null
    private var edCode: EditText? = null
    //选择的提现方式
    private var withdrawWay: String? = null
    //余额
    private var balance = 0.0

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdraw)
        title = "提现"
        setRightButtonText("提现记录", object : OnClickFastListener() {
            override fun onFastClick(view: View) {
                startActivity(Intent(this@WithdrawActivity, WithdrawRecordActivity::class.java))
            }
        })

        tvBalance = findViewById(R.id.tv_balance)
        edMoney = findViewById(R.id.ed_money)

        ivAccount = findViewById(R.id.iv_account)
        tvAccount = findViewById(R.id.tv_account)
        btnSubmit = findViewById(R.id.btn_submit)
        tvSend = findViewById(R.id.tv_send)
        edCode = findViewById(R.id.ed_code)

        // Submit does not send the request directly: it opens the way picker, and only that
        // picker's callback calls submitWithdraw.
        btnSubmit?.setOnClickListener(object : OnClickFastListener(){
            override fun onFastClick(v: View?) {
                showWithdrawWayPicker()
            }
        })

        //验证码获取
        tvSend?.setOnClickListener(object : OnClickFastListener() {
            override fun onFastClick(v: View?) {
                showImageCodeDialog()
            }
        })

        // The same watcher is attached to both fields, so editing either one re-checks the button.
        val textWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                setSubmitEnable()
            }

        }
        edCode?.addTextChangedListener(textWatcher)
        edMoney?.addTextChangedListener(textWatcher)

        // The result comes back through bindBalance.
        mPresenter?.fetchBalance()

    }

    /**
     * Enables submit only for a positive balance, an amount above 0 and no greater than the
     * balance, and a non-empty code. For example, with a balance of 100.0, an amount of 50 plus
     * any code enables it, while 150 disables it.
     */
    private fun setSubmitEnable() {
        val money = edMoney?.text?.toString()
        val moneyText = NumberUtils.formatMoney(money)
        val moneyValue = moneyText.toDouble()
        val code = edCode?.text?.toString() ?: ""
        btnSubmit?.isEnabled = balance>0 && moneyValue>0 && moneyValue<=balance && code.isNotEmpty()
    }

    private fun showImageCodeDialog() {
        // The dialog is null before the first show, so the dialog opens. If it is already showing,
        // a second tap returns here instead of adding the fragment again.
        if (imageCodeDialog.dialog?.isShowing == true) {
            return
        }
        // The dialog returns the image-code id and the typed code, which go straight to sendSMS.
        imageCodeDialog.setOnImageCodeCallback(object : CodeDialog.OnImageCodeCallback {
            override fun onImageCodeCallback(codeID: String, code: String) {
                sendSMS(codeID,code)
            }
        })
        imageCodeDialog.show(supportFragmentManager, "imageCodeDialog")
    }

    /**
     * interval emits 0 at once and then one value per second, and take(60) stops after 60 values.
     * The label therefore counts from 60s at tick 0 down to 1s at tick 59, and the send label
     * stays disabled meanwhile. Completion or an error re-enables it with the retry text.
     */
    private fun showCountDown() {
        // Clearing first stops an earlier countdown, so two timers never write to the label at
        // once.
        compositeDisposable.clear()
        compositeDisposable.add(
            Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(60)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    tvSend?.text = "${60-it}s 后重新发送"
                    tvSend?.isEnabled = false
                }, {
                    tvSend?.isEnabled = true
                    tvSend?.text = "重新发送"
                }, {
                    tvSend?.isEnabled = true
                    tvSend?.text = "重新发送"
                })
        )
    }

    override fun getPresenter(): WithdrawContract.Presenter = WithdrawPresenter(this)

    @SuppressLint("SetTextI18n")
    private fun showWithdrawWayPicker() {
        val picker = WithdrawWayPicker.newInstance()
        picker.setOnWithdrawWaySelectedCallback(object : WithdrawWayPicker.OnWithdrawWaySelectedCallback{
            // The chosen way is stored before submitWithdraw reads it.
            override fun onWithdrawWaySelected(way: String) {
                withdrawWay = way
                submitWithdraw()
            }
        })
        picker.show(supportFragmentManager,"WithdrawWayPicker")

    }

    @SuppressLint("SetTextI18n")
    override fun bindBalance(balanceBean: BalanceBean?) {
        // A null bean or null withdrawalValue gives 0.0, which keeps submit disabled.
        balance = balanceBean?.withdrawalValue?.toDouble() ?: 0.0
        tvBalance?.text = NumberUtils.formatMoney(balanceBean?.withdrawalValue)
    }

    private fun sendSMS(imageCodeID:String,imageCode:String){
        // The mobile number is read from MMKVUtil rather than typed on this screen.
        val mobile = MMKVUtil.getPhone()
        mPresenter?.sendSMS(mobile,imageCodeID,imageCode)
    }

    /**
     * The countdown starts only after the presenter reports success, so a failed request leaves
     * send tappable.
     */
    override fun onSendSMSSuccess() {
        showCountDown()
    }

    private fun submitWithdraw() {
        val money = edMoney?.text?.toString()
        val amount = NumberUtils.formatMoney(money)
        val code = edCode?.text?.toString() ?: ""
        // The amount is sent as the formatted string, and a missing way is sent as an empty
        // string.
        mPresenter?.submitWithdraw(amount,withdrawWay ?: "",code)
    }

    override fun onWithdrawSuccess() {
        showSuccessToast("提现申请提交成功")
        finish()
    }



    /**
     * Clearing disposes the countdown, so no tick updates views after the activity is gone.
     */
    override fun onDestroy() {
        compositeDisposable.clear()
        super.onDestroy()
    }
}
