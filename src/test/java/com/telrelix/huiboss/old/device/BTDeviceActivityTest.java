package com.telrelix.huiboss.old.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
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

import java.time.Duration;

import stub.reader.CardReader;

@RunWith(RobolectricTestRunner.class)
public class BTDeviceActivityTest {

    @Before
    public void setUp() {
        Backend.start();
        ReaderLink.install();
    }

    static BTDeviceActivity scanAndTap() {
        BTDeviceActivity a = ReaderLink.scan(BTDeviceActivity.class, new Intent());
        ListView list = a.findViewById(R.id.listview);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("MPAY-READER", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
        ReaderLink.tap(a);
        return a;
    }

    static String plain(String sector) {
        return DESUtil.decrypt(StringUtil.hexToString(sector));
    }

    @Test
    public void readsTheCardAndReturnsItsSectors() {
        BTDeviceActivity a = scanAndTap();
        assertTrue(ReaderLink.run(a::isFinishing));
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
        assertTrue(ReaderLink.run(() -> "数据异常".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(a.isFinishing());

        CardReader.insert(null); // no card on the reader: the activation times out (SW 04)
        ReaderLink.tap(a); // after an error a tap reads again
        assertTrue(ReaderLink.run(() -> "连接超时".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void aSilentReaderEndsInTheCommandTimeout() {
        ReaderLink.silent = true;
        scanAndTap();
        assertTrue(ReaderLink.run(() -> "连接超时".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aScanThatFindsNoReaderClosesTheSpinner() {
        Robolectric.buildActivity(BTDeviceActivity.class).setup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ReaderLink.run(() -> !ShadowDialog.getLatestDialog().isShowing())); // the 20 s scan ends unanswered
    }

    @Test
    public void closingRightAfterTheReaderConnects() {
        ActivityController<BTDeviceActivity> c = Robolectric.buildActivity(BTDeviceActivity.class).setup();
        ReaderLink.run(() -> !shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
        ReaderLink.advertise();
        shadowOf((ListView) c.get().findViewById(R.id.listview)).populateItems();
        ReaderLink.tap(c.get());
        assertTrue(ReaderLink.run(() -> !c.get().isblue)); // connected: the card read starts 1.5 s later
        c.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void aReaderOutOfReachFailsToConnect() {
        ReaderLink.absent = true;
        scanAndTap();
        assertTrue(ReaderLink.run(() -> "蓝牙连接失败，请重新连接".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void bluetoothOrLocationOff() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, false);
        Robolectric.buildActivity(BTDeviceActivity.class).setup();
        assertEquals("打开蓝牙失败", ShadowToast.getTextOfLatestToast());

        ReaderLink.install();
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
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        assertTrue(ReaderLink.run(() -> !shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty()));
    }
}
