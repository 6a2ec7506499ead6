package com.telrelix.huiboss.old.device;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;

import com.telrelix.huiboss.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BiFunction;
import java.util.function.BooleanSupplier;

import stub.reader.CardReader;
import stub.reader.ReaderGatt;

/**
 * Joins Robolectric's Bluetooth shadows to the reader stand-in: the reader answers LE scans, and a GATT
 * connection to it gets the stand-in's service (ReaderGatt), so the SDK runs from the screen to the frame
 * and back. A silent reader connects but never answers; an absent one never connects.
 */
public class ReaderLink {
    public static boolean silent, absent;
    /** When set, a connection gets the service this makes in place of the reader stand-in's (ReaderGatt). */
    public static BiFunction<BluetoothGatt, BluetoothGattCallback, BluetoothGattService> reader;

    /** Bluetooth (BLE) and location on, permissions granted, the seeded cards reset (the first one on the reader). */
    public static void install() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, "android.permission.BLUETOOTH_CONNECT",
                "android.permission.BLUETOOTH_SCAN");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        silent = absent = false;
        reader = null;
        CardReader.reset();
        shadowOf(device()).setName(ReaderGatt.NAME);
        shadowOf(device()).setGattConnectionInterceptor(gatt -> {
            if (absent) return;
            BluetoothGattCallback cb = shadowOf(gatt).getGattCallback();
            shadowOf(gatt).addDiscoverableService(silent
                    ? ReaderGatt.service(gatt, cb, "ff00", "ff02", BluetoothGattCharacteristic.PROPERTY_NOTIFY, "ff01", f -> null)
                    : reader != null ? reader.apply(gatt, cb) : ReaderGatt.service(gatt, cb));
            new Handler(Looper.getMainLooper()).post(() -> cb.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS,
                    BluetoothProfile.STATE_CONNECTED));
        });
    }

    static BluetoothDevice device() {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ReaderGatt.ADDRESS);
    }

    /** The reader advertises to the LE scans running now. */
    public static void advertise() {
        for (BluetoothAdapter.LeScanCallback cb : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
            cb.onLeScan(device(), -50, new byte[0]);
        }
    }

    /** Opens a device screen and lets it scan; the reader advertises and is listed. */
    public static <T extends Activity> T scan(Class<T> screen, Intent start) {
        T a = Robolectric.buildActivity(screen, start).setup().get();
        run(() -> !shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
        advertise();
        shadowOf((ListView) a.findViewById(R.id.listview)).populateItems();
        return a;
    }

    /** Taps the listed reader: the screen connects and starts on the card. */
    public static void tap(Activity screen) {
        shadowOf((ListView) screen.findViewById(R.id.listview)).performItemClick(0);
    }

    /**
     * Runs the main looper, 20 ms of fake time a step, until done (at most 40 s of fake time). The SDK's own
     * threads run in real time: the fake clock (which drives the command timeouts) does not move while one of
     * them is sending a frame, whatever the machine's speed. Returns done's last answer.
     */
    public static boolean run(BooleanSupplier done) {
        for (int i = 0; i < 2000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
            try {
                Thread.sleep(2);
                for (int wait = 0; wait < 2500 && sending(); wait++) Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return done.getAsBoolean();
    }

    /** Whether an SDK write thread is sending a frame (it sleeps 50 ms of real time between 20-byte chunks). */
    private static boolean sending() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement e : stack) if (e.getClassName().startsWith("mpay.sdk.lib.bluetooth.BLEWriteTask")) return true;
        }
        return false;
    }
}
