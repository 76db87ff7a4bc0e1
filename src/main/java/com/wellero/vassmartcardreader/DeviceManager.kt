/*
 * Contract for managing one kind of reader device: a known device list, a separate scan result
 * list, scan control with a scan state, and one optional selected device, each also exposed as an
 * RxJava Observable. Card readers are created for a given device with an optional secret key.
 */
package com.wellero.vassmartcardreader

import io.reactivex.Observable

interface DeviceManager<Device : com.wellero.vassmartcardreader.Device<*>> {

    /**
     * Scan state codes are 0 for idle, 1 for scanning and -1 for error; only the error state
     * carries a Throwable.
     */
    data class ScanState private constructor(val scanState: Int, val error: Throwable?) {

        constructor(scanState: Int) : this(scanState, null)

        companion object {

            fun idle(): ScanState {
                return ScanState(0)
            }

            fun scanning(): ScanState {
                return ScanState(1)
            }

            fun error(pError: Throwable): ScanState {
                return ScanState(-1, pError)
            }
        }
    }

    /**
     * A null device means that no device is selected.
     */
    data class SelectedDevice<Device : com.wellero.vassmartcardreader.Device<*>>(
        val device: Device? = null
    )

    fun getCardReader(pDevice: Device, pSecretKey: String?): CardReader

    fun observeSelectedDevice(): Observable<SelectedDevice<Device>>

    fun getSelectedDevice(): Device?

    fun setSelectedDevice(pDevice: Device)

    fun removeSelectedDevice()

    fun getDeviceType(): DeviceType

    fun getDeviceList(): List<Device>

    fun getObservableDeviceList(): Observable<List<Device>>

    /* Scan Part*/
    fun startScan()

    fun stopScan()

    fun isScanning(): Boolean

    fun getDeviceScanList(): List<Device>

    fun getObservableDeviceScanList(): Observable<List<Device>>

    fun getObservableScanState(): Observable<ScanState>
}
