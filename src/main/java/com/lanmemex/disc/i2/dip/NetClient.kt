/*
 * Keeps a logged-in websocket session to the server and hands out its adapter only after login
 * succeeds. A background coroutine watches the connection state. On each connect it sends a login
 * request with the key id and any saved session token. The server then either restores the session
 * at once or returns a nonce that is signed with the access key to get a new session. The adapter
 * completes a deferred that adapter() callers suspend on, and a disconnect swaps in a fresh
 * deferred. Server pushes are passed on through a shared flow.
 */
package com.lanmemex.disc.i2.dip

import com.lanmemex.disc.i2.dip.model.Push
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import net.sergeych.boss_serialization_mp.BossEncoder
import net.sergeych.boss_serialization_mp.BossStruct
import net.sergeych.bossk.Bossk
import net.sergeych.mp_logger.LogTag
import net.sergeych.mp_logger.debug
import net.sergeych.mp_logger.info
import net.sergeych.mp_logger.warning
import net.sergeych.mp_tools.globalLaunch
import net.sergeych.parsec3.Adapter
import net.sergeych.parsec3.Parsec3WSClient
import net.sergeych.parsec3.WithAdapter
import net.sergeych.unikrypto.PrivateKey
import net.sergeych.unikrypto.SignedRecord

class NetClient(
    url: String,
    val accessKey: PrivateKey
) : LogTag("DIPC") {
    /**
     * Session token from the last Session response, null until the first login succeeds; it goes
     * with every later login request.
     */
    private var token: ByteArray? = null

    /**
     * The 2048-slot extra buffer lets the push handler emit without suspending while collectors
     * lag; with no subscribers, pushes are dropped.
     */
    private val _pushes = MutableSharedFlow<Push>(extraBufferCapacity = 2048)
    val pushes: SharedFlow<Push> = _pushes

    private val p3c = Parsec3WSClient(url, ClientAPI(), DipExceptions) {
        on(api.receivePush) { _,push ->
            _pushes.emit(push)
        }
    }

    private val api = ServerAPI<WithAdapter>()

    /**
     * A var because it is replaced after failures and disconnects; adapter() awaits whichever
     * instance is current when it is called.
     */
    private var deferredAdapter = CompletableDeferred<Adapter<WithAdapter>>()

    init {
        globalLaunch {
            info { "connection keeper started" }
            p3c.connectedFlow.collect { connected ->
                if (connected) {
                    info { "logging in, token ${(if (token != null) "present" else "missing") }"}
                    val loginResponse = try {
                        api.requestLogin(p3c.adapter(), RequestLogin(accessKey.id, token))
                    } catch (t: Throwable) {
                        deferredAdapter.completeExceptionally(t)
                        // Waiting callers get the error; the reconnect reruns the login.
                        deferredAdapter = CompletableDeferred()
                        p3c.reconnect()
                        return@collect
                    }

                    // A Session reply means the token was accepted; RequestSignature means a fresh
                    // signed login is needed.
                    when (loginResponse) {
                        is LoginResponse.RequestSignature -> {
                            debug { "signature requested" }
                            try {
                                val r2 = api.loginSignature(
                                    p3c.adapter(),
                                    accessKey.let { key ->
                                        // signed record: type code, public key, signature and packed (nonce, payload)
                                        val type = SignedRecord.Type.default
                                        // The signature covers this packed (null, payload) value;
                                        // the payload falls back to an empty struct if encoding
                                        // yields null.
                                        val data = Bossk.pack(
                                            null,
                                            BossEncoder.encodeToStruct(LoginPayload(loginResponse.nonce))
                                                ?: BossStruct.EMPTY
                                        )
                                        Bossk.pack(
                                            type.code,
                                            key.publicKey.packed,
                                            key.sign(data, type.hashAlgorithm),
                                            data
                                        )
                                    }
                                )
                                // Any reply other than Session leaves the deferred pending, so
                                // waiting callers keep waiting for the login that follows the
                                // reconnect.
                                if (r2 is LoginResponse.Session) {
                                    info { "session created" }
                                    token = r2.sessionToken
                                    deferredAdapter.complete(p3c.adapter())
                                } else {
                                    warning { "invalid response: $r2" }
                                    info { "closing connection as reponse is invalid" }
                                    p3c.reconnect()
                                }
                            } catch(x: ForbiddenException) {
                                // Wrong credentials fail the current deferred and cancel the
                                // keeper; since nothing replaces the deferred or reconnects
                                // afterwards, every later adapter() call gets this same exception.
                                deferredAdapter.completeExceptionally(x)
                                warning { "terminating keeper as credentials are wrong" }
                                cancel("wrong credentials", x)
                            } catch(t: Throwable) {
                                deferredAdapter.completeExceptionally(t)
                                // Callers already waiting get the error; later callers wait on the
                                // fresh deferred for the login that the reconnect reruns.
                                deferredAdapter = CompletableDeferred()
                                p3c.reconnect()
                            }
                        }

                        is LoginResponse.Session -> {
                            // The server accepted the saved token, so no signing is needed; the
                            // token is still overwritten with the one returned.
                            token = loginResponse.sessionToken
                            info { "session restored" }
                            deferredAdapter.complete(p3c.adapter())
                        }

                    }
                } else {
                    // if disconnected, reset app level deferredAdapter:
                    if( deferredAdapter.isCompleted ) {
                        info { "disconnected, app level adapter is set to await" }
                        deferredAdapter = CompletableDeferred()
                    }
                }
            }
        }
    }

    /**
     * Suspends until the current login finishes, returning the adapter or rethrowing the login's
     * error.
     */
    suspend fun adapter() = deferredAdapter.await()
}
