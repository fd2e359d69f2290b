/*
 * Communication error whose null or omitted message becomes a fixed Russian default.
 */
package com.lanmemex.disc.i2.dip

class NetworkException(msg: String? = null) : DiscException(msg ?: "проблемы связи") {
}
