/*
 * Scans the attached USB devices once and synchronously, emitting each one as a VasUsbDevice
 * unless its deviceId is on the ignore list, and then completes.
 */
package com.wellero.vassmartcardreader.device.feitein

import android.content.Context
import android.hardware.usb.UsbManager
import com.wellero.vassmartcardreader.DeviceScanner
import com.wellero.vassmartcardreader.device.VasUsbDevice
import com.wellero.vassmartcardreader.kotlin.onComplete2
import com.wellero.vassmartcardreader.kotlin.onNext2
import io.reactivex.ObservableEmitter

class FTUsbDeviceScanner(private val mContext: Context) : DeviceScanner<VasUsbDevice>() {

    private val mUsbManager: UsbManager

    init {
        mUsbManager = mContext.getSystemService(Context.USB_SERVICE) as UsbManager
    }

    override fun onStartScan(pScanObservableEmitter: ObservableEmitter<VasUsbDevice>, pIgnoreList: List<VasUsbDevice>?) {
        mUsbManager.deviceList?.values?.forEach { usbDevice ->
            val ignoreIDList = mutableListOf<Int>()
            // Matching is by deviceId, and a null ignore list lets every device through. For
            // example, attached ids 3 and 5 with 5 ignored emit only 3.
            pIgnoreList?.forEach { device ->
                device.getDevice().deviceId.let { deviceId ->
                    if (!ignoreIDList.contains(deviceId)) {
                        ignoreIDList.add(deviceId)
                    }
                }
            }

            if (ignoreIDList.contains(usbDevice.deviceId))
                return@forEach

            pScanObservableEmitter.onNext2(VasUsbDevice.obtain(usbDevice))
        }

        pScanObservableEmitter.onComplete2()
    }
}
