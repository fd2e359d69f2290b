package com.lanmemex.disc.i2.dip.model

import com.lanmemex.universa.contract.Contract
import net.sergeych.tools.Binder
import kotlin.reflect.KType

/**
 * Creates a delegate for property which name would be the same as property name, but you can
 * override it with [overrideName].
 *
 * The delegate later could be used to get typed value from data
 */
class DataAccessDelegate<T>(contract: Contract, overrideName: String? = null, ktype: KType) : ContractBaseDelegate<T>(contract, overrideName, ktype) {

    /**
     * Reference to contract state data
     */
    override val binder: Binder by lazy { contract.stateData }
}
