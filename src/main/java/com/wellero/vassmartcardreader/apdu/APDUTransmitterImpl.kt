package com.wellero.vassmartcardreader.apdu

import com.ftsafe.Utility
import com.wellero.vassmartcardreader.exception.Error
import com.wellero.vassmartcardreader.exception.VasException
import com.wellero.vassmartcardreader.utils.FtConvert
import io.reactivex.Observable

abstract class APDUTransmitterImpl : APDUTransmitter {
    override fun transmit(pAPDU: APDU): Observable<APDU> {
        return sendApdu(pAPDU).flatMap { response->
            try {
                // The first reply must be exactly two status bytes. Otherwise the hook runs and
                // the error reaches the subscriber.
                pAPDU.setResponse(response)
            } catch (e: Exception) {
                onAPDUResponseFail()
                throw e
            }
            when {
                !pAPDU.isSuccess() -> Observable.just(pAPDU)
                // 6C is checked before 61. A plain 9000 falls through unchanged.
                pAPDU.isHasNewLength() -> resendWithNewLength(pAPDU)
                pAPDU.isHasData() -> readData(pAPDU) //Cmd: 00C00000[DataLength]
                else -> Observable.just(pAPDU)
            }
        }
    }

    /**
     * When the card responds "6C[NewLength]",
     * resend the APDU with [NewLength] as its final byte
     */
    private fun resendWithNewLength(pApdu: APDU): Observable<APDU> {
        // Replaces the final byte (two hex characters) with the second status byte. Example: reply
        // 6C 10 turns trailing "FF" into "10".
        val command = pApdu.command.substring(0, pApdu.command.length - 2) + FtConvert.byte2HexStr(pApdu.dataSize!!)
        return readData(pApdu, command)
    }

    /**
     * Read the response data from the card
     * Cmd: 00C00000[DataLength]
     *
     * The card responds "61[DataLength]" when data is available.
     * 1. Get the size of the data, [dataSize]
     * 2. Send Cmd: 00C00000[DataLength] to retrieve the data
     * 3. Expect 2 more Bytes, so the size that we should get is [dataSize] + 2
     * 4. sub the last 2 Byte as "response", the first [dataSize] Byte as "data"
     *
     * @param pApdu APDU instance that already get initial response
     */
    private fun readData(pApdu: APDU): Observable<APDU> {
        val dataSize = pApdu.dataSize
        // Example: reply 61 20 gives "00C0000020".
        val command = "00C00000${Utility.bytes2HexStr(byteArrayOf(dataSize!!))}"
        return readData(pApdu, command)
    }

    private fun readData(pOldApdu: APDU, pCommand: String): Observable<APDU> {
        return sendApdu(APDU(pCommand)).map { response ->
            val dataSize = pOldApdu.dataSizeAsInt!!
            //we need the last 2 Byte and the first dataSize Byte
            if(response.size != dataSize + 2) {
                // Expects the announced byte count plus two status bytes. Example: 0x20 expects 34
                // bytes.
                throw VasException(Error.APDUStatusSizeError)
            }
            // The trailing two bytes overwrite the original APDU's 61/6C status.
            val responseStatus = response.copyOfRange(dataSize, response.size)
            val data = response.copyOfRange(0, dataSize)
            pOldApdu.apply {
                setResponse(responseStatus)
                setData(data)
            }
        }
    }

    /**
     * Sends the command and emits the card's raw reply.
     */
    abstract fun sendApdu(pApdu: APDU): Observable<ByteArray>

    /**
     * No-op by default. Runs before a malformed status error is rethrown.
     */
    protected open fun onAPDUResponseFail() = Unit
}
