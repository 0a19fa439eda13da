package cn.dalleren.huating.bean

/** A page of the user's collections and how many there are in all. */
data class CollectBean(
    var count: Long?,
    var collections: List<CollectItemBean>?
)
