/*
 * Talks to the reader through a USB serial library after checking USB permission. The library's
 * read callback passes chunks to a ReadThread, which batches them and writes each batch into an
 * ElneTorInputStream. send clears that stream first and receive reads from it, so a reply is the
 * first batch that arrives after a request.
 */
package com.elnetor.usb

import android.content.Context
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbManager

import com.elnetor.ElneTorDeviceImpl
import com.elnetor.ElneTorInputStream
import com.elnetor.exception.ElneTorException
import com.elnetor.exception.OPEN_FAIL
import com.elnetor.exception.READ_FAIL
import com.elnetor.exception.SEND_FAIL
import com.felhr.usbserial.UsbSerialDevice
import com.felhr.usbserial.UsbSerialInterface

import java.io.InputStream

class UsbDevice(
		private val mContext: Context,
		private val mUsbDevice: android.hardware.usb.UsbDevice) : ElneTorDeviceImpl() {

	private val mUsbManager = mContext.getSystemService(Context.USB_SERVICE) as UsbManager
	private var mUsbSerialDevice: UsbSerialDevice? = null
	private var mDataInputStream: ElneTorInputStream? = null
	private var mReadThread: ReadThread? = null

	override fun isOpen(): Boolean {
		return mUsbSerialDevice != null
	}

	override fun onOpen() {
		//Check USB permission
		if (!mUsbManager.hasPermission(mUsbDevice)) {
			throw ElneTorException(OPEN_FAIL)
		}

		try {
			// Create USB connection.
			val usbConnection: UsbDeviceConnection? = mUsbManager.openDevice(mUsbDevice)
			// If this returns null, the let block is skipped, onOpen returns without an error and
			// isOpen stays false.
			mUsbSerialDevice = UsbSerialDevice.createUsbSerialDevice(mUsbDevice, usbConnection)

			// Setting USB connection parameter.
			mUsbSerialDevice?.let {
				it.open()
				it.setBaudRate(115200)
				it.setDataBits(UsbSerialInterface.DATA_BITS_8)
				it.setStopBits(UsbSerialInterface.STOP_BITS_1)
				it.setParity(UsbSerialInterface.PARITY_NONE)
				it.setFlowControl(UsbSerialInterface.FLOW_CONTROL_OFF)
				it.inputStream

				// The callback looks up mReadThread only when data arrives, so it uses the
				// ReadThread created just below.
				it.read(object : UsbSerialInterface.UsbReadCallback {
					override fun onReceivedData(bs: ByteArray) {
						mReadThread?.read(bs)
					}
				})

				// Marks any ReadThread left from an earlier open as stopped before a new stream
				// and thread replace it.
				mReadThread?.stopRead()

				mDataInputStream = ElneTorInputStream()
				mReadThread = ReadThread(mDataInputStream!!)
			}
		} catch (e: Exception) {
			mReadThread?.stopRead()
			mDataInputStream?.close()
			mUsbSerialDevice?.close()
			mUsbSerialDevice = null
			throw ElneTorException(OPEN_FAIL)
		}
	}

	override fun onClose() {
		mReadThread?.stopRead()
		mUsbSerialDevice?.close()
		mUsbSerialDevice = null
	}

	override fun send(pByteArray: ByteArray) {
		mDataInputStream?.clear()
		mUsbSerialDevice?.write(pByteArray) ?: throw ElneTorException(SEND_FAIL)
	}

	override fun receive(): ByteArray {
		return mDataInputStream?.let {
			readFromInputStream(it)
		} ?: throw ElneTorException(READ_FAIL)
	}

	private fun readFromInputStream(pInputStream: InputStream): ByteArray {
		val readBytes = mutableListOf<Byte>()
		// Blocks until the first batch is written or the stream closes; the rest of that batch is
		// then taken, sized by available.
		readBytes.add(pInputStream.read().toByte())
		val readByteArray = ByteArray(pInputStream.available())
		if (pInputStream.read(readByteArray) > 0) {
			readBytes.addAll(readByteArray.toList())
		}

		return readBytes.toByteArray()
	}

	override fun receiveControl(): ByteArray {
		throw ElneTorException(READ_FAIL)
	}

	/**
	 * Batches callback chunks: each read pushes a deadline 50 ms ahead, and one worker thread
	 * sleeps until the deadline stops moving, then hands the whole batch to the stream. For
	 * example, chunks at 0 ms and 30 ms are written together at about 80 ms.
	 */
	class ReadThread(private val mElneTorInputStream: ElneTorInputStream) : Runnable {
		private val mWaitTime = 50L
		private var mReadThread: Thread? = null
		private val mReadBuffer = mutableListOf<Byte>()
		private var mNextTime = 0L
		private var mStopRead = false

		override fun run() {
			var currentTime = System.currentTimeMillis()
			while (currentTime < mNextTime) {
				try {
					Thread.sleep(mNextTime - currentTime)
				} catch (ignore: Exception) {
				}
				currentTime = System.currentTimeMillis()
			}

			// Taken and cleared before the write, so a chunk that comes once the reply is read
			// starts a fresh thread and is not cleared with this one.
			val bytes = synchronized(this) {
				val bytes = mReadBuffer.toByteArray()
				mReadBuffer.clear()
				mReadThread = null
				bytes
			}
			// After stopRead, a gathered batch is dropped instead of written.
			if (!mStopRead) {
				mElneTorInputStream.write(bytes)
			}
		}

		@Synchronized
		fun read(pByteArray: ByteArray) {
			if (mStopRead) {
				return
			}

			// A null thread means no batch is pending, so a new batch starts from an empty buffer.
			if (mReadThread == null) {
				mReadThread = Thread(this)
				mReadBuffer.clear()
			}
			mReadBuffer.addAll(pByteArray.toList())
			mNextTime = System.currentTimeMillis() + mWaitTime
			if (!mReadThread!!.isAlive) {
				mReadThread!!.start()
			}
		}

		fun stopRead() {
			mStopRead = true
		}
	}
}
