/*
 * Wraps a Contract that is serialized through ContractSerializer, and exposes typed properties
 * whose reads and writes go through the transactional and data delegate providers instead of
 * backing fields.
 */
package com.lanmemex.disc.i2.dip.model

import com.lanmemex.tools.ContractSerializer
import com.lanmemex.universa.HashId
import com.lanmemex.universa.contract.Contract
import java.math.BigDecimal
import java.time.ZonedDateTime
import kotlinx.serialization.Serializable

@Serializable
class AdvancePaymentContract(
    @Serializable(with = ContractSerializer::class)
    override val contract: Contract
) : WithUniContract {
    var payingPartyId by transactional<HashId>()
    var receivingPartyId by transactional<HashId>()
    var scheduledAt by transactional<ZonedDateTime>()
    var subtype by transactional<String>()
    /**
     * Amount is the only property delegated to data; every other property here uses transactional.
     */
    var amount by data<BigDecimal>()
    var subcontractId by transactional<String>()
}
