// Stands in for AndroidPicker's OnAddressPickedListener (not served by a registry).
package com.github.gzuliyujiang.wheelpicker.contract

import com.github.gzuliyujiang.wheelpicker.entity.CityEntity
import com.github.gzuliyujiang.wheelpicker.entity.CountyEntity
import com.github.gzuliyujiang.wheelpicker.entity.ProvinceEntity

fun interface OnAddressPickedListener {
    fun onAddressPicked(province: ProvinceEntity?, city: CityEntity?, county: CountyEntity?)
}
