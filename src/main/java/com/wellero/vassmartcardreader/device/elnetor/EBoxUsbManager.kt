/*
 * Tracks USB devices for this reader family. On construction it fills the device list from
 * UsbManager, selects one device and registers a receiver for attach and detach broadcasts. An
 * attach rebuilds the list from scratch and selects again. A detach forgets the selected device,
 * removes the selection and empties the list. Scanning and card readers come from EBoxUsbScanner
 * and EBoxUsbCardReader.
 */
package com.wellero.vassmartcardreader.device.elnetor

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbManager

import com.wellero.vassmartcardreader.DeviceType
import com.wellero.vassmartcardreader.UsbDeviceManager
import com.wellero.vassmartcardreader.device.VasUsbDevice

class EBoxUsbManager(pContext: Context) : EBoxDeviceManager<VasUsbDevice>(pContext), UsbDeviceManager<VasUsbDevice> {

    private val mUsbManager: UsbManager

    /**
     * mUsbManager has to be assigned before initDeviceList, which reads it.
     */
    init {
        mUsbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager
        initDeviceList()
        registerBroadcastReceiver()

    }

    override fun initDeviceScanner() =
            EBoxUsbScanner(context)

    override fun initCardReader(pDevice: VasUsbDevice, pSecretKey: String?) =
            EBoxUsbCardReader(context, pDevice, pSecretKey)


    private fun registerBroadcastReceiver() {
        //region register broadcast receiver
        val intentFilter = IntentFilter()
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED)
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)

        context.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                when (intent.action) {
                    UsbManager.ACTION_USB_DEVICE_ATTACHED -> onUsbAttached()
                    UsbManager.ACTION_USB_DEVICE_DETACHED -> onUsbDetached()
                }
            }
        }, intentFilter)
        //endregion
    }

    private fun initDeviceList() {
        // Each attached device is wrapped and added in the map's iteration order. Whichever device
        // comes last is selected, and with no devices nothing is selected.
        mUsbManager.deviceList?.values?.let {
            var lastDevice: VasUsbDevice? = null
            for (device in it) {
                lastDevice = VasUsbDevice.obtain(device)
                addDevice(lastDevice)
            }
            lastDevice?.let { lastUsb ->
                setSelectedDevice(lastUsb)
            }
        }
    }

    private fun onUsbAttached() {
        clearDeviceList()
        initDeviceList()
    }

    /**
     * The broadcast's device is not inspected: the selected device is dropped and the whole list
     * is cleared.
     */
    private fun onUsbDetached() {
        getSelectedDevice()?.device?.let {
            VasUsbDevice.remove(it)
        }
        removeSelectedDevice()
        clearDeviceList()
    }

    override fun getDeviceType() = DeviceType.USB
}
