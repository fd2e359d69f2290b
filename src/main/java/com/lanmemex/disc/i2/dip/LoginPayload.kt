/*
 * Carries the server nonce bytes for login, encoded and decoded through kotlinx.serialization.
 */
package com.lanmemex.disc.i2.dip

import kotlinx.serialization.Serializable

@Serializable
data class LoginPayload(val serverNonce: ByteArray)
