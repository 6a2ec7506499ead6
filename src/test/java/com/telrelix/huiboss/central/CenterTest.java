/*
 * Tests CenterFragment inside MainActivity and the screens it opens, using the statically imported
 * GccUi helpers and the server's db. Expected values are either the seeded literals or counts
 * derived from server.array("orders"). Some tests change the db and then refresh, or start a
 * screen directly with open() after login() when no tab is needed.
 */
package com.telrelix.huiboss.central;

import static com.telrelix.huiboss.goods.GccUi.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telrelix.huiboss.Backend;
import com.telrelix.huiboss.MainActivity;
import com.telrelix.huiboss.MyApp;
import com.telrelix.huiboss.R;
import com.telrelix.huiboss.bean.MerCenterIndex;
import com.telrelix.huiboss.old.device.HYDeviceActivity;
import com.telrelix.huiboss.setting.ChangePwdActivity;
import com.telrelix.huiboss.setting.LoginActivity;
import com.telrelix.huiboss.setting.MessageListActivity;
import com.telrelix.huiboss.setting.VersionListActivity;
import com.telrelix.huiboss.setting.XieyiListActivity;
import com.telrelix.huiboss.util.download.DownLoadDialogActivityNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The centre tab's side: shop data and details, intro, pages, check password, update, log-out, links. */
@RunWith(RobolectricTestRunner.class)
public class CenterTest {

    /**
     * Returns the root view of the CenterFragment held by main.
     */
    static View centre(MainActivity main) {
        return fragment(main, CenterFragment.class).getView();
    }

