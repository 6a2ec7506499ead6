/*
 * Pays an elder-card order by card on the stub server. An order is placed through OldShopTest's
 * helpers, the payment screen reads the card through the reader screen set up by ReaderLink, and a
 * password pop-up completes the payment. setUp starts and logs into a fresh server and installs
 * ReaderLink before every test. The helpers must run in order: order, then readCard, then
 * typePassword. Results are checked on screen and in the server's elders and orders arrays, and
 * the rating screen after a paid result is tested for both success and refusal.
 */
package com.telrelix.huiboss.old;

import static com.telrelix.huiboss.old.OldShopTest.addGoods;
import static com.telrelix.huiboss.old.OldShopTest.click;
import static com.telrelix.huiboss.old.OldShopTest.next;
import static com.telrelix.huiboss.old.OldShopTest.openShop;
import static com.telrelix.huiboss.old.OldShopTest.pickCard;
import static com.telrelix.huiboss.old.OldShopTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.telrelix.huiboss.Backend;
import com.telrelix.huiboss.R;
import com.telrelix.huiboss.old.device.BTDeviceActivity;
import com.telrelix.huiboss.old.device.ReaderLink;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

/** Paying an elder-card order by card, the result and the rating (the order's pay button is in OrderDetailTest). */
@RunWith(RobolectricTestRunner.class)
public class CardPayTest {
    /**
     * Set fresh by setUp for each test; used to read stored balances and orders.
     */
    StubServer server;

    @Before
    public void setUp() {
        server = Backend.start();
        Backend.login();
        // Installed after login, so the reader screens below run against ReaderLink.
        ReaderLink.install();
    }

    /** 张三 (balance 200.00) orders two towels (31.00) and reaches the payment screen. */
    static CardPayMiddelActivity order() {
        OldShopActivity shop = openShop();
        pickCard(shop, "6222020200112233445");
        addGoods(shop, "毛巾", 0, 1);
        click(shop.findViewById(R.id.settle));
        return next(shop);
    }

    /** 读取助老卡: the reader screen reads the card and hands it back; the password pop-up opens. */
    static PayView readCard(CardPayMiddelActivity pay) {
        click(pay.findViewById(R.id.btn));
        // The pay screen starts the reader for a result; its intent is taken from the pay screen's
        // shadow.
        Intent start = shadowOf(pay).getNextStartedActivityForResult().intent;
        BTDeviceActivity reader = ReaderLink.scan(BTDeviceActivity.class, start);
        ReaderLink.tap(reader);
        // ReaderLink.run must report true once the reader has finished itself after the tap.
        assertTrue(ReaderLink.run(reader::isFinishing));
        // 10 is passed as the request code, so it has to equal the one the payment screen checks
        // for a card read.
        shadowOf(pay).callOnActivityResult(10, shadowOf(reader).getResultCode(), shadowOf(reader).getResultIntent());
        // The password pop-up is found as the application's latest popup window.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        return pop.getContentView().findViewById(R.id.pv_pop_win);
    }

    static void typePassword(PayView pv, String password) {
        ((EditText) pv.getChildAt(1)).setText(password);
        Backend.settle();
    }

    static JsonObject lastOrder(StubServer server) {
        // The last element of orders is the order just placed.
        return server.array("orders").get(server.array("orders").size() - 1).getAsJsonObject();
    }

    @Test
    public void payByCardWithItsPassword() {
        CardPayMiddelActivity pay = order();
        PayView pv = readCard(pay);
        assertEquals("请输入助老卡密码", pv.getTitle().getText().toString());
        typePassword(pv, "000000");
        // A wrong password only shows a toast and leaves the payment screen open; the right one
        // closes it.
        assertEquals("助老卡密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());
        typePassword(pv, "123456");
        assertTrue(pay.isFinishing());
        CardPayResultActivity result = next(pay);
        assertEquals("支付成功", text(result, R.id.tip));
        assertEquals("31.00元", text(result, R.id.amount));
        // 200.00 minus 31.00 leaves 169.00 on elder 1.
        assertEquals("169.00", StubServer.find(server.array("elders"), "id", "1").get("balance").getAsString());
        assertEquals("11", lastOrder(server).get("status").getAsString());
    }

    /** On success the result's button leads to the rating (rateThePaidOrder); on failure it closes. */
    @Test
    public void aFailedPaymentsResultCloses() {
        // The result screen is built directly from extras, without a payment.
        Intent failed = new Intent().putExtra("result", false).putExtra("amount", "31.00").putExtra("oid", "x");
        CardPayResultActivity fail = Robolectric.buildActivity(CardPayResultActivity.class, failed).setup().get();
        assertEquals("支付失败", text(fail, R.id.tip));
        click(fail.findViewById(R.id.btn));
        assertTrue(fail.isFinishing());
        // No screen started, so a failed result leads to no rating.
        assertNull(shadowOf(fail).getNextStartedActivity());
    }

    @Test
    public void rateThePaidOrder() {
        CardPayMiddelActivity pay = order();
        typePassword(readCard(pay), "123456");
        CardPayResultActivity result = next(pay);
        click(result.findViewById(R.id.btn));
        CardPingjiaActivity rate = next(result);
        click(rate.findViewById(R.id.submit));
        // Submitting with no rating picked only shows a prompt.
        assertEquals("请对此订单进行评价", ShadowToast.getTextOfLatestToast());
        // Child 1 of the option row selects the second option.
        click(((LinearLayout) rate.findViewById(R.id.ly_view)).getChildAt(1));
        assertTrue(rate.findViewById(R.id.iv_select_two).isSelected());
        ((EditText) rate.findViewById(R.id.et_yijian)).setText("送货很快");
        // The counter reads 4 after the four-character comment is typed.
        assertEquals("4", text(rate, R.id.tv_num));
        click(rate.findViewById(R.id.submit));
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        assertTrue(rate.isFinishing());
        // On success both the rating and the result screens close.
        assertTrue(result.isFinishing());
        assertEquals("4", lastOrder(server).get("score").getAsString());
        assertEquals("送货很快", lastOrder(server).get("score_description").getAsString());
    }

    @Test
    public void aRefusedRatingKeepsBothScreensOpen() {
        StubServer.find(server.array("orders"), "oid", "122").addProperty("score", "5"); // rated before
        Intent paid = new Intent().putExtra("result", true).putExtra("amount", "45.00").putExtra("oid", "122");
        // The result screen for an order already rated is built directly, so the server refuses
        // the rating.
        CardPayResultActivity result = Robolectric.buildActivity(CardPayResultActivity.class, paid).setup().get();
        click(result.findViewById(R.id.btn));
        CardPingjiaActivity rate = next(result);
        click(((LinearLayout) rate.findViewById(R.id.ly_view)).getChildAt(0));
        click(rate.findViewById(R.id.submit));
        assertEquals("该订单已评价", ShadowToast.getTextOfLatestToast());
        assertFalse(rate.isFinishing());
        assertFalse(result.isFinishing());
    }
}
