/*
 * Signals too few available tokens; a null reason falls back to the default message.
 */
package com.lanmemex.disc.i2.dip

class InsufficientTokensException(reason: String? = null) : DiscException(

    reason ?: "недостаточно доступных токенов"

)
