/*
 * Sends an APDU to a card, emitting the APDU once answered.
 */
package com.wellero.vassmartcardreader.apdu

import io.reactivex.Observable

interface APDUTransmitter {
    fun transmit(pAPDU: APDU): Observable<APDU>
}
