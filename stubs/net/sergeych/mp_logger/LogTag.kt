// Stand-in for net.sergeych.mp_logger (not served by any registry): tagged logging handed on to
// java.util.logging.
package net.sergeych.mp_logger

import java.util.logging.Level
import java.util.logging.Logger

open class LogTag(val tag: String) {
    val logger: Logger = Logger.getLogger(tag)
}

fun LogTag.debug(message: () -> String) = log(Level.FINE, message)
fun LogTag.info(message: () -> String) = log(Level.INFO, message)
fun LogTag.warning(message: () -> String) = log(Level.WARNING, message)

private fun LogTag.log(level: Level, message: () -> String) {
    if (logger.isLoggable(level)) logger.log(level, "$tag: ${message()}")
}
