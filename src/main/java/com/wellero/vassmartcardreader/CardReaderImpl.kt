package com.wellero.vassmartcardreader

import com.wellero.vassmartcardreader.apdu.APDUTransmitterImpl
import com.wellero.vassmartcardreader.exception.Error
import com.wellero.vassmartcardreader.exception.VasException
import com.wellero.vassmartcardreader.utils.ColdObservable

import io.reactivex.Observable

/**
 * Base of the readers: a reader is the transmitter its cards are read through. It remembers
 * whether the card is powered, so a read powers it on only when needed.
 */
abstract class CardReaderImpl(private val mSecretKey: String?) : APDUTransmitterImpl(), CardReader {

    private val mCardState = ColdObservable<CardState>()
    private var mIsPowerOn = false

    init {
        mCardState.value = CardState.CardOut
    }

    override var cardState: CardState
        get() = mCardState.value
        set(value) {
            mCardState.value = value
        }

    override fun observeCardState(): Observable<CardState> = mCardState.observable

    protected abstract fun onConnect(): Observable<CardReader>

    protected abstract fun onDisconnect(): Observable<CardReader>

    protected abstract fun onPowerOn()

    protected abstract fun onPowerOff()

    override fun connect(): Observable<CardReader> = onConnect()

    override fun disconnect(): Observable<CardReader> = onDisconnect()

    override fun powerOn(): Observable<CardReader> = Observable.fromCallable<CardReader> {
        if (!mIsPowerOn) {
            onPowerOn()
            mIsPowerOn = true
        }
        this
    }

    override fun powerOff(): Observable<CardReader> = Observable.fromCallable<CardReader> {
        if (mIsPowerOn) {
            virtualPowerOff()
            onPowerOff()
        }
        this
    }

    override fun read(pCard: Card): Observable<Card> = powerOn().flatMap { pCard.readBy(this, mSecretKey) }

    /**
     * Forgets that the card is powered without telling the reader, so the next read powers it on
     * again.
     */
    protected fun virtualPowerOff() {
        mIsPowerOn = false
    }

    /**
     * Always throws, so code after a call never runs.
     */
    fun throwVasException(pError: Error) {
        throw VasException(pError)
    }
}
