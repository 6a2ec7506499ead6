/*
 * Robolectric tests for BTDeviceActivity, the screen that scans for a card reader, connects when
 * the listed reader is tapped and returns the card's data, and for its mBtLib command layer.
 * ReaderLink plays the reader's side of the link: scan builds a screen and shows it the reader,
 * tap taps the listed reader, and run serves as a wait, returning whether its condition came true.
 * ReaderLink.reader chooses the GATT profile and how each written frame is answered.
 * CardReader.receive gives the card reader's replies, and CardReader.insert chooses the card lying
 * on it, or none. Flags such as silent and absent are set on ReaderLink before the scan they
 * should affect.
 */
package com.telrelix.huiboss.old.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothStatusCodes;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.telrelix.huiboss.Backend;
import com.telrelix.huiboss.R;
import com.telrelix.huiboss.util.DESUtil;
import com.telrelix.huiboss.util.StringUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import mpay.sdk.lib.BTLib;
import mpay.sdk.lib.bluetooth.BLEdevice;
import mpay.sdk.lib.util.Util;
import stub.reader.CardReader;
import stub.reader.ReaderGatt;

@RunWith(RobolectricTestRunner.class)
public class BTDeviceActivityTest {

    @Before
    public void setUp() {
        // Only the backend is started here; each test builds the reader screen directly, not
        // through the main screen.
        Backend.start();
        ReaderLink.install();
    }

