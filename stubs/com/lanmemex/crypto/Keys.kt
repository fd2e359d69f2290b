// Stand-in for com.lanmemex.crypto (the maker's, not served): RSA keys from java.security and the
// address of a public key.
package com.lanmemex.crypto

import java.io.Serializable
import java.security.KeyPairGenerator
import java.security.MessageDigest

class PrivateKey {
    private val pair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
    val publicKey = PublicKey(pair.public.encoded)
}

/** A public key by its packed (X.509 encoded) bytes. */
class PublicKey(packed: ByteArray) : Serializable {
    val packed: ByteArray = packed.copyOf()
    val longAddress get() = KeyAddress(MessageDigest.getInstance("SHA-384").digest(packed))

    override fun equals(other: Any?) = other is PublicKey && other.packed.contentEquals(packed)
    override fun hashCode() = packed.contentHashCode()
}

/** The address of a key: a digest of its packed form, equal for equal keys. */
class KeyAddress(val bytes: ByteArray) : Serializable {
    override fun equals(other: Any?) = other is KeyAddress && other.bytes.contentEquals(bytes)
    override fun hashCode() = bytes.contentHashCode()
}
