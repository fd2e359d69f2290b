// Stand-in for net.sergeych.parsec3 (not served by any registry): its WebSocket client, which
// connects again by itself after a drop, and its server on a loopback port.
package net.sergeych.parsec3

import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import net.sergeych.mp_tools.globalLaunch
import org.java_websocket.WebSocket
import org.java_websocket.client.WebSocketClient
import org.java_websocket.handshake.ClientHandshake
import org.java_websocket.handshake.ServerHandshake
import org.java_websocket.server.WebSocketServer

class Parsec3WSClient<A : CommandHost<WithAdapter>>(
    private val url: String,
    val api: A,
    exceptions: ExceptionsRegistry,
    builder: Parsec3WSClient<A>.() -> Unit = {}
) : Parsec3Endpoint<WithAdapter>(exceptions) {
    private val connected = MutableStateFlow(false)

    /** True while a connection is open. */
    val connectedFlow: StateFlow<Boolean> = connected

    @Volatile
    private var current = CompletableDeferred<Adapter<WithAdapter>>()

    @Volatile
    private var socket: WebSocketClient? = null

    init {
        builder()
        connect()
    }

    private fun connect() {
        socket = object : WebSocketClient(URI(url)) {
            val adapter = Adapter(WithAdapter(), this@Parsec3WSClient) { send(it) }

            override fun onOpen(handshake: ServerHandshake) {
                current.complete(adapter)
                connected.value = true
            }

            override fun onMessage(message: String) = adapter.receive(message)

            override fun onError(ex: Exception) {}

            override fun onClose(code: Int, reason: String?, remote: Boolean) {
                adapter.close()
                if (current.isCompleted) current = CompletableDeferred()
                connected.value = false
                globalLaunch {
                    delay(200)
                    this@Parsec3WSClient.connect()
                }
            }
        }.apply {
            isDaemon = true
            connect()
        }
    }

    /** The adapter of the open connection; waits until one is open. */
    suspend fun adapter(): Adapter<WithAdapter> = current.await()

    /** Closes the open connection; a new one follows by itself. */
    fun reconnect() {
        socket?.close()
    }
}

/** Serves the handlers given by [builder], with a fresh [newSession] object for each connection. */
class Parsec3WSServer<S : WithAdapter>(
    port: Int,
    exceptions: ExceptionsRegistry,
    private val newSession: () -> S,
    builder: Parsec3WSServer<S>.() -> Unit
) : Parsec3Endpoint<S>(exceptions) {
    private val started = CompletableFuture<Unit>()

    private val server = object : WebSocketServer(InetSocketAddress(InetAddress.getLoopbackAddress(), port)) {
        override fun onStart() {
            started.complete(Unit)
        }

        override fun onOpen(conn: WebSocket, handshake: ClientHandshake) {
            conn.setAttachment(Adapter(newSession(), this@Parsec3WSServer) { conn.send(it) })
        }

        override fun onMessage(conn: WebSocket, message: String) = conn.getAttachment<Adapter<S>>().receive(message)

        override fun onClose(conn: WebSocket, code: Int, reason: String?, remote: Boolean) {
            conn.getAttachment<Adapter<S>?>()?.close()
        }

        override fun onError(conn: WebSocket?, ex: Exception) {
            if (conn == null) started.completeExceptionally(ex)
        }
    }

    init {
        builder()
        server.isReuseAddr = true
        server.start()
        started.get()
    }

    /** The bound port. */
    val port: Int get() = server.port

    fun closeConnections() = server.connections.forEach { it.close() }

    fun stop() = server.stop()
}
