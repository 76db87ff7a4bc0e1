/*
 * Enumerates the USB devices attached right now in a single pass. Each one is emitted as a
 * VasUsbDevice unless its deviceId matches a device in the ignore list, and then the emitter
 * completes. A null ignore list or a null device list is tolerated.
 */
package com.wellero.vassmartcardreader.device.elnetor

import android.content.Context
import android.hardware.usb.UsbManager

import com.wellero.vassmartcardreader.DeviceScanner
import com.wellero.vassmartcardreader.device.VasUsbDevice
import com.wellero.vassmartcardreader.kotlin.onComplete2
import com.wellero.vassmartcardreader.kotlin.onNext2

import io.reactivex.ObservableEmitter

class EBoxUsbScanner(private val mContext: Context) : DeviceScanner<VasUsbDevice>() {

    private val mUsbManager: UsbManager = mContext.getSystemService(Context.USB_SERVICE) as UsbManager

    override fun onStartScan(pScanObservableEmitter: ObservableEmitter<VasUsbDevice>, pIgnoreList: List<VasUsbDevice>?) {
        mUsbManager.deviceList?.values?.let {
            // Ignored devices are matched by deviceId, each id stored once; for example, two
            // ignore entries for device 1002 store a single id.
            val ignoreDeviceIdList = ArrayList<Int>()
            pIgnoreList?.let { ignoreList ->
                for (ignoreDevice in ignoreList){
                    val deviceId = ignoreDevice.device.deviceId
                    when (ignoreDeviceIdList.contains(deviceId)){
                        true -> {}
                        else -> ignoreDeviceIdList.add(deviceId)
                    }
                }
            }
            for (device in it) {
                when (ignoreDeviceIdList.contains(device.deviceId)){
                    true -> {}
                    else -> {
                        val vasDevice = VasUsbDevice.obtain(device)
                        pScanObservableEmitter.onNext2(vasDevice)
                    }
                }
            }
        }
        // Completion is signalled even when the device list is null or empty.
        pScanObservableEmitter.onComplete2()
    }
}
