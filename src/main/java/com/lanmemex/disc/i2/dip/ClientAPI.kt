/*
 * Declares one command, receivePush, which takes a Push and returns nothing.
 */
package com.lanmemex.disc.i2.dip

import com.lanmemex.disc.i2.dip.model.Push
import net.sergeych.parsec3.CommandHost
import net.sergeych.parsec3.WithAdapter

class ClientAPI<T : WithAdapter>: CommandHost<T>() {
    val receivePush by command<Push, Unit>()
}
