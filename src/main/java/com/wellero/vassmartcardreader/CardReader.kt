package com.wellero.vassmartcardreader

import io.reactivex.Observable

/**
 * A card reader: connect to it, power the card on, read a card type through it, disconnect.
 */
interface CardReader {

    val deviceState: DeviceState

    val cardState: CardState

    val isConnect: Boolean

    fun observeDeviceState(): Observable<DeviceState>

    fun observeCardState(): Observable<CardState>

    fun connect(): Observable<CardReader>

    fun disconnect(): Observable<CardReader>

    fun powerOn(): Observable<CardReader>

    fun powerOff(): Observable<CardReader>

    /**
     * Powers the card on if it is not, then has the card read itself through this reader.
     */
    fun read(pCard: Card): Observable<Card>
}
