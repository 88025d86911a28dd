/*
 * Runs the app end to end under Robolectric against a local Backend whose JSON files supply the
 * expected locations and settings. Background HTTP, socket and ping work finishes on other
 * threads, so each check that depends on it first waits with idleUntil; preferences are seeded and
 * read straight from the file the app uses.
 */
package com.example.radarpro

import android.content.Intent
import android.content.pm.ShortcutManager
import android.service.quicksettings.Tile
import android.view.View
import com.example.radarpro.data.model.ResponseLocationDto
import com.example.radarpro.remote.ClientConfigs
import com.example.radarpro.remote.exceptions.ServerDataException
import com.example.radarpro.server.Backend
import com.example.radarpro.services.dns.*
import com.example.radarpro.ui.home_vpn.*
import com.example.radarpro.utils.ServiceState
import com.example.radarpro.utils.UtilApp
import java.net.InetAddress
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

@RunWith(RobolectricTestRunner::class)
class AppTest {
    // A getter, because Robolectric creates a new App for each test.
    private val app get() = RuntimeEnvironment.getApplication() as App
    private val prefs get() = app.getSharedPreferences("user", 0)
    private val backend = Backend()

    @Before
    fun setUp() {
        // ClientConfigs is a process-wide object, so every test re-points it at its own fresh
        // Backend.
        ClientConfigs.serverURL = backend.start()
        ClientConfigs.retryPingIp = "127.0.0.1"
    }

    private fun home(intent: Intent? = null): HomeVpnFragment {
        // setup drives the activity to resumed, so the fragment and its view exist; a passed
        // intent takes the shortcut path.
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        return activity.fragmentManager.findFragmentById(android.R.id.content) as HomeVpnFragment
    }

    private fun loaded() = home().apply { idleUntil { viewModel.locationList.get().isNotEmpty() } }

    private fun HomeVpnFragment.click(id: Int) = view!!.findViewById<View>(id)!!.performClick()

    private fun nextServiceAction() = shadowOf(app).nextStartedService.action

    @Test
    fun startLoadsLocationsAndSettings() {
        val viewModel = loaded().viewModel
        assertTrue(viewModel.locationList.get()[1].endsWith(" ms) Tokyo"))
        assertEquals("Frankfurt", viewModel.selectLocationText.get())
        // Loading selects the first location and saves its DNS and url to preferences.
        assertEquals("127.0.0.53", prefs.getString("dns", null))
        assertEquals("fra.vpn.test:51820", prefs.getString("url", null))
        idleUntil { viewModel.selectPackageName == "com.example.browser" }
    }

