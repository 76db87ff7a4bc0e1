/*
 * Assembles command APDUs as hex strings by joining class, instruction, P1, P2, Lc, data and Le in
 * that order. Each setter returns the builder for chaining, and fields left unset or set to null
 * add nothing.
 */
package com.wellero.vassmartcardreader.apdu

import com.wellero.vassmartcardreader.exception.Error
import com.wellero.vassmartcardreader.exception.VasException
import com.wellero.vassmartcardreader.utils.FtConvert

class APDUBuilder {
    private var cla: String = ""

    fun cla(pCla: String): APDUBuilder {
        cla = pCla
        return this
    }

    private var ins: String = ""
    fun ins(pIns: String): APDUBuilder {
        ins = pIns
        return this
    }

    private var p1: String = ""
    fun p1(pP1: String?): APDUBuilder {
        p1 = pP1 ?: ""
        return this
    }

    private var p2: String = ""
    fun p2(pP2: String?): APDUBuilder {
        p2 = pP2 ?: ""
        return this
    }

    private var data: String = ""
    fun data(pData: String?): APDUBuilder {
        data = pData ?: ""
        return this
    }

    private var lc: String = ""
    fun lc(pLc: String?): APDUBuilder {
        lc = pLc ?: ""
        return this
    }

    private var le: String = ""
    fun le(pLength: Int): APDUBuilder {
        // Le must fit in one byte; anything outside 0..255 throws MalformedAPDU.
        if (pLength < 0x00 || pLength > 0xff) throw VasException(Error.MalformedAPDU)
        this.le = FtConvert.int2HexStrInTwoDigit(pLength)
        return this
    }

    fun build(): String {
        return "%s%s%s%s%s%s%s".format(cla, ins, p1, p2, lc, data, le)
    }

    companion object {
        /**
         * SELECT by AID (00 A4 04 00); Lc is the AID's byte count, half its hex length, so a
         * 14-character AID gives a count of 7.
         */
        fun selectApplication(pAID: String): String {
            return APDUBuilder()
                    .cla("00")
                    .ins("A4")
                    .p1("04")
                    .p2("00")
                    .lc(FtConvert.int2HexStrInTwoDigit(pAID.length / 2))
                    .data(pAID)
                    .build()
        }

        /**
         * P1 comes from the address shifted right by 8 (its high byte) and P2 from the address
         * itself; Le comes from pLength, which must be 0..255.
         */
        fun readBinary(pAddress: Int, pLength: Int): String {
            return APDUBuilder()
                    .cla("80")
                    .ins("B0")
                    .p1(FtConvert.int2HexStrInTwoDigit(pAddress shr 8))
                    .p2(FtConvert.int2HexStrInTwoDigit(pAddress))
                    .lc(FtConvert.int2HexStrInTwoDigit(2))
                    .data("00")
                    .le(pLength)
                    .build()
        }
    }
}
