/*
 * Holds a wrapped device object and its DeviceType, returning both unchanged from the Device
 * interface getters.
 */
package com.wellero.vassmartcardreader

abstract class DeviceImpl<D>(pDevice: D, protected val mDeviceType: DeviceType) : Device<D> {

    private val mDevice: D

    init {
        this.mDevice = pDevice
    }

    override fun getDeviceType(): DeviceType {
        return mDeviceType
    }

    override fun getDevice(): D {
        return mDevice
    }

}
