/*
 * Drives the order detail screens, and the elder-card order's pay hand-off, through Robolectric
 * against the stub server that start() boots. A detail screen is reached in one of two ways. It is
 * opened by tapping a list row and then building the started intent with open(), or it is built
 * directly by detail() with an "id" extra. Every step settles afterwards, so the server's answer
 * is bound before the asserts read the views. One test routes the details endpoint to fail and
 * puts the saved handler back in a finally block.
 */
package com.telrelix.huiboss.order;

import static com.telrelix.huiboss.order.OrderFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.telrelix.huiboss.MainActivity;
import com.telrelix.huiboss.R;
import com.telrelix.huiboss.old.CardPayMiddelActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import stub.server.StubServer;

/** The order detail screens, and the elder-card order's pay button. */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailTest {

    /**
     * setup() takes the screen through its lifecycle, which sends the details request; settle()
     * then waits for that answer so the fields are filled in when this returns.
     */
    static OrderDetailActivity detail(String id) {
        OrderDetailActivity a = Robolectric.buildActivity(OrderDetailActivity.class, new Intent().putExtra("id", id)).setup().get();
        settle();
        return a;
    }

    /**
     * Reads through the decor view, so ids inside included layouts are found as well as those set
     * directly on the activity.
     */
    static String text(OrderDetailActivity a, int id) {
        return OrderFlow.text(a.getWindow().getDecorView(), id);
    }

    /**
     * Order 103 is opened by tapping its row on tab 1 rather than by id, so this also checks the
     * intent the list builds. After the bottom button confirms the order, the status and track
     * texts come from the refreshed details.
     */
    @Test
    public void detailBlocksTrackMapAndBottomButton() {
        MainActivity main = start().get();
        tapRow(((OrderListFragment) tab(orders(main), 1)).listView, "103");
        OrderDetailActivity d = open(OrderDetailActivity.class);
        assertEquals("待发货", text(d, R.id.tv_status));
        // The countdown depends on the clock, so only its mm:ss shape is checked.
        assertTrue(text(d, R.id.tv_status_info).matches("自动确认订单：\\d\\d:\\d\\d"));
        assertEquals("王五 13900003333 滨江花园5-1-302 小慧快送 请尽快送达", text(d, R.id.receiver) + " " + text(d, R.id.mobile) + " "
                + text(d, R.id.address) + " " + text(d, R.id.deliver_type) + " " + text(d, R.id.remarks));
        assertEquals(1, ((ListView) d.findViewById(R.id.listview)).getAdapter().getCount());
        // Worked amounts: goods 45.00 plus delivery 5.00 minus coupon 0.00 gives the 50.00 total;
        // the settle amount 47.50 is shown as the server sends it.
        assertEquals("￥45.00 +￥ 5.00 -￥ 0.00 ￥50.00 ￥47.50 微信支付", text(d, R.id.shop_amount) + " " + text(d, R.id.dis_fee) + " "
                + text(d, R.id.coupon_price) + " " + text(d, R.id.total_price) + " " + text(d, R.id.settle_amount) + " " + text(d, R.id.pay_type));
        assertEquals("确认订单", text(d, R.id.oprate));
        click(d, R.id.oprate);
        assertEquals("订单已确认", toast());
        // Confirming reloads the details, so the status info and the latest track line both
        // change, and the button hides.
        assertEquals("等待快送员接单 商家已确认订单", text(d, R.id.tv_status_info) + " " + text(d, R.id.track_info));
        assertEquals(View.GONE, d.findViewById(R.id.oprate).getVisibility());

        click(d, R.id.track_view);
        ListView track = dialog().findViewById(R.id.list);
        // Two track entries remain after the confirm step above, so the dialog lists the confirm
        // as well.
        assertEquals(2, track.getAdapter().getCount());
        click(dialog().getWindow().getDecorView(), R.id.confirm);

        // The location tap can only start a screen if something resolves the geo intent, so the
        // map app is registered first.
        installMapApp("geo:30.5728,104.0668");
        click(d, R.id.location);
        assertEquals("geo:30.5728,104.0668", started().getDataString());
    }

    /**
     * Each id opens a detail whose data shows one block: rider, express number with copy, pick-up
     * address, discounts, unpaid countdown and cancel reason.
     */
    @Test
    public void riderExpressPickUpAndDiscountBlocks() {
        start();
        OrderDetailActivity rider = detail("110");
        assertEquals(View.VISIBLE, rider.findViewById(R.id.riderv).getVisibility());
        assertEquals("刘师傅 13700009999 联系快递员", text(rider, R.id.rider) + " " + text(rider, R.id.rider_mobile) + " " + text(rider, R.id.oprate));

        OrderDetailActivity express = detail("112");
        assertEquals("SF1000000112", text(express, R.id.trans_no));
        click(express, R.id.copy);
        assertEquals("复制成功", toast());
        // The copy button is checked through the system clipboard, not just through its toast.
        ClipboardManager cb = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("SF1000000112", cb.getPrimaryClip().getItemAt(0).getText().toString());

        OrderDetailActivity pickUp = detail("111");
        assertEquals("锦江区春熙路1号汇老板便利店 自提验证", text(pickUp, R.id.lift_address) + " " + text(pickUp, R.id.oprate));

        OrderDetailActivity discount = detail("119");
        // Coupon 5.00 and points 2.00 are both shown as deductions; the first rule row is an
        // inflated child of ly_point_view.
        assertEquals("-￥ 5.00 -￥ 2.00", text(discount, R.id.coupon_price) + " " + text(discount, R.id.point_price));
        LinearLayout rules = discount.findViewById(R.id.ly_point_view);
        assertEquals("满50减5 - ¥5.00", OrderFlow.text(rules.getChildAt(0), R.id.tv_point_name) + " "
                + OrderFlow.text(rules.getChildAt(0), R.id.tv_point_price));

        OrderDetailActivity unpaid = detail("101");
        // The pattern accepts any countdown from 10:00 to 15:59, so the test does not depend on
        // the exact minute it runs.
        assertTrue(text(unpaid, R.id.tv_status_info).matches("自动取消订单：1[0-5]:\\d\\d"));
        assertEquals(View.GONE, unpaid.findViewById(R.id.payv).getVisibility());

        OrderDetailActivity cancelled = detail("120");
        assertEquals("已取消 取消原因：用户取消：不想要了", text(cancelled, R.id.tv_status) + " " + text(cancelled, R.id.tv_status_info));
    }

    /**
     * Order 121 splits 163.00 into 100.00 on the card and 63.00 paid otherwise. The pay button
     * passes those two amounts and the order id as string extras, and CardPayMiddelActivity shows
     * them again with a unit suffix.
     */
    @Test
    public void pensionDetailAndPay() {
        MainActivity main = start().get();
        tapRow(((OrderListFragment) tab(orders(main), 0)).listView, "121");
        PensionOrderDetailActivity p = open(PensionOrderDetailActivity.class);
        View v = p.getWindow().getDecorView();
        assertEquals("待付款 陈奶奶 510100199001011234 待支付：¥163.00", OrderFlow.text(v, R.id.tv_status) + " " + OrderFlow.text(v, R.id.receiver)
                + " " + OrderFlow.text(v, R.id.card_num) + " " + OrderFlow.text(v, R.id.settle_amount));
        assertEquals("¥100.00 ¥63.00", OrderFlow.text(v, R.id.card_pay) + " " + OrderFlow.text(v, R.id.other_pay));
        click(p, R.id.btn_pay);
        Intent pay = started();
        assertEquals(CardPayMiddelActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("121 100.00 63.00", pay.getStringExtra("oid") + " " + pay.getStringExtra("card") + " " + pay.getStringExtra("other"));
        View payScreen = Robolectric.buildActivity(CardPayMiddelActivity.class, pay).setup().get().getWindow().getDecorView();
        assertEquals("100.00元 63.00元", OrderFlow.text(payScreen, R.id.card_pay) + " " + OrderFlow.text(payScreen, R.id.order_pay));

        // Order 122 is already done, so the pay button is gone and its track has one entry.
        PensionOrderDetailActivity done = Robolectric.buildActivity(PensionOrderDetailActivity.class, new Intent().putExtra("id", "122")).setup().get();
        settle();
        View dv = done.getWindow().getDecorView();
        assertEquals("已完成 助老卡支付", OrderFlow.text(dv, R.id.tv_status) + " " + OrderFlow.text(dv, R.id.pay_type));
        assertEquals(View.GONE, done.findViewById(R.id.btn_pay).getVisibility());
        click(done, R.id.track_view);
        Dialog track = dialog();
        assertEquals(1, ((ListView) track.findViewById(R.id.list)).getAdapter().getCount());
    }

    /**
     * Every details request throws, so no screen ever receives its data. Taps on the track view
     * and the map link must then start nothing. The map app is installed, so the final null check
     * would catch a start that went through.
     */
    @Test
    public void tapsBeforeAnyDetailHasLoadedDoNothing() {
        start();
        StubServer.Handler details = server.handler("/order/order_details");
        server.route("/order/order_details", req -> {
            throw new IOException("network down");
        });
        // The saved handler is put back even when an assertion fails.
        try {
            OrderDetailActivity d = detail("103");
            installMapApp("geo:30.5728,104.0668");
            click(d, R.id.track_view);
            click(d, R.id.location);
            PensionOrderDetailActivity p = Robolectric.buildActivity(PensionOrderDetailActivity.class, new Intent().putExtra("id", "122")).setup().get();
            settle();
            click(p, R.id.track_view);
            assertNull(started());
        } finally {
            server.route("/order/order_details", details);
        }
    }
}
