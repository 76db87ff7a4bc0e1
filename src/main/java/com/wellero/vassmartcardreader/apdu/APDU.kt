/*
 * Holds one command APDU as hex text together with the card's reply. setResponse stores the two
 * status bytes, the first as the status code and the second as dataSize. setData attaches the
 * response body, which can be read back as hex, as text, or as text split on "#".
 */
package com.wellero.vassmartcardreader.apdu

import com.wellero.vassmartcardreader.exception.Error
import com.wellero.vassmartcardreader.exception.VasException
import com.wellero.vassmartcardreader.utils.FtConvert
import java.nio.charset.Charset
import kotlin.text.Charsets

class APDU(val command: String) {
    private var mStatusCode: Byte? = null
    private var mDataSize: Byte? = null
    val statusCode: Byte?
        get() = mStatusCode
    val dataSize: Byte?
        get() = mDataSize
    val dataSizeAsInt: Int?
        get() = dataSize.toInt()
    private var mData: ByteArray? = null
    val data: ByteArray?
        get() = mData

    private fun Byte?.toInt(): Int? = if (this == null) null else FtConvert.byteToInt(this)

    fun isSuccess(): Boolean {
        // 0x61 (more data waiting) and 0x6C (resend with the length given in dataSize) also count
        // as success, because the transmitter follows both up with another command.
        return mStatusCode == 0x90.toByte() || isHasData() || isHasNewLength()
    }

    fun isHasData(): Boolean {
        return mStatusCode?.toInt() == 0x61
    }

    fun isHasNewLength(): Boolean {
        return mStatusCode?.toInt() == 0x6C
    }

    @Throws(VasException::class)
    internal fun setResponse(pResponse: ByteArray) {
        // Only a bare two-byte status word is accepted; anything else throws APDUStatusSizeError.
        if (pResponse.size != 2) throw VasException(Error.APDUStatusSizeError)
        this.mStatusCode = pResponse[0]
        this.mDataSize = pResponse[1]
    }

    internal fun setData(pData: ByteArray) {
        this.mData = pData
    }

    internal fun getDataAsHexString(): String {
        return mData?.let { FtConvert.byte2HexStr(it) } ?: ""
    }

    internal fun getDataAsString(): String {
        return getDataAsString(Charsets.UTF_8)
    }

    internal fun getDataAsString(pCharset: Charset): String {
        return if (mData != null) String(mData!!, pCharset) else ""
    }

    internal fun splitData(): List<String> {
        return splitData(Charsets.UTF_8)
    }

    internal fun splitData(pCharset: Charset): List<String> {
        return getDataAsString(pCharset).split("#")
    }
}
