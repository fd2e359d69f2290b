// Stand-in for the DIP backend, a server that cannot be had here: it serves the login, version,
// party registration, contract lookup and push commands of ServerAPI on a loopback port.
package com.lanmemex.disc.i2.dip.backend

import com.lanmemex.disc.i2.dip.BackendVersion
import com.lanmemex.disc.i2.dip.ClientAPI
import com.lanmemex.disc.i2.dip.DipExceptions
import com.lanmemex.disc.i2.dip.ForbiddenException
import com.lanmemex.disc.i2.dip.InvalidContractException
import com.lanmemex.disc.i2.dip.LoginPayload
import com.lanmemex.disc.i2.dip.LoginResponse
import com.lanmemex.disc.i2.dip.NotFoundException
import com.lanmemex.disc.i2.dip.RegistrationFailedException
import com.lanmemex.disc.i2.dip.ServerAPI
import com.lanmemex.disc.i2.dip.model.PartyContract
import com.lanmemex.disc.i2.dip.model.Push
import com.lanmemex.disc.i2.dip.model.SmartContract
import com.lanmemex.universa.ErrorRecord
import java.security.SecureRandom
import java.time.ZonedDateTime
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import net.sergeych.boss_serialization_mp.BossEncoder
import net.sergeych.bossk.Bossk
import net.sergeych.parsec3.Parsec3WSServer
import net.sergeych.parsec3.WithAdapter
import net.sergeych.unikrypto.KeyIdentity
import net.sergeych.unikrypto.PublicKey
import net.sergeych.unikrypto.SignedRecord

class DipBackend(keys: Collection<PublicKey>, val version: String = "stand-in 1.0") {
    class Session : WithAdapter() {
        var keyId: KeyIdentity? = null
        var nonce: ByteArray? = null
        var loggedIn = false
    }

    /** Keys that may log in; a key taken out here can no longer sign in, though its sessions stay. */
    val acceptedKeys: MutableSet<PublicKey> = ConcurrentHashMap.newKeySet<PublicKey>().apply { addAll(keys) }

    private val random = SecureRandom()
    private val tokens = ConcurrentHashMap.newKeySet<List<Byte>>()
    private val contracts = ConcurrentHashMap<String, PartyContract>()
    private val pushes = mutableListOf<Push>()
    private val subscribers = CopyOnWriteArrayList<Session>()
    private val pushLock = Mutex()
    private val clientApi = ClientAPI<Session>()

    private fun randomBytes() = ByteArray(32).also { random.nextBytes(it) }

    private val server = Parsec3WSServer(0, DipExceptions, ::Session) {
        val api = ServerAPI<Session>()
        on(api.requestLogin) { session, request ->
            val token = request.sessionToken
            if (token != null && token.toList() in tokens) {
                session.loggedIn = true
                LoginResponse.Session(token)
            } else {
                session.keyId = request.keyId
                LoginResponse.RequestSignature(randomBytes().also { session.nonce = it })
            }
        }
        on(api.loginSignature) { session, signed ->
            val valid = runCatching {
                val (code, packedKey, signature, data) = Bossk.unpack(signed)
                val key = PublicKey(packedKey as ByteArray)
                val expected = Bossk.pack(null, BossEncoder.encodeToStruct(LoginPayload(session.nonce!!)))
                key.verify(data as ByteArray, signature as ByteArray, SignedRecord.Type.byCode(code as Int).hashAlgorithm) &&
                        data.contentEquals(expected) && key.id == session.keyId && key in acceptedKeys
            }.getOrDefault(false)
            if (!valid) throw ForbiddenException()
            session.nonce = null
            session.loggedIn = true
            LoginResponse.Session(randomBytes().also { tokens += it.toList() })
        }
        on(api.version) { session, _ -> BackendVersion(version, "ok", session.loggedIn) }
        on(api.createParty) { _, party ->
            val id = party.contract.id?.toString() ?: throw InvalidContractException("contract is not sealed")
            if (contracts.putIfAbsent(id, party) != null)
                throw RegistrationFailedException(listOf(ErrorRecord(id, "already registered")))
            party
        }
        on(api.getContractById) { _, id ->
            SmartContract((contracts[id] ?: throw NotFoundException()).contract)
        }
        on(api.subscribeToPushes) { session, args ->
            pushLock.withLock {
                for (push in pushes) if (push.serial > (args.sinceSerial ?: 0)) clientApi.receivePush(session.adapter, push)
                subscribers += session
            }
        }
    }

    /** The address clients connect to. */
    val url get() = "ws://127.0.0.1:${server.port}"

    /** Publishes a push as the backend's own event and waits until each subscriber has it. */
    suspend fun push(payload: Push.Payload) = pushLock.withLock {
        val push = Push(pushes.size + 1L, ZonedDateTime.now(), payload).also { pushes += it }
        for (session in subscribers)
            runCatching { clientApi.receivePush(session.adapter, push) }.onFailure { subscribers -= session }
    }

    /** Drops every open connection, as a backend restart would. */
    fun closeConnections() = server.closeConnections()

    fun stop() = server.stop()
}
