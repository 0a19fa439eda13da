// Stands in for the backend's collection endpoints: the user's collections, their hashes and transfers.
package stubs.server

import cn.dalleren.huating.bean.CollectBean
import cn.dalleren.huating.bean.CollectDetailBean
import cn.dalleren.huating.bean.CollectItemBean
import cn.dalleren.huating.bean.HandselRecordBean
import cn.dalleren.huating.bean.HashBean
import okhttp3.mockwebserver.MockResponse
import okio.Buffer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

fun StubServer.collectRoutes() {
    fun owned(call: Call) = store.collections.filter { it.userId == call.user.id }.sortedByDescending { it.createdAt }
    fun user(id: String) = store.users.first { it.id == id }

    // One item per goods held (amount: copies held, id and hash: the newest copy); count: all copies held.
    fun held(call: Call): CollectBean {
        val all = owned(call)
        return CollectBean(all.size.toLong(), call.page(all.groupBy { it.goodsId }.values.map { copies ->
            val c = copies.first()
            val g = goods(c.goodsId)
            CollectItemBean(copies.size.toString(), g.contentUrl, format(c.createdAt), g.id, g.name, c.hash, c.id,
                format(c.updatedAt), c.userId)
        }))
    }
    route("GET", "v1/collection/list") { call -> held(call) }
    route("GET", "v1/collection/transferable") { call -> held(call) }
    route("GET", "v1/collection/detail") { call ->
        val c = owned(call).firstOrNull { it.id == call.param("id") } ?: throw Refused(404, "藏品不存在")
        val g = goods(c.goodsId)
        // collectionSerial: the copy's rank among the goods' copies by minting.
        val rank = store.collections.filter { it.goodsId == c.goodsId }.sortedBy { it.createdAt }.indexOf(c) + 1
        CollectDetailBean(g.price.toPlainString(), g.author, format(c.createdAt), rank.toString(),
            call.user.nickname ?: call.user.phone, g.contentUrl, format(c.createdAt), g.id,
            g.name, c.hash, c.id, g.tags, format(c.updatedAt), c.userId)
    }
    // The goods', their authors' and the banners' pictures (a plain PNG each), on the host the app's relative
    // file paths are joined to.
    val pictures = store.goods.flatMap { listOf(it.contentUrl, it.authorAvatar) } + store.banners.mapNotNull { it.pic }
    pictures.filter { it.endsWith(".png") }.forEach { path ->
        route("GET", path, auth = false) {
            val image = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(24, 24, BufferedImage.TYPE_INT_RGB), "png", it) }
            MockResponse().setHeader("Content-Type", "image/png").setBody(Buffer().write(image.toByteArray()))
        }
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
