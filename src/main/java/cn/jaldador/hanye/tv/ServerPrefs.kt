/*
 * Stores the console host in private shared preferences and turns user input into a bare host name
 * or a fixed-port HTTP address. Saved values are trimmed on write and on read, and a blank saved
 * value reads back as null.
 */
package cn.jaldador.hanye.tv

import android.content.Context
import android.content.SharedPreferences

object ServerPrefs {
    private const val PREFS = "hanye_tv"
    private const val KEY_HOST = "host_ip"
    /**
     * Every address built here uses this port; any port typed in the input is discarded.
     */
    const val FIXED_PORT = 17890

    private fun prefs(ctx: Context): SharedPreferences =
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun getHost(ctx: Context): String? =
        prefs(ctx).getString(KEY_HOST, null)?.trim()?.takeIf { it.isNotEmpty() }

    fun setHost(ctx: Context, host: String) {
        prefs(ctx).edit().putString(KEY_HOST, host.trim()).apply()
    }

    fun clearHost(ctx: Context) {
        prefs(ctx).edit().remove(KEY_HOST).apply()
    }

    /** 由 IP 或 host 生成访问地址（固定端口） */
    fun buildUrl(host: String): String {
        val h = host.trim()
            .removePrefix("http://")
            .removePrefix("https://")
            .substringBefore("/")
            .substringBefore(":")
            .trim()
        return "http://$h:$FIXED_PORT/"
    }

    /** 校验输入是否像 IP 或域名/localhost */
    fun isValidIpOrHost(input: String): Boolean {
        val h = normalizeHost(input)
        if (h.isEmpty()) return false
        if (h.equals("localhost", ignoreCase = true)) return true
        val ipv4 = Regex("\\d{1,3}(\\.\\d{1,3}){3}")
        if (ipv4.matches(h)) {
            return h.split('.').all { (it.toIntOrNull() ?: -1) in 0..255 }
        }
        // Otherwise the input must be dot-separated labels of letters, digits and inner hyphens;
        // the lookahead rejects an all-digit last label, so 10.0.0 is refused.
        return Regex("([A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?\\.)*(?!\\d+$)[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?")
            .matches(h)
    }

    fun normalizeHost(input: String): String =
        input.trim()
            .removePrefix("http://")
            .removePrefix("https://")
            .substringBefore("/")
            .substringBefore(":")
            .trim()
}
