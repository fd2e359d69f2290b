/*
 * Property delegate that maps typed fields onto the contract's transactional data binder, which is
 * fetched lazily on first use.
 */
package com.lanmemex.disc.i2.dip.model

import com.lanmemex.universa.contract.Contract
import net.sergeych.tools.Binder
import kotlin.reflect.KType

class TransactionalAccessDelegate<T>(
    contract: Contract,
    overrideName: String? = null,
    ktype: KType
) : ContractBaseDelegate<T>(contract, overrideName, ktype) {
    override val binder: Binder by lazy { contract.transactionalData }
}
