/*
 * Adapts an FTReader to the CardReaderImpl contract, with subclasses building the reader and
 * opening the connection. Reader events reach a main-looper Handler. Card insertion or removal
 * triggers a virtual power-off and a cardState update, and any other event code goes to
 * onFTReaderEvent. Power calls, APDU exchange and disconnect all pass mDeviceIndex to the reader,
 * which stays -1 until a subclass calls setDeviceIndex and is reset to -1 by clearResource.
 */
package com.wellero.vassmartcardreader.device.feitein

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.ftsafe.Utility
import com.ftsafe.readerScheme.FTReader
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

abstract class FTCardReader<Device : VasDevice<*>>(
    protected val mContext: Context,
    protected val mDevice: Device,
    pSecretKey: String?
) :
    CardReaderImpl(pSecretKey) {

    private val mHandler: Handler

    protected var mFTReader: FTReader

    /**
     * The Handler is bound to the main looper, so this callback, and with it every cardState
     * change and onFTReaderEvent call, runs on the main thread.
     */
    init {
        // Bit 0x100 signals card inserted, bit 0x200 card removed
        mHandler = Handler(Looper.getMainLooper(), Handler.Callback { message ->
            if (message.what and 0x0100 == 0x0100) {
                // Insertion is tested first, so a code carrying both bits, e.g. 0x0300, is treated
                // as CardIn.
                virtualPowerOff()
                cardState = CardState.CardIn
            } else if (message.what and 0x0200 == 0x0200) {
                virtualPowerOff()
                cardState = CardState.CardOut
            } else {
                onFTReaderEvent(message.what)
            }
            return@Callback true
        })

        // This runs during superclass construction, before subclass properties are initialized, so
        // onInitFTReader overrides may rely only on their parameters.
        mFTReader = onInitFTReader(mContext, mDevice, mHandler)
    }

    /**
     * While this is -1, onPowerOn, onPowerOff and sendApdu still pass -1 to FTReader unchanged.
     */
    private var mDeviceIndex = -1

    protected fun getDeviceIndex() = mDeviceIndex

    protected fun setDeviceIndex(pIndex: Int) {
        mDeviceIndex = pIndex
    }

    abstract fun onInitFTReader(pContext: Context, pDevice: Device, pHandler: Handler): FTReader

    protected open fun onFTReaderEvent(pWhat: Int) {}

    override val isConnect: Boolean
        get() = mFTReader.isOpen

    /**
     * The reader is powered off before it is closed, and the index is reset before this reader is
     * emitted.
     */
    override fun onDisconnect(): Observable<CardReader> {
        return powerOff().flatMap {
            return@flatMap Observable.create<CardReader> { emitter ->
                mFTReader.readerClose()
                clearResource()
                emitter.onNext2(this)
                emitter.onComplete2()
            }
        }
    }

    override fun onPowerOn() {
        mFTReader.readerPowerOn(mDeviceIndex)
    }

    override fun onPowerOff() {
        mFTReader.readerPowerOff(mDeviceIndex)
    }

    override fun observeDeviceState(): Observable<DeviceState> {
        return mFTReader.observeDeviceState()
    }

    override val deviceState: DeviceState
        get() {
            return mFTReader.deviceState
        }

    override fun sendApdu(pApdu: APDU): Observable<ByteArray> {
        return Observable.create { emitter ->
            var response: ByteArray? = null
            val command = Utility.hexStrToBytes(pApdu.command)
            try {
                response = mFTReader.readerXfr(mDeviceIndex, command)
            } catch (e: Exception) {
                // A transfer exception and a null response both lead to a virtual power-off and
                // Error.Fail.
                virtualPowerOff()
                throwVasException(Error.Fail)
            }

            if (response != null) {
                emitter.onNext2(response)
                emitter.onComplete2()
            } else {
                virtualPowerOff()
                throwVasException(Error.Fail)
            }
        }
    }

    protected open fun clearResource() {
        mDeviceIndex = -1
        onClearResource()
    }

    protected open fun onClearResource() {}
}
