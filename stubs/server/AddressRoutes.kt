// Stands in for the backend's address book: each user's shipping addresses, the area names looked up by
// code in the app's own area list (src/main/assets/city.json); one default address per user.
package stubs.server

import cn.dalleren.huating.bean.AddressBean
import cn.dalleren.huating.bean.EmptyBean
import com.google.gson.reflect.TypeToken
import java.io.File

class Address(
    val id: String = "", val userId: String = "", var name: String = "", var phone: String = "",
    var provinceId: String = "", var cityId: String = "", var regionId: String = "", var detail: String = "",
    var isDefault: Boolean = false
)

/** A province, city or county of city.json. */
class Area(val id: String = "", val name: String = "", val cities: List<Area> = emptyList(), val counties: List<Area> = emptyList())

fun StubServer.addressRoutes() {
    val provinces: List<Area> = gson.fromJson(File("src/main/assets/city.json").readText(), object : TypeToken<List<Area>>() {}.type)
    fun Address.bean(): AddressBean {
        val p = provinces.first { it.id == provinceId }
        val c = p.cities.first { it.id == cityId }
        val r = c.counties.first { it.id == regionId }
        return AddressBean(id, name, phone, detail, if (isDefault) "1" else "0", p.id, p.name, c.id, c.name, r.id, r.name)
    }
    fun Call.address() = store.addresses.firstOrNull { it.id == param("id") && it.userId == user.id }
        ?: throw Refused(404, "地址不存在")

    route("GET", "v1/address/list") { call ->
        call.page(store.addresses.filter { it.userId == call.user.id }.sortedByDescending { it.isDefault }.map { it.bean() })
    }
    route("GET", "v1/address/detail") { call -> call.address().bean() }
    route("POST", "v1/address/save") { call ->
        val name = call.param("name").trim()
        val phone = call.param("phone")
        val detail = call.param("detail").trim()
        if (name.length < 2) throw Refused(400, "请输入收货人姓名")
        if (!Regex("1\\d{10}").matches(phone)) throw Refused(400, "请输入正确的手机号码")
        if (detail.isEmpty()) throw Refused(400, "请输入详细地址")
        provinces.firstOrNull { it.id == call.param("provinceId") }?.cities?.firstOrNull { it.id == call.param("cityId") }
            ?.counties?.firstOrNull { it.id == call.param("regionId") } ?: throw Refused(400, "请选择所在地区")
        val address = if (call.param("id") == "0") Address(nextId("a"), call.user.id).also { store.addresses += it }
        else call.address()
        address.name = name
        address.phone = phone
        address.provinceId = call.param("provinceId")
        address.cityId = call.param("cityId")
        address.regionId = call.param("regionId")
        address.detail = detail
        address.isDefault = call.param("isDefault") == "1"
        if (address.isDefault) store.addresses.filter { it.userId == call.user.id && it !== address }.forEach { it.isDefault = false }
        EmptyBean()
    }
    route("POST", "v1/address/delete") { call ->
        store.addresses.remove(call.address())
        EmptyBean()
    }
}
