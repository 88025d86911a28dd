/*
 * Keeps one dynamic launcher shortcut whose label offers the opposite of the current DNS state and
 * whose intent opens MainActivity to switch it.
 */
package com.example.radarpro.utils

import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import com.example.radarpro.MainActivity
import com.example.radarpro.R
import com.example.radarpro.services.dns.DnsService

object ShortcutManager {

    fun update(context: Context) {
        val label = if (DnsService.isActivated()) R.string.dns_off else R.string.dns_on
        val intent = Intent(context, MainActivity::class.java).setAction(MainActivity.ACTION_SWITCH_DNS)
        val shortcut = ShortcutInfo.Builder(context, "dns")
            .setShortLabel(context.getString(label))
            .setIntent(intent)
            .build()
        // Setting the list replaces every dynamic shortcut, so calls never pile up.
        context.getSystemService(android.content.pm.ShortcutManager::class.java)!!
            .dynamicShortcuts = listOf(shortcut)
    }
}
