/*
 * Shows a form for creating or editing a shipping address and passes the entered values to an
 * AddressEditContract presenter. The opener stores an address id in the intent, and handleIntent
 * reads it back. A blank id means a new address. A non-blank id adds a delete button and starts a
 * fetch, and bindAddress fills the form from the fetched AddressBean. The province, city and
 * county entities are shared state, set either by the wheel picker or by bindAddress, and one text
 * watcher on every field rechecks them together with the text to enable submit. Submit and delete
 * call the presenter, and its success callbacks close the screen.
 */
package cn.dalleren.huating.mvp.user.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.dalleren.huating.R
import cn.dalleren.huating.bean.AddressBean
import cn.dalleren.huating.mvp.user.contract.AddressEditContract
import cn.dalleren.huating.mvp.user.presenter.AddressEditPresenter
import cn.dalleren.huating.widget.MessageDialog
import cn.dalleren.huating.widget.OnClickFastListener

import com.github.gzuliyujiang.wheelpicker.AddressPicker
import com.github.gzuliyujiang.wheelpicker.entity.CityEntity
import com.github.gzuliyujiang.wheelpicker.entity.CountyEntity
import com.github.gzuliyujiang.wheelpicker.entity.ProvinceEntity
import com.github.gzuliyujiang.wheelpicker.utility.AddressJsonParser
import com.wareroom.lib_base.ui.BaseActivity
import com.wareroom.lib_base.utils.ValidatorUtils

class AddressEditActivity : BaseActivity<AddressEditContract.Presenter>(), AddressEditContract.View {

