/*
 * Lets a subclass build an Observable step by step around a card and a command transmitter. Each
 * flatMap call wraps the current Observable and stores the result back, so the steps run in the
 * order they were added. subscribe hands out the finished chain, and the helpers let the steps
 * send commands or fail with a VasException.
 */
package com.wellero.vassmartcardreader.card

import com.wellero.vassmartcardreader.apdu.APDU
import com.wellero.vassmartcardreader.apdu.APDUTransmitter
import com.wellero.vassmartcardreader.exception.Error
import com.wellero.vassmartcardreader.exception.VasException

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

open class ReadCard<out Card : com.wellero.vassmartcardreader.Card>(
    protected val mCard: Card,
    protected val mAPDUTransmitter: APDUTransmitter,
    protected var mObservable: Observable<com.wellero.vassmartcardreader.Card>
) {

    internal fun subscribe(): Observable<com.wellero.vassmartcardreader.Card> = mObservable

    /**
     * Changes this builder in place and returns it, so chained calls all extend one Observable. A
     * reference taken earlier from subscribe does not see the steps added later.
     */
    protected open fun flatMap(mapper: Function<in com.wellero.vassmartcardreader.Card, out ObservableSource<out com.wellero.vassmartcardreader.Card>>): ReadCard<Card> {
        mObservable = mObservable.flatMap(mapper)
        return this
    }

    internal fun sendCommand(pCommand: String): Observable<APDU> {
        return mAPDUTransmitter.transmit(APDU(pCommand))
    }

    internal fun throwVasException(pError: Error) {
        throw VasException(pError)
    }

    protected fun throwVasException(pErrorCode: Int, pError: String) {
        throw VasException(pErrorCode, pError)
    }
}
