package com.lanmemex.disc.i2.dip

/**
 * Base of the library's own errors; each subclass passes its message text.
 */
open class DiscException(message: String) : Exception(message)
