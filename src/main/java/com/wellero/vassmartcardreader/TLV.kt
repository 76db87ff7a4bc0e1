/*
 * Parses BER-style tag-length-value data from hex text. parse reads one element from the front of
 * its input. getChildTLV parses an element's value as consecutive nested elements, stepping by
 * each one's allLength, and caches the list on first call.
 */
package com.wellero.vassmartcardreader

import com.wellero.vassmartcardreader.exception.Error
import com.wellero.vassmartcardreader.exception.VasException
import com.wellero.vassmartcardreader.utils.FtConvert

data class TLV(
        val tag: String,
        val length: Int,
        val value: String
) {
    /**
     * Not a constructor property, so data-class equality and copy ignore this cache.
     */
    private var mChild: List<TLV>? = null

    fun getChildByTag(pTag: String): TLV? {
        return getChildTLV().firstOrNull { pTag == it.tag }
    }

    fun getChildTLV(): List<TLV> {
        if (mChild == null) {
            val result: MutableList<TLV> = mutableListOf()
            var index = 0
            // Index counts hex characters; the loop stops when fewer than two remain.
            while (index < value.length - 1) {
                val remaining = value.substring(index)
                val element = parse(remaining)
                result += element
                index += element.allLength()
            }
            mChild = result
        }
        return mChild!!
    }

    fun allLength(): Int {
        // Encoded size in hex characters; e.g. tag "5F20" with length 3 gives 4 + 6 + 2 = 12.
        return tag.length + value.length + getLengthByteSize() * 2
    }

    /**
     * Length-field bytes: one for the short form, or a 0x81 or 0x82 prefix plus one or two bytes,
     * matching how parse reads them.
     */
    private fun getLengthByteSize(): Int {
        return when {
            length <= 0x7f -> 1
            length <= 0xff -> 2
            else -> 3
        }
    }

    companion object {
        fun parse(pData: String): TLV {
            return parse(FtConvert.hexStringToBytes(pData))
        }

        fun parse(pData: ByteArray): TLV {
            if (pData.isEmpty()) throw VasException(Error.MalformedTLV)
            val tag = findTag(pData).toUpperCase()
            // Byte offset just past the first length byte. Example: "5F2003414243" gives tag
            // "5F20", index 3, length 3, value "414243".
            var index = tag.length / 2 + 1
            val length: Int = when (FtConvert.byteArray2Int(subData(pData, index - 1, 1))) {
                0x81 -> {
                    index += 1
                    FtConvert.byteArray2Int(subData(pData, index - 1, 1))
                }
                0x82 -> {
                    index += 1
                    val result = FtConvert.byteArray2Int(subData(pData, index - 1, 2))
                    // Skips the second length byte so the value starts after both.
                    index += 1
                    result
                }
                else -> FtConvert.byteArray2Int(subData(pData, index - 1, 1))
            }
            val value = FtConvert.byte2HexStr(subData(pData, index, length)).toUpperCase()
            return TLV(tag, length, value)
        }

        private fun findTag(pData: ByteArray): String {
            // Low five bits all set marks a two-byte tag; at most two tag bytes are read.
            val length = if ((pData[0].toInt() and 0x1F) == 0x1F) 2 else 1
            return FtConvert.byte2HexStr(pData.copyOfRange(0, length)).toUpperCase()
        }

        private fun subData(pData: ByteArray, pStartIndex: Int, pLength: Int): ByteArray {
            // Out-of-range reads, such as a declared length past the end of the data, throw
            // MalformedTLV instead of an index exception.
            if (pData.isEmpty()
                    || pStartIndex < 0
                    || pStartIndex > pData.size
                    || pStartIndex + pLength > pData.size) {
                throw VasException(Error.MalformedTLV)
            }
            return pData.copyOfRange(pStartIndex, pStartIndex + pLength)
        }
    }
}
