package com.telrelix.huiboss.central;

import static com.telrelix.huiboss.goods.GccUi.click;
import static com.telrelix.huiboss.goods.GccUi.text;
import static com.telrelix.huiboss.goods.GccUi.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;
import com.telrelix.huiboss.Backend;
import com.telrelix.huiboss.MainActivity;
import com.telrelix.huiboss.MyApp;
import com.telrelix.huiboss.R;
import com.telrelix.huiboss.bean.MerCenterIndex;
import com.telrelix.huiboss.goods.GccUi;
import com.telrelix.huiboss.old.device.HYDeviceActivity;
import com.telrelix.huiboss.order.PointExRecordActivity;
import com.telrelix.huiboss.setting.LoginActivity;
import com.telrelix.huiboss.setting.XieyiListActivity;
import com.telrelix.huiboss.util.download.DownLoadDialogActivityNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** Issue 8, the centre tab's side: shop data, shop details and intro, pages, check, update, log-out and links. */
@RunWith(RobolectricTestRunner.class)
public class CenterTest {

    static int mallOrders() {
        int n = 0;
        for (com.google.gson.JsonElement e : GccUi.db("orders")) if (e.getAsJsonObject().get("order_type").getAsInt() == 0) n++;
        return n;
    }

    @Test
    public void centreShowsTheShopAndSummaryAndPullReloads() {
        MainActivity main = GccUi.tab(R.id.central);
        View v = GccUi.fragment(main, CenterFragment.class).getView();
        assertEquals("惠民生鲜店", text(v, R.id.mer_name));
        assertEquals("关注人数：128", text(v, R.id.follow_num));
        assertEquals("所在地区：广东省 深圳市 南山区", text(v, R.id.address));
        assertEquals("当前版本号：v3.1.9", text(v, R.id.tv_version));
        LinearLayout rows = v.findViewById(R.id.ly_view);
        assertEquals(3, rows.getChildCount());
        assertEquals("商城订单", text(rows.getChildAt(0), R.id.type_name));
        assertEquals("累计订单:" + mallOrders(), text(rows.getChildAt(0), R.id.all_order_count));
        assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.order_statics).getVisibility());

        GccUi.server.db.getAsJsonObject("shop").addProperty("merchant_name", "惠民生鲜二店");
        GccUi.fragment(main, CenterFragment.class).refreshLayout.autoRefresh();
        Backend.settle();
        assertEquals("惠民生鲜二店", text(v, R.id.mer_name));
        assertEquals(3, rows.getChildCount());

        click(rows.getChildAt(0).findViewById(R.id.order_statics));
        assertEquals(OrderStaticsActivity.class.getName(), GccUi.started(main).getComponent().getClassName());
        click(rows.getChildAt(2).findViewById(R.id.order_statics));
        assertEquals(ZlkOrderStaticsActivity.class.getName(), GccUi.started(main).getComponent().getClassName());
    }

    @Test
    public void headerOpensTheShopDetailsOnlyOnceLoaded() {
        MainActivity main = GccUi.tab(R.id.central);
        CenterFragment f = GccUi.fragment(main, CenterFragment.class);
        MerCenterIndex loaded = f.index;
        f.index = null;
        click(f.getView().findViewById(R.id.header));
        assertNull(GccUi.started(main));
        f.index = loaded;
        click(f.getView().findViewById(R.id.header));
        StoreDetailActivity d = GccUi.next(main, StoreDetailActivity.class);
        assertEquals("惠民生鲜店", text(d, R.id.store_name));
        assertEquals("本店主营新鲜水果蔬菜，当日配送。", text(d, R.id.profile));
        assertEquals("广东省深圳市南山区", text(d, R.id.address));
        assertEquals("2021-03-15", text(d, R.id.open_date));
        assertEquals("科技园南路88号", text(d, R.id.address_detail));
        assertEquals(2, ((LinearLayout) d.findViewById(R.id.lin_view)).getChildCount());
        assertEquals(View.GONE, d.findViewById(R.id.tv_null).getVisibility());
    }

    @Test
    public void shopIntroIsLimitedAndASavedIntroShowsInTheDetails() {
        MainActivity main = GccUi.tab(R.id.central);
        click(GccUi.fragment(main, CenterFragment.class).getView().findViewById(R.id.header));
        StoreDetailActivity d = GccUi.next(main, StoreDetailActivity.class);
        click(d, R.id.right);
        Intent editIntent = shadowOf(d).getNextStartedActivityForResult().intent;
        MerchantEditActivity e = GccUi.open(MerchantEditActivity.class, editIntent);
        EditText box = e.findViewById(R.id.content);
        assertEquals("本店主营新鲜水果蔬菜，当日配送。", box.getText().toString());
        box.setText("");
        click(e, R.id.right);
        assertEquals("内容不能为空", toast());
        StringBuilder full = new StringBuilder();
        for (int i = 0; i < 100; i++) full.append('字');
        box.setText(full);
        box.setSelection(100);
        box.getText().insert(100, "多");
        assertEquals("超出字数范围", toast());
        assertEquals(100, box.getText().length());
        box.setText("新鲜直达，满50元免费配送");
        assertEquals("13", text(e, R.id.count));
        click(e, R.id.right);
        assertEquals("保存成功", toast());
        assertTrue(e.isFinishing());
        assertEquals("新鲜直达，满50元免费配送", GccUi.str(GccUi.server.db.getAsJsonObject("shop"), "content"));
        shadowOf(d).receiveResult(editIntent, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
        assertEquals("新鲜直达，满50元免费配送", text(d, R.id.profile));
    }

    @Test
    public void webPagesLoadByTypeAndAgreementsLinkTheirHistory() {
        GccUi.login();
        String[] paths = {"/Agreement/consensus", "/Agreement/agreement", "/userCenter/about_us"};
        String[] titles = {"服务协议", "隐私政策", "关于我们"};
        for (int type = 0; type < 3; type++) {
            WebViewActivity w = GccUi.open(WebViewActivity.class, new Intent().putExtra("type", type));
            assertEquals(titles[type], text(w, R.id.title));
            assertTrue(shadowOf((WebView) w.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("/api" + paths[type]));
            assertEquals(type == 2 ? View.VISIBLE : View.GONE, w.findViewById(R.id.ly_about).getVisibility());
            if (type < 2) {
                click(w, R.id.tv_right);
                Intent history = GccUi.started(w);
                assertEquals(XieyiListActivity.class.getName(), history.getComponent().getClassName());
                assertEquals(type, history.getIntExtra("type", -1));
            }
        }
    }

    @Test
    public void checkPasswordIsAskedAndVerifiedBeforeTheReaderOpens() {
        MainActivity main = GccUi.tab(R.id.central);
        View v = GccUi.fragment(main, CenterFragment.class).getView();
        String[] tries = {"", "123456", "888888"};
        for (String pass : tries) {
            click(v.findViewById(R.id.ly_hy));
            Dialog d = GccUi.dialog();
            ((EditText) d.findViewById(R.id.et_psd)).setText(pass);
            click(d.findViewById(R.id.confirm));
            if (pass.isEmpty()) {
                assertEquals("请输入核验密码", toast());
                d.dismiss();
            } else if (pass.equals("123456")) {
                assertEquals("核验密码错误", toast());
                assertNull(GccUi.started(main));
            }
        }
        assertEquals(HYDeviceActivity.class.getName(), GccUi.started(main).getComponent().getClassName());
    }

    @Test
    public void updateCheckSaysCurrentOrOffersTheDownload() {
        MainActivity main = GccUi.tab(R.id.central);
        View v = GccUi.fragment(main, CenterFragment.class).getView();
        click(v.findViewById(R.id.check_update));
        assertEquals("当前已是最新版本", GccUi.confirm());

        JsonObject version = GccUi.server.db.getAsJsonObject("version");
        version.addProperty("version", "v3.2.0");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        click(v.findViewById(R.id.check_update));
        assertEquals("发现有新版本，是否立即更新？", GccUi.confirm());
        Intent download = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(DownLoadDialogActivityNew.class.getName(), download.getComponent().getClassName());
        assertEquals("v3.2.0.apk", download.getStringExtra("file_name"));
        assertTrue(download.getStringExtra("download_src").endsWith(GccUi.str(version, "path")));
    }

    @Test
    public void logoutAsksThenDropsTheSessionAndOpensLogin() {
        MainActivity main = GccUi.tab(R.id.central);
        String token = MyApp.mUser.getToken();
        click(GccUi.fragment(main, CenterFragment.class).getView().findViewById(R.id.logout));
        assertEquals("确认退出登录?", GccUi.confirm());
        assertNull(MyApp.mUser);
        assertFalse(GccUi.server.tokens.containsKey(token));
        assertEquals(LoginActivity.class.getName(), GccUi.started(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void linksDialOrOpenTheirScreens() {
        MainActivity main = GccUi.tab(R.id.central);
        View v = GccUi.fragment(main, CenterFragment.class).getView();
        click(v.findViewById(R.id.kefu_phone));
        assertEquals("400-000-0000", GccUi.confirm());
        assertEquals("tel:400-000-0000", GccUi.started(main).getDataString());
        click(v.findViewById(R.id.zhuxiao));
        assertEquals("请联系联系管理员\n400-000-0000", GccUi.confirm());
        assertEquals("tel:400-000-0000", GccUi.started(main).getDataString());
        click(v.findViewById(R.id.tv_beian));
        Intent beian = GccUi.started(main);
        assertEquals(Intent.ACTION_VIEW, beian.getAction());
        assertEquals("https://beian.miit.gov.cn", beian.getDataString());
        int[] ids = {R.id.point_ex, R.id.iv_message, R.id.ly_version, R.id.account_safe, R.id.aboat};
        String[] screens = {PointExRecordActivity.class.getName(), "com.telrelix.huiboss.setting.MessageListActivity",
                "com.telrelix.huiboss.setting.VersionListActivity", "com.telrelix.huiboss.setting.ChangePwdActivity",
                WebViewActivity.class.getName()};
        for (int i = 0; i < ids.length; i++) {
            click(v.findViewById(ids[i]));
            assertEquals(screens[i], GccUi.started(main).getComponent().getClassName());
        }
    }

    @Test
    public void billStatisticsOpensWithItsRows() {
        GccUi.login();
        BillStaticsActivity b = GccUi.open(BillStaticsActivity.class, new Intent());
        assertEquals("帐单统计", text(b, R.id.title));
        assertEquals(3, b.listView.getAdapter().getCount());
        assertEquals(Arrays.asList("帐单", "结算金额"), GccUi.texts(b.listView.getAdapter().getView(0, null, b.listView)));
    }
}
