// Stand-in for AndroidNetworkTools' Ping, which no registry serves: one ping, run at once on the
// caller's thread, through InetAddress.isReachable.
package com.stealthcopter.networktools

import com.stealthcopter.networktools.ping.PingResult
import com.stealthcopter.networktools.ping.PingStats
import java.net.InetAddress

class Ping private constructor(private val address: String) {
    private var timeOutMillis = 1000
    private var timeToLive = 128
    private var cancelled = false

    fun setTimeOutMillis(timeOutMillis: Int) = apply { this.timeOutMillis = timeOutMillis }

    fun setTimeToLiveSeconds(timeToLive: Int) = apply { this.timeToLive = timeToLive }

    fun cancel() {
        cancelled = true
    }

    fun doPing(listener: PingListener): Ping {
        val host = try {
            InetAddress.getByName(address)
        } catch (e: Exception) {
            listener.onError(e)
            return this
        }
        val start = System.nanoTime()
        val result = if (host.isReachable(null, timeToLive, timeOutMillis))
            PingResult(host.hostAddress, null, (System.nanoTime() - start) / 1e6f)
        else
            PingResult(null, "timeout", 0f)
        listener.onResult(result)
        if (!cancelled) listener.onFinished(PingStats())
        return this
    }

    interface PingListener {
        fun onResult(pingResult: PingResult?)
        fun onFinished(pingStats: PingStats?)
        fun onError(e: Exception?)
    }

    companion object {
        fun onAddress(address: String) = Ping(address)
    }
}
