/*
 * Serializable login request holding a key identity plus an optional session token that defaults
 * to null.
 */
package com.lanmemex.disc.i2.dip

import kotlinx.serialization.Serializable
import net.sergeych.unikrypto.KeyIdentity

@Serializable
data class RequestLogin(val keyId: KeyIdentity, val sessionToken: ByteArray? = null )
