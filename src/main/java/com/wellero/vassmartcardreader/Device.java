package com.wellero.vassmartcardreader;

/**
 * A wrapper of a platform device (a UsbDevice or a BluetoothDevice). Written in Java so that
 * Kotlin callers may read it both as getDevice() and as the property device.
 */
public interface Device<D> {

    D getDevice();

    DeviceType getDeviceType();

    String getName();
}
