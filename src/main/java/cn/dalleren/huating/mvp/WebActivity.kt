/*
 * Shows a page in the com.tencent.smtt WebView. openWebActivity passes the page as the "title" and
 * "url" extras, and onCreate reads them back by those same keys. JavaScript and DOM storage are
 * switched on for the page, and the view is destroyed together with the activity.
 */
package cn.dalleren.huating.mvp

import android.content.Context
import android.content.Intent
import android.os.Bundle
import cn.dalleren.huating.R
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.wareroom.lib_base.mvp.IPresenter
import com.wareroom.lib_base.ui.BaseActivity

/** A web page under a title; links open in the same page. */
class WebActivity : BaseActivity<IPresenter>() {
    companion object {
        fun openWebActivity(context: Context, title: String, url: String) {
            val intent = Intent(context, WebActivity::class.java)
            intent.putExtra("title", title)
            intent.putExtra("url", url)
            context.startActivity(intent)
        }
    }

    private var webView: WebView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_html)
        setTitle(intent.getStringExtra("title"))
        webView = findViewById(R.id.web_view)
        webView?.settings?.javaScriptEnabled = true
        webView?.settings?.domStorageEnabled = true
        webView?.webViewClient = WebViewClient()
        // A missing "url" extra loads an empty string instead of passing null.
        webView?.loadUrl(intent.getStringExtra("url") ?: "")
    }

    override fun getPresenter(): IPresenter? = null

    override fun onDestroy() {
        // The WebView is destroyed before the activity's own teardown runs.
        webView?.destroy()
        super.onDestroy()
    }
}
