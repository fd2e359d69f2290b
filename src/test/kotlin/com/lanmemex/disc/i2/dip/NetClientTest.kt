/*
 * Tests NetClient login, session restore and push delivery, and ServerAPI calls, against a
 * DipBackend on a loopback port that accepts only this class's key. One test instead runs its own
 * Parsec3WSServer, whose handlers fail on their first call, to show the client logging in again.
 * Each test body runs under runBlocking with a 20-second timeout. The backend is stopped after
 * each test.
 */
package com.lanmemex.disc.i2.dip

import com.lanmemex.disc.i2.dip.backend.DipBackend
import com.lanmemex.disc.i2.dip.model.PartyContract
import com.lanmemex.disc.i2.dip.model.Push
import java.math.BigDecimal
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNotSame
import kotlin.test.assertTrue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import net.sergeych.parsec3.Parsec3WSServer
import net.sergeych.parsec3.WithAdapter
import net.sergeych.unikrypto.PrivateKey

class NetClientTest {
    private val key = PrivateKey()
    private val backend = DipBackend(listOf(key.publicKey))
    private val api = ServerAPI<WithAdapter>()

    /**
     * withTimeout turns a hung login or push wait into a failed test after 20 s instead of a
     * blocked run.
     */
    private fun test(block: suspend CoroutineScope.() -> Unit) = runBlocking { withTimeout(20_000, block) }

    private fun party() = PartyContract.createRoot("Acme", "state-1", BigDecimal.TEN, com.lanmemex.crypto.PrivateKey().publicKey)

    @AfterTest
    fun stop() = backend.stop()

    @Test
    fun logsInAndRunsCommands() = test {
        val adapter = NetClient(backend.url, key).adapter()
        assertTrue(api.version(adapter, Unit).isAuthenticated)
        val id = api.createParty(adapter, party()).contract.id.toString()
        assertEquals("Acme", PartyContract(api.getContractById(adapter, id).contract).partyName)
    }

    @Test
    fun restoresSessionWithTokenAfterDrop() = test {
        val client = NetClient(backend.url, key)
        val first = client.adapter()
        backend.acceptedKeys.clear() // a new signature would be refused now
        backend.closeConnections()
        // With no key accepted, the backend can only let the client back in through the token from
        // the first login: requestLogin finds it in tokens and answers Session without asking for
        // a signature.
        var restored = client.adapter()
        while (restored === first) {
            delay(50)
            restored = client.adapter()
        }
        assertNotSame(first, restored)
        assertTrue(api.version(restored, Unit).isAuthenticated)
    }

    @Test
    fun wrongKeyIsForbidden() = test {
        assertFailsWith<ForbiddenException> { NetClient(backend.url, PrivateKey()).adapter() }
    }

    @Test
    fun logsInAgainAfterFailedLoginSteps() = test {
        // the first login request fails, then the first signature step; the third login succeeds
        var requests = 0
        var signatures = 0
        val server = Parsec3WSServer(0, DipExceptions, ::WithAdapter) {
            on(api.requestLogin) { _, _ ->
                if (requests++ == 0) throw NetworkException("down")
                LoginResponse.RequestSignature(byteArrayOf(1))
            }
            on(api.loginSignature) { _, _ ->
                if (signatures++ == 0) throw InternalErrorException("busy")
                LoginResponse.Session(byteArrayOf(2))
            }
        }
        try {
            val client = NetClient("ws://127.0.0.1:${server.port}", key)
            // adapter() is repeated every 50 ms until a call succeeds; requests then counts every
            // requestLogin the server received, including the failed first one.
            while (runCatching { client.adapter() }.isFailure) delay(50)
            assertEquals(3, requests)
        } finally {
            server.stop()
        }
    }

    @Test
    fun pushesArriveInSerialOrder() = test {
        val client = NetClient(backend.url, key)
        val adapter = client.adapter()
        backend.push(Push.Payload.Trace("one"))
        backend.push(Push.Payload.Trace("two"))
        // UNDISPATCHED starts collecting at once, up to its first suspension, so the collector is
        // listening before subscribeToPushes replays the stored pushes.
        val received = async(start = CoroutineStart.UNDISPATCHED) { client.pushes.take(2).toList() }
        // Pushes "one" and "two" have serials 1 and 2. The backend replays only serials above 1,
        // so "two" is replayed and "three" (serial 3) arrives live, giving [2, 3].
        api.subscribeToPushes(adapter, SubscribeArgs(sinceSerial = 1))
        backend.push(Push.Payload.Trace("three"))
        assertEquals(listOf(2L, 3L), received.await().map { it.serial })
    }

    @Test
    fun backendErrorsKeepTheirType() = test {
        val adapter = NetClient(backend.url, key).adapter()
        assertFailsWith<NotFoundException> { api.getContractById(adapter, "missing") }
        val party = party()
        api.createParty(adapter, party)
        // The second registration carries the same sealed contract, and therefore an id the
        // backend already holds.
        assertFailsWith<RegistrationFailedException> { api.createParty(adapter, party) }
    }
}
