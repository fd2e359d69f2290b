/*
 * Signals a disallowed operation; a null reason falls back to the default Russian message.
 */
package com.lanmemex.disc.i2.dip

class ForbiddenException(reason: String? = null) : DiscException(

    reason ?: "операция не разрешена"

)
