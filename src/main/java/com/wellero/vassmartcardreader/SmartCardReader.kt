/*
 * Process-wide entry point that builds one USB device manager and one Bluetooth device manager
 * from the application context and hands them out through getters. newInstance must run before
 * getInstance, because getInstance otherwise throws a NullPointerException.
 */
package com.wellero.vassmartcardreader

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.hardware.usb.UsbDevice

import com.wellero.vassmartcardreader.device.feitein.FTBluetoothDeviceManager
import com.wellero.vassmartcardreader.device.multi.MultiUsbDeviceManager

class SmartCardReader private constructor(mContext: Context) {

    private val mUsbDeviceManager: UsbDeviceManager<Device<UsbDevice>>
    fun getUsbDeviceManager(): UsbDeviceManager<Device<UsbDevice>> {
        return mUsbDeviceManager
    }

    private val mBluetoothDeviceManager: BluetoothDeviceManager<Device<BluetoothDevice>>
    fun getBluetoothDeviceManager(): BluetoothDeviceManager<Device<BluetoothDevice>> {
        return mBluetoothDeviceManager
    }

    init {
        // Using the application context ties the managers to the process lifetime rather than to
        // the caller's context.
        this.mUsbDeviceManager =
            MultiUsbDeviceManager(mContext.applicationContext) as UsbDeviceManager<Device<UsbDevice>>
        this.mBluetoothDeviceManager =
            FTBluetoothDeviceManager(mContext.applicationContext) as BluetoothDeviceManager<Device<BluetoothDevice>>
    }

    companion object {
        private var self: SmartCardReader? = null

        fun newInstance(pContext: Context): SmartCardReader {
            // Only the first call's context is used; later calls return the existing instance
            // whatever context they pass.
            if (self == null) {
                self = SmartCardReader(pContext)
            }
            return self!!
        }

        fun getInstance(): SmartCardReader {
            return self!!
        }
    }
}
