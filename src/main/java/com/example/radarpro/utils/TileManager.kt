/*
 * Asks the system to put the DNS tile in its listening state, which calls onStartListening and so
 * refreshes it.
 */
package com.example.radarpro.utils

import android.content.ComponentName
import android.content.Context
import android.service.quicksettings.TileService
import com.example.radarpro.services.dns.DnsTileService

object TileManager {

    fun updateDnsTile(context: Context) {
        TileService.requestListeningState(context, ComponentName(context, DnsTileService::class.java))
    }
}
