// Stand-in for AndroidNetworkTools' PingStats (see ../Ping.kt); the app only logs it.
package com.stealthcopter.networktools.ping

/**
 * Empty, where the library's PingStats holds ping counts and timings.
 */
class PingStats
