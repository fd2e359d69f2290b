// Stand-in for net.sergeych.tools.Binder (not served by any registry): a map of named values.
package net.sergeych.tools

import java.io.Serializable

class Binder : LinkedHashMap<String, Any?>() {
    fun getString(name: String, default: String?): String? = get(name)?.toString() ?: default

    fun getBoolean(name: String, default: Boolean?): Boolean? = get(name) as? Boolean ?: default

    fun getLongOrThrow(name: String): Long = when (val x = get(name)) {
        is Long -> x
        is Int -> x.toLong()
        is String -> x.toLong()
        else -> throw IllegalArgumentException("no whole number under $name: $x")
    }

    /** Packs as the list of entries, so equal binders give equal bytes whatever their capacity. */
    private fun writeReplace(): Any = Entries(entries.map { it.key to it.value })

    private class Entries(val pairs: List<Pair<String, Any?>>) : Serializable {
        private fun readResolve(): Any = Binder().apply { putAll(pairs) }
    }
}
