// Stands in for the backend's sign-up side of login: SMS login (a new phone gets a new user, who must bind an
// inviter), WeChat login by code (a new WeChat account gets a user without a phone, who must bind one), binding a
// phone and an inviter's code to a login that is not finished yet (its token comes as a form field).
package stubs.server

import cn.dalleren.huating.bean.LoginInfoBean

/** The login as it stands: an inviter and a phone are owed until bound. */
fun User.login(token: String) = LoginInfoBean(bindParent = parentId != null, forceBindMobile = phone.isEmpty(), token = token)

fun StubServer.smsUser(call: Call): User {
    val phone = call.param("phone")
    checkSms(phone, call.param("code"))
    return store.users.firstOrNull { it.phone == phone } ?: newUser("u" + (store.users.size + 1), phone)
}

/** The code names the WeChat account (the stand-in plays WeChat's code exchange too): its user is "wx:<code>". */
fun StubServer.wechatUser(call: Call): User {
    val id = "wx:" + call.param("code").ifEmpty { throw Refused(400, "微信授权失败") }
    return store.users.firstOrNull { it.id == id } ?: newUser(id, "")
}

private fun StubServer.newUser(id: String, phone: String) = User(
    id = id, phone = phone, inviteCode = "HT%04d".format(store.users.size + 1),
    blockAddress = "0x%040x".format(id.hashCode().toLong() and 0xffffffffL)
).also { store.users += it }

fun StubServer.loginRoutes() {
    route("POST", "v1/login/bindPhone", auth = false) { call ->
        val user = userOf(call.param("token")) ?: throw Refused(401, "请先登录")
        val phone = call.param("phone")
        checkSms(phone, call.param("code"))
        if (store.users.any { it.phone == phone }) throw Refused(400, "该手机号已注册")
        user.phone = phone
        user.login(call.param("token"))
    }
    route("POST", "v1/login/bindInviter", auth = false) { call ->
        val user = userOf(call.param("token")) ?: throw Refused(401, "请先登录")
        val inviter = store.users.firstOrNull { it !== user && it.inviteCode.equals(call.param("inviteCode"), true) }
            ?: throw Refused(400, "邀请码不存在")
        user.parentId = inviter.id
        user.login(call.param("token"))
    }
}
