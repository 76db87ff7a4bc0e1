package com.elnetor

import com.wellero.vassmartcardreader.CardState
import com.wellero.vassmartcardreader.DeviceState
import com.wellero.vassmartcardreader.utils.ColdObservable

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

/**
 * Talks to an E-box over an ElneTor link. A box command (text, starting with "/") is sent as is;
 * any other bytes are an APDU for the card, sent framed as HEADER_1 HEADER_2 APDU, and the box
 * answers with HEADER_1 HEADER_2 and the card's reply. When there is no card to answer, the box
 * sends its card status instead. While the link is open the box's status is asked every
 * STATUS_INTERVAL_MS off the main thread, so a card put in or taken out reaches observeCardState.
 */
class ElneTorManager(private val mElneTorDevice: ElneTorDevice) {

    private val mCardState = ColdObservable<CardState>()
    private var mStatusPolling: Disposable? = null

    init {
        mCardState.value = CardState.CardOut
    }

    fun isOpen() = mElneTorDevice.isOpen()

    fun open() {
        mElneTorDevice.open()
        getCardState()
        mStatusPolling?.dispose()
        // A failed ask ends the polling; getCardState still asks the box on demand.
        mStatusPolling = Observable.interval(STATUS_INTERVAL_MS, TimeUnit.MILLISECONDS, Schedulers.io())
            .subscribe({ getCardState() }, {})
    }

    /**
     * Waits for an ask in progress, so the link is not closed under it.
     */
    @Synchronized
    fun close() {
        mStatusPolling?.dispose()
        mElneTorDevice.close()
        mCardState.value = CardState.CardOut
    }

    fun getDeviceState(): DeviceState = mElneTorDevice.getDeviceState()

    fun observeDeviceState(): Observable<DeviceState> = mElneTorDevice.observeDeviceState()

    /**
     * Asks the box while the link is open; otherwise the last state known.
     */
    @Synchronized
    fun getCardState(): CardState {
        if (isOpen()) {
            send(Command.STATUS.toByteArray())
        }
        return mCardState.value
    }

    fun observeCardState(): Observable<CardState> = mCardState.observable

    /**
     * Returns the card's reply to an APDU, or the box's "/OK" line to a command; null when the box
     * answers with a card status instead, which then becomes the card state.
     */
    @Synchronized
    fun send(pCommand: ByteArray): ByteArray? {
        val isBoxCommand = pCommand.isNotEmpty() && pCommand[0] == '/'.code.toByte()
        mElneTorDevice.send(if (isBoxCommand) pCommand else byteArrayOf(Response.HEADER_1, Response.HEADER_2) + pCommand)
        val reply = mElneTorDevice.receive()
        if (reply.size >= 2 && reply[0] == Response.HEADER_1 && reply[1] == Response.HEADER_2) {
            return reply.copyOfRange(2, reply.size)
        }
        if (reply.isNotEmpty() && Response.isOk(reply)) {
            return reply
        }
        val status = CardStatus.toStatus(reply.copyOfRange(0, maxOf(reply.size - 1, 0)))
        if (status != CardStatus.UNKNOWN) {
            val cardState = if (status == CardStatus.CARD_IN) CardState.CardIn else CardState.CardOut
            if (cardState != mCardState.value) {
                mCardState.value = cardState
            }
        }
        return null
    }

    companion object {
        const val STATUS_INTERVAL_MS = 500L
    }
}
