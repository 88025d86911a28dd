/*
 * Shows DnsService's flag on the quick-settings tile whenever the tile starts listening, and a tap
 * toggles DNS through the shared DnsUtil.
 */
package com.example.radarpro.services.dns

import android.service.quicksettings.Tile
import android.service.quicksettings.TileService
import com.example.radarpro.App

class DnsTileService : TileService() {

    override fun onStartListening() {
        qsTile.state = if (DnsService.isActivated()) Tile.STATE_ACTIVE else Tile.STATE_INACTIVE
        qsTile.updateTile()
    }

    override fun onClick() {
        (application as App).dnsUtil.switchDnsService()
    }
}
