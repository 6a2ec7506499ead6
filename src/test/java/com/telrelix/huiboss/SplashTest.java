/*
 * Checks the start screen against a StubServer whose JSON db and token map the tests edit
 * directly. Covered are the privacy dialog on first start and the IS_FIRST_OPEN flag it writes,
 * and the update dialog built from the "version" record. The tests then follow the download
 * activity through to the installer intent, check the codes Updateprester reports, and restore a
 * saved user through MyApp.onCreate. seedNewer must run before splash(), because the update check
 * happens while the activity starts. The update and log-in tests set the flag to false first, so
 * the privacy dialog does not come up before them.
 */
package com.telrelix.huiboss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.telrelix.huiboss.bean.PayInfoBean;
import com.telrelix.huiboss.contant.Url;
import com.telrelix.huiboss.dialog.PrivacyPolicyDialog;
import com.telrelix.huiboss.dialog.UpdateDialog;
import com.telrelix.huiboss.setting.LoginActivity;
import com.telrelix.huiboss.setting.MessageListActivity;
import com.telrelix.huiboss.util.CacheUtils;
import com.telrelix.huiboss.util.SpUtil;
import com.telrelix.huiboss.util.download.DownLoadDialogActivityNew;
import com.telrelix.huiboss.util.update.Updateprester;
import com.tencent.android.tpush.XGPushConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import stub.server.StubServer;

