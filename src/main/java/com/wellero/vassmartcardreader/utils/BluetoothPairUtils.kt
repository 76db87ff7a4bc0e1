package com.wellero.vassmartcardreader.utils

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import com.wellero.vassmartcardreader.device.VasBTDevice
import com.wellero.vassmartcardreader.kotlin.onComplete2
import com.wellero.vassmartcardreader.kotlin.onNext2

import io.reactivex.Observable

/**
 * Pairs and unpairs Bluetooth devices. Each call emits the device once its bond state settles;
 * callers check isBonded() or isUnBonded() to learn the outcome.
 */
@SuppressLint("MissingPermission")
object BluetoothPairUtils {

    fun createBond(pContext: Context, pBluetoothAdapter: BluetoothAdapter, pDevice: VasBTDevice): Observable<VasBTDevice> {
        return changeBond(pContext, pBluetoothAdapter, pDevice, BluetoothDevice.BOND_BONDED) { it.createBond() }
    }

    /**
     * removeBond is not in the public SDK, so it is called by reflection.
     */
    fun removeBond(pContext: Context, pBluetoothAdapter: BluetoothAdapter, pDevice: VasBTDevice): Observable<VasBTDevice> {
        return changeBond(pContext, pBluetoothAdapter, pDevice, BluetoothDevice.BOND_NONE) {
            it.javaClass.getMethod("removeBond").invoke(it) as Boolean
        }
    }

    /**
     * Emits at once when the call fails or the state is already reached; otherwise waits for a bond
     * state broadcast of this device that is not BOND_BONDING.
     */
    private fun changeBond(
        pContext: Context,
        pBluetoothAdapter: BluetoothAdapter,
        pDevice: VasBTDevice,
        pWantedState: Int,
        pChange: (BluetoothDevice) -> Boolean
    ): Observable<VasBTDevice> {
        return Observable.create { emitter ->
            val receiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                    if (device?.address == pDevice.device.address && device.bondState != BluetoothDevice.BOND_BONDING) {
                        pContext.unregisterReceiver(this)
                        emitter.onNext2(pDevice)
                        emitter.onComplete2()
                    }
                }
            }
            pContext.registerReceiver(receiver, IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED))
            // Discovery slows pairing down, so it is stopped first.
            pBluetoothAdapter.cancelDiscovery()
            if (!pChange(pDevice.device) || pDevice.device.bondState == pWantedState) {
                pContext.unregisterReceiver(receiver)
                emitter.onNext2(pDevice)
                emitter.onComplete2()
            }
        }
    }
}
