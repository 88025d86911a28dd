/*
 * Wires the app's helpers together by hand: each is built lazily on first use from the ones it
 * needs, so one instance per process is shared by the activity, fragment and services that cast
 * their application to App.
 */
package com.example.radarpro

import android.app.Application
import com.example.radarpro.data.repository.WireGuardRepository
import com.example.radarpro.services.dns.DnsUtil
import com.example.radarpro.services.wireguard.KillSwitchServer
import com.example.radarpro.services.wireguard.SendStatusServer_Factory
import com.example.radarpro.services.wireguard.WireGuardUtil
import com.example.radarpro.utils.Logger
import com.example.radarpro.utils.PingUtil
import com.example.radarpro.utils.ToastApp
import com.example.radarpro.utils.UserManagerApp
import com.example.radarpro.viewmodel.HomeVpnViewModel
import com.google.gson.Gson
import okhttp3.OkHttpClient

class App : Application() {
    val logger by lazy { Logger() }
    val userManager by lazy { UserManagerApp(this) }
    val pingUtil by lazy { PingUtil(logger) }
    val toast by lazy { ToastApp(this) }
    val dnsUtil by lazy { DnsUtil(this, userManager, pingUtil, toast) }
    val wireGuardUtil by lazy {
        WireGuardUtil(SendStatusServer_Factory.create({ userManager }, { logger }).get())
    }

    /**
     * Returns a new view model with its own HTTP client on every call, so a caller must keep the
     * one it gets.
     */
    fun homeVpnViewModel() = HomeVpnViewModel(
        WireGuardRepository(OkHttpClient(), Gson()),
        userManager,
        KillSwitchServer(),
        dnsUtil,
        wireGuardUtil,
        pingUtil
    )
}