    @Test
    fun pickAndRefreshLocation() {
        val fragment = loaded()
        fragment.click(R.id.locations)
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2)
        assertEquals("Toronto", fragment.viewModel.selectLocationText.get())
        assertEquals("127.0.0.55", prefs.getString("dns", null))
        fragment.viewModel.refreshLocation()
        idleUntil { fragment.viewModel.selectLocationText.get() == "Frankfurt" }
        assertEquals("127.0.0.53", prefs.getString("dns", null))
    }

    @Test
    fun httpErrorOffersRetryAndEmptyListDoesNot() {
        val server = MockWebServer()
        // Responses are served in order: a 500 for the first load, an empty list for the retry.
        server.enqueue(MockResponse().setResponseCode(500))
        server.enqueue(MockResponse().setBody("[]"))
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        ClientConfigs.serverURL = "127.0.0.1:${server.port}"
        val fragment = home()
        val viewModel = fragment.viewModel
        idleUntil { viewModel.showRetry.get() }
        assertTrue((viewModel.uiState.value as HomeVpnUiState.Error).error.message!!.contains("500"))
        fragment.click(R.id.retry)
        // An empty list fails with ServerDataException, and this failure does not bring the retry
        // button back.
        idleUntil { (viewModel.uiState.value as HomeVpnUiState.Error).error is ServerDataException }
        assertEquals(false, viewModel.showRetry.get())
    }

    @Test
    fun connectOpensStatusSocketAndDisconnectClosesIt() {
        prefs.edit().putString("uid", "u1").putString("wgid", "w1").commit()
        val viewModel = loaded().viewModel
        viewModel.connect()
        // The socket path carries uid/wgid, so the Backend lists this user once it opens; progress
        // false shows loading has ended.
        idleUntil { "u1/w1" in backend.online && viewModel.progress.get() == false }
        assertEquals("Frankfurt", prefs.getString("vpnName", null))
        viewModel.disconnect()
        idleUntil { backend.online.isEmpty() }
        // The Backend does not serve this address, so the second connect must end in an Error with
        // progress cleared.
        ClientConfigs.serverURL = "127.0.0.1:1"
        viewModel.connect()
        idleUntil { viewModel.uiState.value is HomeVpnUiState.Error && viewModel.progress.get() == false }
    }

    @Test
    fun dnsSwitchServiceTileAndShortcutFollowTheState() {
        prefs.edit().putString("dns", "127.0.0.1").commit()
        val dnsUtil = app.dnsUtil
        dnsUtil.switchDnsService()
        // Robolectric records started services without running them, so only the action is checked
        // here and the service is built by hand below.
        assertEquals("ACTION_ACTIVATE_DNS", nextServiceAction())
        idleUntil { dnsUtil.state.value == ServiceState.Connected }

        prefs.edit().putString("dns", "192.0.2.53").commit()
        // Running the activate path for real sets the shared flag that the tile and shortcut read.
        val service = Robolectric.buildService(DnsService::class.java, Intent("ACTION_ACTIVATE_DNS"))
        service.create().startCommand(0, 1)
        val tile = Robolectric.buildService(DnsTileService::class.java).create().get()
        tile.onStartListening()
        assertEquals(Tile.STATE_ACTIVE, tile.qsTile.state)
        dnsUtil.updateShortcut()
        val shortcut = app.getSystemService(ShortcutManager::class.java)!!.dynamicShortcuts[0]
        assertEquals(app.getString(R.string.dns_off), shortcut.shortLabel)

        // A tap while active asks for deactivation; destroying the service by hand then clears the
        // flag and notifies the listener.
        tile.onClick()
        assertEquals("ACTION_DEACTIVATE_DNS", nextServiceAction())
        service.destroy()
        assertEquals(ServiceState.Disconnect, dnsUtil.state.value)
        tile.onStartListening()
        assertEquals(Tile.STATE_INACTIVE, tile.qsTile.state)

        // Launching from the shortcut while DNS is off asks for activation again.
        home(shortcut.intent)
        assertEquals("ACTION_ACTIVATE_DNS", nextServiceAction())
    }

    @Test
    fun unreachableDnsShowsToast() {
        // This string cannot be parsed as an address, so activation finds the DNS server
        // unreachable.
        prefs.edit().putString("dns", "::zz").commit()
        app.dnsUtil.activate()
        idleUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.connection_dns_not_reachable) }
    }

    @Test
    fun pingUtilCalls() = runBlocking {
        val pingUtil = app.pingUtil
        val answers = mutableListOf<Boolean>()
        pingUtil.isPing("127.0.0.1") { answers += it }
        pingUtil.isPing("::zz") { answers += it }
        pingUtil.fullPing("::zz") { answers += it }
        val locations = listOf("::zz", "::zy").map { ResponseLocationDto(it, null, null, null, it) }
        // getLatency is checked to pair every location with a latency of 1 when neither address
        // can be parsed.
        pingUtil.getLatency(locations) { answers += it == locations.map { l -> l to 1L } }
        assertEquals(listOf(true, false, true, true), answers)
        assertTrue(pingUtil.getLatencyAsync("127.0.0.1") in 0..999)
        assertTrue(pingUtil.getLatencyAsync("::zz") in 0..999)
    }

    @Test
    fun versionCodeMatchesManifest() {
        assertEquals(app.packageManager.getPackageInfo(app.packageName, 0).versionCode, UtilApp.versionCode)
    }
}
