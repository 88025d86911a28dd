/*
 * Measures whether hosts are reachable and how long they take to answer, using the networktools
 * Ping library. Every ping first reduces a URL to its host through getAddress. getLatencyAsync
 * holds a Default-dispatcher thread on a latch until the pinger finishes or fails. getLatency
 * pings all locations at once and gathers the replies under a lock. fullPing wraps isPing with one
 * retry against a second configured address.
 */
package com.example.radarpro.utils

import com.example.radarpro.data.model.ResponseLocationDto
import com.example.radarpro.remote.ClientConfigs
import com.stealthcopter.networktools.Ping
import com.stealthcopter.networktools.Ping.PingListener
import com.stealthcopter.networktools.ping.PingResult
import com.stealthcopter.networktools.ping.PingStats
import java.util.Locale
import java.util.concurrent.CountDownLatch
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PingUtil @Inject constructor(
    private val logger: Logger
) {
    /**
     * Read on each access, so later default arguments pick up any change to ClientConfigs.pingIp.
     */
    private val ipPing get() = ClientConfigs.pingIp

    suspend fun getLatencyAsync(address: String): Long {
        val startTime = System.currentTimeMillis()
        var lastResult: PingResult? = null
        // Released by onFinished or onError, so the method returns only after the pinger is done.
        val done = CountDownLatch(1)
        withContext(Dispatchers.Default) {
            Ping.onAddress(getAddress(address)).setTimeOutMillis(5000)
                .setTimeToLiveSeconds(5)
                .doPing(object : PingListener {
                    override fun onResult(pingResult: PingResult?) {
                        lastResult = pingResult
                    }

                    override fun onFinished(pingStats: PingStats?) {
                        done.countDown()
                    }

                    override fun onError(e: Exception?) {
                        // Clearing here makes an error return elapsed, even if an earlier reply
                        // had set a time.
                        lastResult = null
                        done.countDown()
                    }

                })
            // Blocks the worker thread instead of suspending, until one of the two callbacks
            // counts down.
            done.await()
        }
        // Milliseconds since start; returned when no positive timeTaken was recorded.
        val elapsed = System.currentTimeMillis() - startTime
        // A timeTaken of 42.7 gives 42, while a null result or a timeTaken of 0 falls back to
        // elapsed.
        return if (lastResult != null && (lastResult?.timeTaken ?: 0f) > 0) {
            lastResult?.timeTaken?.toLong() ?: elapsed
        } else {
            elapsed
        }
    }

    // Strips the scheme and any path, leaving only the host part
    private fun getAddress(address: String): String {
        val clean = address.lowercase(Locale.ROOT).replace("https://", "")
            .replace("http://", "")
            .split("/")
        return if (clean.isNotEmpty()) clean[0] else ClientConfigs.serverURL
    }

    fun getLatency(
        data: List<ResponseLocationDto>,
        result: (List<Pair<ResponseLocationDto, Long>>) -> Unit
    ) {
        // Listeners may run on different threads, so every access to this list is synchronized on
        // it.
        val finalList = ArrayList<Pair<ResponseLocationDto, Long>>()
        // With empty data no ping starts, so result is never called.
        data.forEach { location ->
            Ping.onAddress(getAddress(location.ping_ip ?: "")).setTimeOutMillis(5000)
                .doPing(object : PingListener {
                    override fun onResult(pingResult: PingResult?) {
                        // A null result counts as 0, the same as an error.
                        val latency = if (pingResult?.timeTaken == null) 0L else pingResult.timeTaken.toLong()
                        synchronized(finalList) {
                            finalList.add(Pair(location, latency))
                            // Size only grows under the lock, so only the call that adds the last
                            // expected entry triggers handleResult.
                            if (finalList.size == data.size) {
                                handleResult()
                            }
                        }
                    }

                    override fun onFinished(pingStats: PingStats?) {

                    }

                    override fun onError(e: Exception?) {
                        synchronized(finalList) {
                            finalList.add(Pair(location, 0))
                            if (finalList.size == data.size) {
                                handleResult()
                            }
                        }
                    }

                    // Zero latencies become 99999, so [40, 0] gives [40, 99999] in arrival order.
                    // If all are zero, every location gets 1 instead, listed in data order.
                    private fun handleResult() {
                        var error = true
                        val map = finalList.map {
                            if (it.second != 0L) {
                                error = false
                                it
                            } else {
                                Pair(it.first, 99999L)
                            }
                        }
                        if (error) {
                            result(data.map {
                                Pair(it, 1L)
                            })
                            return
                        }
                        result(map)
                    }

                })
        }
    }

    fun fullPing(
        address: String = ipPing,
        result: (Boolean) -> Unit
    ) {
        // The retry address is tried only when the first ping fails, and its outcome is passed on
        // as is.
        isPing(address) { isOk ->
            logger.add("fullPing result : $isOk")
            if (isOk) {
                result(true)
            } else {
                logger.add("fullPing retry address : $address")
                isPing(ClientConfigs.retryPingIp) { isRetryOk ->
                    logger.add("fullPing retry result : $isRetryOk")
                    result(isRetryOk)
                }
            }
        }
    }

    fun isPing(
        address: String = ipPing,
        result: (Boolean) -> Unit
    ) {
        val ping = Ping.onAddress(getAddress(address))
        ping.setTimeOutMillis(5000).doPing(
            object : PingListener {
                override fun onResult(pingResult: PingResult?) {
                    logger.add(pingResult?.toString() ?: "ping Result null")
                    // Success needs a non-null result and no error. The first reply decides, and
                    // the ping is then cancelled.
                    result(pingResult?.result != null && pingResult.error == null)
                    ping.cancel()
                }

                override fun onFinished(pingStats: PingStats?) {
                    logger.add(pingStats?.toString() ?: "ping Stats null")
                }

                override fun onError(e: Exception?) {
                    // Reporting false here makes fullPing move on to the retry address.
                    result(false)
                }

            }
        )
    }
}
