package com.wellero.vassmartcardreader

/**
 * The state of the link to a reader.
 */
enum class DeviceState {
    Connecting,
    Connected,
    Disconnecting,
    Disconnected
}
