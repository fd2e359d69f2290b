/*
 * Wraps a contract as a repayment token, exposing nullable typed properties that read and write
 * its stored fields through delegates; amount uses a different delegate than the transactional
 * ones. Construction checks the subtype field: a mismatch makes require throw, and an unmarked
 * contract gets stamped.
 */
package com.lanmemex.disc.i2.dip.model

import com.lanmemex.tools.ContractSerializer
import com.lanmemex.universa.HashId
import com.lanmemex.universa.contract.Contract
import kotlinx.serialization.Serializable
import java.math.BigDecimal
import java.time.ZonedDateTime
import kotlin.reflect.typeOf

@Serializable
class RepaymentTokenContract(
    @Serializable(ContractSerializer::class)
    override val contract: Contract
) :
    WithUniContract {

    var payingPartyId: HashId? by TransactionalAccessDelegate<HashId?>(contract, null, typeOf<HashId>())

    var subtype: String? by TransactionalAccessDelegate<String?>(contract, null, typeOf<String>())

    var amount: BigDecimal? by DataAccessDelegate<BigDecimal?>(contract, null, typeOf<BigDecimal>())

    var approvedAt: ZonedDateTime? by TransactionalAccessDelegate<ZonedDateTime?>(contract, null, typeOf<ZonedDateTime>())

    var operationId: Long? by TransactionalAccessDelegate<Long?>(contract, null, typeOf<Long>())

    var repaymentId: Long? by TransactionalAccessDelegate<Long?>(contract, null, typeOf<Long>())

    companion object {
        val subtypeValue = "repayment_token"
    }

    init {
        // an existing subtype must match; a fresh contract gets it assigned
        subtype?.let{subtype -> require(subtype == subtypeValue) {"неправильноей подтипа поле для repayment: $subtype" }}
        // A contract counts as fresh only when both subtype and amount are null, so one with an
        // amount but no subtype stays unstamped and still passes.
        if(subtype == null && amount == null){
            subtype = subtypeValue
        }
    }

}
