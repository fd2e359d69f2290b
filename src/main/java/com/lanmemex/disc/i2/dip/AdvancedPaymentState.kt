/*
 * Serializable snapshot of locked and transferred payment amounts with a state string.
 */
package com.lanmemex.disc.i2.dip

import com.lanmemex.tools.BigDecimalSerializer
import java.math.BigDecimal
import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization has no built-in BigDecimal support, so both amounts name
 * BigDecimalSerializer.
 */
@Serializable
data class AdvancedPaymentState(
    @Serializable(BigDecimalSerializer::class)
    val lockedAmount: BigDecimal,

    @Serializable(BigDecimalSerializer::class)
    val transferredAmounht: BigDecimal,

    val state:String

)
