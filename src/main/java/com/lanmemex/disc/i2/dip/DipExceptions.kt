/*
 * Builds a parsec3 ExceptionsRegistry by registering a factory for each of ten exception types;
 * each factory gets one argument, which NotAuthenticatedException ignores.
 */
package com.lanmemex.disc.i2.dip

import net.sergeych.parsec3.ExceptionsRegistry

object DipExceptions: ExceptionsRegistry() {
    init {
        register { ForbiddenException(it) }
        register { NotAuthenticatedException() }
        register { RegistrationFailedException(it) }
        register { InvalidContractException(it) }
        register { NotFoundException(it) }
        // Standard library exception types are registered here too.
        register { IllegalStateException(it) }
        register { IllegalArgumentException(it) }
        register { InternalErrorException(it) }
        register { NetworkException(it) }
        register { InsufficientTokensException(it) }
    }
}
