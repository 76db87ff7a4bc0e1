/*
 * Uses the smart card reader library as an app would: newInstance(context), then its USB or
 * Bluetooth device manager, a CardReader from that manager, and then connect, read and disconnect
 * through RxJava observables. Each test clears the library's static instance and resets the USB
 * shadow. It adds devices by setting fields on UsbDevice instances or by shadowing Bluetooth
 * devices, and sends the system broadcasts that the library reacts to. The card's memory image is
 * written to a temporary file in setUp and put into the readers; assertCardRead checks the data
 * read back. Failures are checked by the VasException code that the observer receives.
 */
package com.wellero.vassmartcardreader;

import static com.wellero.vassmartcardreader.card.ThaiIDCardTest.assertCardRead;
import static com.wellero.vassmartcardreader.card.ThaiIDCardTest.writeCardMemory;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import com.ftsafe.readerScheme.FTReader;
import com.wellero.vas.readcard.vascardwrapper.smartcardreader.data.ReadCardKey;
import com.wellero.vassmartcardreader.card.ThaiIDCard;
import com.wellero.vassmartcardreader.device.VasUsbDevice;
import com.wellero.vassmartcardreader.device.elnetor.EBoxUsbCardReader;
import com.wellero.vassmartcardreader.exception.Error;
import com.wellero.vassmartcardreader.exception.VasException;
import io.reactivex.observers.TestObserver;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowUsbManager;
import org.robolectric.util.ReflectionHelpers;
import stubs.card.EBox;
import stubs.card.MadeUpCard;

/** The library as a calling app uses it: SmartCardReader.newInstance(context), then its managers. */
@RunWith(RobolectricTestRunner.class)
public class SmartCardReaderTest {

