package com.wellero.vas.readcard.vascardwrapper.smartcardreader.data

/**
 * Names of the preferences the card reader keeps: the file, and the key holding the address of
 * the chosen Bluetooth reader.
 */
object ReadCardKey {
    const val SHARE_SERVICE = "smart_card_reader"
    const val SELECT_BT_NAME = "select_bt_name"
}
