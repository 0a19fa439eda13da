// Stands in for AndroidPicker's AddressJsonParser (not served by a registry): reads a JSON array of provinces,
// each with its cities and their counties, under the field names the builder is given.
package com.github.gzuliyujiang.wheelpicker.utility

import com.github.gzuliyujiang.wheelpicker.entity.AddressEntity
import com.github.gzuliyujiang.wheelpicker.entity.CityEntity
import com.github.gzuliyujiang.wheelpicker.entity.CountyEntity
import com.github.gzuliyujiang.wheelpicker.entity.ProvinceEntity
import org.json.JSONArray
import org.json.JSONObject

class AddressJsonParser private constructor(private val fieldNames: Array<String>) {

    fun parseData(text: String): List<ProvinceEntity> = JSONArray(text).objects().map { p ->
        ProvinceEntity().fill(p, fieldNames[0], fieldNames[1]).apply {
            cityList = p.optJSONArray(fieldNames[2]).objects().map { c ->
                CityEntity().fill(c, fieldNames[3], fieldNames[4]).apply {
                    countyList = c.optJSONArray(fieldNames[5]).objects().map { CountyEntity().fill(it, fieldNames[6], fieldNames[7]) }.toMutableList()
                }
            }.toMutableList()
        }
    }

    private fun JSONArray?.objects() = if (this == null) emptyList() else (0 until length()).map { getJSONObject(it) }

    private fun <T : AddressEntity> T.fill(json: JSONObject, code: String, name: String) = apply {
        this.code = json.optString(code)
        this.name = json.optString(name)
    }

    class Builder {
        private val fieldNames = arrayOf("code", "name", "city", "code", "name", "area", "code", "name")
        fun provinceCodeField(field: String) = apply { fieldNames[0] = field }
        fun provinceNameField(field: String) = apply { fieldNames[1] = field }
        fun provinceChildField(field: String) = apply { fieldNames[2] = field }
        fun cityCodeField(field: String) = apply { fieldNames[3] = field }
        fun cityNameField(field: String) = apply { fieldNames[4] = field }
        fun cityChildField(field: String) = apply { fieldNames[5] = field }
        fun countyCodeField(field: String) = apply { fieldNames[6] = field }
        fun countyNameField(field: String) = apply { fieldNames[7] = field }
        fun build() = AddressJsonParser(fieldNames.copyOf())
    }
}
