/*
 * Shows one article in the QbSdk WebView. open() stores a title and an article id as extras,
 * handleIntent copies them into mTitle and mArticleID, and onCreate configures the WebView and
 * then asks the presenter for the article by that id. The reply arrives in bindArticleDetail,
 * which picks a title, URL-decodes the content, wraps it in a minimal page with getHtmlData and
 * loads it. The fetch relies on handleIntent having stored the extras before onCreate reaches the
 * presenter call.
 */
package cn.dalleren.huating.mvp.home.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html

import cn.dalleren.huating.R
import cn.dalleren.huating.bean.ArticleDetailBean
import cn.dalleren.huating.mvp.home.contract.ArticleDetailContract
import cn.dalleren.huating.mvp.home.presenter.ArticleDetailPresenter

import com.tencent.smtt.sdk.QbSdk
import com.tencent.smtt.sdk.WebView
import com.wareroom.lib_base.ui.BaseActivity

import java.io.UnsupportedEncodingException
import java.net.URLDecoder

class ArticleDetailActivity: BaseActivity<ArticleDetailContract.Presenter>(), ArticleDetailContract.View {
    var mTitle: String? = null
    var mArticleID: Long = 0
    var webView: WebView? = null
    companion object {
        /**
         * The extra keys "title" and "articleID" must stay identical to the ones handleIntent
         * reads back.
         */
        fun open(context: Context, title: String, articleID: Long){
            val intent = Intent(context, ArticleDetailActivity::class.java)
            val bundle = Bundle()
            bundle.putString("title", title)
            bundle.putLong("articleID", articleID)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }

    override fun handleIntent(bundle: Bundle?) {
        super.handleIntent(bundle)
        mTitle = bundle?.getString("title", "")
        // Falls back to 0 when there is no bundle, and getLong also gives 0 for a missing key, so
        // a bare start requests article "0".
        mArticleID = bundle?.getLong("articleID") ?: 0
    }

    override fun getPresenter(): ArticleDetailContract.Presenter {
        return ArticleDetailPresenter(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val map = mapOf<String, Any>(
            "use_speedy_classloader" to true,
            "use_dexloader_service" to true
        )

        // The TBS settings are applied before super.onCreate and setContentView, so they are in
        // place before the layout creates the WebView.
        QbSdk.initTbsSettings(map)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_html)

        webView = findViewById(R.id.web_view)
        webView?.settings?.javaScriptEnabled = true
        webView?.settings?.allowFileAccess = true
        webView?.settings?.javaScriptCanOpenWindowsAutomatically = true
        webView?.settings?.useWideViewPort = true
        webView?.settings?.loadWithOverviewMode = true
        webView?.settings?.databaseEnabled = true
        mPresenter?.fetchArticleDetail(mArticleID.toString())
    }

    private fun getHtmlData(bodyHTML: String?): String? {
        val head =
            "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:auto; height:auto!important;}</style>"
        // Html.fromHtml parses the body and toString keeps only its text. Entity-escaped markup
        // such as &lt;p&gt; comes out as real tags, while raw tags are dropped. The head's
        // viewport and img rule keep images within the screen width.
        return head + "</head><body>" + Html.fromHtml(bodyHTML).toString() + "</body></html>"
    }

    /**
     * Returns "" for null input and also when decoding throws UnsupportedEncodingException, so
     * callers never get null. %XX escapes become UTF-8 characters and '+' becomes a space, e.g.
     * "a%3Cp%3E+b" becomes "a<p> b".
     */
    private fun getURLDecoderString(str: String?): String? {
        var result = ""
        if (str == null) {
            return ""
        }
        try {
            result = URLDecoder.decode(str, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        return result
    }

    override fun bindArticleDetail(articleDetail: ArticleDetailBean?) {
        // A non-empty title from the server wins; otherwise the title passed to open() is used, or
        // "" if none was stored.
        val title = articleDetail?.title
        if (title.isNullOrEmpty()){
            setTitle(mTitle ?: "")
        }else{
            setTitle(title)
        }
        // Nothing loads while webView is null. Content goes null → "" → decoded text → wrapped
        // page, so a missing article shows an empty body under the styled head.
        webView?.run {
            val content = articleDetail?.content
            val decoderString = getURLDecoderString(content)
            val html = getHtmlData(decoderString ?: "")
            this.loadDataWithBaseURL(null, html ?: "", "text/html","utf-8",null)
        }
    }

    override fun onDestroy() {
        webView?.destroy()
        super.onDestroy()
    }
}
