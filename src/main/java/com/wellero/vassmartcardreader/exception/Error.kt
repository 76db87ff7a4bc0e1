package com.wellero.vassmartcardreader.exception

/**
 * The library's error codes; VasException copies the code and message of one of them.
 */
enum class Error(val code: Int, val message: String?) {
    Fail(1000, "Fail"),
    APDUStatusSizeError(1001, "APDU status size error"),
    MalformedAPDU(1002, "Malformed APDU"),
    MalformedTLV(1003, "Malformed TLV"),
    WrongCardTypeError(1004, "Wrong card type"),
    CardNotFound(1005, "Card not found"),
    PermissionDenied(2000, "Permission denied"),
    DeviceNotFound(2001, "Device not found"),
    DeviceNotOpen(2002, "Device not open"),
    DeviceNotSupport(2003, "Device not support"),
    BluetoothNotEnable(2004, "Bluetooth not enable")
}
