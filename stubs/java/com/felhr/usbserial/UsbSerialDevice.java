package com.felhr.usbserial;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

import java.io.InputStream;

import stubs.card.EBox;

/**
 * Stand-in for the felhr UsbSerial library's UsbSerialDevice (not served by Maven Central) and the
 * serial port behind it, which is the E-box (stubs.card.EBox): each write goes to the box, and its
 * answer comes back through the read callback.
 */
public class UsbSerialDevice implements UsbSerialInterface {

    private UsbReadCallback mCallback;
    private boolean mOpen;

    private UsbSerialDevice() {
    }

    /** Null without a connection, as the device cannot be driven then. */
    public static UsbSerialDevice createUsbSerialDevice(UsbDevice device, UsbDeviceConnection connection) {
        return connection == null ? null : new UsbSerialDevice();
    }

    public boolean open() {
        mOpen = true;
        return true;
    }

    public void setBaudRate(int baudRate) {
    }

    public void setDataBits(int dataBits) {
    }

    public void setStopBits(int stopBits) {
    }

    public void setParity(int parity) {
    }

    public void setFlowControl(int flowControl) {
    }

    /** Only the synchronous mode has a stream; this stand-in reads through the callback. */
    public InputStream getInputStream() {
        return null;
    }

    public int read(UsbReadCallback callback) {
        mCallback = callback;
        return 0;
    }

    public void write(byte[] buffer) {
        byte[] answer = EBox.answer(buffer);
        if (mOpen && mCallback != null) {
            mCallback.onReceivedData(answer);
        }
    }

    public void close() {
        mOpen = false;
        mCallback = null;
    }
}
