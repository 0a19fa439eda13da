// Stands in for the backend's team endpoints: the user's fans and what they earned it, withdrawals and their records.
package stubs.server

import cn.dalleren.huating.bean.BalanceBean
import cn.dalleren.huating.bean.FansBean
import cn.dalleren.huating.bean.TeamFansBean
import cn.dalleren.huating.bean.WithdrawRecordBean
import cn.dalleren.huating.util.StringUtil

/** The users who joined with [user]'s invite code, newest first. */
fun StubServer.fans(user: User) = store.users.filter { it.parentId == user.id }.sortedByDescending { it.createdAt }

/** All that [user]'s fans have earned it, and that less what it has withdrawn or is withdrawing. */
fun StubServer.balance(user: User): BalanceBean {
    val total = fans(user).sumOf { it.commission }
    val out = store.withdrawals.filter { it.userId == user.id && it.status in setOf("Pending", "Success") }.sumOf { it.amount }
    return BalanceBean(total - out, total)
}

fun StubServer.teamRoutes() {
    route("GET", "v1/team/balance") { call -> balance(call.user) }
    route("GET", "v1/team/fans") { call ->
        val all = fans(call.user)
        TeamFansBean(all.size.toLong(), call.page(all).map {
            FansBean(it.blockAddress, format(it.createdAt), StringUtil.formatPhone(it.phone), it.commission)
        })
    }
    route("POST", "v1/team/withdraw") { call ->
        val way = call.param("way")
        val amount = call.param("amount").toBigDecimalOrNull() ?: throw Refused(400, "提现金额有误")
        if (way != "alipay" && way != "wechat") throw Refused(400, "请选择提现方式")
        if (amount.signum() <= 0) throw Refused(400, "提现金额须大于0")
        if (amount > balance(call.user).withdrawalValue) throw Refused(400, "可提现余额不足")
        checkSms(call.user.phone, call.param("code"))
        store.withdrawals += Withdrawal(call.user.id, amount, way, "Pending", now())
        null
    }
    route("GET", "v1/team/withdrawRecords") { call ->
        call.page(store.withdrawals.filter { it.userId == call.user.id }.sortedByDescending { it.createdAt }).map {
            WithdrawRecordBean(it.status, it.amount, format(it.createdAt))
        }
    }
}
