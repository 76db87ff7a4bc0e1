package com.wellero.vassmartcardreader

import com.wellero.vassmartcardreader.DeviceManager.ScanState
import com.wellero.vassmartcardreader.utils.ColdObservable

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.disposables.Disposable

/**
 * Finds devices: a subclass emits each one it finds, and they are kept in the scan list.
 */
abstract class DeviceScanner<Device> {

    private val mDevicePool = DevicePool<Device>()
    private val mScanState = ColdObservable<ScanState>()
    private var mIgnoreList: List<Device>? = null
    private var mScanDisposable: Disposable? = null

    init {
        mScanState.value = ScanState.idle()
    }

    /**
     * Emits each device found that is not in pIgnoreList; completes when the scan is over.
     */
    protected abstract fun onStartScan(pScanObservableEmitter: ObservableEmitter<Device>, pIgnoreList: List<Device>?)

    protected open fun onStopScan() {}

    /**
     * The scanning state is sent before onStartScan runs, so a listener may still set the ignore
     * list for this scan.
     */
    fun startScan() {
        mScanState.value = ScanState.scanning()
        mScanDisposable = Observable.create<Device> { onStartScan(it, mIgnoreList) }
            .subscribe({ addDevice(it) },
                { mScanState.value = ScanState.error(it) },
                { mScanState.value = ScanState.idle() })
    }

    fun stopScan() {
        mScanDisposable?.dispose()
        mScanDisposable = null
        onStopScan()
        mScanState.value = ScanState.idle()
    }

    fun isScanning(): Boolean = mScanState.value.scanState == 1

    fun getObservableScanState(): Observable<ScanState> = mScanState.observable

    fun setIgnoreList(pIgnoreList: List<Device>) {
        mIgnoreList = pIgnoreList
    }

    fun addDevice(pDevice: Device): Boolean = mDevicePool.addDevice(pDevice)

    fun removeDevice(pDevice: Device): Boolean = mDevicePool.removeDevice(pDevice)

    fun setDeviceList(pDeviceList: List<Device>) = mDevicePool.setDeviceList(pDeviceList)

    fun clearDeviceList() = mDevicePool.clearDeviceList()

    fun clearDeviceList(pNeedNotifyChanged: Boolean) = mDevicePool.clearDeviceList(pNeedNotifyChanged)

    fun getDeviceScanList(): List<Device> = mDevicePool.getDeviceList()

    fun getObservableDeviceScanList(): Observable<List<Device>> = mDevicePool.getObservableDeviceList()
}
