/*
 * Maps the reader's status text, given as raw bytes or a string, to a card state; any other text
 * gives UNKNOWN.
 */
package com.elnetor

enum class CardStatus(val status: String) {
	UNKNOWN("/UNKNOWN"),
	CARD_IN("/READY"),
	CARD_OUT("/REMOVE"),
	EMPTY("/EMPTY");

	companion object {
		fun toStatus(pStatus: ByteArray): CardStatus {
			return toStatus(String(pStatus))
		}

		fun toStatus(pStatus: String): CardStatus {
			return when (pStatus) {
				CARD_IN.status -> CARD_IN
				CARD_OUT.status -> CARD_OUT
				EMPTY.status -> EMPTY
				else -> UNKNOWN
			}
		}
	}
}
