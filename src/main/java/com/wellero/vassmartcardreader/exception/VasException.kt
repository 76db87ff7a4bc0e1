/*
 * Unchecked exception carrying a numeric error code and message, which can be built straight from
 * an Error.
 */
package com.wellero.vassmartcardreader.exception

class VasException(val code: Int, override val message: String?) : RuntimeException(message) {

    constructor(pError: Error) : this(pError.code, pError.message)

}