    /**
     * Exactly one reader must be listed, and by name, before it is tapped; the read then runs on
     * its own.
     */
    static BTDeviceActivity scanAndTap() {
        BTDeviceActivity a = ReaderLink.scan(BTDeviceActivity.class, new Intent());
        ListView list = a.findViewById(R.id.listview);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("MPAY-READER", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
        ReaderLink.tap(a);
        return a;
    }

    /** The reader of ReaderGatt's profile (service ff00), answering with answer. */
    static void readerAnswering(Function<byte[], byte[]> answer) {
        ReaderLink.reader = (gatt, cb) -> ReaderGatt.service(gatt, cb, "ff00", "ff02", BluetoothGattCharacteristic.PROPERTY_NOTIFY, "ff01", answer);
    }

    /** The command of a frame the host wrote. */
    static int command(byte[] frame) {
        // The command is the big-endian number in bytes 3 and 4, and & 0xFF keeps sign bits out;
        // bytes 0x25, 0x26 there give 0x2526. A frame shorter than 5 bytes gives -1, which matches
        // no command case.
        return frame.length < 5 ? -1 : ((frame[3] & 0xFF) << 8) | (frame[4] & 0xFF);
    }

    /** A reply frame: the hex given and its CRC. */
    static byte[] reply(String hex) {
        return Util.hexToBytes(Util.addCRC(hex));
    }

    /** Reads the card as the screen does; the link stays up for further commands. */
    static BTDeviceActivity readCard() {
        // The screen finishes only after a successful read, and the card_no check confirms it;
        // mBtLib keeps its link, so further commands can follow.
        BTDeviceActivity a = scanAndTap();
        assertTrue(ReaderLink.run(a::isFinishing));
        assertEquals("04A1B2C3", shadowOf(a).getResultIntent().getStringExtra("card_no"));
        return a;
    }

    static String plain(String sector) {
        // Sectors come back as hex of encrypted text; this turns the hex into a string and then
        // decrypts it.
        return DESUtil.decrypt(StringUtil.hexToString(sector));
    }

    @Test
    public void readsTheCardAndReturnsItsSectors() {
        BTDeviceActivity a = scanAndTap();
        assertTrue(ReaderLink.run(a::isFinishing));
        // p_id, idcard and card arrive encrypted and are checked through plain, while card_no is
        // returned in clear.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent data = shadowOf(a).getResultIntent();
        assertEquals("1", plain(data.getStringExtra("p_id")));
        assertEquals("110101195001011234", plain(data.getStringExtra("idcard")));
        assertEquals("6222020200112233445", plain(data.getStringExtra("card")));
        assertEquals("04A1B2C3", data.getStringExtra("card_no"));
    }

    @Test
    public void deviceErrorsShowTheirTips() {
        CardReader.insert("04C0FFEE"); // key A is not FFFFFFFFFFFF: the reader refuses the auth (SW 24)
        BTDeviceActivity a = scanAndTap();
        // An error only shows a tip; the screen stays open so the card can be read again.
        assertTrue(ReaderLink.run(() -> "数据异常".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(a.isFinishing());

        CardReader.insert(null); // no card on the reader: the activation times out (SW 04)
        ReaderLink.tap(a); // after an error a tap reads again
        assertTrue(ReaderLink.run(() -> "连接超时".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void aSilentReaderEndsInTheCommandTimeout() {
        // With silent set, no frame is answered, so only the command timeout ends the wait and
        // closes the spinner.
        ReaderLink.silent = true;
        scanAndTap();
        assertTrue(ReaderLink.run(() -> "连接超时".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aScanThatFindsNoReaderClosesTheSpinner() {
        Robolectric.buildActivity(BTDeviceActivity.class).setup();
        // The spinner shows while the scan runs.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ReaderLink.run(() -> !ShadowDialog.getLatestDialog().isShowing())); // the 20 s scan ends unanswered
    }

    @Test
    public void closingRightAfterTheReaderConnects() {
        ActivityController<BTDeviceActivity> c = Robolectric.buildActivity(BTDeviceActivity.class).setup();
        // The reader is advertised only after the screen has registered its LE scan callback, so
        // the advertisement is not missed.
        ReaderLink.run(() -> !shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
        ReaderLink.advertise();
        // The row views must exist before the reader's row can be tapped.
        shadowOf((ListView) c.get().findViewById(R.id.listview)).populateItems();
        ReaderLink.tap(c.get());
        assertTrue(ReaderLink.run(() -> !c.get().isblue)); // connected: the card read starts 1.5 s later
        // The screen is destroyed before the 1.5 s delayed read fires; idling 2 s then runs that
        // read against a destroyed screen, and the test passes if nothing throws.
        c.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void aReaderOutOfReachFailsToConnect() {
        // With absent set, the connect attempt fails instead of reaching the reader.
        ReaderLink.absent = true;
        scanAndTap();
        assertTrue(ReaderLink.run(() -> "蓝牙连接失败，请重新连接".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void bluetoothOrLocationOff() {
        Context app = RuntimeEnvironment.getApplication();
        // With both the LE and the classic Bluetooth features removed, the screen cannot turn
        // Bluetooth on and says so in a toast.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, false);
        Robolectric.buildActivity(BTDeviceActivity.class).setup();
        assertEquals("打开蓝牙失败", ShadowToast.getTextOfLatestToast());

        ReaderLink.install();
        // With location off, the screen asks for it in an alert before it scans; the negative
        // button turns that into a "permission refused" toast.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Robolectric.buildActivity(BTDeviceActivity.class).setup();
        ReaderLink.run(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("搜索设备需开启手机定位服务", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("手机定位权限已拒绝", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bluetoothSwitchedOnLaterStartsTheScan() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        Robolectric.buildActivity(BTDeviceActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // With the adapter off, no LE scan is registered even after the looper idles.
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The broadcast that the adapter is now on is what lets the waiting screen start its scan.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        assertTrue(ReaderLink.run(() -> !shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty()));
    }

    @Test
    public void aPhoneWithoutBleScansOverClassicBluetooth() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        BTDeviceActivity a = Robolectric.buildActivity(BTDeviceActivity.class).setup().get();
        assertTrue(ReaderLink.run(() -> !shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty()));
        // Without the LE feature, mBtLib switches to BT_MODE_CB, while the scan still registers an
        // LE callback, as the wait above checks.
        assertEquals(BTLib.BT_MODE_CB, a.mBtLib.getBTMode());
    }

    @Test
    public void cancellingWithNothingPendingLeavesTheReaderWorking() {
        BTDeviceActivity a = ReaderLink.scan(BTDeviceActivity.class, new Intent());
        // A cancel with no command in flight must not block the read started by the next tap.
        a.mBtLib.cancelCurrentCommand();
        ReaderLink.tap(a);
        assertTrue(ReaderLink.run(a::isFinishing));
    }

    @Test
    public void aMagneticCardReadDeliversItsTracks() {
        // Only command 0x1011 gets the fixed reply; every other frame goes to CardReader, so the
        // card read before it still works.
        readerAnswering(f -> command(f) == 0x1011 ? reply("1C000A00A13132A23334A33536") : CardReader.receive(f));
        BTDeviceActivity a = readCard();
        // Each one-element array lets the anonymous listener hand its result back to the test.
        String[] tracks = {null};
        a.mBtLib.setCommandListener(new BTCommandListener() {
            @Override
            public void onSMP_MagneticCardRead(boolean success, String raw, String track1, String track2, String track3) {
                tracks[0] = track1 + "/" + track2 + "/" + track3;
            }
        });
        a.mBtLib.SMP_MagneticCardRead(3000);
        assertTrue(ReaderLink.run(() -> tracks[0] != null));
        assertEquals("12/34/56", tracks[0]);
    }

    @Test
    public void repliesInSeveralPacketsArriveWhole() {
        readerAnswering(f -> {
            switch (command(f)) {
                case 0x2538: case 0x2603: case 0x3514: return reply("1C00030A1122"); // SW 0A: a further packet follows
                case 0x2526: return reply("1C0003003344"); // the host asked for the next packet: the last one
                default: return CardReader.receive(f);
            }
        });
        BTDeviceActivity a = readCard();
        // The three commands go out back to back, and results are expected in the order sent. Each
        // result joins the data of its two packets, 1122 then 3344, into 11223344.
        List<String> got = new ArrayList<>();
        a.mBtLib.setCommandListener(new BTCommandListener() {
            @Override
            public void onSMP_ICC_Access(boolean success, String resp) {
                got.add("ICC " + resp);
            }

            @Override
            public void onSMP_MEM_ReadData(boolean success, String data) {
                got.add("MEM " + data);
            }

            @Override
            public void onSMP_PICC_Access(boolean success, String response) {
                got.add("PICC " + response);
            }
        });
        a.mBtLib.SMP_ICC_Access("00A40400", 3000);
        a.mBtLib.SMP_MEM_ReadData("0000", 16, 3000);
        a.mBtLib.SMP_PICC_Access("00A40400", 3000);
        assertTrue(ReaderLink.run(() -> got.size() == 3));
        assertEquals(Arrays.asList("ICC 11223344", "MEM 11223344", "PICC 11223344"), got);
    }

    @Test
    public void aFuseBlowingCommandReachesTheReader() {
        readerAnswering(f -> command(f) == 0x2A02 ? reply("1C000100") : CardReader.receive(f));
        BTDeviceActivity a = readCard();
        boolean[] blown = {false};
        a.mBtLib.setCommandListener(new BTCommandListener() {
            @Override
            public void onSMP_MEM_AT88SC102_AT88SC1604_BlownFuse(boolean success) {
                blown[0] = success;
            }
        });
        a.mBtLib.SMP_MEM_AT88SC102_AT88SC1604_BlownFuse("0000", 1, "00", 3000);
        assertTrue(ReaderLink.run(() -> blown[0]));
    }

    @Test
    public void writesRefusedWhileTheLinkIsBusyAreMadeAgain() {
        boolean[] busy = {true};
        ReaderLink.reader = (gatt, cb) -> ReaderGatt.service(gatt, cb, "ff00", "ff02", BluetoothGattCharacteristic.PROPERTY_NOTIFY, "ff01", f -> {
            // every other write finds the link still busy with the one before, and is refused
            busy[0] = !busy[0];
            // The write result is set before the answer is returned, and a refused write gets no
            // reply. The read can finish only if mBtLib writes each refused frame again.
            shadowOf(gatt).setWriteCharacteristicResult(busy[0] ? BluetoothStatusCodes.ERROR_GATT_WRITE_REQUEST_BUSY : BluetoothStatusCodes.SUCCESS);
            return busy[0] ? null : CardReader.receive(f);
        });
        readCard();
    }

    @Test
    public void framesSentBackToBackGoOutWhole() {
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        readerAnswering(f -> {
            // Every frame the host writes is kept in order and left unanswered.
            written.write(f, 0, f.length);
            return null;
        });
        BTDeviceActivity a = scanAndTap();
        assertTrue(ReaderLink.run(() -> written.size() > 0)); // the screen's first command: the link is up
        written.reset();
        // Each block is 22 bytes before its CRC, and sendCommand gets both blocks in a single
        // call.
        String block4 = "1B0013351704" + "11".repeat(16), block5 = "1B0013351705" + "22".repeat(16);
        a.mBtLib.sendCommand(new String[]{block4, block5});
        assertTrue(ReaderLink.run(() -> written.size() >= 46));
        // The stream must equal the two framed blocks one after the other, so a split, reordered
        // or interleaved frame fails here.
        assertArrayEquals(Util.hexToBytes(Util.addCRC(block4) + Util.addCRC(block5)), written.toByteArray());
    }

    @Test
    public void tappingAgainClosesTheConnectionStillPending() {
        // With absent set, the first connect stays pending when the second tap comes.
        ReaderLink.absent = true;
        BTDeviceActivity a = scanAndTap();
        ReaderLink.tap(a);
        shadowOf(Looper.getMainLooper()).idle();
        List<BluetoothGatt> gatts = shadowOf(ReaderLink.device()).getBluetoothGatts();
        // The second tap closes the previous pending connection and leaves the new one open.
        assertTrue(shadowOf(gatts.get(gatts.size() - 2)).isClosed());
        assertFalse(shadowOf(gatts.get(gatts.size() - 1)).isClosed());
    }

    @Test
    public void aQppReaderWhoseNotifyCanAlsoBeReadReadsTheCard() {
        // Here the reply characteristic can be read as well as notified, on a different service
        // and characteristic set from the ff00 profile.
        ReaderLink.reader = (gatt, cb) -> ReaderGatt.service(gatt, cb, "cc01", "ce01",
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ, "cd01", CardReader::receive);
        try {
            readCard();
        } finally {
            BLEdevice.qppEnable(null, null, null); // the QPP state is shared by every connection: back to none
        }
    }
}
