/*
 * Serializable repayment snapshot holding an optional approval time, an amount and a
 * RepaymentTokenContract, which must itself be serializable; ZonedDateTime and BigDecimal use
 * custom serializers.
 */
package com.lanmemex.disc.i2.dip

import com.lanmemex.disc.i2.dip.model.RepaymentTokenContract
import com.lanmemex.tools.BigDecimalSerializer
import java.math.BigDecimal
import java.time.ZonedDateTime
import kotlinx.serialization.Serializable
import net.sergeych.boss_serialization_mp.ZonedDateTimeSerializer

/**
 * approvedAt is nullable, so a state can be built and serialized with no approval time.
 */
@Serializable
data class RepaymentState(
    @Serializable(with = ZonedDateTimeSerializer::class)
    val approvedAt: ZonedDateTime?,
    @Serializable(with = BigDecimalSerializer::class)
    val amount: BigDecimal,
    val contract: RepaymentTokenContract,
)
