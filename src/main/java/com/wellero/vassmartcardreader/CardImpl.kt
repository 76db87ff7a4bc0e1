/*
 * Base for card implementations: it wraps a command string as an APDU and sends it through the
 * given transmitter, and raises VasException from an Error or from a code and message.
 */
package com.wellero.vassmartcardreader

import android.content.Context

import com.wellero.vassmartcardreader.apdu.APDU
import com.wellero.vassmartcardreader.apdu.APDUTransmitter
import com.wellero.vassmartcardreader.exception.Error
import com.wellero.vassmartcardreader.exception.VasException

import io.reactivex.Observable

abstract class CardImpl(protected val context: Context) : Card {

    internal fun sendCommand(pAPDUTransmitter: APDUTransmitter, pCommand: String): Observable<APDU> {
        return pAPDUTransmitter.transmit(APDU(pCommand))
    }

    /**
     * Both throw helpers never return normally, so callers can treat code after them as
     * unreachable.
     */
    fun throwVasException(pError: Error) {
        throw VasException(pError)
    }

    @Throws(Throwable::class)
    protected fun throwVasException(pErrorCode: Int, pError: String) {
        throw VasException(pErrorCode, pError)
    }

}
