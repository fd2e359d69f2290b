/*
 * Shared interface through which each serializable wrapper exposes the contract it wraps.
 */
package com.lanmemex.disc.i2.dip.model

import com.lanmemex.universa.contract.Contract

interface WithUniContract {
    val contract: Contract
}
