/*
 * Wraps an Android USB device as an ElneTorDeviceImpl by opening it through the FTDI D2xx library,
 * setting up the serial line, and exchanging bytes by polling the driver's receive queue. onOpen
 * must succeed before send or receive, because both throw ElneTorException whenever isOpen reports
 * false. onClose closes the same FT_Device that the other methods use. receive blocks until data
 * is queued, then drains it through one shared 4096-byte buffer.
 */
package com.elnetor.usb

import android.content.Context

import com.elnetor.ElneTorDeviceImpl
import com.elnetor.exception.ElneTorException
import com.elnetor.exception.OPEN_FAIL
import com.elnetor.exception.READ_FAIL
import com.elnetor.exception.SEND_FAIL
import com.ftdi.j2xx.D2xxManager
import com.ftdi.j2xx.FT_Device

class D2xxUsbDevice(
    private val mContext: Context,
    private val mUsbDevice: android.hardware.usb.UsbDevice
) : ElneTorDeviceImpl() {

    private var mFTDevice : FT_Device? = null
    /**
     * Obtained once when the object is constructed; onOpen passes the real Context to it before
     * opening.
     */
    private var mD2xxManager: D2xxManager = D2xxManager.getInstance(null)
    private val mReadBuffer = ByteArray(4096)

    override fun onOpen() {
        // The device list is refreshed with the context before the device is looked up by its
        // UsbDevice.
        mD2xxManager.createDeviceInfoList(mContext)
        mFTDevice = mD2xxManager.openByUsbDevice(mContext, mUsbDevice)
        // A null result counts as closed in isOpen, so a failed open also ends in OPEN_FAIL.
        if(!isOpen()){
            throw ElneTorException(OPEN_FAIL)
        }
        // The serial settings are applied, in this order, only once the device is known to be
        // open.
        mFTDevice?.setBitMode(0, 0 /* BITMODE_* */)
        mFTDevice?.setBaudRate(115200)
        mFTDevice?.setDataCharacteristics(8, 0 /* STOPBITS_* */, 0 /* PARITY_* */)
        mFTDevice?.setFlowControl(0 /* FLOW_* */, 0x0b.toByte(), 0x0d.toByte())
        mFTDevice?.purge(0x02.toByte())
        mFTDevice?.restartInTask()
    }

    override fun onClose() {
        mFTDevice?.close()
    }

    override fun isOpen(): Boolean {
        // A device that was never opened, or that failed to open, reads as closed.
        return mFTDevice?.isOpen ?: false
    }

    override fun send(pByteArray: ByteArray) {
        if (!isOpen()) {
            throw ElneTorException(SEND_FAIL)
        }
        mFTDevice?.purge(0x01.toByte())
        // A null device maps to -1, so it also ends in SEND_FAIL.
        val sendCount = mFTDevice?.write(pByteArray) ?: -1
        if (sendCount < 0) {
            throw ElneTorException(SEND_FAIL)
        }
    }

    override fun receive(): ByteArray {
        if (!isOpen()) {
            throw ElneTorException(READ_FAIL)
        }
        var queueStatus = mFTDevice!!.queueStatus
        // Polls every 50 ms. If the device closes while nothing is queued, the loop ends with a
        // count of 0 or less, the read loop is skipped, and an empty array is returned.
        while (isOpen() && queueStatus <= 0) {
            try {
                Thread.sleep(50)
            } catch (e: Exception) {

            }
            queueStatus = mFTDevice!!.queueStatus
        }
        val readList = mutableListOf<Byte>()
        while (queueStatus > 0) {
            // For example, with 10000 bytes queued, 4096 are read and the queue is checked again.
            if (queueStatus > mReadBuffer.size) {
                queueStatus = mReadBuffer.size
            }
            val readCount = mFTDevice!!.read(mReadBuffer, queueStatus)
            // A failed read throws, and the bytes already collected are dropped.
            if (readCount <= 0) {
                throw ElneTorException(READ_FAIL)
            }
            readList += mReadBuffer.slice(0 until readCount)
            queueStatus = mFTDevice!!.queueStatus
            // An empty queue is checked again after 15 ms and then after 5 ms more, so data
            // arriving in pieces within about 20 ms joins one result.
            if (queueStatus == 0) {
                Thread.sleep(15)
                queueStatus = mFTDevice!!.queueStatus
                if (queueStatus == 0) {
                    Thread.sleep(5)
                    queueStatus = mFTDevice!!.queueStatus
                }
            }
        }
        return readList.toByteArray()
    }

    override fun receiveControl(): ByteArray {
        return ByteArray(1024)
    }

    /**
     * Polls every 50 ms while the device is open and reads up to 1024 queued bytes into its own
     * buffer.
     */
    class ReadThread(private val mFtDevice: FT_Device) : Thread() {
        override fun run() {
            val readBuffer = ByteArray(1024)
            while (mFtDevice.isOpen) {
                try {
                    sleep(50)
                } catch (e: InterruptedException) {

                }
                val readCount = mFtDevice.queueStatus
                if (readCount > 0) {
                    val readBufferSize = if (readCount > readBuffer.size) {
                        readBuffer.size
                    } else {
                        readCount
                    }
                    mFtDevice.read(readBuffer, readBufferSize)
                    readBuffer.sliceArray(IntRange(0, readBufferSize - 1))
                }
            }
        }
    }
}
