// Stand-in for net.sergeych.unikrypto (not served by any registry): RSA signing keys from
// java.security, their identities and the signed record types.
package net.sergeych.unikrypto

import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import kotlinx.serialization.Serializable

/** Names a key by the digest of its packed public key. */
@Serializable
data class KeyIdentity(val digest: String)

class PrivateKey {
    private val pair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
    val publicKey = PublicKey(pair.public.encoded)
    val id get() = publicKey.id

    fun sign(data: ByteArray, hashAlgorithm: String): ByteArray =
        Signature.getInstance("${hashAlgorithm}withRSA").run {
            initSign(pair.private)
            update(data)
            sign()
        }
}

class PublicKey(packed: ByteArray) {
    val packed: ByteArray = packed.copyOf()
    private val key = KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(packed))
    val id get() = KeyIdentity(Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(packed)))

    fun verify(data: ByteArray, signature: ByteArray, hashAlgorithm: String): Boolean =
        Signature.getInstance("${hashAlgorithm}withRSA").run {
            initVerify(key)
            update(data)
            verify(signature)
        }

    override fun equals(other: Any?) = other is PublicKey && other.packed.contentEquals(packed)
    override fun hashCode() = packed.contentHashCode()
}

object SignedRecord {
    enum class Type(val code: Int, val hashAlgorithm: String) {
        RSA_SHA256(1, "SHA256");

        companion object {
            val default = RSA_SHA256
            fun byCode(code: Int) = entries.first { it.code == code }
        }
    }
}
