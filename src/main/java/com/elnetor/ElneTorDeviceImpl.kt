/*
 * Base for reader transports that keeps the device state in a cold observable and moves it through
 * open and close. Subclasses supply onOpen, onClose and isOpen. The final open and close methods
 * do nothing when the device is already in the target state. Otherwise they pass through
 * Connecting or Disconnecting, and on an exception they restore the prior state before rethrowing.
 */
package com.elnetor

import com.wellero.vassmartcardreader.DeviceState
import com.wellero.vassmartcardreader.utils.ColdObservable

import io.reactivex.Observable

import java.io.IOException

abstract class ElneTorDeviceImpl : ElneTorDevice {
	private val mDeviceStateObservable = ColdObservable<DeviceState>()

	/**
	 * Runs after the observable field is set, so getDeviceState's non-null assertion always finds
	 * a value.
	 */
	init {
		disconnected()
	}

	final override fun open() {
		if (isOpen()) {
			return
		}

		connecting()
		try {
			onOpen()
			connected()
		} catch (e: Exception) {
			disconnected()
			throw e
		}
	}

	final override fun close() {
		if (!isOpen()) {
			return
		}

		disconnecting()
		try {
			onClose()
			disconnected()
		} catch (e: Exception) {
			connected()
			throw e
		}
	}

	protected fun connecting() {
		setDeviceState(DeviceState.Connecting)
	}

	protected fun connected() {
		setDeviceState(DeviceState.Connected)
	}

	protected fun disconnecting() {
		setDeviceState(DeviceState.Disconnecting)
	}

	protected fun disconnected() {
		setDeviceState(DeviceState.Disconnected)
	}

	protected fun setDeviceState(pDeviceState: DeviceState) {
		mDeviceStateObservable.value = pDeviceState
	}

	override fun observeDeviceState(): Observable<DeviceState> {
		return mDeviceStateObservable.observable
	}

	override fun getDeviceState(): DeviceState {
		return mDeviceStateObservable.value!!
	}

	@Throws(IOException::class)
	abstract fun onOpen()

	@Throws(IOException::class)
	abstract fun onClose()
}
