// Stands in for the backend's account endpoints: login, user info.
package stubs.server

import cn.dalleren.huating.bean.UserInfoBean

fun StubServer.userRoutes() {
    route("POST", "v1/user/login", auth = false) { call ->
        val user = when (call.param("type")) {
            "Passport" -> store.users.firstOrNull { it.phone == call.param("phone") && it.password.isNotEmpty() && it.password == call.param("password") }
                ?: throw Refused(400, "手机号或密码错误")
            "SMS" -> smsUser(call)
            "WeChat" -> wechatUser(call)
            else -> throw Refused(400, "不支持的登录方式")
        }
        user.login(issueToken(user))
    }
    route("GET", "v1/user/info") { call -> call.user.info() }
}

fun User.info() = UserInfoBean(
    avatar = avatar, bindParent = parentId != null, bindPassword = password.isNotEmpty(), bindPhone = phone.isNotEmpty(),
    blockAddress = blockAddress, integral = null, inviteCode = inviteCode, isDistributor = null, mobile = phone,
    money = null, nickname = nickname, status = "Normal", totalPrice = null, username = phone, verify = realName != null,
    userLevelId = userLevel, userLevel = userLevel
)
