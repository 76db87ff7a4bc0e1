/*
 * Keeps a device list inside a ColdObservable and edits that same mutable list in place, then
 * calls notifyObservers so subscribers receive the updated list. Adds ignore duplicates, removals
 * ignore absent devices, and both report whether the list changed.
 */
package com.wellero.vassmartcardreader

import com.wellero.vassmartcardreader.utils.ColdObservable

import io.reactivex.Observable

class DevicePool<Device> {

    private val mColdObservable = ColdObservable<List<Device>>()

    init {
        // The initial value is a mutable list; the casts to MutableList in the editing methods
        // depend on the stored value staying mutable.
        mColdObservable.setValue(mutableListOf())
    }

    fun getDeviceList(): List<Device> {
        return mColdObservable.getValue()!!
    }

    fun getObservableDeviceList(): Observable<List<Device>> {
        return mColdObservable.getObservable()
    }

    fun addDevice(pDevice: Device): Boolean {
        val deviceList = getDeviceList() as MutableList<Device>
        return if (!deviceList.contains(pDevice)) {
            deviceList.add(pDevice)
            notifyDeviceListChanged()
            true
        } else {
            false
        }
    }

    fun removeDevice(pDevice: Device): Boolean {
        val deviceList = getDeviceList() as MutableList<Device>
        return if (deviceList.contains(pDevice)) {
            deviceList.remove(pDevice)
            notifyDeviceListChanged()
            true
        } else {
            false
        }
    }

    fun setDeviceList(pDeviceList: List<Device>?) {
        // Clearing without notifying and then notifying once after refilling gives observers a
        // single update instead of two.
        clearDeviceList(false)

        val deviceList = getDeviceList() as MutableList<Device>
        // A null or empty argument leaves the list empty.
        if (pDeviceList != null && pDeviceList.isNotEmpty()) {
            deviceList.addAll(pDeviceList)
        }

        notifyDeviceListChanged()
    }

    fun clearDeviceList() {
        clearDeviceList(true)
    }

    fun clearDeviceList(pNeedNotifyChanged: Boolean) {
        val deviceList = getDeviceList() as MutableList<Device>
        deviceList.clear()
        if (pNeedNotifyChanged) {
            notifyDeviceListChanged()
        }
    }

    private fun notifyDeviceListChanged() {
        mColdObservable.notifyObservers()
    }

}
