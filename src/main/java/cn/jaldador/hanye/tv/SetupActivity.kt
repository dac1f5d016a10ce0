/*
 * Forwards a saved host straight to BrowserActivity, or shows a form to enter one when none is
 * saved or force_setup is true. The button and the keyboard's Go/Done action both submit.
 * Submitting checks the text through ServerPrefs, saves the normalized host, then opens the
 * browser and finishes this screen.
 */
package cn.jaldador.hanye.tv

import android.content.Intent
import android.os.Bundle
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

class SetupActivity : AppCompatActivity() {

    companion object {
        /** true 时强制显示本界面，不自动跳转浏览器。 */
        const val EXTRA_FORCE_SETUP = "force_setup"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A null intent or a missing extra gives false, so only an explicit true forces the form.
        val forceSetup = intent?.getBooleanExtra(EXTRA_FORCE_SETUP, false) == true
        val saved = ServerPrefs.getHost(this)
        if (!forceSetup && !saved.isNullOrBlank()) {
            openBrowser(saved)
            // Returning before setContentView means no layout is inflated when redirecting.
            return
        }

        setContentView(R.layout.activity_setup)
        val input = findViewById<EditText>(R.id.inputIp)
        val error = findViewById<TextView>(R.id.textError)
        val btn = findViewById<Button>(R.id.btnConnect)
        val portHint = findViewById<TextView>(R.id.textPort)
        portHint.text = getString(R.string.port_fixed)

        // With a saved host, the field is prefilled with the cursor at its end.
        if (!saved.isNullOrBlank()) {
            input.setText(saved)
            input.setSelection(saved.length)
            btn.setText(R.string.btn_save)
        }

        btn.setOnClickListener { submit(error, input) }
        input.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_GO ||
                actionId == EditorInfo.IME_ACTION_DONE
            ) {
                submit(error, input)
                true
            } else false
        }
        input.requestFocus()
    }

    /**
     * Blank input and invalid input each show their own error and stop before anything is saved.
     */
    private fun submit(error: TextView, input: EditText) {
        error.setText("")
        val raw = input.text?.toString().orEmpty()
        if (raw.isBlank()) {
            error.setText(R.string.error_empty_ip)
            return
        }
        if (!ServerPrefs.isValidIpOrHost(raw)) {
            error.setText(R.string.error_bad_ip)
            return
        }
        // The normalized form, not the raw text, is both stored and passed on.
        val host = ServerPrefs.normalizeHost(raw)
        ServerPrefs.setHost(this, host)
        openBrowser(host)
    }

    private fun openBrowser(host: String) {
        startActivity(Intent(this, BrowserActivity::class.java).putExtra(BrowserActivity.EXTRA_HOST, host))
        finish()
    }
}
