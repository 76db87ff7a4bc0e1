/*
 * Talks to the reader over raw USB bulk endpoints on the device's first interface. onOpen opens
 * the connection, picks the bulk IN and OUT endpoints and sends control transfers to set up the
 * serial line. Open only counts as done after one reply is read. send and receive each make one
 * blocking bulk transfer with a 2000 ms timeout and report failure as an ElneTorException. isOpen
 * depends only on the connection being non-null.
 */
package com.elnetor.usb

import android.content.Context
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbManager

import com.elnetor.ElneTorDeviceImpl
import com.elnetor.exception.ElneTorException
import com.elnetor.exception.READ_FAIL
import com.elnetor.exception.SEND_FAIL

class UsbBulkDevice(pContext: Context, private val mUsbDevice: android.hardware.usb.UsbDevice) : ElneTorDeviceImpl() {

	private val mUsbManager = pContext.getSystemService(Context.USB_SERVICE) as UsbManager
	private var mUsbConnection: UsbDeviceConnection? = null
	private var mUsbEndpointOut: UsbEndpoint? = null
	private var mUsbEndpointIn: UsbEndpoint? = null


	override fun onOpen() {
		mUsbConnection = mUsbManager.openDevice(mUsbDevice)
		val usbInterface = mUsbDevice.getInterface(0)
		if (!mUsbConnection!!.claimInterface(usbInterface, true)) {
			return
		}

		// If there are several bulk endpoints in one direction, the last one found is kept.
		for (i in 0 until usbInterface.endpointCount) {
			if (usbInterface.getEndpoint(i).type == UsbConstants.USB_ENDPOINT_XFER_BULK) {
				if (usbInterface.getEndpoint(i).direction == UsbConstants.USB_DIR_IN) {
					mUsbEndpointIn = usbInterface.getEndpoint(i)
				} else {
					mUsbEndpointOut = usbInterface.getEndpoint(i)
				}
			}
		}

		mUsbConnection?.controlTransfer(0x40, 0, 0, 0, null, 0, 0)//reset
		mUsbConnection?.controlTransfer(0x40, 0, 1, 0, null, 0, 0)//clear Rx
		mUsbConnection?.controlTransfer(0x40, 0, 2, 0, null, 0, 0)//clear Tx
		mUsbConnection?.controlTransfer(0x40, 0x02, 0x0000, 0, null, 0, 0)//flow control none
		mUsbConnection?.controlTransfer(0x40, 0x03, 0x001a, 0, null, 0, 0)//baudrate
		mUsbConnection?.controlTransfer(0x40, 0x04, 0x0008, 0, null, 0, 0)//data bit 8, parity none, stop bit 1

		// A single read after setup. If nothing arrives within 2000 ms this throws READ_FAIL, and
		// open fails, with the connection closed.
		try {
			receive()
		} catch (e: ElneTorException) {
			onClose()
			throw e
		}
	}

	/**
	 * Also called from onOpen after a failed first read; because every field is nulled here, a
	 * second call does nothing.
	 */
	override fun onClose() {
		mUsbConnection?.close()
		mUsbConnection = null

		mUsbEndpointOut = null
		mUsbEndpointIn = null
	}

	override fun isOpen(): Boolean {
		return mUsbConnection != null
	}

	override fun send(pByteArray: ByteArray) {
		if (mUsbConnection == null || mUsbEndpointOut == null) {
			throw ElneTorException(SEND_FAIL)
		}
		// Any positive count counts as success, and zero or less, which includes a timeout, is a
		// failure.
		val writeLength = mUsbConnection!!.bulkTransfer(mUsbEndpointOut, pByteArray, pByteArray.size, 2000)
		if (writeLength <= 0) {
			throw ElneTorException(SEND_FAIL)
		}
	}

	override fun receive(): ByteArray {
		if (mUsbConnection == null || mUsbEndpointIn == null) {
			throw ElneTorException(READ_FAIL)
		}
		val readByteArray = ByteArray(1024)
		// One transfer returns at most 1024 bytes; if 10 bytes arrive, a 10-byte array comes back.
		val readCount = mUsbConnection!!.bulkTransfer(mUsbEndpointIn, readByteArray, readByteArray.size, 2000)
		if (readCount <= 0) {
			throw ElneTorException(READ_FAIL)
		}
		return readByteArray.sliceArray(0 until readCount)
	}

	override fun receiveControl(): ByteArray {
		val readByteArray = ByteArray(1024)
		return readByteArray
	}


}
