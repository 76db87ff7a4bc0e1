/*
 * Keeps the list of bonded Bluetooth readers whose names start with FT_, along with the remembered
 * selection, in step with the system Bluetooth state. The constructor builds the list and
 * registers a receiver. Adapter state events rebuild the whole list, and bond events move one
 * device between the bonded list and the scan results kept by the base class. Pairing and
 * unpairing through BluetoothPairUtils make the same moves once the new bond state comes back.
 * Readers and scanners are created as the FTBluetooth variants.
 */
package com.wellero.vassmartcardreader.device.feitein

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import com.wellero.vas.readcard.vascardwrapper.smartcardreader.data.ReadCardKey
import com.wellero.vas.readcard.vascardwrapper.smartcardreader.utils.StorageUtility
import com.wellero.vassmartcardreader.BluetoothDeviceManager
import com.wellero.vassmartcardreader.CardReader
import com.wellero.vassmartcardreader.DeviceScanner
import com.wellero.vassmartcardreader.DeviceType
import com.wellero.vassmartcardreader.device.VasBTDevice
import com.wellero.vassmartcardreader.utils.BluetoothPairUtils

import io.reactivex.Observable

@SuppressLint("MissingPermission")
class FTBluetoothDeviceManager(context: Context) :
        FTDeviceManager<VasBTDevice>(context),
        BluetoothDeviceManager<VasBTDevice> {

    /**
     * Null when the device has no Bluetooth; initDeviceList treats that like a disabled adapter.
     */
    private val mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()

    init {
        initDeviceList()
        observeBluetoothState()
    }

    /**
     * When Bluetooth is off or missing, or nothing is bonded, both the list and the selection are
     * cleared. Otherwise the list is rebuilt from bonded FT_ devices.
     */
    private fun initDeviceList() {
        if (mBluetoothAdapter?.isEnabled == true) {
            val bondedDevices = mBluetoothAdapter.bondedDevices
            if (bondedDevices != null && bondedDevices.isEmpty()) {
                clearDeviceList()
                removeSelectedDevice()
                return
            }
        } else {
            clearDeviceList()
            removeSelectedDevice()
            return
        }

        clearDeviceList(false)
        // A null bonded set from the first read falls through to here. If this read is also null,
        // the list stays cleared and the rebuild is skipped.
        val currentBondedDevices = mBluetoothAdapter.bondedDevices
        if (currentBondedDevices != null) {
            val bondedDevices = ArrayList<VasBTDevice>()
            for (bluetoothDevice in currentBondedDevices) {
                if (isFeiteinBluetoothDevice(bluetoothDevice)) {
                    val device = VasBTDevice.obtain(bluetoothDevice)
                    bondedDevices.add(device)
                }
            }

            setDeviceList(bondedDevices)

            // A selection already held is kept. The stored one is restored only when nothing is
            // selected.
            if (getSelectedDevice() == null) {
                loadSelectedDevice()
            }
        }
    }

    /**
     * The stored value is compared with each device's address, and the first match wins. If the
     * value is absent or matches nothing, the selection stays null.
     */
    private fun loadSelectedDevice() {
        val selectedDeviceAddress = StorageUtility.loadPreference(
                context,
                ReadCardKey.SHARE_SERVICE,
                ReadCardKey.SELECT_BT_NAME
        )
        val deviceList = getDeviceList()

        if (deviceList.isNotEmpty() && selectedDeviceAddress != null) {
            for (device in deviceList) {
                if (selectedDeviceAddress == device.device.address) {
                    setSelectedDevice(device)
                    break
                }
            }
        }
    }

    override fun getDeviceType(): DeviceType {
        return DeviceType.BT2
    }

    override fun initCardReader(pDevice: VasBTDevice, pSecretKey: String?): CardReader {
        return FTBluetoothCardReader(context, pDevice, pSecretKey)
    }

    override fun initDeviceScanner(): DeviceScanner<VasBTDevice> {
        return FTBluetoothDeviceScanner(context)
    }

    private fun observeBluetoothState() {
        val intentFilter = IntentFilter().apply {
            addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
            addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
        }
        val broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(pContext: Context, pIntent: Intent) {
                when (pIntent.action) {
                    BluetoothAdapter.ACTION_STATE_CHANGED -> {
                        // Runs on every adapter state change, including the turning-on and
                        // turning-off steps. isEnabled is false during those steps, so the list is
                        // cleared until the adapter is fully on.
                        initDeviceList()

                        if (!mBluetoothAdapter.isEnabled) {
                            stopScan()
                        }
                    }
                    BluetoothDevice.ACTION_BOND_STATE_CHANGED -> {
                        val bluetoothDevice = pIntent.getParcelableExtra<BluetoothDevice>(
                                BluetoothDevice.EXTRA_DEVICE
                        )
                        // Bond changes of other devices are ignored. A device whose name is not
                        // yet known also fails this test.
                        if (!isFeiteinBluetoothDevice(bluetoothDevice)) {
                            return
                        }

                        val device = VasBTDevice.obtain(bluetoothDevice)
                        // BOND_BONDING changes nothing. Only the final states move the device
                        // between the bonded list and the scan list.
                        when (bluetoothDevice.bondState) {
                            BluetoothDevice.BOND_NONE -> {
                                removeDevice(device)
                                addScanDevice(device)
                            }
                            BluetoothDevice.BOND_BONDED -> {
                                removeScanDevice(device)
                                addDevice(device)
                            }
                        }
                    }
                }
            }
        }

        context.registerReceiver(broadcastReceiver, intentFilter)
    }

    /**
     * Rebuilds the bonded list first, so the base scan starts from the current bonded set.
     */
    override fun startScan() {
        initDeviceList()
        super.startScan()
    }

    override fun pairDevice(pDevice: VasBTDevice): Observable<VasBTDevice> {
        return BluetoothPairUtils.createBond(context, mBluetoothAdapter, pDevice)
                .map {
                    if (it.isBonded()) {
                        addDevice(it)
                        removeScanDevice(it)
                    }
                    it
                }
    }

    override fun unPairDevice(pDevice: VasBTDevice): Observable<VasBTDevice> {
        return BluetoothPairUtils.removeBond(context, mBluetoothAdapter, pDevice)
                .map {
                    // Mirrors pairDevice: an unbonded result moves the device back to the scan
                    // list.
                    if (it.isUnBonded()) {
                        removeDevice(it)
                        addScanDevice(it)
                    }
                    it
                }
    }

    companion object {
        /**
         * Example: a device named FT_301 gives true. One named ft_301 gives false because the
         * check is case-sensitive, and a device with no name also gives false.
         */
        fun isFeiteinBluetoothDevice(pDevice: BluetoothDevice): Boolean {
            return pDevice.name?.startsWith("FT_") == true
        }
    }
}
