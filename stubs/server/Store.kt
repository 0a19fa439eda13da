// Stands in for the backend's database: the records the stub server (StubServer.kt) loads from seed.json
// and changes as requests arrive. Every field has a default so that seed.json may leave it out.
package stubs.server

import cn.dalleren.huating.bean.BannerBean
import cn.dalleren.huating.bean.ConfigBean
import java.math.BigDecimal

class Store(
    val users: MutableList<User> = mutableListOf(),
    val goods: MutableList<Goods> = mutableListOf(),
    val collections: MutableList<Collection> = mutableListOf(),
    val orders: MutableList<Order> = mutableListOf(),
    val transfers: MutableList<Transfer> = mutableListOf(),
    val config: ConfigBean = ConfigBean(null, null, null, null, null, null, null),
    val addresses: MutableList<Address> = mutableListOf(),
    val articles: MutableList<Article> = mutableListOf(),
    val withdrawals: MutableList<Withdrawal> = mutableListOf(),
    val goodsCats: MutableList<GoodsCat> = mutableListOf(),
    val banners: List<BannerBean> = listOf(),
    val recommendGoodsIds: List<String> = listOf(),
    val exchangeCodes: List<ExchangeCode> = listOf()
)

/** [parentId]: the inviter, null until an invite code is bound; [realName]: null until verified. */
class User(
    val id: String = "", var phone: String = "", var password: String = "", var nickname: String? = null,
    var parentId: String? = null, var avatar: String? = null, var realName: String? = null, var idCard: String? = null,
    val inviteCode: String = "", val blockAddress: String = "", val userLevel: String = "1",
    // joined at (ms); what the user's buying has earned the inviter (shown in its team)
    val createdAt: Long = 0, val commission: BigDecimal = BigDecimal.ZERO
)

/**
 * [stock]: copies left; [quota]: most copies one user may buy (0 = no limit); [startsIn]: seconds
 * from server start to the sale (negative: already on sale); [h5]: WeChat pays through an H5 page.
 */
class Goods(
    val id: String = "", val name: String = "", val author: String = "", val authorAvatar: String = "",
    val contentUrl: String = "", val descPath: String = "", val goodsType: String = "Picture",
    val tags: String = "", val price: BigDecimal = BigDecimal.ZERO, val supply: Long = 0, var stock: Long = 0,
    val quota: Long = 0, val startsIn: Long = 0, val h5: Boolean = false, var startTimestamp: Long = 0
)

/** One copy of a goods held by [userId]; [serial] such as "3/100". */
class Collection(
    val id: String = "", var userId: String = "", val goodsId: String = "", val hash: String = "",
    val serial: String = "", val createdAt: Long = 0, var updatedAt: Long = 0
)

/** [status]: "Pending", "Pay" or "Cancel"; a Pending order is cancelled at [expireAt]. */
class Order(
    val sn: String = "", val userId: String = "", val goodsId: String = "", val num: Long = 1,
    val price: BigDecimal = BigDecimal.ZERO, var status: String = "Pending", var payChannel: String? = null,
    val createdAt: Long = 0, val expireAt: Long = 0, var hash: String? = null
)

class Transfer(
    val fromUserId: String = "", val toUserId: String = "", val collectionId: String = "", val createdAt: Long = 0
)

/** [status]: "Pending", "Success", "Fail" or "Cancel"; [way]: "alipay" or "wechat". */
class Withdrawal(
    val userId: String = "", val amount: BigDecimal = BigDecimal.ZERO, val way: String = "",
    var status: String = "Pending", val createdAt: Long = 0
)
