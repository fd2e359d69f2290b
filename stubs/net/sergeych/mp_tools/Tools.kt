// Stand-in for net.sergeych.mp_tools (not served by any registry): a global coroutine launcher
// and compact Base64.
package net.sergeych.mp_tools

import java.util.Base64
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

@OptIn(DelicateCoroutinesApi::class)
fun globalLaunch(block: suspend CoroutineScope.() -> Unit) = GlobalScope.launch(block = block)

/** Decodes Base64 whose padding may be left out. */
fun String.decodeBase64Compact(): ByteArray = Base64.getDecoder().decode(this)
