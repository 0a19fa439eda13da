// Stands in for the backend's account settings: real-name verification, binding a phone, setting the password.
package stubs.server

import cn.dalleren.huating.bean.RelNameInfoBean
import com.wareroom.lib_base.utils.ValidatorUtils

fun StubServer.accountRoutes() {
    route("POST", "v1/user/realName") { call ->
        val name = call.param("name").trim()
        val idCard = call.param("idCard").uppercase()
        if (name.length < 2) throw Refused(400, "请输入真实姓名")
        if (!ValidatorUtils.isIDCard(idCard)) throw Refused(400, "身份证号格式错误")
        call.user.realName = name
        call.user.idCard = idCard
        null
    }
    route("GET", "v1/user/realNameInfo") { call ->
        val idCard = call.user.idCard ?: throw Refused(400, "尚未实名认证")
        RelNameInfoBean(idCard.take(4) + "*".repeat(idCard.length - 8) + idCard.takeLast(4), call.user.realName, "Success")
    }
    route("POST", "v1/user/bindPhone") { call ->
        val phone = call.param("phone")
        if (store.users.any { it.phone == phone && it !== call.user }) throw Refused(400, "该手机号已被其他账号绑定")
        checkSms(phone, call.param("code"))
        call.user.phone = phone
        null
    }
    route("POST", "v1/user/password") { call ->
        if (call.user.phone.isEmpty()) throw Refused(400, "请先绑定手机号")
        if (!ValidatorUtils.isPassword(call.param("password"))) throw Refused(400, "密码须为6-20位字母或数字")
        checkSms(call.user.phone, call.param("code"))
        call.user.password = call.param("password")
        null
    }
}
