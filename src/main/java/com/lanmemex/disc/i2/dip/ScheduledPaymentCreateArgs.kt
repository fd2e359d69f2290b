/*
 * Serializable arguments for scheduling a payment: amount, execution time, owner and recipient
 * party ids, and subcontract id.
 */
package com.lanmemex.disc.i2.dip

import com.lanmemex.tools.BigDecimalSerializer
import java.math.BigDecimal
import java.time.ZonedDateTime
import kotlinx.serialization.Serializable
import net.sergeych.boss_serialization_mp.ZonedDateTimeSerializer

/**
 * kotlinx serialization has no built-in BigDecimal or ZonedDateTime serializer, so those two
 * fields name theirs explicitly.
 */
@Serializable
data class ScheduledPaymentCreateArgs(
    val ownerPartyId: String,
    @Serializable(with = BigDecimalSerializer::class)
    val amount: BigDecimal,
    @Serializable(with = ZonedDateTimeSerializer::class)
    val scheduledAt: ZonedDateTime,
    val recipientPartyId: String,
    val subcontractId: String
)
