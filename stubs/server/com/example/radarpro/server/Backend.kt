// Stand-in for the app's backend on MockWebServer: /locations and /settings answer from the
// files here; any other path, //uid/wgid, is the status WebSocket (online holds "uid/wgid").
package com.example.radarpro.server

import java.io.File
import java.net.InetAddress
import java.util.concurrent.ConcurrentHashMap
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

class Backend {
    val online: MutableSet<String> = ConcurrentHashMap.newKeySet()
    private val server = MockWebServer()

    fun start(): String {
        server.dispatcher = object : okhttp3.mockwebserver.Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val path = request.path!!
                if (path == "/locations" || path == "/settings")
                    return MockResponse().setBody(File("stubs/server$path.json").readText())
                val user = path.trim('/')
                return MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
                    override fun onOpen(webSocket: WebSocket, response: Response) {
                        online += user
                        println("backend: $user online")
                    }

                    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                        online -= user
                        println("backend: $user offline ($reason)")
                        webSocket.close(code, null)
                    }
                })
            }
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        return "127.0.0.1:${server.port}"
    }
}