    @Test
    public void centreShowsTheShopAndSummaryAndPullReloads() {
        MainActivity main = tab(R.id.central);
        View v = centre(main);
        assertEquals("惠民生鲜店", text(v, R.id.mer_name));
        assertEquals("关注人数：128", text(v, R.id.follow_num));
        assertEquals("所在地区：广东省 深圳市 南山区", text(v, R.id.address));
        assertEquals("当前版本号：v3.1.9", text(v, R.id.tv_version));
        // Counts the orders with order_type 0. The first row must read "累计订单:" followed by that
        // number.
        int mall = 0;
        for (JsonElement e : server.array("orders")) if (e.getAsJsonObject().get("order_type").getAsInt() == 0) mall++;
        LinearLayout rows = v.findViewById(R.id.ly_view);
        // There are three rows, and the second hides its statistics link. The first row opens
        // OrderStaticsActivity and the third ZlkOrderStaticsActivity.
        assertEquals(3, rows.getChildCount());
        assertEquals("累计订单:" + mall, text(rows.getChildAt(0), R.id.all_order_count));
        assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.order_statics).getVisibility());

        // The shop is renamed in the db, then autoRefresh. The name changes and the row count
        // stays at 3, so a reload replaces the rows instead of adding to them.
        server.db.getAsJsonObject("shop").addProperty("merchant_name", "惠民生鲜二店");
        fragment(main, CenterFragment.class).refreshLayout.autoRefresh();
        Backend.settle();
        assertEquals("惠民生鲜二店", text(v, R.id.mer_name));
        assertEquals(3, rows.getChildCount());
        click(rows.getChildAt(0).findViewById(R.id.order_statics));
        started(main, OrderStaticsActivity.class);
        click(rows.getChildAt(2).findViewById(R.id.order_statics));
        started(main, ZlkOrderStaticsActivity.class);
    }

    @Test
    public void headerOpensTheShopDetailsOnlyOnceLoaded() {
        MainActivity main = tab(R.id.central);
        CenterFragment f = fragment(main, CenterFragment.class);
        // With index cleared the header click starts nothing. Putting the loaded value back makes
        // the same click open StoreDetailActivity.
        MerCenterIndex loaded = f.index;
        f.index = null;
        click(f.getView().findViewById(R.id.header));
        assertNull(started(main));
        f.index = loaded;
        click(f.getView().findViewById(R.id.header));
        StoreDetailActivity d = next(main, StoreDetailActivity.class);
        assertEquals("惠民生鲜店", text(d, R.id.store_name));
        assertEquals("本店主营新鲜水果蔬菜，当日配送。", text(d, R.id.profile));
        assertEquals("广东省深圳市南山区 2021-03-15 科技园南路88号",
                text(d, R.id.address) + " " + text(d, R.id.open_date) + " " + text(d, R.id.address_detail));
        assertEquals(2, ((LinearLayout) d.findViewById(R.id.lin_view)).getChildCount());
    }

    @Test
    public void shopIntroIsLimitedAndASavedIntroShowsInTheDetails() {
        MainActivity main = tab(R.id.central);
        click(centre(main).findViewById(R.id.header));
        StoreDetailActivity d = next(main, StoreDetailActivity.class);
        click(d, R.id.right);
        // The editor is started for a result, and that intent is kept so its result can be handed
        // back to the details screen at the end.
        Intent editIntent = shadowOf(d).getNextStartedActivityForResult().intent;
        MerchantEditActivity e = open(MerchantEditActivity.class, editIntent);
        EditText box = e.findViewById(R.id.content);
        assertEquals("本店主营新鲜水果蔬菜，当日配送。", box.getText().toString());
        // Saving an empty box is refused with a toast.
        box.setText("");
        click(e, R.id.right);
        assertEquals("内容不能为空", toast());
        // With 100 characters, inserting one more is refused with a toast and the length stays
        // 100.
        box.setText(new String(new char[100]).replace('\0', '字'));
        box.setSelection(100);
        box.getText().insert(100, "多");
        assertEquals("超出字数范围", toast());
        assertEquals(100, box.getText().length());
        box.setText(new String(new char[98]).replace('\0', '字'));
        box.setSelection(98);
        // From 98 characters, a 1000-character paste keeps only the 2 that reach 100.
        box.getText().insert(98, new String(new char[1000]).replace('\0', '多')); // a long paste keeps what fits
        assertEquals(new String(new char[98]).replace('\0', '字') + "多多", box.getText().toString());
        box.setText("新鲜直达，满50元免费配送");
        // count shows the text length: 新鲜直达 is 4, the comma 5, 满 6, "50" 8, 元 9, 免费配送 13.
        assertEquals("13", text(e, R.id.count));
        click(e, R.id.right);
        assertEquals("保存成功", toast());
        // Saving writes the text into the shop record's "content" in the db.
        assertEquals("新鲜直达，满50元免费配送", str(server.db.getAsJsonObject("shop"), "content"));
        shadowOf(d).receiveResult(editIntent, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
        assertEquals("新鲜直达，满50元免费配送", text(d, R.id.profile));
    }

    @Test
    public void webPagesLoadByTypeAndAgreementsLinkTheirHistory() {
        login();
        String[] paths = {"/Agreement/consensus", "/Agreement/agreement", "/userCenter/about_us"};
        String[] titles = {"服务协议", "隐私政策", "关于我们"};
        // type 0 to 2 selects both the title and the path, and the loaded URL must end in "/api"
        // plus that path. Only type 2 shows ly_about. Types 0 and 1 instead open XieyiListActivity
        // with the same type.
        for (int type = 0; type < 3; type++) {
            WebViewActivity w = open(WebViewActivity.class, new Intent().putExtra("type", type));
            assertEquals(titles[type], text(w, R.id.title));
            assertTrue(shadowOf((WebView) w.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("/api" + paths[type]));
            assertEquals(type == 2 ? View.VISIBLE : View.GONE, w.findViewById(R.id.ly_about).getVisibility());
            if (type == 2) continue;
            click(w, R.id.tv_right);
            assertEquals(type, started(w, XieyiListActivity.class).getIntExtra("type", -1));
        }
    }

    @Test
    public void checkPasswordIsAskedAndVerifiedBeforeTheReaderOpens() {
        MainActivity main = tab(R.id.central);
        // Three tries: empty, wrong, then right. Each click opens a new dialog, and a failed one
        // is dismissed so it does not stay showing under the next.
        for (String pass : new String[]{"", "123456", "888888"}) {
            click(centre(main).findViewById(R.id.ly_hy));
            Dialog d = dialog();
            ((EditText) d.findViewById(R.id.et_psd)).setText(pass);
            click(d.findViewById(R.id.confirm));
            if (pass.equals("888888")) continue;
            assertEquals(pass.isEmpty() ? "请输入核验密码" : "核验密码错误", toast());
            assertNull(started(main));
            d.dismiss();
        }
        started(main, HYDeviceActivity.class);
    }

    @Test
    public void updateCheckSaysCurrentOrOffersTheDownload() {
        MainActivity main = tab(R.id.central);
        click(centre(main).findViewById(R.id.check_update));
        // The db version first equals the app's, which gives the up-to-date message. After it is
        // raised to v3.2.0 and the permissions are granted, confirming starts the download for a
        // result.
        assertEquals("当前已是最新版本", confirm());
        JsonObject version = server.db.getAsJsonObject("version");
        version.addProperty("version", "v3.2.0");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        click(centre(main).findViewById(R.id.check_update));
        assertEquals("发现有新版本，是否立即更新？", confirm());
        Intent download = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(DownLoadDialogActivityNew.class.getName(), download.getComponent().getClassName());
        assertEquals("v3.2.0.apk", download.getStringExtra("file_name"));
        // Only the end of the source is checked against the db path.
        assertTrue(download.getStringExtra("download_src").endsWith(str(version, "path")));
    }

    @Test
    public void logoutAsksThenDropsTheSessionAndOpensLogin() {
        MainActivity main = tab(R.id.central);
        // The token is kept so the test can check that the server dropped it on log-out.
        String token = MyApp.mUser.getToken();
        click(centre(main).findViewById(R.id.logout));
        assertEquals("确认退出登录?", confirm());
        assertNull(MyApp.mUser);
        assertFalse(server.tokens.containsKey(token));
        started(main, LoginActivity.class);
        assertTrue(main.isFinishing());
    }

    @Test
    public void linksDialOrOpenTheirScreens() {
        MainActivity main = tab(R.id.central);
        View v = centre(main);
        // Both kefu_phone and zhuxiao confirm first and then dial the same tel: URI. tv_beian
        // opens its web address.
        click(v.findViewById(R.id.kefu_phone));
        assertEquals("400-000-0000", confirm());
        assertEquals("tel:400-000-0000", started(main).getDataString());
        click(v.findViewById(R.id.zhuxiao));
        assertEquals("请联系联系管理员\n400-000-0000", confirm());
        assertEquals("tel:400-000-0000", started(main).getDataString());
        click(v.findViewById(R.id.tv_beian));
        assertEquals("https://beian.miit.gov.cn", started(main).getDataString());
        int[] ids = {R.id.iv_message, R.id.ly_version, R.id.account_safe, R.id.aboat}; // 积分兑换: PointExRecordTest
        Class<?>[] screens = {MessageListActivity.class, VersionListActivity.class, ChangePwdActivity.class, WebViewActivity.class};
        for (int i = 0; i < ids.length; i++) {
            click(v.findViewById(ids[i]));
            started(main, screens[i]);
        }
        // Opened directly, with no tab, and its list must hold three rows.
        BillStaticsActivity bill = open(BillStaticsActivity.class, new Intent());
        assertEquals("帐单统计", text(bill, R.id.title));
        assertEquals(3, bill.listView.getAdapter().getCount());
    }
}
