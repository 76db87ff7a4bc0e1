/*
 * Opens an FT reader over USB once Android has granted access to the device. onConnect first
 * obtains permission, either at once or through a one-shot broadcast receiver answering the system
 * permission request. It then finds and opens the reader on a new thread and sets the device index
 * to 0. Disconnecting also releases the VasUsbDevice entry for the device.
 */
package com.wellero.vassmartcardreader.device.feitein

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Handler
import com.ftsafe.readerScheme.FTReader
import com.wellero.vassmartcardreader.CardReader
import com.wellero.vassmartcardreader.device.VasUsbDevice
import com.wellero.vassmartcardreader.exception.Error
import com.wellero.vassmartcardreader.exception.VasException
import com.wellero.vassmartcardreader.kotlin.onComplete2
import com.wellero.vassmartcardreader.kotlin.onError2
import com.wellero.vassmartcardreader.kotlin.onNext2
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.schedulers.Schedulers

class FTUsbCardReader(pContext: Context, pDevice: VasUsbDevice, pSecretKey: String?) :
    FTCardReader<VasUsbDevice>(pContext, pDevice, pSecretKey) {

    override fun onInitFTReader(pContext: Context, pDevice: VasUsbDevice, pHandler: Handler): FTReader {
        return FTReader(pContext, pHandler, 0, 1)
    }

    override fun onConnect(): Observable<CardReader> {
        return requestUSBPermission(mDevice.getDevice())
            .observeOn(Schedulers.newThread())
            .flatMap {
                Observable.create<CardReader> { emitter ->
                    try {
                        // A find failure is reported as DeviceNotFound and an open failure as
                        // DeviceNotOpen.
                        mFTReader.readerFind()
                    } catch (e: Exception) {
                        throwVasException(Error.DeviceNotFound)
                    }
                    try {
                        mFTReader.readerOpen(null)
                    } catch (e: Exception) {
                        throwVasException(Error.DeviceNotOpen)
                    }
                    setDeviceIndex(0)
                    emitter.onNext2(this)
                    emitter.onComplete2()
                }
            }
    }

    private fun requestUSBPermission(pDevice: UsbDevice): Observable<CardReader> {
        val usbManager = mContext.getSystemService(Context.USB_SERVICE) as UsbManager

        // If permission is already held, the reader is emitted at once and no receiver is
        // registered.
        return if (usbManager.hasPermission(pDevice)) {
            Observable.just(this)
        } else {
            Observable.create<CardReader> { emitter ->
                val receiver = UsbReceiver(mContext, emitter, this)
                // setPackage limits the broadcast to this app, and the filter below listens for
                // the same action string.
                val permissionIntent = Intent("com.wellero.vassmartcardreader.USB_PERMISSION")
                    .setPackage(mContext.packageName)
                val pendingIntent =
                    PendingIntent.getBroadcast(mContext, 0, permissionIntent, PendingIntent.FLAG_MUTABLE)
                val filter = IntentFilter("com.wellero.vassmartcardreader.USB_PERMISSION")
                mContext.registerReceiver(receiver, filter)
                usbManager.requestPermission(pDevice, pendingIntent)
            }.flatMap { cardReader ->
                if (usbManager.hasPermission(pDevice)) {
                    // Permission is checked again after the receiver emits, so a grant that
                    // UsbManager does not confirm still ends in PermissionDenied.
                    Observable.just(cardReader)
                } else {
                    Observable.error<CardReader>(VasException(Error.PermissionDenied))
                }
            }
        }
    }

    /**
     * This runs from clearResource after the index has been reset to -1.
     */
    override fun onClearResource() {
        VasUsbDevice.remove(mDevice.getDevice())
    }

    private class UsbReceiver(
        private val mContext: Context,
        private val mEmitter: ObservableEmitter<CardReader>,
        private val mCardReader: CardReader
    ) :
        BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            if ("com.wellero.vassmartcardreader.USB_PERMISSION" == intent.action) {
                // Unregistering on the first matching broadcast means the receiver handles a
                // single reply; a missing EXTRA_PERMISSION_GRANTED reads as false and becomes
                // PermissionDenied.
                mContext.unregisterReceiver(this)
                // Nothing is emitted once the subscriber has disposed, though the receiver is
                // still unregistered above.
                if (!mEmitter.isDisposed) {
                    val permissionState = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)
                    if (!permissionState) {
                        mEmitter.onError2(VasException(Error.PermissionDenied))
                    } else {
                        mEmitter.onNext2(mCardReader)
                        mEmitter.onComplete2()
                    }
                }
            }
        }
    }
}
