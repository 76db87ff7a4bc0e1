/*
 * Emits each currently attached USB device as a VasUsbDevice, skipping those whose deviceId
 * matches an entry in the ignore list, then completes. The scan is synchronous: every item and the
 * completion are pushed within one onStartScan call. The guarded emitter helpers turn each push
 * into a no-op once the subscriber has disposed.
 */
package com.wellero.vassmartcardreader.device.multi

import android.content.Context
import android.hardware.usb.UsbManager

import com.wellero.vassmartcardreader.DeviceScanner
import com.wellero.vassmartcardreader.device.VasUsbDevice
import com.wellero.vassmartcardreader.kotlin.onComplete2
import com.wellero.vassmartcardreader.kotlin.onNext2

import io.reactivex.ObservableEmitter

class MultiUsbDeviceScanner(pContext: Context): DeviceScanner<VasUsbDevice>() {

    private val mUsbManager: UsbManager = pContext.getSystemService(Context.USB_SERVICE) as UsbManager

    override fun onStartScan(pScanObservableEmitter: ObservableEmitter<VasUsbDevice>, pIgnoreList: List<VasUsbDevice>?) {
        val usbDevices = mUsbManager.deviceList?.values
        if (usbDevices != null) {
            for (usbDevice in usbDevices) {
                // Matching is by deviceId, not object identity, so a different VasUsbDevice
                // wrapping the same device still counts as found.
                var isFound = false
                if (pIgnoreList != null) {
                    for (vasUsbDevice in pIgnoreList) {
                        if (vasUsbDevice.device.deviceId == usbDevice.deviceId) {
                            isFound = true
                            break
                        }
                    }
                }
                if (!isFound) {
                    pScanObservableEmitter.onNext2(VasUsbDevice.obtain(usbDevice))
                }
            }
        }

        // Completion is sent even when deviceList is null, so subscribers get an empty, finished
        // stream instead of waiting.
        pScanObservableEmitter.onComplete2()
    }

}
