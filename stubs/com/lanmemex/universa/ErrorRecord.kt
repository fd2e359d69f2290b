// Stand-in for com.lanmemex.universa.ErrorRecord (the maker's, not served): a registration error.
package com.lanmemex.universa

class ErrorRecord(val objectName: String, val message: String) {
    override fun toString() = "$objectName: $message"
}
