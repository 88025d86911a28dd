/*
 * Mutable, so tests can point serverURL at a local server.
 */
package com.example.radarpro.remote

// The backend's host:port and the addresses that PingUtil pings.
object ClientConfigs {
    var serverURL = "203.0.113.10:3001"
    var pingIp = "10.8.0.1"
    var retryPingIp = "8.8.8.8"
}
