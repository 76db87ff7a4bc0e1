/*
 * Wraps an ElneTorManager as a CardReaderImpl; the subclass builds the manager once in
 * initElneTorManager during construction. Connection, device and card state, power-on and APDU
 * exchange are all handed to that manager. Connect and disconnect run inside Observable.create, so
 * the manager is opened or closed only when the returned Observable is subscribed.
 */
package com.wellero.vassmartcardreader.device.elnetor

import android.content.Context

import com.elnetor.Command
import com.elnetor.ElneTorManager
import com.ftsafe.Utility
import com.wellero.vassmartcardreader.CardReader
import com.wellero.vassmartcardreader.CardReaderImpl
import com.wellero.vassmartcardreader.CardState
import com.wellero.vassmartcardreader.DeviceState
import com.wellero.vassmartcardreader.apdu.APDU
import com.wellero.vassmartcardreader.device.VasDevice
import com.wellero.vassmartcardreader.exception.Error
import com.wellero.vassmartcardreader.kotlin.onComplete2
import com.wellero.vassmartcardreader.kotlin.onNext2

import io.reactivex.Observable

abstract class EBoxCardReader<Device : VasDevice<*>>(
        protected val context: Context,
        protected val device: Device,
        pSecretKey: String?,
) : CardReaderImpl(pSecretKey) {

    abstract fun initElneTorManager(context: Context, device: Device): ElneTorManager

    protected open fun onClearResource() {}

    protected val mElneTorManager: ElneTorManager

    override val deviceState: DeviceState
        get() = mElneTorManager.getDeviceState()

    /**
     * Always read live from the manager; any value assigned here is discarded.
     */
    override var cardState: CardState
        get() = mElneTorManager.getCardState()
        set(value) {}

    /**
     * initElneTorManager runs from this superclass constructor, so a subclass override sees
     * its own properties before their initializers have run.
     */
    init {
        mElneTorManager = initElneTorManager(context, device)
    }

    override val isConnect get() = mElneTorManager.isOpen()
    override fun onConnect(): Observable<CardReader> {
        return Observable.create { emitter ->
            mElneTorManager.open()
            emitter.onNext2(this)
            emitter.onComplete2()
        }

    }

    override fun onDisconnect(): Observable<CardReader> {
        return Observable.create { emitter ->
            mElneTorManager.close()
            // Runs after close and before emitting, so the onClearResource hook runs once the
            // manager has been closed.
            clearResource()
            emitter.onNext2(this)
            emitter.onComplete2()
        }
    }

    /**
     * Subclasses can override this method or the onClearResource hook that it calls.
     */
    protected open fun clearResource() {
        onClearResource()
    }

    override fun onPowerOn() {
        // The power-on command is sent only while the manager reports CardIn; any other card state
        // is reported as Error.CardNotFound.
        when (cardState) {
            CardState.CardIn -> mElneTorManager.send(Command.POWER_ON.toByteArray())
            else -> throwVasException(Error.CardNotFound)
        }
    }

    override fun onPowerOff() {}

    override fun sendApdu(pApdu: APDU): Observable<ByteArray> {
        return Observable.create<ByteArray> { emitter ->
            val bytes = Utility.hexStrToBytes(pApdu.command)
            var result: ByteArray? = null
            // An exception from send and a null reply are handled alike: virtualPowerOff is
            // called, then Error.Fail is reported.
            try {
                result = mElneTorManager.send(bytes)
            } catch (e: Exception) {
                virtualPowerOff()
                throwVasException(Error.Fail)
            }
            when (result != null) {
                true -> {
                    // Exactly one response is emitted for each APDU, followed by completion.
                    emitter.onNext2(result!!)
                    emitter.onComplete2()
                }
                false -> {
                    virtualPowerOff()
                    throwVasException(Error.Fail)
                }
            }
        }
    }

    /**
     * Both state observers pass straight through to the manager's own streams.
     */
    override fun observeDeviceState() = mElneTorManager.observeDeviceState()

    override fun observeCardState() = mElneTorManager.observeCardState()
}
