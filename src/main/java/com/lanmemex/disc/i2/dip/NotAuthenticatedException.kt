/*
 * Plain Exception, not a DiscException, always carrying the fixed message "Not authenticated".
 */
package com.lanmemex.disc.i2.dip

class NotAuthenticatedException : Exception("Not authenticated") {
}
