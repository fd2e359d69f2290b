/*
 * Maps Kotlin delegated properties onto keys of a contract Binder and decodes each stored value
 * according to the declared KType. Each subclass supplies the Binder, either the contract's state
 * data or its definition data, resolved lazily. Reads decode from the binder on every call until
 * setValue runs. After that, reads return the last assigned value and no longer consult the
 * binder.
 */
package com.lanmemex.disc.i2.dip.model

import com.lanmemex.crypto.PublicKey
import com.lanmemex.universa.HashId
import com.lanmemex.universa.contract.Contract
import net.sergeych.mp_tools.decodeBase64Compact
import net.sergeych.tools.Binder
import java.math.BigDecimal
import kotlin.reflect.KProperty
import kotlin.reflect.KType
import kotlin.reflect.typeOf

/**
 * Creates a delegate for property which name would be the same as property name, but you can
 * override it with [overrideName].
 *
 * The delegate later could be used to get typed value from the contract's [binder].
 */
abstract class ContractBaseDelegate<T>(val contract: Contract, val overrideName: String? = null, val ktype: KType) {
    abstract val binder: Binder

    private var cacheIsSet = false
    private var cachedName: String? = null
    private var cachedValue: T? = null

    /**
     * The key is fixed on first use: overrideName wins over the property name, and later calls
     * reuse cachedName.
     */
    fun propName(property: KProperty<*>): String =
        cachedName ?: (overrideName ?: property.name).also { cachedName = it }

    /**
     * Get the property value from the [binder]. Only values assigned through [setValue] are cached;
     * otherwise the value is decoded from the [binder] on every call.
     */
    @Suppress("UNCHECKED_CAST")
    operator fun getValue(thisRef: Any?, property: KProperty<*>): T? {
        // Once a value has been set, changes made directly to the binder are no longer seen
        // through this delegate.
        if (!cacheIsSet) {
            val name = propName(property)
            when {
                // A missing or non-numeric entry makes getLongOrThrow throw; runCatching turns
                // that into null.
                ktype == typeOf<Long?>() || ktype == typeOf<Long>() ->
                    return runCatching { binder.getLongOrThrow(name) }.getOrNull() as T?
                ktype == typeOf<String?>() || ktype == typeOf<String>() ->
                    return binder.getString(name, null) as T?
                ktype == typeOf<Boolean?>() || ktype == typeOf<Boolean>() ->
                    return binder.getBoolean(name, null) as T?
                ktype == typeOf<BigDecimal?>() || ktype == typeOf<BigDecimal>() -> {
                    // A BigDecimal may be stored as itself or as its decimal string, for example
                    // "12.50".
                    val x = binder[name]
                    return when (x) {
                        is BigDecimal -> x
                        is String -> BigDecimal(x)
                        null -> null
                        else -> throw Exception("failed to decode bigdecimal name=$name value ${x::class.simpleName}:$x")
                    } as T?
                }
                // Only the non-null HashId type matches here; a HashId may be stored as itself, a
                // digest string or raw bytes.
                ktype == typeOf<HashId>() -> {
                    val x = binder[name]
                    return when (x) {
                        null -> null
                        is HashId -> x
                        is String -> HashId.withDigest(x)
                        is ByteArray -> HashId.withDigest(x)
                        else -> throw Exception("failed to decode HashId name=$name value ${x::class.simpleName}:$x")
                    } as T?
                }
                // A string form is decoded with decodeBase64Compact before the key is built.
                ktype == typeOf<PublicKey>() -> {
                    val x = binder[name]
                    return when (x) {
                        null -> null
                        is PublicKey -> x
                        is String -> PublicKey(x.decodeBase64Compact())
                        is ByteArray -> PublicKey(x)
                        else -> throw Exception("failed to decode PublicKey name=$name value ${x::class.simpleName}:$x")
                    } as T?
                }
                else -> {
                    // For any other declared type, an absent key yields null and a present value
                    // throws.
                    val x = binder[name]
                    return when (x) {
                        null -> null
                        else -> throw Exception("failed to decode type $ktype for name $name value ${x::class.simpleName}:$x")
                    }
                }
            }
        }
        return cachedValue
    }

    /**
     * Set the property value to the [binder]
     */
    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
        val name = propName(property)
        // Null removes the key, so a later uncached read of it would decode to null.
        if (value == null)
            binder.remove(name)
        else
            binder[name] = value
        cachedValue = value
        cacheIsSet = true
    }
}
