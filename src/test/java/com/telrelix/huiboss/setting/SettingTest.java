/*
 * Opens the setting screens with Robolectric against a StubServer that Backend.start sets up
 * before each test, settling the backend after each build so start-up replies are in place. Lists
 * are checked by rendering adapter rows and by performing item clicks, whose started intents then
 * open the detail screens. The checks cover messages, including marking one read and reloading the
 * list, versions, and agreement revisions with a download compared byte for byte with the server's
 * file. A password change is checked field by field and then through LoginTest.post. A last test
 * builds screens no flow reaches and checks they open.
 */
package com.telrelix.huiboss.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.telrelix.huiboss.Backend;
import com.telrelix.huiboss.R;
import com.telrelix.huiboss.central.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import stub.server.StubServer;

/** The setting screens: messages, versions, agreements, password, and the screens nothing starts. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {
    /**
     * Kept so tests can read the server's messages array directly.
     */
    StubServer server;

    @Before
    public void setUp() {
        server = Backend.start();
    }

    /**
     * Builds the activity through setup with the given intent, which may be null, then settles so
     * its start-up requests have answered before any assertion.
     */
    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        Backend.settle();
        return a;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Renders row i fresh from the adapter, so it does not depend on the list having laid out its
     * children.
     */
    static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    /**
     * Uses i as both position and id, and returns the intent the activity then started, or null
     * when it started none.
     */
    static Intent click(Activity a, ListView list, int i) {
        list.performItemClick(row(list, i), i, i);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void messagesShowUnreadDotsAndReadingOneMarksItRead() {
        // The message, version and password screens are opened only after logging in, while the
        // agreement test runs without it.
        Backend.login();
        MessageListActivity list = open(MessageListActivity.class, null);
        assertEquals(3, list.listView.getCount());
        assertEquals("系统升级通知", text(row(list.listView, 0), R.id.tv_name));
        // Row 0 is unread and shows its dot, while row 2 hides its dot.
        assertEquals(View.VISIBLE, row(list.listView, 0).findViewById(R.id.dot).getVisibility());
        assertEquals(View.GONE, row(list.listView, 2).findViewById(R.id.dot).getVisibility());

        Intent i = click(list, list.listView, 0);
        // The first row carries message id 3 in its intent.
        assertEquals("3", i.getStringExtra("id"));
        MessagedetailActivity detail = open(MessagedetailActivity.class, i);
        assertEquals("系统升级通知", text(detail.getWindow().getDecorView(), R.id.tv_title));
        assertEquals("发布来源：平台运营部    2024-05-20 09:00", text(detail.getWindow().getDecorView(), R.id.tv_time));
        WebView web = detail.findViewById(R.id.webview);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("系统升级"));
        // Opening the detail alone set is_read to 1 on the server for message 3.
        assertEquals("1", StubServer.find(server.array("messages"), "id", "3").get("is_read").getAsString());
        // the list reloaded on the detail's event
        assertEquals(View.GONE, row(list.listView, 0).findViewById(R.id.dot).getVisibility());
        // Row 1 keeps its dot, so only the opened message changed.
        assertEquals(View.VISIBLE, row(list.listView, 1).findViewById(R.id.dot).getVisibility());
    }

    @Test
    public void versionsListAndDetailShowEachFieldInItsPlace() {
        Backend.login();
        VersionListActivity list = open(VersionListActivity.class, null);
        assertEquals(3, list.listView.getCount());
        assertEquals("版本号：v3.1.8", text(row(list.listView, 1), R.id.tv_name));
        VersionDetailActivity d = open(VersionDetailActivity.class, click(list, list.listView, 1));
        assertEquals("v3.1.8", text(d.getWindow().getDecorView(), R.id.tv_title));
        assertEquals("2024-03-12 09:30", text(d.getWindow().getDecorView(), R.id.tv_time));
        // The version content keeps its line break between items.
        assertEquals("1. 新增助老卡核验\n2. 优化商品编辑", text(d.getWindow().getDecorView(), R.id.tv_content));
    }

    @Test
    public void agreementRevisionsOpenAndDownloadTheirFileWithoutLogIn() throws Exception {
        // Type 1 lists the privacy agreement's revisions, and the same type is passed on to the
        // web screen.
        XieyiListActivity list = open(XieyiListActivity.class, new Intent().putExtra("type", 1));
        assertEquals(2, list.listView.getCount());
        assertEquals("于：2024-04-01 10:00修订", text(row(list.listView, 0), R.id.tv_name));
        Intent i = click(list, list.listView, 0);
        assertEquals(1, i.getIntExtra("type", -1));
        WebviewXieyiActivity w = open(WebviewXieyiActivity.class, i);
        assertEquals("隐私政策", text(w.getWindow().getDecorView(), R.id.title));
        assertTrue(shadowOf((WebView) w.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.contains("隐私政策（2024版）"));
        // The newest revision shows the download bar, while the older service revision below hides
        // it.
        assertEquals(View.VISIBLE, w.findViewById(R.id.ly_download).getVisibility());
        // The storage permissions are granted first, so the tap goes straight to the download.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        w.findViewById(R.id.tv_download).performClick();
        Backend.settle();
        String toast = ShadowToast.getTextOfLatestToast();
        // The toast is the five-character prefix "成功下载到" followed by the saved path, so
        // substring(5) gives the file to compare with stubs/files/agreement/privacy-2024.pdf.
        assertTrue(toast, toast.startsWith("成功下载到") && toast.endsWith("privacy-2024.pdf"));
        assertTrue(Arrays.equals(Files.readAllBytes(Paths.get("stubs/files/agreement/privacy-2024.pdf")),
                Files.readAllBytes(new File(toast.substring(5)).toPath())));

        XieyiListActivity service = open(XieyiListActivity.class, new Intent().putExtra("type", 0));
        // Row 1 of the type 0 list is the older service agreement revision.
        WebviewXieyiActivity old = open(WebviewXieyiActivity.class, click(service, service.listView, 1));
        assertEquals("服务协议", text(old.getWindow().getDecorView(), R.id.title));
        assertEquals(View.GONE, old.findViewById(R.id.ly_download).getVisibility());
    }

    @Test
    public void changePasswordChecksAndTheNewOneLogsIn() {
        Backend.login();
        ChangePwdActivity a = open(ChangePwdActivity.class, null);
        // Empty fields are reported one at a time, in the order original, new, then repeated
        // password.
        a.findViewById(R.id.confirm).performClick();
        assertEquals("请输入原密码", ShadowToast.getTextOfLatestToast());
        ((TextView) a.findViewById(R.id.pwd_origin)).setText("111111");
        a.findViewById(R.id.confirm).performClick();
        assertEquals("请输入新密码", ShadowToast.getTextOfLatestToast());
        ((TextView) a.findViewById(R.id.new_pwd)).setText("abc123");
        a.findViewById(R.id.confirm).performClick();
        assertEquals("请再次输入新密码", ShadowToast.getTextOfLatestToast());
        ((TextView) a.findViewById(R.id.new_pwd_again)).setText("abc124");
        // A wrong original password and mismatched new passwords are both set here, and the
        // original-password error is the one shown.
        a.findViewById(R.id.confirm).performClick();
        Backend.settle();
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        ((TextView) a.findViewById(R.id.pwd_origin)).setText("123456");
        a.findViewById(R.id.confirm).performClick();
        Backend.settle();
        // With the original corrected, the mismatch is reported and the screen stays open.
        assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        ((TextView) a.findViewById(R.id.new_pwd_again)).setText("abc123");
        a.findViewById(R.id.confirm).performClick();
        Backend.settle();
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        // After the change the new password logs in and the old one is refused.
        assertTrue(LoginTest.post("13800000001", "abc123").isSuccess());
        assertFalse(LoginTest.post("13800000001", "123456").isSuccess());
    }

    @Test
    public void screensNothingStartsStillOpen() {
        assertEquals("关于我们", text(open(AboutusActivity.class, null).getWindow().getDecorView(), R.id.title));
        assertEquals("修改密码", text(open(PwdForgetActivity.class, null).getWindow().getDecorView(), R.id.title));
        assertFalse(open(AccountSettingActivity.class, null).isFinishing());
        assertFalse(open(PwdSetSuccessActivity.class, null).isFinishing());
        PhoneSetNewActivity p = open(PhoneSetNewActivity.class, null);
        // The service link opens WebViewActivity with type 0, and the privacy link passes type 1.
        p.findViewById(R.id.service_agree).performClick();
        Intent service = shadowOf(p).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), service.getComponent().getClassName());
        assertEquals(0, service.getIntExtra("type", -1));
        p.findViewById(R.id.privacy_agree).performClick();
        assertEquals(1, shadowOf(p).getNextStartedActivity().getIntExtra("type", -1));
        // Confirming starts PhoneSetCodeActivity, and that screen opened from the same intent
        // shows its own title.
        p.findViewById(R.id.confirm).performClick();
        Intent code = shadowOf(p).getNextStartedActivity();
        assertEquals(PhoneSetCodeActivity.class.getName(), code.getComponent().getClassName());
        assertEquals("更换手机号", text(open(PhoneSetCodeActivity.class, code).getWindow().getDecorView(), R.id.title));
    }
}
