/*
 * Serializable wrapper that exposes a bare contract through WithUniContract, with no typed
 * properties of its own.
 */
package com.lanmemex.disc.i2.dip.model

import com.lanmemex.tools.ContractSerializer
import com.lanmemex.universa.contract.Contract
import kotlinx.serialization.Serializable

@Serializable
class SmartContract( @Serializable(ContractSerializer::class) override val contract: Contract ) : WithUniContract
