/*
 * Shows a payment web page in a WebView and hands the WeChat pay link to whatever app handles it.
 * The caller uses open(), which puts the Referer value and the page address into the intent
 * extras. handleIntent reads them back into payHeader and payURL, and loadURL in onCreate uses
 * them to load the page. The fields must be filled before onCreate calls loadURL. If they are not,
 * the page loads with an empty address and an empty Referer.
 */
package cn.dalleren.huating.mvp

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import cn.dalleren.huating.R
import com.wareroom.lib_base.mvp.IPresenter
import com.wareroom.lib_base.ui.BaseActivity

class WechatH5PayActivity : BaseActivity<IPresenter>() {
    companion object {
        /**
         * The keys "header" and "url" must match the ones handleIntent reads. The header string is
         * not a page title: loadURL sends it as the Referer.
         */
        fun open(context: Context, header: String, url: String) {
            val intent = Intent(context, WechatH5PayActivity::class.java)
            val bundle = Bundle()
            bundle.putString("header", header)
            bundle.putString("url", url)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }

    private var webView: WebView? = null

    private var payHeader: String? = null
    private var payURL: String? = null

    /**
     * A missing key gives an empty string. A null bundle leaves both fields null, and loadURL then
     * turns them into empty strings.
     */
    override fun handleIntent(bundle: Bundle?) {
        super.handleIntent(bundle)
        payHeader = bundle?.getString("header", "")
        payURL = bundle?.getString("url", "")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wechart_h5_pay)
        webView = findViewById(R.id.web_view)
        webView?.settings?.javaScriptEnabled = true
        webView?.settings?.domStorageEnabled = true
        webView?.settings?.allowFileAccess = true
        webView?.settings?.setAppCacheEnabled(true)
        webView?.settings?.javaScriptCanOpenWindowsAutomatically = true
        webView?.settings?.useWideViewPort = true
        webView?.settings?.loadWithOverviewMode = true
        webView?.settings?.databaseEnabled = true

        webView?.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)

            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // Hand the WeChat pay scheme over to the WeChat app and close this page
                if (url?.startsWith("weixin://wap/pay?") == true) {
                    val payIntent = Intent()
                    payIntent.action = Intent.ACTION_VIEW
                    payIntent.data = Uri.parse(url)
                    startActivity(payIntent)
                    finish()
                    return true
                }
                // Any other URL gets the default handling, so the WebView loads it in place.
                return super.shouldOverrideUrlLoading(view, url)
            }
        }

        loadURL()
    }

    private fun loadURL() {
        // Every load, including a load with an empty address, sends this single Referer header.
        val additionalHttpHeaders = HashMap<String, String>()
        additionalHttpHeaders["Referer"] = payHeader ?: ""
        webView?.loadUrl(payURL ?: "", additionalHttpHeaders)
    }

    /**
     * This screen has no presenter.
     */
    override fun getPresenter(): IPresenter? {
        return null
    }
}
