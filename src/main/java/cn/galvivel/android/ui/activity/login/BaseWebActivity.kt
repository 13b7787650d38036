/*
 * Shows one URL in a full-screen web view, with a loading popup that is dismissed when a page
 * finishes. Callers start it through actionWebView, and initView reads those extras to pick the
 * container background and the address. Links and redirects load inside the view and build its
 * history. The back key and the page's Android.onWindowBack script call both step back through
 * that history, and onWindowBack closes the activity once no history is left.
 */
package cn.galvivel.android.ui.activity.login

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import cn.galvivel.android.R
import cn.galvivel.android.base.BaseActivity
import cn.galvivel.android.utils.UserAgentUtil
import cn.galvivel.android.utils.showLoadingPopup

import com.lxj.xpopup.core.BasePopupView

import kotlinx.android.synthetic.main.activity_base_web_view.*

import java.io.Serializable

class BaseWebActivity : BaseActivity() {

    companion object {
        private const val EXTRA_URL = "extra_url"
        private const val EXTRA_TRANSLATE = "extra_translate"

        /**
         * translate is a nullable Boolean, so it is stored as a Serializable. A null value is
         * stored as null, which getBooleanExtra in initView then reads as false.
         */
        fun actionWebView(activity: Context, url: String, translate: Boolean? = false) {
            val intent = Intent(activity, BaseWebActivity::class.java)
            intent.putExtra(EXTRA_URL, url)
            intent.putExtra(EXTRA_TRANSLATE, translate as Serializable?)
            activity.startActivity(intent)
        }
    }
    private var mLoadUrl: String? = null
    /**
     * Created at the start of initView. Every onPageFinished calls dismiss on it, so it stays up
     * until the first page has loaded.
     */
    private var mLoadingPopup: BasePopupView? =null
    override fun getLayoutId(): Int = R.layout.activity_base_web_view
    override fun getPageName(): String {
        return "浏览器详情页"
    }

    override fun getTranslucentStatus(): Boolean = true
    @SuppressLint("SetJavaScriptEnabled")
    override fun initView() {
        mLoadingPopup = showLoadingPopup(this, true) {
        }
        // When true, the container uses the status-bar shape as its background; otherwise it is
        // plain white.
        if (intent.getBooleanExtra(EXTRA_TRANSLATE, false)){
            fl_web_container.setBackgroundResource(R.drawable.shape_main_status_bar)
        }else{
            fl_web_container.setBackgroundColor(resources.getColor(R.color.color_white))
        }
        mLoadUrl = intent.getStringExtra(EXTRA_URL)
        val webSettings = web_view?.settings
        webSettings?.javaScriptEnabled = true//是否可以执行JS
        webSettings?.setAllowContentAccess(true)//允许访问内容提供者
        webSettings?.setAllowFileAccess(true)//设置可以访问文件
        webSettings?.setAppCacheEnabled(true) // 开启application Cache功能
        webSettings?.domStorageEnabled = true //DOM Storage
        webSettings?.databaseEnabled = true //开启database storage API功能
        // LOAD_NO_CACHE makes every load go to the network instead of the HTTP cache.
        webSettings?.cacheMode = WebSettings.LOAD_NO_CACHE//不使用缓存，只从网络上取数据。
        webSettings?.allowFileAccessFromFileURLs = false
        webSettings?.allowUniversalAccessFromFileURLs = false
        webSettings?.javaScriptCanOpenWindowsAutomatically = true//支持通过JS打开新窗口

        webSettings?.setSupportZoom(true) //支持缩放

        val userAgent: String = UserAgentUtil.getUserAgent()
        webSettings?.setUserAgentString(userAgent)
        web_view?.setWebChromeClient(object : WebChromeClient() {
        })
        web_view?.setWebViewClient(object : WebViewClient(){
            // Returning false lets the web view load links and redirects itself, so they build the
            // history that onWindowBack walks back through.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                return false
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                mLoadingPopup?.dismiss()
            }
        })
        web_view.loadUrl(mLoadUrl)
        // Registers WebAppInterface under the name Android, so page scripts reach it as
        // window.Android.onWindowBack().
        web_view.addJavascriptInterface(WebAppInterface(), "Android")
    }

    // 供页面中的JS调用，返回上一页或关闭当前界面
    inner class WebAppInterface {
        @JavascriptInterface
        fun onWindowBack() {
            // JavascriptInterface methods run on a WebView background thread, but the WebView and
            // finish must be used on the UI thread, so the work is posted there.
            this@BaseWebActivity.runOnUiThread {
                if (web_view?.canGoBack() == true){
                    web_view?.goBack()
                }else{
                    this@BaseWebActivity.finish()
                }
            }
        }
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                // The key is consumed only when there is history to go back to. Otherwise the base
                // handling runs for the back key.
                if (web_view?.canGoBack()==true){
                    web_view?.goBack() //返回上一页面
                    return true
                }
            }
        }
        return super.onKeyUp(keyCode, event)
    }
    override fun onDestroy() {
        super.onDestroy()
        // Releases the web view's resources after super.onDestroy has run.
        web_view?.destroy()
    }
}
