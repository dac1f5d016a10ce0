/*
 * Hosts a full-screen WebView that loads the monitoring console from a host passed in or saved
 * earlier, and hands over to the setup screen when no host is known. onCreate configures the
 * WebView and wires two clients. The WebViewClient raises a loading overlay on each page start,
 * swaps in an error text when the main frame fails, and otherwise schedules a delayed check once
 * the page finishes. The WebChromeClient drives the progress bar and collects script-error console
 * lines, which checkBlankPage uses as a hint when the page's root element stays empty. Remote keys
 * and an optional on-screen button open a menu for setup, reload, layer switching and exit.
 */
package cn.jaldador.hanye.tv

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

/**
 * TV 壳：用系统 WebView 加载监控台地址。
 */
class BrowserActivity : AppCompatActivity() {
    companion object {
        /**
         * Intent extra key for the host; when present it takes precedence over the saved host in
         * onCreate.
         */
        const val EXTRA_HOST = "host"
    }

    private lateinit var webView: WebView
    private lateinit var progress: ProgressBar
    private lateinit var overlay: View
    private lateinit var overlayText: TextView
    private val handler = Handler(Looper.getMainLooper())
    /**
     * The pending delayed blank-page check, kept so cancelBlankCheck can remove exactly the posted
     * runnable; null when none is queued.
     */
    private var blankCheck: Runnable? = null
    /**
     * Set by either onReceivedError and reset in onPageStarted; while true, onPageFinished
     * schedules no blank check, so the error text stays on the overlay.
     */
    private var mainFrameFailed = false
    private var host: String = ""
    /**
     * Script-error console messages gathered since the last page start, at most eight;
     * checkBlankPage shows only the first one.
     */
    private val consoleHints = ArrayList<String>(8)

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_browser)

        // The extra wins, then the saved host; getHost already returns null for blank values, so
        // setup is forced only when neither gives a non-blank host.
        host = intent.getStringExtra(EXTRA_HOST) ?: ServerPrefs.getHost(this) ?: ""
        if (host.isBlank()) {
            goSetup(force = true)
            // Returns before any lateinit view is assigned, which is why onDestroy checks webView
            // with isInitialized.
            return
        }

        webView = findViewById(R.id.webView)
        progress = findViewById(R.id.progress)
        overlay = findViewById(R.id.overlay)
        overlayText = findViewById(R.id.overlayText)

        val settingsBtn = findViewById<TextView>(R.id.btnSettings)
        // The button is shown only when the resource flag is set; otherwise the menu is reached
        // through remote keys in onKeyDown.
        if (resources.getBoolean(R.bool.show_settings_fab)) {
            settingsBtn.visibility = View.VISIBLE
            settingsBtn.setOnClickListener { showMenu() }
        }

        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            databaseEnabled = true
            mediaPlaybackRequiresUserGesture = false
            mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            useWideViewPort = true
            loadWithOverviewMode = true
            builtInZoomControls = false
            displayZoomControls = false
            setSupportZoom(false)
            cacheMode = WebSettings.LOAD_DEFAULT
            allowFileAccess = false
            allowContentAccess = true
            // 提升渲染优先级
            setRenderPriority(WebSettings.RenderPriority.HIGH)
        }
        // 默认使用硬件层渲染
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        // Remote debugging follows the debuggable flag of the installed build.
        WebView.setWebContentsDebuggingEnabled(
            (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        )

        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                // The bar is visible only mid-load; at 0 and at 100 it is hidden.
                progress.visibility = if (newProgress in 1..99) View.VISIBLE else View.GONE
                progress.progress = newProgress
            }

            override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                val msg = consoleMessage?.message().orEmpty()
                // Once eight hints are held, later messages are dropped until the next page start
                // clears the list; each kept message is cut to 120 characters.
                if (msg.isNotBlank() && consoleHints.size < 8) {
                    if (msg.contains("SyntaxError", ignoreCase = true) ||
                        msg.contains("Unexpected token", ignoreCase = true) ||
                        msg.contains("import", ignoreCase = true) ||
                        msg.contains("Cannot use import", ignoreCase = true)
                    ) {
                        consoleHints.add(msg.take(120))
                    }
                }
                return super.onConsoleMessage(consoleMessage)
            }
        }

        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                // Each navigation starts clean: hints cleared, failure flag reset, any check
                // pending from the previous page removed, and the loading overlay shown.
                consoleHints.clear()
                mainFrameFailed = false
                cancelBlankCheck()
                overlay.visibility = View.VISIBLE
                overlayText.setText(R.string.loading)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                // Page-finished can still follow a failed main-frame load; skipping the check here
                // keeps the failure text from being replaced.
                if (!mainFrameFailed) scheduleBlankCheck()
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                // Only main-frame failures change the overlay; failed sub-resources such as
                // scripts or images are left to the blank-page check.
                if (request?.isForMainFrame == true) {
                    mainFrameFailed = true
                    cancelBlankCheck()
                    overlay.visibility = View.VISIBLE
                    overlayText.text = buildString {
                        append("")
                        append(ServerPrefs.buildUrl(host))
                        append("\n")
                        append("请确认监控台已启动，或打开设置改 IP")
                    }
                }
            }

            @Deprecated("Deprecated in Java")
            @Suppress("DEPRECATION")
            override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                // This callback carries no request, so every error it reports is treated as a
                // main-frame failure.
                mainFrameFailed = true
                cancelBlankCheck()
                overlay.visibility = View.VISIBLE
                overlayText.text = buildString {
                    append("")
                    append(ServerPrefs.buildUrl(host))
                    append("\n")
                    append(description ?: "")
                    append("\n可打开设置更改 IP")
                }
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // Returning false lets the WebView load every link itself instead of handing it to
                // another app.
                return false
            }
        }

        webView.loadUrl(ServerPrefs.buildUrl(host))
    }

    private fun scheduleBlankCheck() {
        // Cancelling first leaves at most one pending check when page-finished fires more than
        // once.
        cancelBlankCheck()
        val r = Runnable { checkBlankPage() }
        blankCheck = r
        // The check runs 3.5 seconds after the page finishes, giving client-side scripts time to
        // render into the root element.
        handler.postDelayed(r, 3500)
    }

    private fun cancelBlankCheck() {
        blankCheck?.let { handler.removeCallbacks(it) }
        blankCheck = null
    }

    private fun checkBlankPage() {
        // The activity may already be finishing when the delayed runnable fires.
        if (isFinishing) return
        // Returns 'ok' when #root has child elements or non-blank text, 'no-root' when it is
        // missing, 'empty' otherwise, and 'err:' plus the error if it throws.
        val js = """
            (function(){
              try {
                var r = document.getElementById('root');
                if (!r) return 'no-root';
                if (r.children && r.children.length > 0) return 'ok';
                if ((r.innerText || '').trim().length > 0) return 'ok';
                return 'empty';
              } catch (e) { return 'err:' + e; }
            })();
        """.trimIndent()
        webView.evaluateJavascript(js) { raw ->
            val result = raw?.trim()?.trim('"') ?: "null"
            if (result == "ok") {
                overlay.visibility = View.GONE
            } else {
                val ua = webView.settings.userAgentString.orEmpty()
                // Pulls the engine version from the user agent, e.g. Chrome/1.2.3 gives 1.2.3;
                // empty when the pattern is absent.
                val chromeVer = Regex("Chrome/([\\d.]+)").find(ua)?.groupValues?.getOrNull(1).orEmpty()
                val hint = if (consoleHints.isNotEmpty()) "" + consoleHints.first() else ""
                overlay.visibility = View.VISIBLE
                overlayText.text = buildString {
                    append("").append(chromeVer).append("")
                    append(hint)
                    append("\n点右上角 ☰ 可改 IP / 刷新")
                }
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                // A held Back key (repeat count above zero) opens the menu instead of navigating.
                if ((event?.repeatCount ?: 0) > 0) {
                    showMenu(); return true
                }
                // A single press steps back in WebView history; with no history it falls through
                // to the default handling.
                if (webView.canGoBack()) {
                    webView.goBack(); return true
                }
            }
            KeyEvent.KEYCODE_MENU,
            KeyEvent.KEYCODE_INFO,
            KeyEvent.KEYCODE_GUIDE -> {
                showMenu(); return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun showMenu() {
        val items = mutableListOf(
            getString(R.string.menu_change_ip),
            "刷新",
            "切换渲染模式（硬件/软件）",
            "退出"
        )
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.app_name))
            .setItems(items.toTypedArray()) { _, which ->
                when (which) {
                    0 -> goSetup(force = true)
                    1 -> webView.reload()
                    2 -> toggleLayer()
                    3 -> finishAffinity()
                }
            }
            .show()
    }

    private fun toggleLayer() {
        // Any type other than software, including none, switches to software; software switches
        // back to hardware.
        val next = if (webView.layerType == View.LAYER_TYPE_SOFTWARE) {
            View.LAYER_TYPE_HARDWARE
        } else {
            View.LAYER_TYPE_SOFTWARE
        }
        webView.setLayerType(next, null)
        // Reloading makes the page draw again under the new layer type.
        webView.reload()
    }

    private fun goSetup(force: Boolean) {
        // A pending blank check is cancelled before the setup screen starts with the force flag
        // and this activity finishes.
        cancelBlankCheck()
        startActivity(
            Intent(this, SetupActivity::class.java)
                .putExtra(SetupActivity.EXTRA_FORCE_SETUP, force)
        )
        finish()
    }

    override fun onDestroy() {
        cancelBlankCheck()
        // webView is unassigned when onCreate returned early for setup.
        if (::webView.isInitialized) {
            webView.stopLoading()
            webView.destroy()
        }
        super.onDestroy()
    }
}
