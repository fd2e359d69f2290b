/*
 * Signals a malformed smart contract; a null msg falls back to the default message.
 */
package com.lanmemex.disc.i2.dip

class InvalidContractException(msg: String? = null) : DiscException(

    msg ?: "неправильный вид смартконтракта"

)
