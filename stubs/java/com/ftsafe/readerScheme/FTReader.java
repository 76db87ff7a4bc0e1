package com.ftsafe.readerScheme;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;

import com.wellero.vassmartcardreader.DeviceState;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.List;

import stubs.card.MadeUpCard;

/**
 * Stand-in for the Feitian reader SDK's FTReader and the Feitian reader it drives (neither can be
 * had here). Type 0 finds the reader among the attached USB devices with Feitian's vendor id,
 * type 1 among the bonded Bluetooth devices. The card in the reader is a made-up card that the
 * run or test inserts with insertCard; the reader passes the raw command bytes to it, and tells
 * each open FTReader's Handler of a card put in (message 0x100) or taken out (0x200).
 */
public class FTReader {

    private static final int CARD_IN = 0x100;
    private static final int CARD_OUT = 0x200;
    private static final int FEITIAN_VENDOR_ID = 0x096E;

    private static MadeUpCard sCard;
    private static final List<FTReader> sOpenReaders = new ArrayList<>();

    private final Context mContext;
    private final Handler mHandler;
    private final int mType;
    private final List<Object> mDeviceList = new ArrayList<>();
    private final BehaviorSubject<DeviceState> mDeviceState = BehaviorSubject.createDefault(DeviceState.Disconnected);

    public FTReader(Context context, Handler handler, int type, int deviceCount) {
        mContext = context;
        mHandler = handler;
        mType = type;
    }

    public static synchronized void insertCard(MadeUpCard card) {
        sCard = card;
        tellOpenReaders(CARD_IN);
    }

    public static synchronized void removeCard() {
        sCard = null;
        tellOpenReaders(CARD_OUT);
    }

    private static void tellOpenReaders(int what) {
        for (FTReader reader : sOpenReaders) {
            reader.mHandler.obtainMessage(what).sendToTarget();
        }
    }

    public void readerFind() throws Exception {
        mDeviceList.clear();
        if (mType == 0) {
            UsbManager usbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
            for (UsbDevice device : usbManager.getDeviceList().values()) {
                if (device.getVendorId() == FEITIAN_VENDOR_ID) {
                    mDeviceList.add(device);
                }
            }
        } else {
            mDeviceList.addAll(BluetoothAdapter.getDefaultAdapter().getBondedDevices());
        }
        if (mDeviceList.isEmpty()) {
            throw new Exception("no reader found");
        }
    }

    /** Opens the given device, or the first one found when it is null. */
    public void readerOpen(Object device) throws Exception {
        if (device == null ? mDeviceList.isEmpty() : !mDeviceList.contains(device)) {
            throw new Exception("reader not found");
        }
        synchronized (FTReader.class) {
            sOpenReaders.add(this);
            if (sCard != null) {
                mHandler.obtainMessage(CARD_IN).sendToTarget();
            }
        }
        mDeviceState.onNext(DeviceState.Connected);
    }

    public void readerClose() {
        synchronized (FTReader.class) {
            sOpenReaders.remove(this);
        }
        mDeviceState.onNext(DeviceState.Disconnected);
    }

    public boolean isOpen() {
        return mDeviceState.getValue() == DeviceState.Connected;
    }

    public DeviceState getDeviceState() {
        return mDeviceState.getValue();
    }

    public Observable<DeviceState> observeDeviceState() {
        return mDeviceState.hide();
    }

    public List<Object> getDeviceList() {
        return mDeviceList;
    }

    /** Resets the card and returns its answer to reset. */
    public byte[] readerPowerOn(int index) throws Exception {
        return card(index).reset();
    }

    public void readerPowerOff(int index) throws Exception {
        card(index);
    }

    public byte[] readerXfr(int index, byte[] command) throws Exception {
        return card(index).transmit(command);
    }

    private MadeUpCard card(int index) throws Exception {
        synchronized (FTReader.class) {
            if (!isOpen() || index != 0) {
                throw new Exception("reader not open");
            }
            if (sCard == null) {
                throw new Exception("no card");
            }
            return sCard;
        }
    }
}
