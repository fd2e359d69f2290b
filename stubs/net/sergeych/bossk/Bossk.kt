// Stand-in for net.sergeych.bossk (not served by any registry). It packs with java.io object
// streams: it takes the place of the BOSS format, it is not that format.
package net.sergeych.bossk

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

object Bossk {
    fun pack(vararg items: Any?): ByteArray = ByteArrayOutputStream().also { out ->
        ObjectOutputStream(out).use { it.writeObject(items) }
    }.toByteArray()

    fun unpack(packed: ByteArray): List<Any?> = Input(packed).use { (it.readObject() as Array<*>).toList() }

    /** Boxes small values as the JVM does, so that packing what was unpacked gives the same bytes. */
    private class Input(packed: ByteArray) : ObjectInputStream(ByteArrayInputStream(packed)) {
        init {
            enableResolveObject(true)
        }

        override fun resolveObject(obj: Any?): Any? = when (obj) {
            is Boolean -> java.lang.Boolean.valueOf(obj)
            is Int -> Integer.valueOf(obj)
            is Long -> java.lang.Long.valueOf(obj)
            else -> obj
        }
    }
}
