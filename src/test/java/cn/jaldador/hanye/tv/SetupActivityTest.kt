/*
 * Exercises SetupActivity's form and routing. The connect button and the keyboard's GO or DONE
 * actions validate the typed host, show an error for empty or bad input, and otherwise save the
 * normalized host and start BrowserActivity with it before finishing. A saved host makes a plain
 * launch skip straight to the browser. EXTRA_FORCE_SETUP keeps the screen open, prefills the saved
 * host and relabels the button.
 */
package cn.jaldador.hanye.tv

import android.content.Intent
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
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

@RunWith(RobolectricTestRunner::class)
class SetupActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * A null intent launches with a default intent, so no force flag is set.
     */
    private fun launch(intent: Intent? = null) =
        Robolectric.buildActivity(SetupActivity::class.java, intent).setup().get()

    private val SetupActivity.input get() = findViewById<EditText>(R.id.inputIp)
    private val SetupActivity.error get() = findViewById<TextView>(R.id.textError).text.toString()

    /**
     * The browser must get the host as EXTRA_HOST, and the setup screen must be finishing.
     */
    private fun assertOpenedBrowser(activity: SetupActivity, host: String) {
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(BrowserActivity::class.java.name, next.component!!.className)
        assertEquals(host, next.getStringExtra(BrowserActivity.EXTRA_HOST))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun buttonRefusesEmptyAndBadInputAndSavesGoodHostNormalized() {
        val activity = launch()
        val button = activity.findViewById<Button>(R.id.btnConnect)

        button.performClick()
        assertEquals(app.getString(R.string.error_empty_ip), activity.error)
        // 256 is out of an octet's range, so the input is refused as bad rather than empty.
        activity.input.setText("256.1.1.1")
        button.performClick()
        assertEquals(app.getString(R.string.error_bad_ip), activity.error)
        // Refused input saves nothing, starts nothing and leaves the screen open.
        assertNull(shadowOf(activity).nextStartedActivity)
        assertNull(ServerPrefs.getHost(app))
        assertFalse(activity.isFinishing)

        // The scheme, port, path and surrounding spaces are stripped before the host is saved and
        // handed to the browser.
        activity.input.setText(" http://192.168.1.5:8080/path ")
        button.performClick()
        assertEquals("", activity.error)
        assertEquals("192.168.1.5", ServerPrefs.getHost(app))
        assertOpenedBrowser(activity, "192.168.1.5")
    }

    @Test
    fun keyboardGoAndDoneSubmitButOtherActionsDoNot() {
        val activity = launch()
        activity.input.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertEquals(app.getString(R.string.error_empty_ip), activity.error)

        activity.input.setText("console.lan")
        // NEXT is not a submit action, so nothing is saved.
        activity.input.onEditorAction(EditorInfo.IME_ACTION_NEXT)
        assertNull(ServerPrefs.getHost(app))
        activity.input.onEditorAction(EditorInfo.IME_ACTION_GO)
        assertEquals("console.lan", ServerPrefs.getHost(app))
        assertOpenedBrowser(activity, "console.lan")
    }

    @Test
    fun savedHostSkipsSetup() {
        // The host is saved before launch, so onCreate finds it and redirects at once.
        ServerPrefs.setHost(app, "nvr")
        val activity = launch()
        assertOpenedBrowser(activity, "nvr")
    }

    @Test
    fun forcedSetupPrefillsSavedHost() {
        ServerPrefs.setHost(app, "console.lan")
        val activity = launch(
            Intent(app, SetupActivity::class.java).putExtra(SetupActivity.EXTRA_FORCE_SETUP, true)
        )
        assertEquals("console.lan", activity.input.text.toString())
        // The cursor is placed at the end of the prefilled text.
        assertEquals("console.lan".length, activity.input.selectionStart)
        assertEquals(
            app.getString(R.string.btn_save),
            activity.findViewById<Button>(R.id.btnConnect).text.toString()
        )
        // Forced setup does not redirect, even though a host is saved.
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
