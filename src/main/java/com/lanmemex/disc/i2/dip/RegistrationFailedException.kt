/*
 * Registration refusal error whose message comes from optional text or from error records.
 */
package com.lanmemex.disc.i2.dip

import com.lanmemex.universa.ErrorRecord

class RegistrationFailedException : DiscException {

    constructor(errors: String? = null) :
            super(errors ?: "блокчейн: отказ в регистрации")

    /**
     * Appends each record's toString, comma-joined, after the default refusal text; an empty list
     * leaves only a trailing colon and space.
     */
    constructor(errors: List<ErrorRecord>) : this("блокчейн: отказ в регистрации: ${errors.joinToString(", ") { it.toString() }}")
}
