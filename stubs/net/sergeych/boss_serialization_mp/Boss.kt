// Stand-in for net.sergeych.boss_serialization_mp (not served by any registry): a serializable
// value as a struct of its property names and values, and a ZonedDateTime serializer.
package net.sergeych.boss_serialization_mp

import java.time.ZonedDateTime
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.serializer

class BossStruct(fields: Map<String, Any?>) : LinkedHashMap<String, Any?>(fields) {
    companion object {
        val EMPTY = BossStruct(emptyMap())
    }
}

object BossEncoder {
    /** The value's properties by name, or null when the value is not a structure. */
    inline fun <reified T> encodeToStruct(value: T): BossStruct? =
        plain(Json.encodeToJsonElement(serializer<T>(), value)) as? BossStruct

    @PublishedApi
    internal fun plain(e: JsonElement): Any? = when (e) {
        is JsonObject -> BossStruct(e.mapValues { plain(it.value) })
        is JsonArray -> e.map(::plain)
        JsonNull -> null
        is JsonPrimitive -> if (e.isString) e.content else e.booleanOrNull ?: e.longOrNull ?: e.content.toDouble()
    }
}

object ZonedDateTimeSerializer : KSerializer<ZonedDateTime> {
    override val descriptor = PrimitiveSerialDescriptor("ZonedDateTime", PrimitiveKind.STRING)
    override fun serialize(encoder: Encoder, value: ZonedDateTime) = encoder.encodeString(value.toString())
    override fun deserialize(decoder: Decoder): ZonedDateTime = ZonedDateTime.parse(decoder.decodeString())
}
