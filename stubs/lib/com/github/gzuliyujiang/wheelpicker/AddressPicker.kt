// Stands in for AndroidPicker's AddressPicker (com.github.gzuliyujiang.wheelpicker, not served by a registry):
// a dialog with cancel / title / ok over three linked wheels (province, city, county) loaded from an asset;
// ok hands the picked entities to the listener. Mode 0 (province, city, county) is the one the app uses.
package com.github.gzuliyujiang.wheelpicker

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import com.github.gzuliyujiang.wheelpicker.contract.OnAddressPickedListener
import com.github.gzuliyujiang.wheelpicker.entity.AddressEntity
import com.github.gzuliyujiang.wheelpicker.entity.ProvinceEntity
import com.github.gzuliyujiang.wheelpicker.utility.AddressJsonParser
import com.github.gzuliyujiang.wheelview.widget.WheelView

class AddressPicker(activity: Activity) : Dialog(activity) {
    val contentView = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
    val cancelView = TextView(activity).apply { text = "取消" }
    val titleView = TextView(activity)
    val okView = TextView(activity).apply { text = "确定" }
    val topLineView = View(activity)
    val provinceWheelView = WheelView(activity)
    val cityWheelView = WheelView(activity)
    val countyWheelView = WheelView(activity)
    private var provinces: List<ProvinceEntity> = emptyList()
    private var defaults: List<Any?> = emptyList()
    private var listener: OnAddressPickedListener? = null

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val bar = LinearLayout(activity)
        listOf(cancelView, titleView, okView).forEach { bar.addView(it, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)) }
        val wheels = LinearLayout(activity)
        listOf(provinceWheelView, cityWheelView, countyWheelView)
            .forEach { wheels.addView(it, LinearLayout.LayoutParams(0, 600, 1f)) }
        contentView.addView(bar)
        contentView.addView(topLineView, ViewGroup.LayoutParams.MATCH_PARENT, 1)
        contentView.addView(wheels)
        setContentView(contentView)
        cancelView.setOnClickListener { dismiss() }
        okView.setOnClickListener {
            val province = provinces.getOrNull(provinceWheelView.currentPosition)
            val city = province?.cityList?.getOrNull(cityWheelView.currentPosition)
            listener?.onAddressPicked(province, city, city?.countyList?.getOrNull(countyWheelView.currentPosition))
            dismiss()
        }
        provinceWheelView.onSelected = { select(it, 0, 0) }
        cityWheelView.onSelected = { select(provinceWheelView.currentPosition, it, 0) }
        countyWheelView.onSelected = { select(provinceWheelView.currentPosition, cityWheelView.currentPosition, it) }
    }

    /**
     * mode is ignored here, so all three wheels always show. AndroidPicker's AddressPicker uses it
     * to drop a wheel: the county wheel in province-city mode, the province wheel in city-county
     * mode.
     */
    fun setAddressMode(assetPath: String, mode: Int, parser: AddressJsonParser) {
        provinces = parser.parseData(context.assets.open(assetPath).bufferedReader().use { it.readText() })
    }

    /** Each value a name or an entity. */
    fun setDefaultValue(province: Any?, city: Any?, county: Any?) {
        defaults = listOf(province, city, county)
    }

    fun setOnAddressPickedListener(listener: OnAddressPickedListener) {
        this.listener = listener
    }

    override fun show() {
        val names = defaults.map { (it as? AddressEntity)?.name ?: it?.toString() }
        val p = provinces.indexOfFirst { it.name == names.getOrNull(0) }.coerceAtLeast(0)
        val cities = provinces.getOrNull(p)?.cityList.orEmpty()
        val c = cities.indexOfFirst { it.name == names.getOrNull(1) }.coerceAtLeast(0)
        select(p, c, cities.getOrNull(c)?.countyList.orEmpty().indexOfFirst { it.name == names.getOrNull(2) }.coerceAtLeast(0))
        super.show()
    }

    private fun select(p: Int, c: Int, k: Int) {
        val cities = provinces.getOrNull(p)?.cityList.orEmpty()
        provinceWheelView.setData(provinces.map { it.name.orEmpty() }, p)
        cityWheelView.setData(cities.map { it.name.orEmpty() }, c)
        countyWheelView.setData(cities.getOrNull(c)?.countyList.orEmpty().map { it.name.orEmpty() }, k)
    }
}
