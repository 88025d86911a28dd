/*
 * Keeps user data in the private "user" preferences file; writes use apply, so they are visible in
 * memory at once and reach disk later.
 */
package com.example.radarpro.utils

import android.content.Context
import javax.inject.Inject

class UserManagerApp @Inject constructor(context: Context) {
    private val prefs = context.getSharedPreferences("user", Context.MODE_PRIVATE)

    // uid and wgid are written at sign-up, outside this code.
    fun getUserUid() = prefs.getString("uid", "")

    fun getUserWgid() = prefs.getString("wgid", "")

    fun saveUrlSelected(url: String?) = prefs.edit().putString("url", url).apply()

    fun saveDnsSelected(dns: String?) = prefs.edit().putString("dns", dns).apply()

    fun saveVpnName(name: String) = prefs.edit().putString("vpnName", name).apply()

    /**
     * A missing DNS gives an empty string, never null.
     */
    fun loadDns1() = prefs.getString("dns", "") ?: ""
}
