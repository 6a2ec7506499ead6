/*
 * Holds the steps the order tests share and imports statically. start() stores the stub server in
 * the static server field, logs in and builds MainActivity; the other helpers find the orders tab
 * and its list fragments, read or tap rows and views, and settle after each action so HTTP answers
 * are bound before the asserts run. Started screens are read through started(), open() and
 * openForResult(). openForResult stores the pending intent that backTo later hands a result to, so
 * backTo must follow it for the same screen. record() and status() read the server's stored data,
 * and showQr() writes the image file that the camera reads.
 */
package com.telrelix.huiboss.order;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.telrelix.huiboss.Backend;
import com.telrelix.huiboss.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import okhttp3.Dispatcher;
import stub.camera.Camera;
import stub.server.StubServer;

/** Test steps shared by the order tests: log-in to the orders tab, rows, screens started, dialogs, the server's state. */
final class OrderFlow {
    /**
     * Set by each start() and read by record(), status() and the tests that reroute endpoints.
     */
    static StubServer server;

    /** Backend.settle, again while an HTTP call is still running (a loaded machine can take longer than one settle). */
    static void settle() {
        // Up to six settles in all: one, then at most five more while the OkHttp dispatcher still
        // has a running or queued call.
        Backend.settle();
        Dispatcher d = Backend.calls();
        for (int i = 0; i < 5 && d.runningCallsCount() + d.queuedCallsCount() > 0; i++) Backend.settle();
    }

    /** Log-in, then MainActivity on its orders tab. */
    static ActivityController<MainActivity> start() {
        // The server must be up before login() and before MainActivity sends its first requests.
        server = Backend.start();
        Backend.login();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        // Drops whatever log-in and setup started, so the tests' own started() calls see only
        // later screens.
        started();
        return main;
    }

    /**
     * Returns the first OrderFragment among MainActivity's fragments, or fails the test if the tab
     * is missing.
     */
    static OrderFragment orders(Activity main) {
        for (Fragment f : ((MainActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof OrderFragment) return (OrderFragment) f;
        }
        throw new AssertionError("no orders tab");
    }

    /**
     * The cast is unchecked: a wrong T fails with ClassCastException where the caller assigns the
     * result. Settling after the page change lets the tab's list load.
     */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T tab(OrderFragment f, int i) {
        f.pager.setCurrentItem(i);
        settle();
        return (T) f.fragmentArray[i];
    }

    /** The row of the order (or refund) with this id, as the list binds it. */
    static View row(ListView list, String id) {
        // A linear search by id. getView is called with no view to recycle, so each call binds a
        // fresh row from the adapter's current data.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Order) list.getAdapter().getItem(i)).getId().equals(id)) return list.getAdapter().getView(i, null, list);
        }
        throw new AssertionError("no row " + id);
    }

    /**
     * Joins the ids in adapter order with commas, for example "102,101,121"; an empty list gives
     * "".
     */
    static String ids(ListView list) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) b.append(i > 0 ? "," : "").append(((Order) list.getAdapter().getItem(i)).getId());
        return b.toString();
    }

    /**
     * Clicks every row with that id and does nothing if there is none, then settles once.
     */
    static void tapRow(ListView list, String id) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Order) list.getAdapter().getItem(i)).getId().equals(id)) list.performItemClick(null, i, i);
        }
        settle();
    }

    /**
     * Throws if the id is missing or the view is not a TextView.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static int shown(View root, int id) {
        return root.findViewById(id).getVisibility();
    }

    /**
     * Settles after the click so any request the click sends has been answered before the caller
     * asserts.
     */
    static void click(View root, int id) {
        root.findViewById(id).performClick();
        settle();
    }

    static void click(Activity a, int id) {
        click(a.getWindow().getDecorView(), id);
    }

    /**
     * Sets the text only; nothing is settled, because setting text sends no request here.
     */
    static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    /** The screen started last (those started before it are dropped). */
    /** A map app that answers the given geo: URI, so the screen's map link can start it. */
    static void installMapApp(String geo) {
        // The package and activity names only need to exist for the resolve, so the screen's
        // resolve check passes.
        ResolveInfo map = new ResolveInfo();
        map.activityInfo = new ActivityInfo();
        map.activityInfo.packageName = "com.example.map";
        map.activityInfo.name = "Map";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(geo)), map);
    }

    /**
     * Takes one intent from the application's started queue and empties the rest. The next call
     * therefore sees only screens started after this one, and gets null when none are.
     */
    static Intent started() {
        Intent latest = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        return latest;
    }

    static <A extends Activity> A open(Class<A> cls) {
        Intent i = started();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        A a = Robolectric.buildActivity(cls, i).setup().get();
        settle();
        return a;
    }

    /**
     * Shared between openForResult and backTo; only the most recent for-result start is kept.
     */
    static ShadowActivity.IntentForResult pending;

    /** Builds the screen `from` started last for a result. */
    static <A extends Activity> A openForResult(Activity from, Class<A> cls) {
        // Clears the application-level queue first, then takes the activity's for-result start and
        // drains any older ones, so pending is the latest.
        started();
        pending = shadowOf(from).getNextStartedActivityForResult();
        while (shadowOf(from).getNextStartedActivityForResult() != null) ;
        assertEquals(cls.getName(), pending.intent.getComponent().getClassName());
        A a = Robolectric.buildActivity(cls, pending.intent).setup().get();
        settle();
        return a;
    }

    /** Hands the result of `a` (opened by openForResult) back to `from`. */
    static void backTo(Activity from, Activity a) {
        // Passes the opened screen's result code and intent back to `from`, matched by the intent
        // that started it, and settles for any request `from` then sends.
        shadowOf(from).receiveResult(pending.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        settle();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Presses the positive button of the confirmation dialog showing. */
    static String confirm() {
        // Fails with ClassCastException if the latest dialog is not an AlertDialog. The message is
        // read before the click, since the click can dismiss the dialog.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        String msg = ((TextView) d.findViewById(android.R.id.message)).getText().toString();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        return msg;
    }

    /**
     * Looks the record up by its "id" field in the server's array under that key.
     */
    static JsonObject record(String key, String id) {
        return StubServer.find(server.array(key), "id", id);
    }

    static String status(String key, String id) {
        return StubServer.str(record(key, id), "status");
    }

    /** Puts a QR code of the text in front of the camera stand-in. */
    static void showQr(String text) throws Exception {
        // A 240 by 240 QR matrix is painted black for set cells and white otherwise. The tests
        // call this before building the scan screen, so the image is in place when it reads from
        // the camera.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < m.getWidth(); x++) {
            for (int y = 0; y < m.getHeight(); y++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
        }
        // The temp file is deleted when the JVM exits, and its path goes to the system property
        // the camera reads.
        File f = File.createTempFile("qrcode", ".png");
        f.deleteOnExit();
        ImageIO.write(img, "png", f);
        System.setProperty(Camera.IMAGE, f.getPath());
    }
}
