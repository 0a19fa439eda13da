// Stands in for the backend's exchange codes: a code is good once and grants the user a new copy of each of its goods.
package stubs.server

import cn.dalleren.huating.bean.ExchangeResultBean

/** [usedBy]: the user who redeemed it, null while unused. */
class ExchangeCode(val code: String = "", val goodsIds: List<String> = listOf(), var usedBy: String? = null)

fun StubServer.exchangeRoutes() {
    route("POST", "v1/exchange/submit") { call ->
        val code = store.exchangeCodes.firstOrNull { it.code == call.param("code") } ?: throw Refused(404, "兑换码不存在")
        if (code.usedBy != null) throw Refused(400, "兑换码已被使用")
        code.usedBy = call.user.id
        code.goodsIds.map { id ->
            val g = goods(id)
            val hash = "0x" + sha256(nextId("exchange")).take(40)
            val serial = "${store.collections.count { it.goodsId == id } + 1}/${g.supply}"
            store.collections += Collection(nextId("c"), call.user.id, id, hash, serial, now(), now())
            ExchangeResultBean(1, g.contentUrl, hash, g.name)
        }
    }
}
