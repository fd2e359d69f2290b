// Stand-in for net.sergeych.parsec3 (not served by any registry): commands called over a
// WebSocket, with JSON frames that carry a call id, the command name and the argument, and back
// the result or the error's code and message.
package net.sergeych.parsec3

import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlin.properties.PropertyDelegateProvider
import kotlin.properties.ReadOnlyProperty
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.serializer

/** A connection's own state; through [adapter] it calls the other side of that connection. */
open class WithAdapter {
    lateinit var adapter: Adapter<*>
}

/** Declares commands: each `command()` property is a command named after the property. */
open class CommandHost<T : WithAdapter> {
    class Command<A, R>(val name: String, val argSerializer: KSerializer<A>, val resultSerializer: KSerializer<R>) {
        /** Calls the command on the other side of [adapter]'s connection and waits for its result. */
        suspend operator fun invoke(adapter: Adapter<*>, arg: A): R = adapter.call(this, arg)
    }

    inline fun <reified A, reified R> command() =
        PropertyDelegateProvider<Any?, ReadOnlyProperty<Any?, Command<A, R>>> { _, property ->
            val command = Command(property.name, serializer<A>(), serializer<R>())
            ReadOnlyProperty { _, _ -> command }
        }
}

/** Turns the error code and message of a frame back into the registered exception type. */
open class ExceptionsRegistry {
    @PublishedApi
    internal val builders = ConcurrentHashMap<String, (String?) -> Throwable>()

    inline fun <reified T : Throwable> register(noinline builder: (String?) -> T) {
        builders[T::class.qualifiedName!!] = builder
    }

    internal fun decode(code: String, message: String?) = builders[code]?.invoke(message) ?: Exception(message ?: code)
}

/** What both sides share: handlers of the commands that the other side calls. */
abstract class Parsec3Endpoint<S : WithAdapter>(internal val exceptions: ExceptionsRegistry) {
    internal val handlers = ConcurrentHashMap<String, suspend (S, JsonElement) -> JsonElement>()

    fun <A, R> on(command: CommandHost.Command<A, R>, handler: suspend (S, A) -> R) {
        handlers[command.name] = { session, arg ->
            Json.encodeToJsonElement(command.resultSerializer, handler(session, Json.decodeFromJsonElement(command.argSerializer, arg)))
        }
    }
}

@Serializable
internal class Frame(
    val id: Int,
    val command: String? = null,
    val data: JsonElement? = null,
    val error: String? = null,
    val message: String? = null
)

/** One connection: calls to the other side, and the other side's calls to this side's handlers. */
class Adapter<S : WithAdapter> internal constructor(
    val session: S,
    private val endpoint: Parsec3Endpoint<S>,
    private val send: (String) -> Unit
) {
    private val lastId = AtomicInteger()
    private val pending = ConcurrentHashMap<Int, CompletableDeferred<Frame>>()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    init {
        session.adapter = this
    }

    internal suspend fun <A, R> call(command: CommandHost.Command<A, R>, arg: A): R {
        val id = lastId.incrementAndGet()
        val answer = CompletableDeferred<Frame>().also { pending[id] = it }
        try {
            send(Json.encodeToString(Frame(id, command.name, Json.encodeToJsonElement(command.argSerializer, arg))))
            val frame = answer.await()
            frame.error?.let { throw endpoint.exceptions.decode(it, frame.message) }
            return Json.decodeFromJsonElement(command.resultSerializer, frame.data ?: JsonNull)
        } finally {
            pending.remove(id)
        }
    }

    internal fun receive(text: String) {
        val frame = Json.decodeFromString<Frame>(text)
        if (frame.command == null) {
            pending[frame.id]?.complete(frame)
            return
        }
        scope.launch {
            val reply = try {
                val handler = endpoint.handlers[frame.command]
                    ?: throw IllegalArgumentException("unknown command: ${frame.command}")
                Frame(frame.id, data = handler(session, frame.data ?: JsonNull))
            } catch (t: Throwable) {
                Frame(frame.id, error = t::class.qualifiedName, message = t.message)
            }
            runCatching { send(Json.encodeToString(reply)) }
        }
    }

    internal fun close() {
        scope.cancel()
        pending.values.forEach { it.completeExceptionally(IOException("connection closed")) }
    }
}
