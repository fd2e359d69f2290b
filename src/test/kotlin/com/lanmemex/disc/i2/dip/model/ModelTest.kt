/*
 * Checks the three PartyContract factories after a JSON round trip, the subtype check of
 * RepaymentTokenContract, and how the data() delegate decodes values kept in a contract's state
 * binder.
 */
package com.lanmemex.disc.i2.dip.model

import com.lanmemex.crypto.PrivateKey
import com.lanmemex.crypto.PublicKey
import com.lanmemex.universa.HashId
import com.lanmemex.universa.contract.Contract
import java.math.BigDecimal
import java.time.ZonedDateTime
import java.util.Base64
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.serialization.json.Json

class PartyContractTest {
    private val rootKey = PrivateKey().publicKey

    /** Values read after this come from the binders, not from the delegates' cache. */
    private fun roundTrip(pc: PartyContract) = Json.decodeFromString<PartyContract>(Json.encodeToString(pc))

    @Test
    fun createRoot() {
        val sealed = PartyContract.createRoot("Acme", "state-1", BigDecimal("10.50"), rootKey)
        val pc = roundTrip(sealed)
        // Matching ids show that the round trip kept the sealed contract's identity.
        assertEquals(sealed.contract.id, pc.contract.id)
        assertEquals("Acme", pc.partyName)
        assertEquals("state-1", pc.stateContractId)
        assertEquals(true, pc.isRoot)
        // A root party leaves the system flag unset, so it reads null rather than false.
        assertNull(pc.isSystem)
        assertEquals(BigDecimal("10.50"), pc.initialAmount)
        assertEquals(rootKey, pc.ownerPublicKey)
        assertTrue(pc.isValidForEmission())
        // Only the amount differs from the party above (zero against 10.50), so the amount alone
        // turns emission validity false here.
        assertFalse(roundTrip(PartyContract.createRoot("Acme", "state-1", BigDecimal.ZERO, rootKey)).isValidForEmission())
    }

    @Test
    fun createSystem() {
        val pc = roundTrip(PartyContract.createSystem("System", "state-2", PrivateKey().publicKey.longAddress, rootKey))
        assertEquals("System", pc.partyName)
        assertEquals("state-2", pc.stateContractId)
        assertEquals(true, pc.isSystem)
        assertEquals(true, pc.isRoot)
        assertNull(pc.initialAmount)
        assertEquals(rootKey, pc.ownerPublicKey)
        // A system party is also root but carries no initial amount, and it is not valid for
        // emission.
        assertFalse(pc.isValidForEmission())
    }

    @Test
    fun createSubcontract() {
        val partyKey = PrivateKey().publicKey
        val pc = roundTrip(PartyContract.createSubcontract("Branch", "state-3", partyKey, PrivateKey()))
        assertEquals("Branch", pc.partyName)
        assertEquals("state-3", pc.stateContractId)
        assertEquals(false, pc.isRoot)
        assertNull(pc.initialAmount)
        assertEquals(partyKey, pc.ownerPublicKey)
        assertFalse(pc.isValidForEmission())
    }
}

class RepaymentTokenContractTest {
    @Test
    fun subtype() {
        // A bare Contract with no subtype set reads as "repayment_token".
        assertEquals("repayment_token", RepaymentTokenContract(Contract()).subtype)
        val other = Contract().apply { transactionalData["subtype"] = "advance" }
        // A contract whose transactional subtype already holds another value is refused at
        // construction.
        assertFailsWith<IllegalArgumentException> { RepaymentTokenContract(other) }
    }
}

class ContractBaseDelegateTest {
    /**
     * Each nullable property reads stateData under its own name through data() and decodes it by
     * its declared type.
     */
    class Fields(override val contract: Contract) : WithUniContract {
        var amount: BigDecimal? by data()
        var hash: HashId? by data()
        var count: Long? by data()
        var at: ZonedDateTime? by data()
    }

    @Test
    fun decodesStoredValues() {
        val digest = byteArrayOf(1, 2, 3)
        val contract = Contract()
        contract.stateData["amount"] = "12.30"
        contract.stateData["hash"] = Base64.getEncoder().encodeToString(digest)
        // "many" is not a number, so count reads null instead of failing.
        contract.stateData["count"] = "many"
        // A ZonedDateTime stored as an object rather than as text makes reading at throw, unlike
        // the unparseable count.
        contract.stateData["at"] = ZonedDateTime.now()
        val fields = Fields(contract)
        assertEquals(BigDecimal("12.30"), fields.amount)
        assertEquals(HashId.withDigest(digest), fields.hash)
        // Raw digest bytes decode to the same HashId as their Base64 text did.
        contract.stateData["hash"] = digest
        assertEquals(HashId.withDigest(digest), fields.hash)
        assertNull(fields.count)
        assertFailsWith<Exception> { fields.at }
    }
}
