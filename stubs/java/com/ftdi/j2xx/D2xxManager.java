package com.ftdi.j2xx;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

/**
 * Stand-in for FTDI's D2xx library's D2xxManager (not served by Maven Central): finds the attached
 * FTDI devices (vendor 0x0403) and opens one as an FT_Device, behind which is the E-box.
 */
public class D2xxManager {

    private static final int FTDI_VENDOR_ID = 0x0403;

    private D2xxManager() {
    }

    public static D2xxManager getInstance(Context context) {
        return new D2xxManager();
    }

    public int createDeviceInfoList(Context context) {
        int count = 0;
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            if (device.getVendorId() == FTDI_VENDOR_ID) {
                count++;
            }
        }
        return count;
    }

    public FT_Device openByUsbDevice(Context context, UsbDevice device) {
        return device.getVendorId() == FTDI_VENDOR_ID ? new FT_Device() : null;
    }
}
