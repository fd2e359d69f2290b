/*
 * Holds the serializable arguments of a subscribe request: an optional serial that stays null when
 * the caller omits it.
 */
package com.lanmemex.disc.i2.dip

import kotlinx.serialization.Serializable

@Serializable
data class SubscribeArgs(
    val sinceSerial: Long? = null,
)
