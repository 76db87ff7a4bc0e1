package com.wellero.vassmartcardreader

/**
 * Whether a card sits in the reader. A reader starts at CardOut until it reports otherwise.
 */
enum class CardState {
    CardIn,
    CardOut
}
