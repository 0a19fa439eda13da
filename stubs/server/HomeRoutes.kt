// Stands in for the backend's home endpoints: banners, goods categories, recommended goods and the goods list.
package stubs.server

import cn.dalleren.huating.bean.GoodsCatBean
import cn.dalleren.huating.bean.GoodsItemBean

/** A goods category and the goods in it, in list order. */
class GoodsCat(val id: String = "", val name: String = "", val goodsIds: List<String> = listOf())

fun StubServer.homeRoutes() {
    fun item(g: Goods) = GoodsItemBean(g.id, g.name, g.author, g.authorAvatar, g.contentUrl, g.price, g.supply, g.stock,
        g.tags, g.startTimestamp, now())

    route("GET", "v1/home/banners") { store.banners }
    route("GET", "v1/goods/cats") { store.goodsCats.map { GoodsCatBean(it.id, it.name) } }
    route("GET", "v1/goods/recommend") { store.recommendGoodsIds.map { item(goods(it)) } }
    route("GET", "v1/goods/list") { call ->
        val catId = call.param("catId")
        val list = if (catId == "0") store.goods
        else (store.goodsCats.firstOrNull { it.id == catId } ?: throw Refused(404, "分类不存在")).goodsIds.map { goods(it) }
        call.page(list).map { item(it) }
    }
}
