package com.wellero.vassmartcardreader

import io.reactivex.Observable

/**
 * A manager of Bluetooth readers, which must be paired before they are used.
 */
interface BluetoothDeviceManager<Device : com.wellero.vassmartcardreader.Device<*>> : DeviceManager<Device> {

    /**
     * Emits the device once its bond state settles; it moves to the device list if it is bonded.
     */
    fun pairDevice(pDevice: Device): Observable<Device>

    /**
     * Emits the device once its bond is removed; it moves back to the scan list.
     */
    fun unPairDevice(pDevice: Device): Observable<Device>
}
