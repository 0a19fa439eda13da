// Stands in for the backend's collection endpoints: the user's collections, their hashes and transfers.
package stubs.server

import cn.dalleren.huating.bean.CollectBean
import cn.dalleren.huating.bean.CollectDetailBean
import cn.dalleren.huating.bean.CollectItemBean
import cn.dalleren.huating.bean.HandselRecordBean
import cn.dalleren.huating.bean.HashBean

fun StubServer.collectRoutes() {
    fun owned(call: Call) = store.collections.filter { it.userId == call.user.id }.sortedByDescending { it.createdAt }
    fun user(id: String) = store.users.first { it.id == id }

    route("GET", "v1/collection/transferable") { call ->
        val all = owned(call)
        CollectBean(all.size.toLong(), call.page(all).map {
            val g = goods(it.goodsId)
            CollectItemBean(g.price.toPlainString(), g.contentUrl, format(it.createdAt), g.id, g.name, it.hash, it.id,
                format(it.updatedAt), it.userId)
        })
    }
    route("GET", "v1/collection/detail") { call ->
        val c = owned(call).firstOrNull { it.id == call.param("id") } ?: throw Refused(404, "藏品不存在")
        val g = goods(c.goodsId)
        CollectDetailBean(g.price.toPlainString(), g.author, format(c.createdAt), c.serial,
            call.user.nickname ?: call.user.phone, g.contentUrl, format(c.createdAt), g.id, g.name, c.hash, c.id, g.tags,
            format(c.updatedAt), c.userId)
    }
    route("GET", "v1/collection/hashes") { call ->
        owned(call).filter { it.goodsId == call.param("goodsId") }.map {
            HashBean(format(it.createdAt), format(it.createdAt), it.goodsId, it.hash, it.userId, format(it.updatedAt), it.serial)
        }
    }
    route("POST", "v1/collection/send") { call ->
        val c = owned(call).firstOrNull { it.hash == call.param("hash") } ?: throw Refused(404, "藏品不存在")
        val to = store.users.firstOrNull { it.phone == call.param("phone") } ?: throw Refused(404, "用户不存在")
        c.userId = to.id
        c.updatedAt = now()
        store.transfers += Transfer(call.user.id, to.id, c.id, now())
        null
    }
    route("GET", "v1/collection/sendRecords") { call ->
        val send = call.param("type") == "Send"
        call.page(store.transfers.filter { (if (send) it.fromUserId else it.toUserId) == call.user.id }.reversed()).map { t ->
            val g = goods(store.collections.first { it.id == t.collectionId }.goodsId)
            HandselRecordBean(1, g.contentUrl, format(t.createdAt), user(t.fromUserId).phone, g.name, user(t.toUserId).phone)
        }
    }
}
