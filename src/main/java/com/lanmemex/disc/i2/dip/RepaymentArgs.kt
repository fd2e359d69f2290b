/*
 * Serializable input pairing a party hash id with a repayment amount; the amount goes through a
 * custom BigDecimal serializer.
 */
package com.lanmemex.disc.i2.dip

import com.lanmemex.tools.BigDecimalSerializer
import java.math.BigDecimal
import kotlinx.serialization.Serializable

@Serializable
data class RepaymentArgs(
    val partyHashId: String,
    @Serializable(with = BigDecimalSerializer::class)
    val amount: BigDecimal,
)