/** Splash, privacy, update check and download, saved log-in, status 2. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    /**
     * This is the server returned by Backend.start in setUp. Its db and tokens are changed to
     * shape the replies.
     */
    StubServer server;
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        server = Backend.start();
    }

    /**
     * Returns the class name of the next started activity, or null when there is none. Each call
     * takes one intent off Robolectric's queue, so a second call sees the following start.
     */
    static String next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    SplashActivity splash() {
        SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Backend.settle();
        return a;
    }

    /**
     * Overwrites the version record with v3.2.0. compel "0" keeps the later button and "1" hides
     * it. path is later appended to Url.IMG_URL to form the download source.
     */
    void seedNewer(String compel) {
        JsonObject v = server.db.getAsJsonObject("version");
        v.addProperty("version", "v3.2.0");
        v.addProperty("path", "/files/app/huiboss-3.2.0.apk");
        v.addProperty("compel", compel);
        v.addProperty("msg", "新增积分兑换");
    }

    @Test
    public void firstStartAskPrivacyThenCheckUpdateAndGoToLogin() {
        SplashActivity a = splash();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof PrivacyPolicyDialog && d.isShowing());
        // Before consent nothing is started and the push token is still empty.
        assertNull(next(a));
        assertEquals("", XGPushConfig.getToken(a));

        d.findViewById(R.id.btn_agree).performClick();
        Backend.settle();
        assertFalse(d.isShowing());
        // Read with a default of true, so a missing key counts as a first start. Agreeing has
        // stored false.
        assertFalse(CacheUtils.getBoolean(a, SplashActivity.IS_FIRST_OPEN, true));
        assertFalse(XGPushConfig.getToken(a).isEmpty());
        assertEquals(LoginActivity.class.getName(), next(a));
        assertTrue(a.isFinishing());

        // the next start skips the dialog
        SplashActivity again = splash();
        // A second splash in the same test reads the stored flag and shows no privacy dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof PrivacyPolicyDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(LoginActivity.class.getName(), next(again));
    }

    @Test
    public void refusingPrivacyClosesTheScreen() {
        SplashActivity a = splash();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_disagree).performClick();
        Backend.settle();
        assertTrue(a.isFinishing());
        assertNull(next(a));
        // Refusing finishes the screen without storing the flag, so the next start asks again.
        assertTrue(CacheUtils.getBoolean(a, SplashActivity.IS_FIRST_OPEN, true));
    }

    @Test
    public void newerVersionShowsUpdateDialogDownloadsTheApkAndOpensTheInstaller() throws Exception {
        // Marking privacy as answered leaves the update dialog as the latest dialog.
        CacheUtils.putBoolean(app, SplashActivity.IS_FIRST_OPEN, false);
        seedNewer("0");
        SplashActivity a = splash();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof UpdateDialog && d.isShowing());
        assertEquals("新增积分兑换", ((TextView) d.findViewById(R.id.tv_msg)).getText().toString());
        assertEquals(View.VISIBLE, d.findViewById(R.id.btn_later).getVisibility());

        // The permissions are granted before the click, and the test then expects the download
        // screen to have been started for a result straight away.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        d.findViewById(R.id.btn_update).performClick();
        Backend.settle();
        Intent download = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(DownLoadDialogActivityNew.class.getName(), download.getComponent().getClassName());
        // The file name is the version plus ".apk" ("v3.2.0" gives "v3.2.0.apk"), while the source
        // keeps the server path huiboss-3.2.0.apk.
        assertEquals("v3.2.0.apk", download.getStringExtra("file_name"));
        assertEquals(Url.IMG_URL + "/files/app/huiboss-3.2.0.apk", download.getStringExtra("download_src"));

        // The download activity is built from the intent the splash sent. After settle it has
        // finished with RESULT_OK, shows "100%" and returns the saved file under "path".
        DownLoadDialogActivityNew dl = Robolectric.buildActivity(DownLoadDialogActivityNew.class, download).setup().get();
        Backend.settle();
        assertTrue(dl.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dl).getResultCode());
        assertEquals("100%", ((TextView) dl.findViewById(R.id.tv_progress)).getText().toString());
        File apk = new File(shadowOf(dl).getResultIntent().getStringExtra("path"));
        assertEquals("v3.2.0.apk", apk.getName());
        // The saved file must match, byte for byte, the file under stubs that the server serves.
        byte[] bytes = Files.readAllBytes(Paths.get("stubs/files/app/huiboss-3.2.0.apk"));
        assertTrue(java.util.Arrays.equals(bytes, Files.readAllBytes(apk.toPath())));
        Intent install = shadowOf(dl).getNextStartedActivity();
        // Action and MIME type are joined into one string, so one assertion checks both.
        assertEquals(Intent.ACTION_VIEW + " application/vnd.android.package-archive", install.getAction() + " " + install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The installer gets a URI plus a read grant. Reading it through the content resolver must
        // give the same bytes as the download.
        try (java.io.InputStream in = app.getContentResolver().openInputStream(install.getData())) {
            assertTrue(java.util.Arrays.equals(bytes, in.readAllBytes()));
        }

        // "later" goes on to log-in
        SplashActivity b = splash();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_later).performClick();
        assertEquals(LoginActivity.class.getName(), next(b));
        assertTrue(b.isFinishing());
    }

    @Test
    public void forcedUpdateOffersNoLater() {
        CacheUtils.putBoolean(app, SplashActivity.IS_FIRST_OPEN, false);
        seedNewer("1");
        splash();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof UpdateDialog && d.isShowing());
        assertEquals(View.GONE, d.findViewById(R.id.btn_later).getVisibility());
    }

    @Test
    public void noUpdateAndNetworkFailureReportACodeOtherThanOne() throws Exception {
        // Single-element arrays let the lambda store results. code starts at 1, so the first
        // assertNotEquals can only pass if the listener was called with some other code.
        int[] code = {1};
        PayInfoBean[] info = {null};
        Updateprester.UpdateListener l = (c, i, m) -> {
            code[0] = c;
            info[0] = i;
        };
        Map<String, String> params = new HashMap<>();
        // v3.1.9 against the unchanged version record must not give 1. After seedNewer the same
        // request gives 1 and a bean with version v3.2.0.
        params.put("version", "v3.1.9");
        new Updateprester(app, l).getUpdate(params);
        Backend.settle();
        assertNotEquals(1, code[0]);

        seedNewer("0");
        new Updateprester(app, l).getUpdate(params);
        Backend.settle();
        assertEquals(1, code[0]);
        assertEquals("v3.2.0", info[0].getVersion());

        // Binding port 0 and closing the socket yields a port with nothing listening, so the next
        // request fails to connect.
        int closed;
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        // Url.APP_VERSION is a shared static field. It is restored in finally so later requests
        // reach Backend again.
        String saved = Url.APP_VERSION;
        Url.APP_VERSION = "http://127.0.0.1:" + closed + "/api/site/version";
        try {
            new Updateprester(app, l).getUpdate(params);
            Backend.settle();
        } finally {
            Url.APP_VERSION = saved;
        }
        // code was 1 before this call, so this passes only if the failed request also called the
        // listener with a code other than 1.
        assertNotEquals(1, code[0]);
    }

    @Test
    public void savedLoginSkipsLoginAndUnknownTokenReturnsToLogin() {
        // After logging in, the user is saved as JSON under MyApp.KEY_USER. mUser is then cleared
        // and onCreate run again, so the token can come back only from storage.
        CacheUtils.putBoolean(app, SplashActivity.IS_FIRST_OPEN, false);
        Backend.login();
        SpUtil.save(MyApp.KEY_USER, new Gson().toJson(MyApp.mUser));
        String token = MyApp.mUser.getToken();
        MyApp.mUser = null;
        ((MyApp) app).onCreate();
        assertEquals(token, MyApp.mUser.getToken());
        assertEquals(MainActivity.class.getName(), next(splash()));

        // With the server's tokens cleared the saved token is unknown. Opening MessageListActivity
        // then clears mUser, starts LoginActivity from the application context (hence
        // shadowOf(app)) and finishes the screen.
        server.tokens.clear();
        ActivityController<MessageListActivity> c = Robolectric.buildActivity(MessageListActivity.class).setup();
        Backend.settle();
        assertNull(MyApp.mUser);
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(c.get().isFinishing());
    }
}
