/*
 * Wraps a Bluetooth device as a BLE reader device, with an optional display name and bond-state
 * checks. The companion keeps one wrapper per device address: obtain returns the cached wrapper or
 * creates and caches a new one, and remove drops it so the next obtain builds a fresh one.
 */
package com.wellero.vassmartcardreader.device

import android.bluetooth.BluetoothDevice

import com.wellero.vassmartcardreader.DeviceType

class VasBLEDevice(pDevice: BluetoothDevice) :
    VasDevice<BluetoothDevice>(pDevice, DeviceType.BLE) {
    private var mName: String? = null

    fun setName(pName: String?) {
        mName = pName
    }

    /**
     * A name given to setName takes priority over the Bluetooth device's own name.
     */
    override fun getName(): String? = mName ?: getDevice().name

    /**
     * Both bond checks return false while bonding is in progress.
     */
    fun isBonded(): Boolean = isState(BluetoothDevice.BOND_BONDED)

    fun isUnBonded(): Boolean =
        isState(BluetoothDevice.BOND_NONE)

    private fun isState(pState: Int) = getDevice().bondState == pState

    companion object {
        private val mDeviceMapList: HashMap<String, VasBLEDevice> = hashMapOf()

        /**
         * A later BluetoothDevice object with the same address gets the first wrapper, including
         * any name set on it.
         */
        fun obtain(pBluetoothDevice: BluetoothDevice): VasBLEDevice {
            var vasDevice = mDeviceMapList[pBluetoothDevice.address]
            if (vasDevice == null) {
                vasDevice = VasBLEDevice(pBluetoothDevice)
                mDeviceMapList[pBluetoothDevice.address] = vasDevice
            }
            return vasDevice
        }

        fun remove(pBluetoothDevice: BluetoothDevice) {
            mDeviceMapList.remove(pBluetoothDevice.address)
        }

    }
}
