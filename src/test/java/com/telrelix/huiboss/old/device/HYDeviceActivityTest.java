/*
 * Robolectric tests for HYDeviceActivity, which reads the card through ReaderLink and checks it
 * against the stub server's elder records. A match shows a verified message; a mismatch shows the
 * elder's name and ID number and, once confirmed, rewrites the card and reports the new card to
 * the server. Results appear as text in a dialog's tv_msg view, which dialogSays and dialogHas
 * poll through ReaderLink.run. aFailedRequestIsShown swaps the stub server's routes for throwing
 * handlers and puts the saved handlers back in its finally block.
 */
package com.telrelix.huiboss.old.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telrelix.huiboss.Backend;
import com.telrelix.huiboss.MainActivity;
import com.telrelix.huiboss.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import stub.reader.CardReader;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HYDeviceActivityTest {
    StubServer server;

    @Before
    public void setUp() {
        server = Backend.start();
        Backend.login();
        ReaderLink.install();
    }

    /** The text of the dialog now showing, once one shows it. */
    static boolean dialogSays(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        // No dialog, a hidden dialog or a dialog without tv_msg all count as not saying the text.
        TextView msg = d == null || !d.isShowing() ? null : d.findViewById(R.id.tv_msg);
        return msg != null && text.equals(msg.getText().toString());
    }

    static boolean dialogHas(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && d.findViewById(id) != null;
    }

    /**
     * This builds the screen with an empty intent and taps the reader without waiting; callers
     * wait on the dialog that follows.
     */
    static HYDeviceActivity verify() {
        HYDeviceActivity a = ReaderLink.scan(HYDeviceActivity.class, new Intent());
        ReaderLink.tap(a);
        return a;
    }

    @Test
    public void centreTabVerifiesAMatchingCard() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Backend.settle();
        // The path is the central tab, then the ly_hy entry, then the password dialog; only a
        // confirmed password starts HYDeviceActivity.
        main.findViewById(R.id.central).performClick();
        Backend.settle();
        main.findViewById(R.id.ly_hy).performClick();
        Dialog pass = ShadowDialog.getLatestDialog();
        ((EditText) pass.findViewById(R.id.et_psd)).setText("888888");
        pass.findViewById(R.id.confirm).performClick();
        Backend.settle();
        Intent start = shadowOf(main).getNextStartedActivity();
        assertEquals(HYDeviceActivity.class.getName(), start.getComponent().getClassName());

        // The started intent is reused so the screen gets whatever extras the main screen put in
        // it.
        HYDeviceActivity a = ReaderLink.scan(HYDeviceActivity.class, start);
        ReaderLink.tap(a);
        assertTrue(ReaderLink.run(() -> dialogSays("卡信息核验正确")));
        // No log line may contain any elder's ID number or card number in plain text.
        for (JsonElement e : server.array("elders")) {
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                assertFalse(item.msg, item.msg.contains(e.getAsJsonObject().get("idcard").getAsString())
                        || item.msg.contains(e.getAsJsonObject().get("card").getAsString()));
            }
        }
    }

    @Test
    public void aDifferingCardIsRewrittenAndThenVerifies() {
        // This card's uid differs from the record, so the screen offers the rewrite dialog with
        // the elder's details.
        CardReader.insert("04D5E6F7");
        verify();
        assertTrue(ReaderLink.run(() -> dialogHas(R.id.sfz)));
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("姓名：李秀英", ((TextView) info.findViewById(R.id.name)).getText().toString());
        assertEquals("身份证号：110101194803152345", ((TextView) info.findViewById(R.id.sfz)).getText().toString());
        info.findViewById(R.id.confirm).performClick();
        assertTrue(ReaderLink.run(() -> dialogSays("写卡成功")));
        // After the rewrite, elder 2's record holds the new card's uid, and the next read
        // verifies.
        JsonObject elder = StubServer.find(server.array("elders"), "id", "2");
        assertEquals("04D5E6F7", elder.get("card_uid").getAsString());

        verify();
        assertTrue(ReaderLink.run(() -> dialogSays("卡信息核验正确")));
    }

    /** The server can't be reached while verifying, or after the card was rewritten: the screen says so. */
    @Test
    public void aFailedRequestIsShown() {
        // The real handlers are saved first so both can be routed back, midway and in the finally
        // block.
        StubServer.Handler verifyCard = server.handler("/submitOrder/verify_people_card");
        StubServer.Handler replaceCard = server.handler("/submitOrder/replace_people_card");
        try {
            // A handler that throws makes the verify request fail, which the screen reports as a
            // network error.
            server.route("/submitOrder/verify_people_card", req -> { throw new IllegalStateException("down"); });
            verify();
            assertTrue(ReaderLink.run(() -> dialogSays("网络异常,请稍后再试")));

            // Verify must work again so the second read reaches the rewrite, whose report request
            // now fails instead.
            server.route("/submitOrder/verify_people_card", verifyCard);
            server.route("/submitOrder/replace_people_card", req -> { throw new IllegalStateException("down"); });
            CardReader.insert("04D5E6F7");
            verify();
            assertTrue(ReaderLink.run(() -> dialogHas(R.id.sfz)));
            ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
            assertTrue(ReaderLink.run(() -> dialogSays("网络异常,写卡记录提交失败")));
        } finally {
            server.route("/submitOrder/verify_people_card", verifyCard);
            server.route("/submitOrder/replace_people_card", replaceCard);
        }
    }

    @Test
    public void locationOffAsksToSwitchItOn() {
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Robolectric.buildActivity(HYDeviceActivity.class).setup();
        assertTrue(ReaderLink.run(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        assertEquals("搜索设备需开启手机定位服务", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void cancellingTheRewrite() {
        CardReader.insert("04D5E6F7");
        verify();
        assertTrue(ReaderLink.run(() -> dialogHas(R.id.sfz)));
        View cancel = ShadowDialog.getLatestDialog().findViewById(R.id.cancel);
        // Cancelling the rewrite shows the "card details entered wrongly, enter again" message
        // instead of writing the card.
        cancel.performClick();
        assertTrue(ReaderLink.run(() -> dialogSays("卡信息录入有误，请重新录入")));
    }
}
