/*
 * Opens a WebSocket to the status server for the current user and passes its lifecycle to one
 * callback as State values. start stores the callback, builds the URL from the server address plus
 * the user's uid and wgid, and connects. The listener then logs each event and invokes the
 * callback. stop sends a normal close, and the listener later reports Close.
 */
package com.example.radarpro.services.wireguard

import com.example.radarpro.remote.ClientConfigs
import com.example.radarpro.utils.Logger
import com.example.radarpro.utils.UserManagerApp
import javax.inject.Inject
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString

class SendStatusServer @Inject constructor(
    private val userManager: UserManagerApp,
    private val log: Logger
) {

    /**
     * Set by start and null before the first start, so events arriving before then are only
     * logged.
     */
    private var state: ((State) -> Unit)? = null
    /**
     * Holds the socket from the latest start so stop can close it.
     */
    private var webSocket: WebSocket? = null
    val tag = "tagSocket"
    /**
     * 1000 is the WebSocket status code for a normal closure.
     */
    private val normalClosureStatus = 1000

    fun start(state: (State) -> Unit) {
        this.state = state

        val url =
            "ws://${ClientConfigs.serverURL}//${userManager.getUserUid()}/${userManager.getUserWgid()}"

        val request = Request.Builder().url(url).build()
        // Each start creates a new OkHttpClient and replaces the stored socket.
        val client = OkHttpClient()
        // The connection opens asynchronously, so success or failure arrives later through
        // listener.
        webSocket = client.newWebSocket(request, listener)
    }

    fun stop() {
        // Does nothing if start was never called, and the Close state reaches the callback later
        // through onClosed.
        webSocket?.close(normalClosureStatus, "Disconnect")
        Logger.i(tag, "socket stop -> Disconnect")
    }

    /**
     * Values passed to the start callback: Failure carries the error and Message carries the
     * received text.
     */
    sealed class State {
        object Open : State()
        object Close : State()
        data class Failure(val error: Throwable) : State()
        data class Message(val message: String) : State()
    }


    /**
     * Each event is written both to the injected log and through Logger.i before the callback
     * runs.
     */
    val listener = object : WebSocketListener() {
        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            super.onClosed(webSocket, code, reason)
            log.add("socket Closed -> $reason")
            Logger.i(tag, "socket Closed -> $reason")
            state?.invoke(State.Close)
        }

        // Only logged, because the callback hears Close when onClosed runs.
        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            super.onClosing(webSocket, code, reason)
            log.add("socket Closing -> $reason")
            Logger.i(tag, "socket Closing -> $reason")
        }

        // Reports Failure with the throwable, and response may be null when no HTTP reply arrived.
        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            super.onFailure(webSocket, t, response)
            log.add("socket Failure -> ${t.message}")
            Logger.i(tag, "socket Failure -> ${t.message}")
            state?.invoke(State.Failure(t))
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            super.onMessage(webSocket, text)
            log.add("socket Message -> $text")
            Logger.i(tag, "socket Message -> $text")
            state?.invoke(State.Message(text))
        }

        // Binary frames are only logged and never reach the callback.
        override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
            super.onMessage(webSocket, bytes)
            Logger.i(tag, "socket Message bytes -> $bytes")
        }

        // Open is reported once the server has accepted the WebSocket upgrade.
        override fun onOpen(webSocket: WebSocket, response: Response) {
            super.onOpen(webSocket, response)
            log.add("socket Open -> ${response.message}")
            Logger.i(tag, "socket Open -> ${response.message}")
            state?.invoke(State.Open)
        }
    }
}
