// Stand-in for com.lanmemex.universa.contract.Contract (the maker's, not served): named data in
// binders, roles and permissions, packed with Bossk and identified by the hash of its sealed form.
package com.lanmemex.universa.contract

import com.lanmemex.universa.HashId
import java.time.ZonedDateTime
import net.sergeych.bossk.Bossk
import net.sergeych.tools.Binder

class Contract {
    class Definition {
        val data = Binder()
        var expiresAt: ZonedDateTime? = null
        var type: String? = null
    }

    val definition = Definition()
    val stateData = Binder()
    val transactionalData = Binder()
    /** Role name to the KeyAddress that holds it, or to the name of the role it links to. */
    val roles = Binder()
    /** Permission name to the role that has it. */
    val permissions = Binder()

    private var sealed = false
    var id: HashId? = null
        private set

    fun pack(): ByteArray = Bossk.pack(
        sealed, definition.data, definition.expiresAt, definition.type,
        roles, permissions, stateData, transactionalData
    )

    fun seal(): ByteArray {
        sealed = true
        return pack().also { id = HashId.of(it) }
    }

    companion object {
        fun unpack(packed: ByteArray) = Contract().apply {
            val items = Bossk.unpack(packed)
            definition.data.putAll(items[1] as Binder)
            definition.expiresAt = items[2] as ZonedDateTime?
            definition.type = items[3] as String?
            roles.putAll(items[4] as Binder)
            permissions.putAll(items[5] as Binder)
            stateData.putAll(items[6] as Binder)
            transactionalData.putAll(items[7] as Binder)
            sealed = items[0] as Boolean
            if (sealed) id = HashId.of(packed)
        }
    }
}
