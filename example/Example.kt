/*
 * Starts a backend that accepts one freshly made key and logs a NetClient in with it. It then runs
 * the ServerAPI commands in turn through the adapter that client.adapter() returns: it reads the
 * version, registers a root party and reads it back, and triggers two backend errors. After that
 * it receives two pushes, waits for a new adapter once the backend drops its connections, and
 * shows a login refused to an unknown key. The adapter is replaced after the drop, so every call
 * after that uses the restored one.
 */
import com.lanmemex.disc.i2.dip.ForbiddenException
import com.lanmemex.disc.i2.dip.NetClient
import com.lanmemex.disc.i2.dip.NotFoundException
import com.lanmemex.disc.i2.dip.RegistrationFailedException
import com.lanmemex.disc.i2.dip.ServerAPI
import com.lanmemex.disc.i2.dip.SubscribeArgs
import com.lanmemex.disc.i2.dip.backend.DipBackend
import com.lanmemex.disc.i2.dip.model.PartyContract
import com.lanmemex.disc.i2.dip.model.Push
import java.math.BigDecimal
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import net.sergeych.parsec3.WithAdapter
import net.sergeych.unikrypto.PrivateKey

/** Runs NetClient against the backend stand-in and prints what comes back. */
fun main() = runBlocking {
    val key = PrivateKey()
    val backend = DipBackend(listOf(key.publicKey))
    val api = ServerAPI<WithAdapter>()
    val client = NetClient(backend.url, key)

    val adapter = client.adapter()
    println("logged in: $adapter")
    println("version: ${api.version(adapter, Unit)}")

    val rootKey = com.lanmemex.crypto.PrivateKey().publicKey
    // The party's root key comes from the crypto library's own PrivateKey, not the unikrypto key
    // that logs in.
    val party = api.createParty(adapter, PartyContract.createRoot("Acme", "state-1", BigDecimal("1000.00"), rootKey))
    val id = party.contract.id.toString()
    val found = PartyContract(api.getContractById(adapter, id).contract)
    println("party $id: name=${found.partyName} state=${found.stateContractId} root=${found.isRoot} " +
            "amount=${found.initialAmount} validForEmission=${found.isValidForEmission()}")

    try {
        api.getContractById(adapter, "unknown")
    } catch (x: NotFoundException) {
        println("unknown id: ${x.message}")
    }
    try {
        // The same sealed party has the same id, so the backend's putIfAbsent finds it already
        // stored and throws RegistrationFailedException.
        api.createParty(adapter, party)
    } catch (x: RegistrationFailedException) {
        println("same party again: ${x.message}")
    }

    val pushes = async { client.pushes.take(2).toList() }
    api.subscribeToPushes(adapter, SubscribeArgs())
    backend.push(Push.Payload.Trace("hello"))
    // The backend numbers pushes as its list size plus one, so these two get serials 1 and 2.
    backend.push(Push.Payload.AdvancePaymentCredited(id, BigDecimal("12.50"), "advance-1"))
    // take(2) ends the collection after two pushes, so this await returns once both have arrived.
    pushes.await().forEach { println("push ${it.serial}: ${it.payload}") }

    backend.closeConnections()
    var restored = client.adapter()
    // This polls every 50 ms until client.adapter() returns an instance other than the one
    // obtained before the drop.
    while (restored === adapter) {
        delay(50)
        restored = client.adapter()
    }
    println("after the connections closed: ${api.version(restored, Unit)}")

    try {
        // A fresh key is not among the backend's accepted keys, so the signature check fails and
        // the login ends in ForbiddenException.
        NetClient(backend.url, PrivateKey()).adapter()
    } catch (x: ForbiddenException) {
        println("key not accepted: ForbiddenException: ${x.message}")
    }
    backend.stop()
}
