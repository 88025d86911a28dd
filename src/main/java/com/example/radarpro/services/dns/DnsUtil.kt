/*
 * Starts and stops the DNS service and mirrors its status as a StateFlow. The init block
 * subscribes to DnsService state changes, so state mostly follows the service itself. activate
 * also sets Connected once the first stored DNS address answers a ping. Start and stop go through
 * intents carrying action strings, and the tile is refreshed after each.
 */
package com.example.radarpro.services.dns

import android.content.Context
import android.content.Intent
import android.os.Build
import android.widget.Toast
import com.example.radarpro.R
import com.example.radarpro.utils.PingUtil
import com.example.radarpro.utils.ServiceState
import com.example.radarpro.utils.ShortcutManager
import com.example.radarpro.utils.TileManager
import com.example.radarpro.utils.ToastApp
import com.example.radarpro.utils.UserManagerApp
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class DnsUtil @Inject constructor(
    private val context: Context,
    private val userManager: UserManagerApp,
    private val pingUtil: PingUtil,
    private val toast: ToastApp,
) {

    /**
     * Starts as Disconnect until the service reports a change or a ping succeeds, and callers see
     * it read-only through state.
     */
    private val _state = MutableStateFlow<ServiceState>(ServiceState.Disconnect)
    val state: StateFlow<ServiceState> = _state.asStateFlow()

    init {
        // Registering here sends every service-reported change to _state, so callers never have to
        // poll.
        DnsService.onStateChangeListener { state -> setState(state) }
    }

    /**
     * Reads the service's own flag, so switchDnsService decides from the service rather than from
     * _state.
     */
    fun isActive() = DnsService.isActivated()

    private fun getIntent() = Intent(context, DnsService::class.java)

    fun activate() {
        // From API 26 (O) onward the service is started with startForegroundService, and older
        // releases use startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            context.startForegroundService(getIntent().setAction("ACTION_ACTIVATE_DNS"))
        else
            context.startService(getIntent().setAction("ACTION_ACTIVATE_DNS"))

        // Give the service a moment to start, then check that the DNS server answers
        CoroutineScope(Dispatchers.IO).launch {
            // Waits 500 ms before pinging so the service has time to come up.
            delay(500)
            // Only the first stored DNS address is pinged, and a failed ping shows a toast but
            // leaves state unchanged.
            pingUtil.isPing(userManager.loadDns1()) { status ->
                if (!status)
                    // The toast is launched on the Main dispatcher because the surrounding work
                    // runs on IO.
                    CoroutineScope(Dispatchers.Main).launch {
                        toast.show(R.string.connection_dns_not_reachable, Toast.LENGTH_LONG)
                    }
                else {
                    // A successful ping sets Connected directly and then refreshes the tile.
                    setState(ServiceState.Connected)
                    updateTile()
                }
            }
        }
    }

    fun deactivate() {
        // Sends the deactivate action before stopService so the service receives it first, and the
        // resulting state comes from the service listener.
        context.startService(getIntent().setAction("ACTION_DEACTIVATE_DNS"))
        context.stopService(getIntent())
        updateTile()
    }

    fun switchDnsService() {
        if (isActive())
            deactivate()
        else
            activate()
    }

    private fun updateTile() {
        TileManager.updateDnsTile(context)
    }

    fun updateShortcut() {
        ShortcutManager.update(context)
    }

    /**
     * The single write point for _state, used by both the service listener and the ping result.
     */
    private fun setState(state: ServiceState) {
        _state.value = state
    }
}
