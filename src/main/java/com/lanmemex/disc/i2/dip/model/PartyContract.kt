/*
 * Wraps a Universa contract as a party record, with three factories that build a root, system or
 * subordinate party contract. Each factory sets roles, a 500-year expiry, an owner-change
 * permission and the type marker, then fills the delegated properties and seals the contract last.
 * Properties use the definition() and data() delegates, and isValidForEmission reads two of them.
 */
package com.lanmemex.disc.i2.dip.model

import com.lanmemex.crypto.KeyAddress
import com.lanmemex.crypto.PrivateKey
import com.lanmemex.crypto.PublicKey
import com.lanmemex.tools.ContractSerializer
import com.lanmemex.tools.bd
import com.lanmemex.universa.HashId
import com.lanmemex.universa.contract.Contract
import java.math.BigDecimal
import java.time.ZonedDateTime
import kotlinx.serialization.Serializable

@Serializable
class PartyContract(
    @Serializable(with = ContractSerializer::class)
    override val contract: Contract
) : WithUniContract {

    companion object {
        /**
         * Literal string passed to setType by all three factories.
         */
        val type = "type"

        fun createRoot(
            partyName: String,
            stateContractId: String,
            initialAmount: BigDecimal,
            rootKey: PublicKey
        ): PartyContract {
            val pc = PartyContract(Contract())
            pc.addSimpleRole("issuer", rootKey.longAddress)
            // Owner and creator are links to issuer, so the single rootKey address holds all three
            // roles.
            pc.addRoleLink("owner", "issuer")
            pc.addRoleLink("creator", "issuer")
            pc.setExpiresAt(ZonedDateTime.now().plusYears(500))
            pc.addChangeOwnerPermission("owner")
            pc.setType(type)

            pc.isRoot = true
            pc.initialAmount = initialAmount
            pc.stateContractId = stateContractId
            pc.partyName = partyName
            pc.ownerPublicKey = rootKey
            // Sealing comes after every property is assigned, so no property value is set after
            // the seal call.
            pc.seal()

            return pc
        }

        fun createSystem(
            partyName: String,
            stateContractId: String,
            creatorKeyAddress: KeyAddress,
            rootKey: PublicKey
        ): PartyContract {
            val pc = PartyContract(Contract())
            // Unlike createRoot, issuer and owner are different addresses here: the creator's
            // address issues and rootKey owns.
            pc.addSimpleRole("issuer", creatorKeyAddress)
            pc.addSimpleRole("owner", rootKey.longAddress)
            pc.addRoleLink("creator", "issuer")
            pc.setExpiresAt(ZonedDateTime.now().plusYears(500))
            pc.addChangeOwnerPermission("owner")
            pc.setType(type)

            pc.isSystem = true
            pc.isRoot = true
            // A null amount makes isValidForEmission return false even though isRoot is true.
            pc.initialAmount = null
            pc.stateContractId = stateContractId
            pc.partyName = partyName
            pc.ownerPublicKey = rootKey
            pc.seal()

            return pc
        }

        fun createSubcontract(
            partyName: String,
            stateContractId: String,
            partyKey: PublicKey,
            parentKey: PrivateKey
        ): PartyContract {
            val pc = PartyContract(Contract())
            // The parent key's public address becomes issuer while partyKey becomes owner.
            pc.addSimpleRole("issuer", parentKey.publicKey.longAddress)
            pc.addSimpleRole("owner", partyKey.longAddress)
            pc.addRoleLink("creator", "issuer")
            pc.setExpiresAt(ZonedDateTime.now().plusYears(500))
            pc.addChangeOwnerPermission("owner")
            pc.setType(type)

            pc.isRoot = false
            pc.initialAmount = null
            pc.stateContractId = stateContractId
            pc.partyName = partyName
            pc.ownerPublicKey = partyKey
            pc.seal()

            return pc
        }
    }

    /**
     * A null value counts as not root in isValidForEmission, the same as false.
     */
    var isRoot: Boolean? by definition()

    var isSystem: Boolean? by definition()

    var xtest: Boolean? by definition()

    /**
     * Only createRoot sets a non-null value; passing 0 there still fails isValidForEmission, since
     * 0 is not greater than 0.
     */
    var initialAmount: BigDecimal? by definition()

    var stateContractId: String? by definition()

    var parentPartyHashId: HashId? by definition()

    var ownerPublicKey: PublicKey? by data()

    var partyName: String? by data()

    /**
     * True when the contract is a root one and has a positive [initialAmount].
     */
    fun isValidForEmission() = (isRoot == true) && (initialAmount?.let { it > 0.bd } ?: false)
}
