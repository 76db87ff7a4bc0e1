package com.elnetor

import com.wellero.vassmartcardreader.DeviceState

import io.reactivex.Observable

/**
 * A serial link to an E-box: bytes out, the box's reply in.
 */
interface ElneTorDevice {

    fun open()

    fun close()

    fun isOpen(): Boolean

    fun send(pByteArray: ByteArray)

    /**
     * Blocks until the box answers; returns its reply.
     */
    fun receive(): ByteArray

    fun receiveControl(): ByteArray

    fun observeDeviceState(): Observable<DeviceState>

    fun getDeviceState(): DeviceState
}
