// Stands in for the backend's profile and article endpoints: nickname, avatar upload (the file is kept in
// memory and served at the path answered), and the articles (agreements) the app shows.
package stubs.server

import cn.dalleren.huating.bean.ArticleDetailBean
import cn.dalleren.huating.bean.EmptyBean
import okhttp3.mockwebserver.MockResponse
import okio.Buffer
import java.net.URLEncoder

/** [html]: the body as written; answered entity-escaped and URL-encoded, as the app decodes it. */
class Article(val id: String = "", val title: String = "", val html: String = "")

fun StubServer.profileRoutes() {
    route("POST", "v1/user/nick") { call ->
        call.user.nickname = call.param("nickname").trim().ifEmpty { throw Refused(400, "请输入昵称") }
        EmptyBean()
    }
    route("POST", "v1/user/avatar") { call ->
        val bytes = call.files["file"] ?: throw Refused(400, "请选择图片")
        val path = "upload/avatar/${nextId(call.user.id)}.${call.param("file").substringAfterLast('.', "jpg")}"
        route("GET", path, auth = false) { MockResponse().setBody(Buffer().write(bytes)) }
        path.also { call.user.avatar = it }
    }
    route("GET", "v1/article/detail", auth = false) { call ->
        val article = store.articles.firstOrNull { it.id == call.param("id") } ?: throw Refused(404, "文章不存在")
        val escaped = article.html.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
        ArticleDetailBean(article.title, URLEncoder.encode(escaped, "UTF-8"))
    }
}
