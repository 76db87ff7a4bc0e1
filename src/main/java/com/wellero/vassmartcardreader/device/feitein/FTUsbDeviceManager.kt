/*
 * Keeps the list of USB card reader devices in step with UsbManager and creates FT USB readers and
 * scanners for them. The constructor fills the list from the devices already attached, then
 * listens for attach and detach broadcasts. An attach rebuilds the list, while a detach releases
 * the selected device and empties the list.
 */
package com.wellero.vassmartcardreader.device.feitein

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbManager
import com.wellero.vassmartcardreader.CardReader
import com.wellero.vassmartcardreader.DeviceScanner
import com.wellero.vassmartcardreader.DeviceType
import com.wellero.vassmartcardreader.UsbDeviceManager
import com.wellero.vassmartcardreader.device.VasUsbDevice

class FTUsbDeviceManager(context: Context) :
    FTDeviceManager<VasUsbDevice>(context),
    UsbDeviceManager<VasUsbDevice> {

    private val mUsbManager: UsbManager

    init {
        // mUsbManager must be assigned before initDeviceList, which reads it.
        mUsbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager
        initDeviceList()
        registerBroadcastReceiver()
    }

    private fun registerBroadcastReceiver() {
        val filter = IntentFilter()
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED)
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)

        context.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                when (intent.action) {
                    UsbManager.ACTION_USB_DEVICE_ATTACHED -> onUsbAttached()
                    UsbManager.ACTION_USB_DEVICE_DETACHED -> onUsbDetached()
                }
            }
        }, filter)
    }

    private fun initDeviceList() {
        // Every attached device is wrapped and added, and the last one becomes selected. For
        // example, with A and B attached both are added and B is selected; with none attached the
        // selection is left as it was.
        val vasDevice = mUsbManager.deviceList?.values?.map { device ->
            val vasDevice = VasUsbDevice.obtain(device)
            addDevice(vasDevice)
            return@map vasDevice
        }?.lastOrNull()

        if (vasDevice != null) {
            setSelectedDevice(vasDevice)
        }
    }

    override fun getDeviceType() = DeviceType.USB

    override fun initCardReader(pDevice: VasUsbDevice, pSecretKey: String?): CardReader {
        return FTUsbCardReader(context, pDevice, pSecretKey)
    }

    override fun initDeviceScanner(): DeviceScanner<VasUsbDevice> {
        return FTUsbDeviceScanner(context)
    }

    private fun onUsbAttached() {
        clearDeviceList()
        initDeviceList()
    }

    private fun onUsbDetached() {
        // The selected device's entry is released and the list is emptied without being rebuilt,
        // so it stays empty until the next attach.
        getSelectedDevice()?.getDevice()?.let { VasUsbDevice.remove(it) }
        removeSelectedDevice()
        clearDeviceList()
    }
}
