package com.wellero.vassmartcardreader

/**
 * How a reader is attached: Bluetooth Low Energy, classic Bluetooth or USB.
 */
enum class DeviceType {
    BLE,
    BT2,
    USB
}