    /**
     * Gives each test a fresh folder for the card memory file; JUnit deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private MadeUpCard card;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Bluetooth permissions are granted for all tests; USB permission is set per device in
        // attach.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        // writeCardMemory writes the card's memory image into the file, and MadeUpCard loads it as
        // the card that the tests insert.
        card = MadeUpCard.fromFile(writeCardMemory(folder.newFile("card.bin")));
        // The library is a singleton; each test starts it afresh, as a new app process would.
        ReflectionHelpers.setStaticField(SmartCardReader.class, "self", null);
        // Drops devices that earlier tests attached to the shadow USB manager.
        ShadowUsbManager.reset();
    }

    /** A USB device as the system lists it; its name gives its deviceId. */
    private UsbDevice attach(String name, int vendorId, int productId, boolean hasPermission) {
        // The shadow makes the device without a constructor, so its name and ids are written into
        // private fields by reflection.
        UsbDevice device = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(device, "mName", name);
        ReflectionHelpers.setField(device, "mVendorId", vendorId);
        ReflectionHelpers.setField(device, "mProductId", productId);
        // Robolectric gives every UsbDevice the deviceId 0, which keys the library's wrapper cache.
        VasUsbDevice.Companion.remove(device);
        // hasPermission sets whether the USB manager reports permission for this device; without
        // it, connecting has to ask.
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, hasPermission);
        return device;
    }

    private void broadcast(Intent intent) {
        // Receivers run on the main looper, so idling delivers the broadcast before the caller
        // goes on.
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertFailsWith(Error error, TestObserver<?> observer) {
        // Fails unless the observable ends within 5 seconds with a VasException carrying this
        // error's code; any other error, or a success, also fails.
        assertTrue(observer.awaitTerminalEvent(5, SECONDS));
        observer.assertError(e -> e instanceof VasException && ((VasException) e).getCode() == error.getCode());
    }

    @Test
    public void usbReaderIsListedOnAttachReadsTheCardAndIsDroppedOnDetach() {
        UsbDeviceManager<Device<UsbDevice>> manager = SmartCardReader.Companion.newInstance(app).getUsbDeviceManager();
        UsbDevice device = attach("/dev/bus/usb/001/002", 0x096E, 0x0608, true);
        // The manager existed before the device was attached, and this broadcast is how it lists
        // and selects the device.
        broadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
        assertEquals(1, manager.getDeviceList().size());
        assertEquals(device, manager.getSelectedDevice().getDevice());

        // The card must be in the reader before connect and read.
        FTReader.insertCard(card);
        CardReader reader = manager.getCardReader(manager.getSelectedDevice(), null);
        // The timeout fails the test instead of hanging it if connect never emits.
        reader.connect().timeout(5, SECONDS).blockingFirst();
        assertEquals(DeviceState.Connected, reader.getDeviceState());
        assertCardRead(reader.read(ThaiIDCard.Companion.readAll(app)).blockingFirst());
        reader.disconnect().blockingFirst();
        assertFalse(reader.isConnect());

        // On detach the list empties and no device stays selected.
        broadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
        assertTrue(manager.getDeviceList().isEmpty());
        assertEquals(null, manager.getSelectedDevice());
    }

    @Test
    public void usbConnectWithoutPermissionIsDenied() {
        // Attached before the library starts, so the device is listed at once with no broadcast.
        attach("/dev/bus/usb/001/003", 0x096E, 0x0608, false);
        UsbDeviceManager<Device<UsbDevice>> manager = SmartCardReader.Companion.newInstance(app).getUsbDeviceManager();

        // With no permission, connect waits for the answer to the library's permission request.
        TestObserver<CardReader> observer = manager.getCardReader(manager.getSelectedDevice(), null).connect().test();
        // The user's answer to the permission request arrives as this broadcast.
        broadcast(new Intent("com.wellero.vassmartcardreader.USB_PERMISSION")
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false));

        assertFailsWith(Error.PermissionDenied, observer);
    }

    @Test
    public void eBoxIsReadOverTheElneTorLink() {
        attach("/dev/bus/usb/001/004", 0x0403, 0x6001, true);
        // Starts with the box empty, so the CardIn below comes from the box reporting the
        // insertion.
        EBox.removeCard();
        UsbDeviceManager<Device<UsbDevice>> manager = SmartCardReader.Companion.newInstance(app).getUsbDeviceManager();

        CardReader reader = manager.getCardReader(manager.getSelectedDevice(), null);
        // For this device, getCardReader gives the box's own reader type.
        assertTrue(reader instanceof EBoxUsbCardReader);
        reader.connect().blockingFirst();
        assertEquals(DeviceState.Connected, reader.getDeviceState());
        // The box reports a card put in and taken out by itself, with no call that asks it.
        EBox.insertCard(card);
        awaitCardState(reader, CardState.CardIn);
        assertCardRead(reader.read(ThaiIDCard.Companion.readAll(app)).blockingFirst());

        EBox.removeCard();
        awaitCardState(reader, CardState.CardOut);
        reader.disconnect().blockingFirst();
    }

    private static void awaitCardState(CardReader reader, CardState state) {
        // Blocks until observeCardState emits the given state; after 5 seconds it throws a timeout
        // error instead.
        reader.observeCardState().filter(state::equals).timeout(5, SECONDS).blockingFirst();
    }

    @Test
    public void bluetoothReadersAreListedScannedPairedAndRead() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice saved = bluetoothDevice(adapter, "00:11:22:33:44:01", "FT_saved", BluetoothDevice.BOND_BONDED);
        BluetoothDevice other = bluetoothDevice(adapter, "00:11:22:33:44:02", "FT_other", BluetoothDevice.BOND_BONDED);
        BluetoothDevice headset = bluetoothDevice(adapter, "00:11:22:33:44:03", "Headset", BluetoothDevice.BOND_BONDED);
        // Of the three bonded devices, the manager lists two, as asserted below.
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(saved, other, headset)));
        // The address saved under SELECT_BT_NAME makes the saved device the selected one.
        app.getSharedPreferences(ReadCardKey.SHARE_SERVICE, Context.MODE_PRIVATE).edit()
                .putString(ReadCardKey.SELECT_BT_NAME, saved.getAddress()).commit();

        BluetoothDeviceManager<Device<BluetoothDevice>> manager = SmartCardReader.Companion.newInstance(app).getBluetoothDeviceManager();
        assertEquals(2, manager.getDeviceList().size());
        assertEquals(saved, manager.getSelectedDevice().getDevice());

        BluetoothDevice found = bluetoothDevice(adapter, "00:11:22:33:44:04", "FT_new", BluetoothDevice.BOND_NONE);
        // A found device joins the scan list, and the discovery-finished broadcast ends the scan.
        manager.startScan();
        broadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        assertFalse(manager.isScanning());
        Device<BluetoothDevice> newReader = manager.getDeviceScanList().get(0);
        assertEquals(found, newReader.getDevice());

        // Makes the bond succeed, so pairing can complete.
        shadowOf(found).setCreatedBond(true);
        // Pairing moves the device from the scan list to the device list; unpairing moves it back.
        manager.pairDevice(newReader).blockingFirst();
        assertTrue(manager.getDeviceList().contains(newReader));
        assertTrue(manager.getDeviceScanList().isEmpty());
        manager.unPairDevice(newReader).blockingFirst();
        assertFalse(manager.getDeviceList().contains(newReader));
        assertEquals(Collections.singletonList(newReader), manager.getDeviceScanList());

        FTReader.insertCard(card);
        CardReader reader = manager.getCardReader(manager.getSelectedDevice(), null);
        reader.connect().blockingFirst();
        assertCardRead(reader.read(ThaiIDCard.Companion.readAll(app)).blockingFirst());
        reader.disconnect().blockingFirst();

        // With Bluetooth off, connect fails with BluetoothNotEnable.
        shadowOf(adapter).setEnabled(false);
        assertFailsWith(Error.BluetoothNotEnable, manager.getCardReader(manager.getDeviceList().get(0), null).connect().test());
    }

    @Test
    public void theLibraryStartsWithoutBluetoothAndKeepsNotTheScreenThatStartedIt() {
        // With no Bluetooth on the device, the Bluetooth manager still exists and lists nothing.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        attach("/dev/bus/usb/001/006", 0x096E, 0x0608, true);
        // The ContextWrapper plays the screen that starts the library; the weak reference only
        // tracks whether it is still reachable.
        Context screen = new ContextWrapper(app);
        WeakReference<Context> started = new WeakReference<>(screen);

        SmartCardReader library = SmartCardReader.Companion.newInstance(screen);
        // Drops the test's only strong reference, so the wrapper can be collected unless the
        // library holds it.
        screen = null;
        assertTrue(library.getBluetoothDeviceManager().getDeviceList().isEmpty());
        assertEquals(1, library.getUsbDeviceManager().getDeviceList().size());
        // System.gc() may not collect at once, so it is called up to 10 times, stopping as soon as
        // the reference clears.
        for (int i = 0; i < 10 && started.get() != null; i++) {
            System.gc();
        }
        assertEquals(null, started.get());
    }

    private static BluetoothDevice bluetoothDevice(BluetoothAdapter adapter, String address, String name, int bondState) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(bondState);
        return device;
    }

    @Test
    public void cardInAndOutEventsChangeTheCardState() {
        // Starts with no card, so the first change below is to CardIn.
        FTReader.removeCard();
        attach("/dev/bus/usb/001/005", 0x096E, 0x0608, true);
        UsbDeviceManager<Device<UsbDevice>> manager = SmartCardReader.Companion.newInstance(app).getUsbDeviceManager();
        CardReader reader = manager.getCardReader(manager.getSelectedDevice(), null);
        reader.connect().timeout(5, SECONDS).blockingFirst();

        FTReader.insertCard(card);
        // Card events reach the reader through the main looper; idling makes the new state current
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CardState.CardIn, reader.getCardState());
        FTReader.removeCard();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CardState.CardOut, reader.getCardState());
        reader.disconnect().blockingFirst();
    }
}