    companion object {
        /**
         * Stores the id under the same "addressID" key that handleIntent reads. An empty id opens
         * the screen in add mode.
         */
        fun open(context: Context, addressID: String) {
            val intent = Intent(context, AddressEditActivity::class.java)
            val bundle = Bundle()
            bundle.putString("addressID", addressID)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }

    /**
     * Null or blank means a new address. Otherwise it is the id sent with both submit and delete.
     */
    private var addressID: String? = null

    private var addressPicker: AddressPicker? = null

    /**
     * Set only by the picker or by bindAddress, and read by setupSubmitEnable and submitAddress.
     * All three must be non-null before submit is enabled.
     */
    private var province: ProvinceEntity? = null
    private var city: CityEntity? = null
    private var area: CountyEntity? = null

    private var edName: EditText? = null
    private var edPhone: EditText? = null
    private var edAddress: EditText? = null
    private var tvArea: TextView? = null

    private var btnSubmit: Button? = null

    private var ivSwitch: ImageView? = null

    override fun handleIntent(bundle: Bundle?) {
        super.handleIntent(bundle)
        // A missing key gives "" and a missing bundle gives null. The isNullOrBlank checks below
        // treat both as add mode.
        addressID = bundle?.getString("addressID", "")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_address_edit)
        // handleIntent must already have filled addressID here. Otherwise an edit would show the
        // add title and no delete button.
        if (addressID.isNullOrBlank()) {
            setTitle("添加收货地址")
        } else {
            setTitle("修改收货地址")
        }
        if (!addressID.isNullOrBlank()) {
            setRightButtonText("删除", object : OnClickFastListener() {
                override fun onFastClick(view: View) {
                    deleteAddress()
                }
            })
        }

        edName = findViewById(R.id.ed_name)
        edPhone = findViewById(R.id.ed_phone)
        tvArea = findViewById(R.id.tv_area)
        edAddress = findViewById(R.id.ed_address)

        ivSwitch = findViewById(R.id.iv_switch)
        btnSubmit = findViewById(R.id.btn_submit)

        // The selected state is the default-address flag, which submitAddress reads back as
        // isDefault.
        ivSwitch?.setOnClickListener {
            it.isSelected = !it.isSelected
        }
        tvArea?.setOnClickListener(object : OnClickFastListener() {
            override fun onFastClick(view: View) {
                showAddressPicker()
            }
        })

        // One watcher is shared by all four fields, so any change reruns the submit check. This
        // includes tvArea text set by the picker or by bindAddress.
        val listener = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                setupSubmitEnable()
            }

        }
        edName?.addTextChangedListener(listener)
        edAddress?.addTextChangedListener(listener)
        edPhone?.addTextChangedListener(listener)
        tvArea?.addTextChangedListener(listener)

        if (!addressID.isNullOrBlank()) {
            // The non-null assertion holds because the blank check above already rules out null.
            mPresenter?.fetchAddress(addressID!!)
        }

        btnSubmit?.setOnClickListener(object : OnClickFastListener() {
            override fun onFastClick(view: View) {
                submitAddress()
            }
        })
    }

    override fun getPresenter(): AddressEditContract.Presenter {
        return AddressEditPresenter(this)
    }

    /**
     * Submit needs a name of at least 2 characters, a valid mobile number, a picked province, city
     * and county, and a detail address of at least 4 characters. The area text alone is not
     * enough, because the entities must be set too.
     */
    private fun setupSubmitEnable() {
        val name = edName?.text?.toString() ?: ""
        val phone = edPhone?.text?.toString() ?: ""
        val areaText = tvArea?.text?.toString() ?: ""
        val address = edAddress?.text?.toString() ?: ""
        // Example: name "Li", a valid mobile, all three entities picked and address "No.5" enables
        // submit. Changing the address to "No5" (3 characters) disables it again.
        btnSubmit?.isEnabled = name.length >= 2
                && ValidatorUtils.isMobile(phone)
                && this.province != null
                && this.city != null
                && this.area != null
                && areaText.length >= 2
                && address.length >= 4
    }

    private fun showAddressPicker() {
        // The picker is created once, on first use, and then reused.
        if (this.addressPicker == null) {
            this.addressPicker = AddressPicker(this)
        }
        // The picker is reconfigured on every show, which also resets its default selection
        val picker = this.addressPicker!!
        picker.setAddressMode("city.json", 0
            , AddressJsonParser.Builder()
                .provinceCodeField("id")
                .provinceNameField("name")
                .provinceChildField("cities")
                .cityCodeField("id")
                .cityNameField("name")
                .cityChildField("counties")
                .countyCodeField("id")
                .countyNameField("name")
                .build())
        // Preselects the same fixed province, city and district each time the picker opens, not
        // the last choice.
        picker.setDefaultValue("重庆市", "重庆市", "渝中区")
        // Confirming the wheels passes the chosen entities to bindCheckedCity, which stores them
        // and updates tvArea.
        picker.setOnAddressPickedListener { province, city, county ->
            bindCheckedCity(province, city, county)
        }
        picker.titleView.text = "选择地区"
        picker.titleView.setTextColor(ContextCompat.getColor(this, R.color.color_fffaf5))
        picker.titleView.textSize = 18f
        picker.cancelView.setTextColor(ContextCompat.getColor(this, R.color.color_8d7e6d))
        picker.cancelView.textSize = 14f
        picker.okView.setTextColor(ContextCompat.getColor(this, R.color.color_C49A62))
        picker.okView.textSize = 14f

        picker.cityWheelView.selectedTextColor = ContextCompat.getColor(this, R.color.color_C49A62)
        picker.cityWheelView.indicatorColor = ContextCompat.getColor(this, R.color.color_1c3c31)

        picker.provinceWheelView.selectedTextColor = ContextCompat.getColor(this, R.color.color_C49A62)
        picker.provinceWheelView.indicatorColor = ContextCompat.getColor(this, R.color.color_1c3c31)

        picker.countyWheelView.selectedTextColor = ContextCompat.getColor(this, R.color.color_C49A62)
        picker.countyWheelView.indicatorColor = ContextCompat.getColor(this, R.color.color_1c3c31)

        picker.contentView.background = ContextCompat.getDrawable(this, R.drawable.shape_231d13_top_radius_10)

        picker.topLineView.setBackgroundColor(ContextCompat.getColor(this, R.color.color_1c3c31))
        // Prevents a second show call while the dialog is already open.
        if (this.addressPicker!!.isShowing.not()) {
            this.addressPicker!!.show()
        }
    }

    private fun bindCheckedCity(province: ProvinceEntity?, city: CityEntity?, area: CountyEntity?) {
        this.province = province
        this.city = city
        this.area = area
        // Names are joined with no separator, and a null part becomes empty. Setting the text
        // fires the shared watcher.
        tvArea?.text = "${province?.name ?: ""}${city?.name ?: ""}${area?.name ?: ""}"
    }

    /**
     * Entities are assigned before any setText call because each setText fires the watcher.
     * setupSubmitEnable must already see the entities to enable submit.
     */
    override fun bindAddress(address: AddressBean?) {
        if (address != null) {
            val name = address.name ?: ""
            val phone = address.phone ?: ""
            val detail = address.detail ?: ""
            // Only the exact string "1" marks the default. Null or any other value leaves the
            // switch off.
            val checked = "1" == address.isDefault
            // A level is kept only when both its id and its name are present. Otherwise its entity
            // keeps its previous value and its part of the area text is empty.
            val provinceName = if (address.provinceId.isNullOrBlank() || address.province.isNullOrBlank()) {
                ""
            } else {
                this.province = ProvinceEntity().also {
                    it.code = address.provinceId
                    it.name = address.province
                }
                address.province!!
            }
            val cityName = if (address.cityId.isNullOrBlank() || address.city.isNullOrBlank()) {
                ""
            } else {
                this.city = CityEntity().also {
                    it.code = address.cityId
                    it.name = address.city
                }
                address.city!!
            }
            val areaName = if (address.regionId.isNullOrBlank() || address.region.isNullOrBlank()) {
                ""
            } else {
                this.area = CountyEntity().also {
                    it.code = address.regionId
                    it.name = address.region
                }
                address.region!!
            }
            edName?.setText(name)
            edName?.setSelection(name.length)
            edPhone?.setText(phone)
            edPhone?.setSelection(phone.length)
            edAddress?.setText(detail)
            edAddress?.setSelection(detail.length)
            tvArea?.text = "$provinceName$cityName$areaName"
            ivSwitch?.isSelected = checked
        }
    }

    private fun submitAddress() {
        val name = edName?.text?.toString() ?: ""
        val phone = edPhone?.text?.toString() ?: ""
        val provinceId = province?.code ?: ""
        val cityId = city?.code ?: ""
        val areaId = area?.code ?: ""
        val address = edAddress?.text?.toString() ?: ""
        val isDefault = ivSwitch?.isSelected ?: false
        // "0" is the id sent for a new address.
        val id = if (addressID.isNullOrBlank()) {
            "0"
        } else addressID!!
        // Submits whatever the fields hold. Unset entity codes fall back to empty strings.
        mPresenter?.submitAddress(id, name, phone, provinceId, cityId, areaId, address, isDefault)
    }

    override fun onSubmitAddressSuccess() {
        showSuccessToast("保存地址成功")
        // After a submit the screen is closed only here, so it stays open until the presenter
        // calls this.
        finish()
    }

    /**
     * Reached only from the right button, which exists only in edit mode. Nothing is deleted until
     * the dialog is confirmed.
     */
    private fun deleteAddress() {
        MessageDialog()
            .setMessage("是否删除当前地址?")
            .setOnConfirmClickListener(object : MessageDialog.OnConfirmClickListener {
                override fun onConfirmClick(dialog: MessageDialog) {
                    addressID?.let {
                        mPresenter?.deleteAddress(it)
                    }
                }
            })
            .show(supportFragmentManager, "MessageDialog")
    }

    override fun onDeleteSuccess() {
        showSuccessToast("删除地址成功")
        finish()
    }

    override fun onDestroy() {
        // Dismissing first keeps the picker's dialog window from outliving the activity.
        if (addressPicker != null && addressPicker!!.isShowing) {
            addressPicker!!.dismiss()
        }
        super.onDestroy()
    }
}
