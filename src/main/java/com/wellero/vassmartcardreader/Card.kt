package com.wellero.vassmartcardreader

import com.wellero.vassmartcardreader.apdu.APDUTransmitter
import io.reactivex.Observable

/**
 * A card type that reads itself through a transmitter and emits itself filled in.
 */
interface Card {
    fun readBy(pAPDUTransmitter: APDUTransmitter, pSecretKey: String?): Observable<Card>
}
