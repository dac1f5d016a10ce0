/*
 * Drives BrowserActivity through Robolectric's WebView shadow. Tests launch it with or without a
 * host extra, call the WebViewClient and WebChromeClient callbacks by hand, advance the main
 * looper to reach a delayed JavaScript check, and send key events that open a four-entry menu. The
 * helpers build the launch intent, read the overlay's state, fake WebResourceRequest objects and
 * pick entries from the latest AlertDialog. Each test checks results through state the shadows
 * record: last loaded URL, evaluated script, reload and goBack counts, and the next started
 * activity.
 */
package cn.jaldador.hanye.tv

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BrowserActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Port 17890 is the port the tests expect for any host; ServerPrefsTest shows it replacing a
     * given 8080.
     */
    private val pageUrl = "http://192.168.1.5:17890/"

    /**
     * A null host leaves the extra out, so the activity has to fall back on the saved host or open
     * forced setup.
     */
    private fun launch(host: String? = "192.168.1.5"): BrowserActivity {
        val intent = Intent(app, BrowserActivity::class.java)
        if (host != null) intent.putExtra(BrowserActivity.EXTRA_HOST, host)
        return Robolectric.buildActivity(BrowserActivity::class.java, intent).setup().get()
    }

    private val BrowserActivity.web get() = findViewById<WebView>(R.id.webView)
    private val BrowserActivity.overlay get() = findViewById<View>(R.id.overlay).visibility
    private val BrowserActivity.overlayText get() = findViewById<TextView>(R.id.overlayText).text.toString()

    /**
     * Moves the main looper's clock forward so delayed posts run; this is how the tests reach the
     * check that follows onPageFinished.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Only isForMainFrame varies between requests: a subframe error leaves the overlay hidden
     * while a main-frame error shows it.
     */
    private fun request(mainFrame: Boolean) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(pageUrl)
        override fun isForMainFrame() = mainFrame
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    /**
     * Sends a down event and then an up event; the repeat count goes only on the down event, so
     * repeat = 1 acts as a held key.
     */
    private fun key(activity: BrowserActivity, code: Int, repeat: Int = 0) {
        activity.dispatchKeyEvent(KeyEvent(0, 0, KeyEvent.ACTION_DOWN, code, repeat))
        activity.dispatchKeyEvent(KeyEvent(0, 0, KeyEvent.ACTION_UP, code, 0))
    }

    /**
     * Takes the dialog Robolectric recorded last and fails unless it is showing, so each choice
     * acts on the menu just opened.
     */
    private fun shownMenu(): AlertDialog =
        (ShadowDialog.getLatestDialog() as AlertDialog).also { assertTrue(it.isShowing) }

    private fun choose(which: Int) = shownMenu().listView.performItemClick(null, which, which.toLong())

    /**
     * The force flag must be set, since without it SetupActivity sends a saved host straight back
     * to the browser.
     */
    private fun assertOpenedForcedSetup(activity: BrowserActivity) {
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(SetupActivity::class.java.name, next.component!!.className)
        assertTrue(next.getBooleanExtra(SetupActivity.EXTRA_FORCE_SETUP, false))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun loadsHostFromExtraElsePrefsElseOpensForcedSetup() {
        val web = launch().web
        assertEquals(pageUrl, shadowOf(web).lastLoadedUrl)
        assertTrue(web.settings.javaScriptEnabled)
        assertTrue(web.settings.domStorageEnabled)
        assertEquals(View.LAYER_TYPE_HARDWARE, web.layerType)

        // With no extra, the saved host is turned into a URL with the fixed port.
        ServerPrefs.setHost(app, "console.lan")
        assertEquals("http://console.lan:17890/", shadowOf(launch(null).web).lastLoadedUrl)

        ServerPrefs.clearHost(app)
        val activity = launch(null)
        assertOpenedForcedSetup(activity)
    }

    @Test
    fun overlayFollowsLoadingAndBlankPageCheck() {
        val activity = launch()
        val web = activity.web
        val client = shadowOf(web).webViewClient
        val chrome = shadowOf(web).webChromeClient
        val progress = activity.findViewById<View>(R.id.progress)

        client.onPageStarted(web, pageUrl, null)
        assertEquals(View.VISIBLE, activity.overlay)
        assertEquals(app.getString(R.string.loading), activity.overlayText)
        chrome.onProgressChanged(web, 50)
        assertEquals(View.VISIBLE, progress.visibility)
        chrome.onProgressChanged(web, 100)
        assertEquals(View.GONE, progress.visibility)

        client.onPageFinished(web, pageUrl)
        // The blank-page script runs 3500 ms after onPageFinished: at 3499 ms nothing has been
        // evaluated, and one more millisecond triggers it.
        idle(3499)
        assertNull(shadowOf(web).lastEvaluatedJavascript)
        idle(1)
        // The callback receives a JSON-encoded string, hence the inner quotes; the answer "ok"
        // hides the overlay.
        shadowOf(web).lastEvaluatedJavascriptCallback.onReceiveValue("\"ok\"")
        assertEquals(View.GONE, activity.overlay)

        client.onPageStarted(web, pageUrl, null)
        // A console error logged during the load is kept, and it appears in the overlay once the
        // later check answers "empty".
        chrome.onConsoleMessage(
            ConsoleMessage("Uncaught SyntaxError: Unexpected token '<'", pageUrl, 1, ConsoleMessage.MessageLevel.ERROR)
        )
        client.onPageFinished(web, pageUrl)
        idle(3500)
        shadowOf(web).lastEvaluatedJavascriptCallback.onReceiveValue("\"empty\"")
        assertEquals(View.VISIBLE, activity.overlay)
        assertTrue(activity.overlayText.contains("Uncaught SyntaxError: Unexpected token '<'"))
    }

    @Test
    @Suppress("DEPRECATION")
    fun loadErrorsShowTheUrlOverThePage() {
        val activity = launch()
        val web = activity.web
        val client = shadowOf(web).webViewClient
        // The overlay is hidden first so the test can see whether a subframe error brings it back.
        activity.findViewById<View>(R.id.overlay).visibility = View.GONE

        client.onReceivedError(web, request(mainFrame = false), null)
        assertEquals(View.GONE, activity.overlay)

        client.onPageFinished(web, pageUrl)
        // A main-frame error arriving after onPageFinished shows the URL, and no blank-page script
        // runs even after the full delay.
        client.onReceivedError(web, request(mainFrame = true), null)
        assertEquals(View.VISIBLE, activity.overlay)
        assertTrue(activity.overlayText.contains(pageUrl))
        idle(3500)
        assertNull(shadowOf(web).lastEvaluatedJavascript)

        // The deprecated four-argument callback is handled as well; both its description and its
        // failing URL appear in the overlay.
        client.onReceivedError(web, -2, "net::ERR_ADDRESS_UNREACHABLE", pageUrl)
        assertTrue(activity.overlayText.contains(pageUrl))
        assertTrue(activity.overlayText.contains("net::ERR_ADDRESS_UNREACHABLE"))
    }

    @Test
    fun menuOpensFromButtonAndKeysAndRunsEachEntry() {
        val activity = launch()
        val web = activity.web
        val button = activity.findViewById<View>(R.id.btnSettings)
        assertEquals(View.VISIBLE, button.visibility)

        button.performClick()
        val adapter = shownMenu().listView.adapter
        // Entry 0 opens forced setup, 1 reloads, 2 toggles software or hardware layering and
        // reloads, and 3 finishes; only entry 0's label is pinned.
        assertEquals(4, adapter.count)
        assertEquals(app.getString(R.string.menu_change_ip), adapter.getItem(0).toString())
        for (i in 1 until 4) assertTrue(adapter.getItem(i).toString().isNotBlank())
        choose(1)
        assertEquals(1, shadowOf(web).reloadInvocations)

        // MENU, a repeated BACK, INFO and GUIDE all open the same menu as the button.
        key(activity, KeyEvent.KEYCODE_MENU)
        choose(2)
        assertEquals(View.LAYER_TYPE_SOFTWARE, web.layerType)
        assertEquals(2, shadowOf(web).reloadInvocations)
        key(activity, KeyEvent.KEYCODE_BACK, repeat = 1)
        choose(2)
        assertEquals(View.LAYER_TYPE_HARDWARE, web.layerType)

        key(activity, KeyEvent.KEYCODE_INFO)
        choose(0)
        assertOpenedForcedSetup(activity)

        val other = launch()
        key(other, KeyEvent.KEYCODE_GUIDE)
        choose(3)
        assertTrue(other.isFinishing)
    }

    @Test
    fun backGoesBackInHistoryElseLeaves() {
        val activity = launch()
        // The shadow's history flag decides BACK: with history it calls goBack and stays open,
        // without history it finishes.
        shadowOf(activity.web).setCanGoBack(true)
        key(activity, KeyEvent.KEYCODE_BACK)
        assertEquals(1, shadowOf(activity.web).goBackInvocations)
        assertFalse(activity.isFinishing)

        shadowOf(activity.web).setCanGoBack(false)
        key(activity, KeyEvent.KEYCODE_BACK)
        assertTrue(activity.isFinishing)
    }
}
