/*
 * Decides whether a reply means success: its last byte is dropped, and the rest must read "/OK".
 */
package com.elnetor

import com.wellero.vassmartcardreader.utils.FtConvert

class Response {
	companion object {
		val HEADER_1: Byte = 2
		val HEADER_2: Byte = 0
		val OK = "/OK"

		fun isOk(pByteArray: ByteArray): Boolean {
			val status = FtConvert.convertString(pByteArray.sliceArray(0 until pByteArray.size - 1))
			return OK == status
		}
	}
}
