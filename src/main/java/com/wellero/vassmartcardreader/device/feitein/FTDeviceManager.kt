/*
 * Adds nothing to DeviceManagerImpl and serves as the common base type for FT device managers.
 */
package com.wellero.vassmartcardreader.device.feitein

import android.content.Context
import com.wellero.vassmartcardreader.DeviceManagerImpl
import com.wellero.vassmartcardreader.device.VasDevice

abstract class FTDeviceManager<Device : VasDevice<*>>(context: Context) : DeviceManagerImpl<Device>(context)
