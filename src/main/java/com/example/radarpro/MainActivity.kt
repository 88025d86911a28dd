/*
 * Hosts the home fragment and turns the DNS shortcut's intent into a DNS switch.
 */
package com.example.radarpro

import android.app.Activity
import android.os.Bundle
import com.example.radarpro.ui.home_vpn.HomeVpnFragment

class MainActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val dnsUtil = (application as App).dnsUtil
        // Skipped on recreation, when the fragment manager restores the fragment itself, so no
        // second copy is added.
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction().add(android.R.id.content, HomeVpnFragment()).commit()
            dnsUtil.updateShortcut()
        }
        if (intent.action == ACTION_SWITCH_DNS) dnsUtil.switchDnsService()
    }

    companion object {
        const val ACTION_SWITCH_DNS = "com.example.radarpro.SWITCH_DNS"
    }
}
