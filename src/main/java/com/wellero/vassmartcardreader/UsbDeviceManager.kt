package com.wellero.vassmartcardreader

/**
 * A manager of readers attached over USB.
 */
interface UsbDeviceManager<Device : com.wellero.vassmartcardreader.Device<*>> : DeviceManager<Device>
