// Stand-in for com.lanmemex.universa.HashId (the maker's, not served): an id over digest bytes.
package com.lanmemex.universa

import java.io.Serializable
import java.security.MessageDigest
import java.util.Base64

class HashId private constructor(val digest: ByteArray) : Serializable {
    override fun equals(other: Any?) = other is HashId && other.digest.contentEquals(digest)
    override fun hashCode() = digest.contentHashCode()

    /** The Base64 text of the digest, as [withDigest] reads it. */
    override fun toString(): String = Base64.getEncoder().encodeToString(digest)

    companion object {
        fun withDigest(digest: ByteArray) = HashId(digest.copyOf())
        fun withDigest(base64: String) = HashId(Base64.getDecoder().decode(base64))
        /** The id of [data]: its SHA-256 digest. */
        fun of(data: ByteArray) = HashId(MessageDigest.getInstance("SHA-256").digest(data))
    }
}
