/*
 * Missing-object error; a null or omitted message becomes a fixed Russian default.
 */
package com.lanmemex.disc.i2.dip

class NotFoundException(msg: String? = null) : DiscException(msg ?: "объект не найден") {
}
