/*
 * Serializable sealed result of login: either a nonce under RequestSignature, or a session token.
 */
package com.lanmemex.disc.i2.dip

import kotlinx.serialization.Serializable

@Serializable
sealed class LoginResponse {
    @Serializable
    data class RequestSignature(val nonce: ByteArray) : LoginResponse()

    @Serializable
    data class Session(val sessionToken: ByteArray) : LoginResponse()
}
