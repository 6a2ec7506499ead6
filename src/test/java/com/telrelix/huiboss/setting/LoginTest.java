/*
 * Checks log-in both by calling MyOkHttp directly and by driving LoginActivity, each against a
 * StubServer that Backend.start sets up before every test. The static post helper sends the log-in
 * form and settles the backend, so it returns the parsed reply only after the callback has run.
 * SettingTest also uses it to check a changed password. Other tests check that no log line holds
 * the password or the issued token, and that a reply which is not JSON reaches onFailure.
 */
package com.telrelix.huiboss.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.net.myokhttp.BaseResp;
import com.telrelix.huiboss.Backend;
import com.telrelix.huiboss.MainActivity;
import com.telrelix.huiboss.MyApp;
import com.telrelix.huiboss.R;
import com.telrelix.huiboss.bean.LoginUser;
import com.telrelix.huiboss.contant.Url;
import com.telrelix.huiboss.net.GsonCallback;
import com.telrelix.huiboss.net.MyOkHttp;
import com.telrelix.huiboss.util.SpUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import stub.server.StubServer;

/** Log-in through MyOkHttp and through the log-in screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Kept so a test can read the server's token table and see which uid an issued token belongs
     * to.
     */
    StubServer server;

    @Before
    public void setUp() {
        server = Backend.start();
    }

    static BaseResp<LoginUser> post(String user, String pwd) {
        Map<String, String> params = new HashMap<>();
        params.put("username", user);
        params.put("password", pwd);
        params.put("phone_name", "t");
        params.put("phone_type", "1");
        // A one-element array lets the anonymous callback hand back the reply, because a captured
        // local must be effectively final.
        Object[] out = {null};
        MyOkHttp.getInstance().post(Url.API_URL + "/site/login", params, new GsonCallback<BaseResp<LoginUser>>() {
            @Override
            public void onSuccess(BaseResp<LoginUser> response) {
                out[0] = response;
            }

            @Override
            public void onFailure(int statusCode) {
            }
        });
        Backend.settle();
        // onFailure stores nothing, so post returns null when the request fails.
        @SuppressWarnings("unchecked") BaseResp<LoginUser> r = (BaseResp<LoginUser>) out[0];
        return r;
    }

    @Test
    public void logInThroughMyOkHttpGivesTokenOrTheServersMessage() {
        BaseResp<LoginUser> ok = post("13800000001", "123456");
        assertTrue(ok.isSuccess());
        assertEquals("1001", ok.getData().getUid());
        // The server maps the returned token back to uid 1001, so the token is one the server
        // actually issued.
        assertEquals("1001", server.tokens.get(ok.getData().getToken()));

        BaseResp<LoginUser> bad = post("13800000001", "654321");
        assertFalse(bad.isSuccess());
        assertEquals("账号或密码错误", bad.getMsg());
        assertNull(bad.getData());
    }

    @Test
    public void requestsLeaveNoCredentialsInTheLog() {
        BaseResp<LoginUser> ok = post("13800000001", "123456");
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Every captured log message is searched for both the password and the token, and the
            // message itself serves as the failure text.
            assertFalse(item.msg, item.msg.contains("123456") || item.msg.contains(ok.getData().getToken()));
        }
    }

    @Test
    public void aReplyThatIsNotJsonGoesToOnFailure() {
        int[] failures = {0};
        // about_us answers with a page rather than JSON, so GsonCallback must call onFailure
        // exactly once and never onSuccess.
        MyOkHttp.getInstance().get(Url.API_URL + "/userCenter/about_us", null, new GsonCallback<BaseResp<LoginUser>>() {
            @Override
            public void onSuccess(BaseResp<LoginUser> response) {
                fail("a page is no reply");
            }

            @Override
            public void onFailure(int statusCode) {
                failures[0]++;
            }
        });
        Backend.settle();
        assertEquals(1, failures[0]);
    }

    @Test
    public void logInScreenChecksFieldsAndOpensMain() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        a.findViewById(R.id.txt_shengming).performClick();
        assertEquals(1, shadowOf(a).getNextStartedActivity().getIntExtra("type", -1)); // the privacy page
        TextView phone = a.findViewById(R.id.phone);
        TextView pwd = a.findViewById(R.id.pwd);
        a.findViewById(R.id.confirm).performClick();
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        // The padded number passes the account check, so the next toast asks for the password
        // instead.
        phone.setText(" 13800000001 ");
        a.findViewById(R.id.confirm).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        pwd.setText("000000");
        a.findViewById(R.id.confirm).performClick();
        // With both fields filled, the privacy agreement is still required before anything is
        // sent.
        assertEquals("请先同意隐私政策", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.agree).performClick();
        assertTrue(a.findViewById(R.id.agree).isActivated());
        a.findViewById(R.id.confirm).performClick();
        Backend.settle();
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        // A refused log-in leaves MyApp.mUser unset.
        assertNull(MyApp.mUser);

        pwd.setText("123456");
        a.findViewById(R.id.confirm).performClick();
        Backend.settle();
        assertEquals("1001", MyApp.mUser.getUid());
        // A successful log-in saves the user under KEY_USER in SpUtil's preferences with the token
        // included, starts MainActivity and finishes the log-in screen.
        assertTrue(SpUtil.sp.getString(MyApp.KEY_USER, "").contains(MyApp.mUser.getToken()));
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }
}
