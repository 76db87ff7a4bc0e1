package com.elnetor

import com.wellero.vassmartcardreader.utils.FtConvert

import java.io.IOException
import java.io.InputStream
import java.util.Collections

open class ElneTorInputStream : InputStream() {
	private val mList = Collections.synchronizedList(mutableListOf<Byte>())
	private val mSync = Object()
	private var mClose = false
	val isClose
		get() = mClose

	@Throws(IOException::class)
	fun write(pByteArray: ByteArray) {
		checkClose()

		mList.addAll(pByteArray.toList())
		synchronized(mSync) {
			mSync.notify()
		}
	}

	override fun close() {
		if (mClose) {
			return
		}
		// clear must run before mClose is set, because clear throws once the stream is closed.
		clear()
		mClose = true

		synchronized(mSync) {
			mSync.notify()
		}
		super.close()
	}

	override fun available(): Int {
		return mList.size
	}

	override fun read(): Int {
		checkClose()

		// Waits only once for a write or a close. If it wakes with nothing queued, it returns -1
		// instead of waiting again. The check is made holding mSync, so a write's notify is not lost.
		synchronized(mSync) {
			if (available() == 0) {
				try {
					mSync.wait()
				} catch (ignore: Exception) {
				}
			}
		}
		checkClose()

		return if (mList.size == 0) {
			-1
		} else {
			FtConvert.byteToInt(mList.removeAt(0))
		}
	}

	@Throws(IOException::class)
	fun clear() {
		checkClose()
		mList.clear()
	}

	private fun checkClose() {
		if (mClose) {
			throw IOException("Stream closed")
		}
	}
}
