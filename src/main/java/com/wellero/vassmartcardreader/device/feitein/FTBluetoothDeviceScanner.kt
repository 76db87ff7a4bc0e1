/*
 * Discovers unbonded Bluetooth readers whose names start with FT_ and pushes each one once to the
 * emitter handed over by the DeviceScanner base class. onStartScan checks the adapter, saves the
 * emitter and the addresses to skip, then registers a receiver and starts system discovery. Found
 * devices pass through onBluetoothDeviceFound. Discovery finishing or the adapter turning off
 * calls stopScan. onStopScan cancels discovery and drops the receiver, the emitter and the address
 * list.
 */
package com.wellero.vassmartcardreader.device.feitein

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import com.wellero.vassmartcardreader.DeviceScanner
import com.wellero.vassmartcardreader.device.VasBTDevice
import com.wellero.vassmartcardreader.exception.Error
import com.wellero.vassmartcardreader.exception.VasException
import com.wellero.vassmartcardreader.kotlin.onError2
import com.wellero.vassmartcardreader.kotlin.onNext2

import io.reactivex.ObservableEmitter

@SuppressLint("MissingPermission")
class FTBluetoothDeviceScanner(private val mContext: Context) :
        DeviceScanner<VasBTDevice>() {

    private val mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
    /**
     * Seeded from the caller's ignore list and extended with every reported device. Repeated
     * ACTION_FOUND broadcasts for one reader therefore emit it only once per scan.
     */
    private val mIgnoreAddressList = ArrayList<String>()

    private var mScanObservableEmitter: ObservableEmitter<VasBTDevice>? = null
    private var mBluetoothBroadcastReceiver: BroadcastReceiver? = null

    override fun onStartScan(
            pScanObservableEmitter: ObservableEmitter<VasBTDevice>,
            pIgnoreList: List<VasBTDevice>?
    ) {
        // Both checks end the scan with an error before the emitter is stored or any receiver is
        // registered.
        if (mBluetoothAdapter == null) {
            pScanObservableEmitter.onError2(VasException(Error.DeviceNotSupport))
            return
        }

        if (!mBluetoothAdapter.isEnabled) {
            pScanObservableEmitter.onError2(VasException(Error.BluetoothNotEnable))
            return
        }

        mScanObservableEmitter = pScanObservableEmitter

        mIgnoreAddressList.clear()
        pIgnoreList?.forEach {
            val bluetoothDevice = it.device
            mIgnoreAddressList.add(bluetoothDevice.address)
        }

        doStartScan()
    }

    private fun doStartScan() {
        val intentFilter = IntentFilter().apply {
            addAction(BluetoothDevice.ACTION_FOUND)
            addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
            addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        }
        mBluetoothBroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                when (intent.action) {
                    BluetoothDevice.ACTION_FOUND -> {
                        onBluetoothDeviceFound(intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE))
                    }
                    BluetoothAdapter.ACTION_DISCOVERY_FINISHED -> {
                        stopScan()
                    }
                    BluetoothAdapter.ACTION_STATE_CHANGED -> {
                        if (!mBluetoothAdapter.isEnabled) {
                            stopScan()
                        }
                    }
                }
            }

        }

        // The receiver is registered before startDiscovery, so no early ACTION_FOUND is missed.
        mContext.registerReceiver(mBluetoothBroadcastReceiver, intentFilter)

        mBluetoothAdapter.startDiscovery()
    }

    override fun onStopScan() {
        mBluetoothAdapter.cancelDiscovery()

        // Skips the unregister call when no receiver was created, for example after onStartScan
        // returned early.
        if (mBluetoothBroadcastReceiver != null) {
            mContext.unregisterReceiver(mBluetoothBroadcastReceiver)
        }

        mIgnoreAddressList.clear()
        mScanObservableEmitter = null
        mBluetoothBroadcastReceiver = null
    }

    private fun onBluetoothDeviceFound(pBluetoothDevice: BluetoothDevice) {
        // Only BOND_NONE devices are reported; bonded and bonding ones are skipped. Example: an
        // FT_ reader found a second time, or named in the caller's ignore list, passes this check
        // but is dropped at the address check below.
        if (pBluetoothDevice.bondState != BluetoothDevice.BOND_NONE) {
            return
        }

        if (!FTBluetoothDeviceManager.isFeiteinBluetoothDevice(pBluetoothDevice)) {
            return
        }

        if (mIgnoreAddressList.contains(pBluetoothDevice.address)) {
            return
        }

        mIgnoreAddressList.add(pBluetoothDevice.address)

        // Once onStopScan clears the emitter, a late broadcast emits nothing.
        mScanObservableEmitter?.let {
            it.onNext2(VasBTDevice.obtain(pBluetoothDevice))
        }
    }
}
