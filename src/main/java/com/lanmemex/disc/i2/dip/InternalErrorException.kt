/*
 * Reports an internal bug by prefixing msg; a null msg is rendered as the text "null".
 */
package com.lanmemex.disc.i2.dip

class InternalErrorException(msg: String?) : DiscException("Баг: $msg")
