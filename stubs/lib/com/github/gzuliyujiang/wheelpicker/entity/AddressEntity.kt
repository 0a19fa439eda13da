// Stands in for AndroidPicker's address entities (com.github.gzuliyujiang.wheelpicker.entity, not served by a
// registry): a code and a name, a province holding its cities, a city its counties.
package com.github.gzuliyujiang.wheelpicker.entity

open class AddressEntity {
    var code: String? = null
    var name: String? = null
}

class ProvinceEntity : AddressEntity() {
    var cityList: MutableList<CityEntity> = mutableListOf()
}

class CityEntity : AddressEntity() {
    var countyList: MutableList<CountyEntity> = mutableListOf()
}

class CountyEntity : AddressEntity()
