package com.lanmemex.disc.i2.dip.model

import com.lanmemex.universa.contract.Contract
import net.sergeych.tools.Binder
import kotlin.reflect.KType

/**
 * Creates a delegate for property which name would be the same as property name, but you can
 * override it with [overrideName].
 *
 * The delegate later could be used to get typed value from [this contract definition][Contract], where all the contract
 * definition is hold in its `Contract.definition.data`
 */
class DefinitionAccessDelegate<T>(contract: Contract, overrideName: String? = null, ktype: KType) : ContractBaseDelegate<T>(contract, overrideName, ktype) {

    /**
     * Reference to contract definition data
     */
    override val binder: Binder by lazy { contract.definition.data }

}
