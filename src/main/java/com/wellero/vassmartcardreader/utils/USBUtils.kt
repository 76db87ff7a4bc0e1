/*
 * Asks the user for permission to use one USB device and reports the answer through an RxJava
 * emitter. requestUSBPermission registers a UsbReceiver for a private broadcast action, then asks
 * UsbManager to send that broadcast as the result. The receiver unregisters itself on the first
 * matching intent, then either emits the device and completes, or fails with a PermissionDenied
 * VasException. The receiver is registered before requestPermission so that the result cannot
 * arrive unheard, and each call registers its own receiver.
 */
package com.wellero.vassmartcardreader.utils

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Build

import com.wellero.vassmartcardreader.exception.VasException
import com.wellero.vassmartcardreader.exception.Error
import com.wellero.vassmartcardreader.kotlin.onComplete2
import com.wellero.vassmartcardreader.kotlin.onError2
import com.wellero.vassmartcardreader.kotlin.onNext2

import io.reactivex.ObservableEmitter

class USBUtils {
    companion object {

        fun requestUSBPermission(pContext: Context, pDevice: UsbDevice, pEmitter: ObservableEmitter<UsbDevice>) {
            val usbManager = pContext.getSystemService(Context.USB_SERVICE) as UsbManager
            val receiver = UsbReceiver(pContext, pDevice, pEmitter)
            // setPackage restricts delivery of the permission result to this app; it is mutable so
            // that the system can add the grant extra.
            val permissionIntent = PendingIntent.getBroadcast(pContext, 0, Intent(ACTION_USB_PERMISSION).setPackage(pContext.packageName), PendingIntent.FLAG_MUTABLE)
            val filter = IntentFilter(ACTION_USB_PERMISSION)
            // The RECEIVER_NOT_EXPORTED flag exists from API 33 on; it stops other apps from
            // delivering the permission action to this receiver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                pContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
            } else {
                pContext.registerReceiver(receiver, filter)
            }
            usbManager.requestPermission(pDevice, permissionIntent)
        }

        private const val ACTION_USB_PERMISSION = "com.wellero.vassmartcardreader.USB_PERMISSION"

        private class UsbReceiver(
            private val mContext: Context,
            private val mUsbDevice: UsbDevice,
            private val mEmitter: ObservableEmitter<UsbDevice>
        ) : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (ACTION_USB_PERMISSION == intent.action) {
                    // Unregistering comes before the disposed check, so the receiver is released
                    // even when the subscriber has already gone.
                    mContext.unregisterReceiver(this)
                    if (mEmitter.isDisposed) {
                        return
                    }
                    // A missing grant extra defaults to false, so it is treated as a denial.
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        mEmitter.onNext2(mUsbDevice)
                        mEmitter.onComplete2()
                    } else {
                        mEmitter.onError2(VasException(Error.PermissionDenied))
                    }
                }
            }
        }

    }
}
