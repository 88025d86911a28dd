// Stand-in for AndroidNetworkTools' PingResult (see ../Ping.kt).
package com.stealthcopter.networktools.ping

data class PingResult(val result: String?, val error: String?, val timeTaken: Float)
