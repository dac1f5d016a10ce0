/*
 * Launches the app through its launcher intent under Robolectric and checks the first screen. It
 * must be SetupActivity, with the IP field focused, an empty error line, and the fixed-port and
 * connect labels. A second test walks every generated resource class and checks that each field
 * whose name resolves at runtime holds the same id the resources report.
 */
package cn.jaldador.hanye.tv

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun launcherOpensSetupScreen() {
        // The activity comes from the package manager's launcher intent, so the test follows
        // whatever the manifest declares as launcher; the `!!` fails the test if there is none.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val screen = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(screen, intent).setup().get()

        assertTrue(activity is SetupActivity)
        assertTrue(activity.findViewById<EditText>(R.id.inputIp).isFocused)
        assertEquals("", activity.findViewById<TextView>(R.id.textError).text.toString())
        assertEquals(
            app.getString(R.string.port_fixed),
            activity.findViewById<TextView>(R.id.textPort).text.toString()
        )
        assertEquals(
            app.getString(R.string.btn_connect),
            activity.findViewById<Button>(R.id.btnConnect).text.toString()
        )
    }

    @Test
    fun committedIdsNameTheirResources() {
        var checked = 0
        for (type in R::class.java.declaredClasses) {
            for (field in type.declaredFields) {
                // Style names may contain dots, which become underscores in field names, so the
                // dot form is restored before lookup: a field Theme_App is looked up as
                // "Theme.App".
                val entry = if (type.simpleName == "style") field.name.replace('_', '.') else field.name
                val id = app.resources.getIdentifier(entry, type.simpleName, app.packageName)
                // Fields with no resource of that name and type resolve to 0 and are skipped, not
                // failed.
                if (id == 0) continue
                assertEquals("${type.simpleName}/$entry", field.getInt(null), id)
                checked++
            }
        }
        // Pins how many fields matched, so adding or removing a resolvable resource changes this
        // count.
        assertEquals(24, checked)
    }
}
