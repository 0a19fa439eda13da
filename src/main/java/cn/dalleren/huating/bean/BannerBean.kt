package cn.dalleren.huating.bean

/** A home banner: its picture and, when articleId > 0, the article it opens under its title. */
data class BannerBean(
    var pic: String?,
    var articleId: Long?,
    var title: String?
)
