/*
 * Tracks the attached USB devices and picks a card reader implementation for a chosen one. At
 * construction it fills the device list from UsbManager and selects one entry. It then listens for
 * attach and detach broadcasts: an attach rebuilds the whole list, and a detach drops the selected
 * device and empties the list. Scanning is handed to MultiUsbDeviceScanner, and initCardReader
 * chooses between the EBox and FT readers by the device's vendor and product ids.
 */
package com.wellero.vassmartcardreader.device.multi

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager

import com.wellero.vassmartcardreader.CardReader
import com.wellero.vassmartcardreader.DeviceManagerImpl
import com.wellero.vassmartcardreader.DeviceScanner
import com.wellero.vassmartcardreader.DeviceType
import com.wellero.vassmartcardreader.UsbDeviceManager
import com.wellero.vassmartcardreader.device.VasUsbDevice
import com.wellero.vassmartcardreader.device.elnetor.EBoxUsbCardReader
import com.wellero.vassmartcardreader.device.feitein.FTUsbCardReader

class MultiUsbDeviceManager(pContext: Context): DeviceManagerImpl<VasUsbDevice>(pContext), UsbDeviceManager<VasUsbDevice> {

    private val mUsbManager: UsbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager

    /**
     * The list is filled here once, before the receiver exists, so devices already plugged in are
     * known even if no attach broadcast ever arrives.
     */
    init {
        initDeviceList()
        registerBroadcastReceiver()
    }

    private fun registerBroadcastReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED)
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
        // The broadcasts are not filtered by device, so any attach or detach event leads to a full
        // rebuild or clear.
        context.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                when (intent.action) {
                    UsbManager.ACTION_USB_DEVICE_ATTACHED -> onUsbAttached()
                    UsbManager.ACTION_USB_DEVICE_DETACHED -> onUsbDetached()
                }
            }
        }, intentFilter)
    }

    private fun initDeviceList() {
        var vasUsbDevice: VasUsbDevice? = null
        // A null deviceList returns at once, and an empty map skips the loop; either way the list
        // stays empty and nothing is selected.
        for (usbDevice in mUsbManager.deviceList?.values ?: return) {
            vasUsbDevice = VasUsbDevice.obtain(usbDevice)
            addDevice(vasUsbDevice)
        }
        // The last device found becomes the selected one
        if (vasUsbDevice != null) {
            setSelectedDevice(vasUsbDevice)
        }
    }

    override fun getDeviceType(): DeviceType {
        return DeviceType.USB
    }

    override fun initDeviceScanner(): DeviceScanner<VasUsbDevice> {
        return MultiUsbDeviceScanner(context)
    }

    override fun initCardReader(pDevice: VasUsbDevice, pSecretKey: String?): CardReader {
        // Any device that isElneTor rejects, including unknown ones, falls back to
        // FTUsbCardReader.
        return if (isElneTor(pDevice.device)) EBoxUsbCardReader(context, pDevice, pSecretKey) else FTUsbCardReader(context, pDevice, pSecretKey)
    }

    private fun onUsbAttached() {
        // Clearing first means the rebuilt list holds only what UsbManager reports now, and the
        // selection moves to the last device in its iteration order.
        clearDeviceList()
        initDeviceList()
    }

    private fun onUsbDetached() {
        val selectedDevice = getSelectedDevice()
        // Which device was detached is not checked; whatever device is currently selected is
        // passed to VasUsbDevice.remove.
        if (selectedDevice?.device != null) {
            VasUsbDevice.remove(selectedDevice.device)
        }
        removeSelectedDevice()
        clearDeviceList()
    }

    private fun isElneTor(pDevice: UsbDevice): Boolean {
        // Both ids must match, so vendor 0x0403 with any other product id still gets the FT
        // reader.
        return pDevice.vendorId == 0x0403 && pDevice.productId == 0x6001
    }
}
