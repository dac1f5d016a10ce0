/*
 * Checks how ServerPrefs validates, builds and stores the host. A scheme, port and path are
 * stripped down to a bare host, and IPv4 needs exactly four octets, each up to 255. Host names
 * with underscores or a leading hyphen are refused, as is empty input. A saved host is read back
 * trimmed until it is cleared.
 */
package cn.jaldador.hanye.tv

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ServerPrefsTest {
    @Test
    fun acceptsIpv4HostNamesAndLocalhostOnly() {
        // Single-label names such as "nvr" count as valid alongside dotted names and localhost.
        for (good in listOf("192.168.1.5", "  http://192.168.1.5:8080/path ", "localhost", "console.lan", "nvr")) {
            assertTrue(good, ServerPrefs.isValidIpOrHost(good))
        }
        for (bad in listOf("256.1.1.1", "192.168.1", "1.2.3.4.5", "my_host", "-bad.lan", "")) {
            assertFalse(bad, ServerPrefs.isValidIpOrHost(bad))
        }
    }

    @Test
    fun buildUrlAndNormalizeHostDropSchemePathAndPort() {
        // Even when https and port 8080 are given, the URL comes out as plain http on port 17890.
        assertEquals("http://console.lan:17890/", ServerPrefs.buildUrl(" https://console.lan:8080/a/b "))
        assertEquals("console.lan", ServerPrefs.normalizeHost(" https://console.lan:8080/a/b "))
    }

    @Test
    fun hostIsSavedTrimmedAndCleared() {
        val app = RuntimeEnvironment.getApplication()
        ServerPrefs.setHost(app, "  nvr ")
        assertEquals("nvr", ServerPrefs.getHost(app))
        ServerPrefs.clearHost(app)
        assertNull(ServerPrefs.getHost(app))
    }
}
