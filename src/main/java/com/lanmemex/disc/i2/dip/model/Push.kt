/*
 * Defines a serializable push message made of a serial number, a creation timestamp and a payload
 * drawn from a closed set of kinds. Custom serializers handle the timestamp and the money amount,
 * since kotlinx.serialization has no built-in ones for ZonedDateTime or BigDecimal.
 */
package com.lanmemex.disc.i2.dip.model

import com.lanmemex.tools.BigDecimalSerializer
import java.math.BigDecimal
import java.time.ZonedDateTime
import kotlinx.serialization.Serializable
import net.sergeych.boss_serialization_mp.ZonedDateTimeSerializer

@Serializable
data class Push(
    val serial: Long,
    @Serializable(with = ZonedDateTimeSerializer::class)
    val createdAt: ZonedDateTime,
    val payload: Payload
) {

    /**
     * Being sealed, every payload kind is known at compile time, so the serializer can record
     * which subclass was written and restore it on decoding.
     */
    @Serializable
    sealed class Payload {


        @Serializable
        data class Trace(val text: String) : Payload()

        @Serializable
        data class AdvancePaymentCredited(val partyId: String,
                                          @Serializable(with = BigDecimalSerializer::class)
                                          val payment: BigDecimal,
                                          val advancePaymentId: String) : Payload()
    }
}
