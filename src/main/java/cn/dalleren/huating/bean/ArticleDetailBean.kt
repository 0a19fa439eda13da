package cn.dalleren.huating.bean

/** content: the article's HTML, URL-encoded. */
data class ArticleDetailBean(
    var title: String?,
    var content: String?
)
