/*
 * Binds DeviceManagerImpl to a VasDevice type for this package's managers, adding no behaviour of
 * its own.
 */
package com.wellero.vassmartcardreader.device.elnetor

import android.content.Context

import com.wellero.vassmartcardreader.DeviceManagerImpl
import com.wellero.vassmartcardreader.device.VasDevice

abstract class EBoxDeviceManager<Device : VasDevice<*>> (context: Context) : DeviceManagerImpl<Device>(context)
