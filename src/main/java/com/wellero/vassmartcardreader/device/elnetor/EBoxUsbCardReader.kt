package com.wellero.vassmartcardreader.device.elnetor

import android.content.Context

import com.elnetor.ElneTorManager
import com.elnetor.usb.UsbDevice
import com.wellero.vassmartcardreader.device.VasUsbDevice

/**
 * The E-box on USB: its FTDI serial port, driven through the USB serial link.
 */
class EBoxUsbCardReader(pContext: Context, pDevice: VasUsbDevice, pSecretKey: String?) :
    EBoxCardReader<VasUsbDevice>(pContext, pDevice, pSecretKey) {

    override fun initElneTorManager(context: Context, device: VasUsbDevice): ElneTorManager {
        return ElneTorManager(UsbDevice(context, device.device))
    }
}
