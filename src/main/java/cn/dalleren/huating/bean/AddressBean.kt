package cn.dalleren.huating.bean

/** isDefault: "1" for the user's default address. */
data class AddressBean(
    var id: String?,
    var name: String?,
    var phone: String?,
    var detail: String?,
    var isDefault: String?,
    var provinceId: String?,
    var province: String?,
    var cityId: String?,
    var city: String?,
    var regionId: String?,
    var region: String?
)
