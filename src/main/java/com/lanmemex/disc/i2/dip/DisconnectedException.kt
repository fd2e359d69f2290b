/*
 * Signals a dropped connection, as a DiscException with a fixed Russian message.
 */
package com.lanmemex.disc.i2.dip

class DisconnectedException : DiscException("обрыв подключения")
