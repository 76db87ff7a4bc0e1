package com.wellero.vassmartcardreader.utils

/**
 * Byte, hex and number conversions used by the APDU, TLV and ElneTor code.
 */
object FtConvert {

    /** The byte as an unsigned value, 0..255. */
    fun byteToInt(pByte: Byte): Int = pByte.toInt() and 0xFF

    fun convertString(pBytes: ByteArray): String = String(pBytes)

    /** Two uppercase hex characters a byte, no separators. */
    fun byte2HexStr(pBytes: ByteArray): String = pBytes.joinToString("") { byte2HexStr(it) }

    fun byte2HexStr(pByte: Byte): String = "%02X".format(byteToInt(pByte))

    /** The low byte of the value as two hex characters: 0x17B gives "7B". */
    fun int2HexStrInTwoDigit(pValue: Int): String = "%02X".format(pValue and 0xFF)

    fun hexStringToBytes(pHex: String): ByteArray {
        return ByteArray(pHex.length / 2) { pHex.substring(it * 2, it * 2 + 2).toInt(16).toByte() }
    }

    /** Big-endian, unsigned. */
    fun byteArray2Int(pBytes: ByteArray): Int = pBytes.fold(0) { acc, b -> (acc shl 8) or byteToInt(b) }
}
