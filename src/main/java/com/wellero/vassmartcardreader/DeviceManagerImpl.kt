/*
 * Base device manager that combines a DevicePool for known devices, a DeviceScanner supplied by
 * the subclass for scan results, and a ColdObservable holding the selected device. Public calls
 * delegate to these three. Subclasses fill the lists through the protected add, remove, set and
 * clear helpers, and create card readers through initCardReader. Whenever the scanner reports the
 * scanning state, the current known list is passed to it as its ignore list.
 */
package com.wellero.vassmartcardreader

import android.content.Context

import com.wellero.vassmartcardreader.DeviceManager.SelectedDevice
import com.wellero.vassmartcardreader.utils.ColdObservable

import io.reactivex.Observable
import io.reactivex.functions.Consumer

abstract class DeviceManagerImpl<Device : com.wellero.vassmartcardreader.Device<*>>(
    protected val context: Context
) : DeviceManager<Device> {

    private val mDeviceScanner: DeviceScanner<Device>
    private val mDevicePool = DevicePool<Device>()
    private val mSelectedDeviceObservable = ColdObservable<SelectedDevice<Device>>()

    init {
        // initDeviceScanner is an abstract call made from the base constructor, so a subclass
        // implementation runs before the subclass's own fields are initialized and must not rely
        // on them.
        mDeviceScanner = initDeviceScanner()
        mDeviceScanner.getObservableScanState()
            .subscribe(Consumer {
                // 1 = scanning
                if (it.scanState == 1) {
                    // Runs on every emission with state 1, so each new scan hands the scanner the
                    // current known list.
                    mDeviceScanner.setIgnoreList(getDeviceList())
                }
            })
    }

    override fun observeSelectedDevice(): Observable<SelectedDevice<Device>> {
        return mSelectedDeviceObservable.getObservable()
    }

    override fun getSelectedDevice(): Device? {
        return mSelectedDeviceObservable.getValue()?.device
    }

    override fun setSelectedDevice(pDevice: Device) {
        // Re-selecting the current device is skipped, so observers get no duplicate emission; the
        // comparison uses equals.
        if (pDevice != getSelectedDevice()) {
            mSelectedDeviceObservable.setValue(SelectedDevice(pDevice))
        }
    }

    override fun removeSelectedDevice() {
        // Clears the selection by emitting a SelectedDevice whose device is null, so
        // getSelectedDevice then returns null.
        mSelectedDeviceObservable.setValue(SelectedDevice())
    }

    override fun getCardReader(pDevice: Device, pSecretKey: String?): CardReader {
        return initCardReader(pDevice, pSecretKey)
    }

    override fun getDeviceList(): List<Device> {
        return mDevicePool.getDeviceList()
    }

    override fun getObservableDeviceList(): Observable<List<Device>> {
        return mDevicePool.getObservableDeviceList()
    }

    protected abstract fun initCardReader(pDevice: Device, pSecretKey: String?): CardReader

    protected abstract fun initDeviceScanner(): DeviceScanner<Device>

    protected fun addDevice(pDevice: Device): Boolean {
        return mDevicePool.addDevice(pDevice)
    }

    protected fun removeDevice(pDevice: Device): Boolean {
        return mDevicePool.removeDevice(pDevice)
    }

    protected fun setDeviceList(pDeviceList: List<Device>) {
        mDevicePool.setDeviceList(pDeviceList)
    }

    protected fun clearDeviceList() {
        mDevicePool.clearDeviceList()
    }

    /**
     * Public variant that lets callers empty the pool without notifying observers when
     * pNeedNotifyChanged is false.
     */
    fun clearDeviceList(pNeedNotifyChanged: Boolean) {
        mDevicePool.clearDeviceList(pNeedNotifyChanged)
    }

    protected fun addScanDevice(pDevice: Device): Boolean {
        return mDeviceScanner.addDevice(pDevice)
    }

    protected fun removeScanDevice(pDevice: Device): Boolean {
        return mDeviceScanner.removeDevice(pDevice)
    }

    protected fun setScanDeviceList(pDeviceList: List<Device>) {
        mDeviceScanner.setDeviceList(pDeviceList)
    }

    protected fun clearScanDeviceList() {
        mDeviceScanner.clearDeviceList()
    }

    fun clearScanDeviceList(pNeedNotifyChanged: Boolean) {
        mDeviceScanner.clearDeviceList(pNeedNotifyChanged)
    }

    override fun startScan() {
        // The guard keeps the scanner from being restarted while a scan is running; stopScan has
        // no such check.
        if (!isScanning()) {
            mDeviceScanner.startScan()
        }
    }

    override fun stopScan() {
        mDeviceScanner.stopScan()
    }

    override fun isScanning(): Boolean {
        return mDeviceScanner.isScanning()
    }

    override fun getObservableScanState(): Observable<DeviceManager.ScanState> {
        return mDeviceScanner.getObservableScanState()
    }

    override fun getDeviceScanList(): List<Device> {
        return mDeviceScanner.getDeviceScanList()
    }

    override fun getObservableDeviceScanList(): Observable<List<Device>> {
        return mDeviceScanner.getObservableDeviceScanList()
    }

}
