/*
 * Wraps a classic Bluetooth device as a reader device and reports its bond state. The companion
 * caches one wrapper per device address, so obtain returns the same instance for an address until
 * remove drops it.
 */
package com.wellero.vassmartcardreader.device

import android.bluetooth.BluetoothDevice

import com.wellero.vassmartcardreader.DeviceType

class VasBTDevice(pDevice: BluetoothDevice) :
    VasDevice<BluetoothDevice>(pDevice, DeviceType.BT2) {

    override fun getName(): String? = getDevice().name

    /**
     * Both checks return false while bonding is in progress.
     */
    fun isBonded(): Boolean = isState(BluetoothDevice.BOND_BONDED)

    fun isUnBonded(): Boolean = isState(BluetoothDevice.BOND_NONE)

    private fun isState(pState: Int) = getDevice().bondState == pState

    companion object {
        private val mDeviceMapList: HashMap<String, VasBTDevice> = hashMapOf()

        fun obtain(pBluetoothDevice: BluetoothDevice): VasBTDevice {
            var vasDevice = mDeviceMapList[pBluetoothDevice.address]
            if (vasDevice == null) {
                vasDevice = VasBTDevice(pBluetoothDevice)
                mDeviceMapList[pBluetoothDevice.address] = vasDevice
            }
            return vasDevice
        }

        fun remove(pBluetoothDevice: BluetoothDevice) {
            mDeviceMapList.remove(pBluetoothDevice.address)
        }

    }
}
