package com.lanmemex.disc.i2.dip.model

import com.lanmemex.crypto.KeyAddress
import java.time.ZonedDateTime
import kotlin.reflect.typeOf

inline fun <reified T> WithUniContract.definition() =
    DefinitionAccessDelegate<T>(contract, null, typeOf<T>())

inline fun <reified T> WithUniContract.data() =
    DataAccessDelegate<T>(contract, null, typeOf<T>())

inline fun <reified T> WithUniContract.transactional() =
    TransactionalAccessDelegate<T>(contract, null, typeOf<T>())

/** The role is held by the key with this address. */
fun WithUniContract.addSimpleRole(name: String, address: KeyAddress) {
    contract.roles[name] = address
}

/** The role is whoever holds [targetRole]. */
fun WithUniContract.addRoleLink(name: String, targetRole: String) {
    contract.roles[name] = targetRole
}

fun WithUniContract.setExpiresAt(expiresAt: ZonedDateTime) {
    contract.definition.expiresAt = expiresAt
}

/** Lets [role] give the contract to a new owner. */
fun WithUniContract.addChangeOwnerPermission(role: String) {
    contract.permissions["change_owner"] = role
}

fun WithUniContract.setType(type: String) {
    contract.definition.type = type
}

/** Packs the contract and gives it its id. */
fun WithUniContract.seal() = contract.seal()
