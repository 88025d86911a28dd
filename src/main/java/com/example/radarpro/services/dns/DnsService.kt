/*
 * Runs the DNS-only VPN: an activate intent puts the service in the foreground and establishes an
 * interface with one address, no routes and the DNS server saved in preferences, and a deactivate
 * intent stops the service, whose teardown closes the interface. Its state sits in companion
 * fields, so other classes read the flag through isActivated and hear of shutdowns through one
 * registered listener, without binding.
 */
package com.example.radarpro.services.dns

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.net.VpnService
import android.os.ParcelFileDescriptor
import com.example.radarpro.R
import com.example.radarpro.utils.ServiceState
import com.example.radarpro.utils.UserManagerApp
import java.net.InetAddress

class DnsService : VpnService() {

    private var vpnInterface: ParcelFileDescriptor? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            "ACTION_ACTIVATE_DNS" -> {
                // Re-creating an existing channel id adds no second channel, so this can run on
                // every activation.
                getSystemService(NotificationManager::class.java)!!.createNotificationChannel(
                    NotificationChannel(CHANNEL_ID, "DNS", NotificationManager.IMPORTANCE_LOW)
                )
                val notification = Notification.Builder(this, CHANNEL_ID)
                    .setSmallIcon(android.R.drawable.ic_lock_lock)
                    .setContentTitle(getString(R.string.app_name))
                    .build()
                startForeground(1, notification)
                vpnInterface = Builder()
                    .addAddress(InetAddress.getByName("10.111.0.2"), 32)
                    .addDnsServer(InetAddress.getByName(UserManagerApp(this).loadDns1()))
                    .establish()
                activated = true
            }
            "ACTION_DEACTIVATE_DNS" -> stopSelf()
        }
        // START_NOT_STICKY keeps the system from restarting the service on its own after its
        // process is killed.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        vpnInterface?.close()
        activated = false
        listener?.invoke(ServiceState.Disconnect)
        super.onDestroy()
    }

    companion object {
        private const val CHANNEL_ID = "dns"
        private var activated = false
        private var listener: ((ServiceState) -> Unit)? = null

        fun isActivated() = activated

        fun onStateChangeListener(listener: (ServiceState) -> Unit) {
            this.listener = listener
        }
    }
}
