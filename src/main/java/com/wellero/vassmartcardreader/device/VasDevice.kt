/*
 * Common base for the BLE, Bluetooth and USB wrappers, passing the wrapped device and its type on
 * to DeviceImpl.
 */
package com.wellero.vassmartcardreader.device

import com.wellero.vassmartcardreader.DeviceImpl
import com.wellero.vassmartcardreader.DeviceType

abstract class VasDevice<D>(pDevice: D, pDeviceType: DeviceType) :
    DeviceImpl<D>(pDevice, pDeviceType)
