/*
 * Shared Robolectric helpers for the goods, comment and centre tests. login resets the stub server
 * and stores it in the static server field, which find and str read later, so login (directly or
 * through tab) must run first. The helpers that trigger work (open, click, tapRow, confirm) end
 * with Backend.settle, so responses from the stub server are applied before the caller asserts.
 * text, texts, row and started read state back from views, adapters and the shadow of the
 * launching activity.
 */
package com.telrelix.huiboss.goods;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.telrelix.huiboss.Backend;
import com.telrelix.huiboss.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stub.server.StubServer;

/** Test helper for the goods, comment and centre tests: the app after log-in, clicks, screens, server data. */
public class GccUi {
    /**
     * Replaced on each login. Because it is static, a test that skips login would still see the
     * previous test's server.
     */
    public static StubServer server;

    /** Logged in on a reset server, MainActivity on the given bottom tab. */
    public static MainActivity tab(int tabId) {
        login();
        MainActivity main = open(MainActivity.class, new Intent());
        click(main.findViewById(tabId));
        return main;
    }

    public static StubServer login() {
        server = Backend.start();
        Backend.login();
        return server;
    }

    public static <T extends Fragment> T fragment(MainActivity main, Class<T> cls) {
        // Returns the first attached fragment of that class, and fails the test when there is
        // none.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (cls.isInstance(f)) return cls.cast(f);
        throw new AssertionError("no " + cls.getSimpleName());
    }

    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup() runs create, start and resume. The settle that follows lets the screen's startup
        // requests finish before the caller looks at it.
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        Backend.settle();
        return a;
    }

    /** The screen from started last, asserted to be cls, opened with that intent. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        return open(cls, started(from, cls));
    }

    public static Intent started(Activity from, Class<?> cls) {
        Intent intent = started(from);
        // If nothing was started the intent is null and this line throws. If the intent targets
        // another class, the assertion fails.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    public static Intent started(Activity from) {
        // Each call consumes one intent, so two calls in a row see two different started screens.
        return shadowOf(from).getNextStartedActivity();
    }

    public static void click(View v) {
        v.performClick();
        Backend.settle();
    }

    public static void click(Activity a, int id) {
        click(a.findViewById(id));
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    public static void fill(Activity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Row pos of a list, bound by its adapter as the list binds it. */
    public static View row(AdapterView<?> list, int pos) {
        // Passing null as convertView makes the adapter inflate a fresh row on each call, so
        // reading a row again after a data change shows the new state.
        return list.getAdapter().getView(pos, null, list);
    }

    public static void tapRow(AdapterView<?> list, int pos) {
        // The position is also passed as the row id.
        list.performItemClick(row(list, pos), pos, pos);
        Backend.settle();
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Confirms the latest (CircleDialog) alert and returns its message. */
    public static String confirm() {
        AlertDialog d = (AlertDialog) dialog();
        // The message is read before the positive click, because the click dismisses the dialog.
        String msg = text(d.getWindow().getDecorView(), android.R.id.message);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.settle();
        return msg;
    }

    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // Views that are INVISIBLE or GONE are skipped together with their children.
        if (v.getVisibility() != View.VISIBLE) return out;
        // Empty TextViews are left out. Results come depth-first, a parent's text before its
        // children's.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    public static JsonObject find(String key, String id) {
        // Looks up the record with that id in the named array of the current server, so login must
        // have run.
        return StubServer.find(server.array(key), "id", id);
    }

    public static String str(JsonObject o, String field) {
        return StubServer.str(o, field);
    }
}
