/*
 * Wraps an Android USB device and reports the system device name as its name. The companion caches
 * one wrapper per deviceId: obtain returns the stored wrapper or creates one, and remove drops it
 * so the next obtain creates a fresh wrapper.
 */
package com.wellero.vassmartcardreader.device

import android.hardware.usb.UsbDevice

import com.wellero.vassmartcardreader.DeviceType

class VasUsbDevice(pDevice: UsbDevice) :
    VasDevice<UsbDevice>(pDevice, DeviceType.USB) {

    override fun getName(): String = getDevice().deviceName

    companion object {
        private val mDeviceMapList: HashMap<Int, VasUsbDevice> = hashMapOf()

        fun obtain(pUsbDevice: UsbDevice): VasUsbDevice {
            var vasDevice = mDeviceMapList[pUsbDevice.deviceId]
            if (vasDevice == null) {
                vasDevice = VasUsbDevice(pUsbDevice)
                mDeviceMapList[pUsbDevice.deviceId] = vasDevice
            }
            return vasDevice
        }

        fun remove(pUsbDevice: UsbDevice) {
            mDeviceMapList.remove(pUsbDevice.deviceId)
        }

    }
}
