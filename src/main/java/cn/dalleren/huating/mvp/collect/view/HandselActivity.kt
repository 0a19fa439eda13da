/*
 * Gives away one copy of the CollectItemBean that arrives in the "item" extra. The screen shows
 * the item and loads its hashes through a second presenter. Submit is enabled only when the phone
 * is a valid mobile number and a hash has been picked. The hash list is stored in hashes and read
 * when the picker opens. Picking a row sets hash, which submitSend sends along with the phone.
 * Success shows a toast and closes the screen.
 */
package cn.dalleren.huating.mvp.collect.view

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.dalleren.huating.R
import cn.dalleren.huating.bean.CollectItemBean
import cn.dalleren.huating.bean.HashBean
import cn.dalleren.huating.mvp.collect.contract.HandselContract
import cn.dalleren.huating.mvp.collect.contract.HashContract
import cn.dalleren.huating.mvp.collect.presenter.HandselPresenter
import cn.dalleren.huating.mvp.collect.presenter.HashPresenter
import cn.dalleren.huating.util.ImageHostUtil
import com.bumptech.glide.Glide
import com.wareroom.lib_base.ui.BaseActivity
import com.wareroom.lib_base.ui.adapter.SimpleAdapter
import com.wareroom.lib_base.utils.ValidatorUtils

/** 转赠: sends one copy (chosen by its hash) of a collection to the user with the phone entered. */
class HandselActivity : BaseActivity<HandselContract.Presenter>(), HandselContract.View, HashContract.View {
    companion object {
        fun open(context: Context, item: CollectItemBean) {
            context.startActivity(Intent(context, HandselActivity::class.java).putExtra("item", item))
        }
    }

    private var item: CollectItemBean? = null
    private val hashPresenter by lazy { HashPresenter(this) }
    /**
     * Stays empty until bindHashList runs, so opening the picker before then shows no rows.
     */
    private var hashes: List<HashBean> = emptyList()
    /**
     * The picked hash. It is null until a row is chosen, and while it is null the submit button
     * stays disabled.
     */
    private var hash: String? = null
    private var edPhone: EditText? = null
    private var tvHash: TextView? = null
    private var btnSubmit: Button? = null

    override fun handleIntent(bundle: Bundle?) {
        item = bundle?.getParcelable("item")
    }

    override fun getPresenter(): HandselContract.Presenter = HandselPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_handsel)
        setTitle("转赠")
        // Every field is read null-safely, so a missing item shows "--" and the hash fetch goes
        // out with an empty goods id.
        findViewById<ImageView>(R.id.iv_cover)?.let {
            Glide.with(this).load(ImageHostUtil.getImageURL(item?.contentUrl)).into(it)
        }
        findViewById<TextView>(R.id.tv_title)?.text = item?.goodsName ?: "--"
        findViewById<TextView>(R.id.tv_count)?.text = "x" + (item?.amount ?: "--")
        edPhone = findViewById(R.id.ed_phone)
        tvHash = findViewById(R.id.tv_hash)
        btnSubmit = findViewById(R.id.btn_submit)
        edPhone?.doAfterTextChanged { updateSubmit() }
        tvHash?.setOnClickListener { showHashPicker() }
        // A disabled button takes no clicks, and updateSubmit enables it only once a hash is set.
        // The empty-string fallback therefore only satisfies the type.
        btnSubmit?.setOnClickListener { mPresenter?.submitSend(edPhone?.text.toString(), hash ?: "") }
        // Runs once at start, so the button begins disabled while no hash is picked.
        updateSubmit()
        hashPresenter.fetchHashList(item?.goodsId ?: "")
    }

    private fun updateSubmit() {
        // Both conditions must hold. For example, a phone that passes isMobile with hash still
        // null gives false.
        btnSubmit?.isEnabled = ValidatorUtils.isMobile(edPhone?.text.toString()) && !hash.isNullOrEmpty()
    }

    /**
     * A new dialog is built on every tap and filled from the current hashes.
     */
    private fun showHashPicker() {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_hash_picker)
        val adapter = object : SimpleAdapter<HashBean>(R.layout.item_hash_picker, 0) {
            override fun convert(vh: SimpleViewHolder?, position: Int, itemData: HashBean?) {
                vh?.setText(R.id.tv_sn, "#" + (itemData?.sn ?: "--"))
                vh?.setText(R.id.tv_hash, itemData?.hash ?: "--")
            }

            override fun bindHeader(vh: SimpleViewHolder?) {
            }

            // Picking a row may complete the form, so the button is evaluated again before the
            // dialog closes.
            override fun onItemClick(data: HashBean?, position: Int) {
                hash = data?.hash
                tvHash?.text = hash
                updateSubmit()
                dialog.dismiss()
            }
        }
        adapter.setData(hashes)
        dialog.findViewById<RecyclerView>(R.id.recycler_view)?.let {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = adapter
        }
        dialog.show()
    }

    override fun bindHashList(data: List<HashBean>) {
        hashes = data
    }

    override fun onSubmitSendSuccess() {
        showSuccessToast("转赠成功")
        finish()
    }

    override fun onDestroy() {
        // The hash presenter is made outside getPresenter, so it is destroyed here by hand.
        hashPresenter.onDestroy()
        super.onDestroy()
    }
}
