/*
 * Holds a bound and an unbound total as BigDecimal, serialized through BigDecimalSerializer so
 * exact decimal values are kept.
 */
package com.lanmemex.disc.i2.dip

import com.lanmemex.tools.BigDecimalSerializer
import java.math.BigDecimal
import kotlinx.serialization.Serializable

@Serializable
data class Balance(
    @Serializable(BigDecimalSerializer::class)
    val boundTotal: BigDecimal,
    @Serializable(BigDecimalSerializer::class)
    val unboundTotal: BigDecimal
)
