/*
 * Serializable backend report holding version and status strings plus an authentication flag.
 */
package com.lanmemex.disc.i2.dip

import kotlinx.serialization.Serializable

@Serializable
data class BackendVersion(

    val version: String,

    val status: String,

    val isAuthenticated: Boolean

)
