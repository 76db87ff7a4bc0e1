/*
 * Connects a Bluetooth card reader through the FTReader library and reports the result as an Rx
 * stream. The base class supplies mFTReader from onInitFTReader and the target in mDevice.
 * onConnect checks the adapter and calls readerFind. openDevice then looks for the requested
 * device by address in FTReader's device list before opening it. Nothing runs until the returned
 * Observable is subscribed.
 */
package com.wellero.vassmartcardreader.device.feitein

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.os.Handler

import com.ftsafe.readerScheme.FTReader
import com.wellero.vassmartcardreader.CardReader
import com.wellero.vassmartcardreader.device.VasBTDevice
import com.wellero.vassmartcardreader.exception.Error
import com.wellero.vassmartcardreader.kotlin.onComplete2
import com.wellero.vassmartcardreader.kotlin.onError2
import com.wellero.vassmartcardreader.kotlin.onNext2

import io.reactivex.Observable

@SuppressLint("MissingPermission")
class FTBluetoothCardReader(
        pContext: Context,
        pDevice: VasBTDevice,
        pSecretKey: String?
) : FTCardReader<VasBTDevice>(pContext, pDevice, pSecretKey) {
    override fun onInitFTReader(
            pContext: Context,
            pDevice: VasBTDevice,
            pHandler: Handler
    ): FTReader {
        return FTReader(
                pContext,
                pHandler,
                1,
                1
        )
    }

    /**
     * Checks run in a fixed order: adapter present, adapter enabled, readerFind, then open. The
     * first failing check decides the error. Because the work sits inside Observable.create,
     * anything thrown here ends up at the subscriber and not at the caller.
     */
    override fun onConnect(): Observable<CardReader> {
        return Observable.create<CardReader> { emitter ->
            val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
            if (bluetoothAdapter != null) {
                if (!bluetoothAdapter.isEnabled) {
                    throwVasException(Error.BluetoothNotEnable)
                }
            } else {
                throwVasException(Error.DeviceNotSupport)
            }

            try {
                mFTReader.readerFind()
            } catch (ex: Exception) {
                throwVasException(Error.DeviceNotFound)
            }

            try {
                openDevice(mFTReader, mDevice.device)

                emitter.onNext2(this@FTBluetoothCardReader)
                emitter.onComplete2()
            } catch (e: Exception) {
                emitter.onError2(e)
            }
        }
    }

    /**
     * Opens pDevice only if FTReader's device list holds an entry with the same address. A null or
     * empty list, no match, or a failing readerOpen all end in DeviceNotFound.
     */
    private fun openDevice(pFTReader: FTReader, pDevice: BluetoothDevice) {
        val deviceList = pFTReader.deviceList as List<BluetoothDevice>?
        if (deviceList != null && deviceList.isNotEmpty()) {
            var index = -1

            // Matching is by address, not object identity, and stops at the first match.
            for (device in deviceList) {
                if (device.address == pDevice.address) {
                    index = deviceList.indexOf(device)
                    break
                }
            }

            if (index != -1) {
                try {
                    pFTReader.readerOpen(pDevice)

                    setDeviceIndex(0)
                } catch (e: Exception) {
                    throwVasException(Error.DeviceNotFound)
                }
            } else {
                throwVasException(Error.DeviceNotFound)
            }
        } else {
            throwVasException(Error.DeviceNotFound)
        }
    }
}
