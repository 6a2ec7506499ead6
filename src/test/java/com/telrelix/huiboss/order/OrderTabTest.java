/*
 * Drives the orders tab through its pager: six list tabs, a classify popup that filters every
 * list, paging and refresh, and the row buttons that move an order on. The server's records are
 * read back to check each action's effect. One test holds the list endpoints' answers behind a
 * latch, so a classify pick lands while requests for the earlier classify are still open, and then
 * checks that those late answers are dropped.
 */
package com.telrelix.huiboss.order;

import static com.telrelix.huiboss.order.OrderFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrelix.huiboss.Backend;
import com.telrelix.huiboss.MainActivity;
import com.telrelix.huiboss.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import okhttp3.Dispatcher;
import stub.server.StubServer;

/** The orders tab, its lists, and the row actions. */
@RunWith(RobolectricTestRunner.class)
public class OrderTabTest {

    /**
     * The popup counts add up, 30 mall plus 2 elder-card gives 32. Picking the third row filters
     * the unpaid list to 121, which shows its tag, and leaves the to-ship list empty.
     */
    @Test
    public void tabsAndClassifyFilter() {
        OrderFragment f = orders(start().get());
        StringBuilder tabs = new StringBuilder();
        for (int i = 0; i < f.tabLayout.getTabCount(); i++) tabs.append(f.tabLayout.getTabAt(i).getText()).append(' ');
        assertEquals("待付款 待发货 待收货 已完成 已取消 退款售后 ", tabs.toString());
        OrderListFragment unpaid = tab(f, 0);
        assertEquals("102,101,121", ids(unpaid.listView));

        f.titleTx.performClick();
        settle();
        assertTrue(f.popupWindow.isShowing());
        StringBuilder rows = new StringBuilder();
        for (View v : f.classifyItemViewList) rows.append(((TextView) v).getText()).append(' ');
        assertEquals("全部订单（32） 商城订单（30） 助老卡订单（2） ", rows.toString());
        f.classifyItemViewList.get(2).performClick();
        settle();
        assertEquals("助老卡订单", f.titleTx.getText().toString());
        assertFalse(f.popupWindow.isShowing());
        assertEquals("121", ids(unpaid.listView));
        assertEquals(View.VISIBLE, shown(row(unpaid.listView, "121"), R.id.tag));
        OrderListFragment toShip = tab(f, 1);
        assertEquals("", ids(toShip.listView));
    }

    /**
     * Tab 3 is visited and then left, so the pager rebuilds it after the pick. Its rows must all
     * have order type 0. The count check keeps the loop from passing on an empty list.
     */
    @Test
    public void aClassifyPickReachesATabThePagerRebuilds() {
        OrderFragment f = orders(start().get());
        tab(f, 3);
        tab(f, 0);
        f.titleTx.performClick();
        settle();
        f.classifyItemViewList.get(1).performClick();
        settle();
        OrderListFragment done = tab(f, 3);
        for (int i = 0; i < done.adapter.getCount(); i++) assertEquals(0, done.adapter.getItem(i).getOrder_type());
        assertTrue(done.adapter.getCount() > 0);
    }

    /** Answers for the "qb" classify wait, letting go of the server's lock, until the gate opens (10 s at most). */
    static StubServer.Handler heldForAll(StubServer.Handler h, CountDownLatch gate) {
        return req -> {
            for (int i = 0; i < 200 && "qb".equals(req.param("classify")) && gate.getCount() > 0; i++) server.wait(50);
            return h.handle(req);
        };
    }

    /**
     * Tab 2 is shown first. Both list endpoints are then held until the gate opens, so the answers
     * for tabs 4 and 5 are still open when the elder-card pick is made.
     */
    @Test
    public void aReplyForTheClassifyNoLongerPickedLeavesTheTabs() throws Exception {
        OrderFragment f = orders(start().get());
        tab(f, 2);
        Dispatcher calls = Backend.calls();
        StubServer.Handler orders = server.handler("/order/order_list"), refunds = server.handler("/order/order_refund_list");
        CountDownLatch gate = new CountDownLatch(1);
        server.route("/order/order_list", heldForAll(orders, gate));
        server.route("/order/order_refund_list", heldForAll(refunds, gate));
        try {
            // tab 4 and the preloaded tab 5 ask for all orders; the pick comes while those answers are on the way
            f.pager.setCurrentItem(4);
            // The fake clock is advanced directly here. settle() would keep repeating while the
            // held calls stay open.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            f.titleTx.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            f.classifyItemViewList.get(2).performClick();
            // Waits until exactly the two held calls are running and the main looper has nothing
            // left. Only then does the gate open, so the old replies arrive after the pick.
            for (int i = 0; i < 1000 && !(calls.runningCallsCount() == 2 && shadowOf(Looper.getMainLooper()).isIdle()); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            gate.countDown();
            settle();
            assertEquals("助老卡订单", f.titleTx.getText().toString());
            // Tab 4 is read straight from the array so the pager stays where it is; both lists
            // must be empty under the new classify.
            assertEquals("", ids(((OrderListFragment) f.fragmentArray[4]).listView));
            assertEquals("", ids(((RefundOrderListFragment) tab(f, 5)).listView));
        } finally {
            server.route("/order/order_list", orders);
            server.route("/order/order_refund_list", refunds);
        }
    }

    /**
     * Order 102 has two goods, 3 items and a total of 147.90, so it gets the multi-goods layout;
     * 101 gets the single one. On the done tab, load more adds a second page (10 to 15 rows) and
     * refresh goes back to 10. Order 122 starts the elder-card detail; 116 opens the regular one
     * with its id.
     */
    @Test
    public void listRowsPagingAndRowTaps() {
        OrderFragment f = orders(start().get());
        OrderListFragment unpaid = tab(f, 0);
        View multi = row(unpaid.listView, "102"), single = row(unpaid.listView, "101");
        assertEquals(View.VISIBLE, shown(multi, R.id.multi_goods));
        assertEquals(2, ((LinearLayout) multi.findViewById(R.id.goods_container)).getChildCount());
        assertEquals("共3件", text(multi, R.id.multi_num));
        assertEquals("￥147.90", text(multi, R.id.multi_price));
        assertEquals(View.VISIBLE, shown(single, R.id.one_goods));
        assertEquals("红富士苹果 5斤装 ￥29.90 x1", text(single, R.id.tv_title_one) + " " + text(single, R.id.specs) + " "
                + text(single, R.id.price_one) + " " + text(single, R.id.num_one));
        assertEquals("到店自提 张三 幸福路88号3栋201 待付款", text(single, R.id.deliver_type) + " " + text(single, R.id.receiver) + " "
                + text(single, R.id.address) + " " + text(single, R.id.status));

        OrderListFragment done = tab(f, 3);
        assertEquals(10, done.adapter.getCount());
        done.refreshLayout.autoLoadMore();
        settle();
        assertEquals(15, done.adapter.getCount());
        done.refreshLayout.autoRefresh();
        settle();
        assertEquals(10, done.adapter.getCount());

        tapRow(done.listView, "122");
        assertEquals(PensionOrderDetailActivity.class.getName(), started().getComponent().getClassName());
        tapRow(done.listView, "116");
        assertEquals("116", open(OrderDetailActivity.class).orderId);
    }

    /**
     * Each check fetches the row again, so it reads the adapter's updated data. 103 moves to "21"
     * and loses its button. 107 asks for confirmation, moves to "3" and relabels its button. 109
     * goes from "3" to "31" in two taps. 106 dials the rider, and its call button dials the
     * customer.
     */
    @Test
    public void rowActionsMoveTheOrderOn() {
        MainActivity main = start().get();
        OrderListFragment toShip = tab(orders(main), 1);
        click(row(toShip.listView, "103"), R.id.btn1);
        assertEquals("订单已确认", toast());
        assertEquals("21", status("orders", "103"));
        View r = row(toShip.listView, "103");
        assertEquals("商家已确认订单,等待快送员接单", text(r, R.id.statu_info));
        assertEquals(View.GONE, shown(r, R.id.btn1));

        assertEquals("备货完成", text(row(toShip.listView, "107"), R.id.btn1));
        click(row(toShip.listView, "107"), R.id.btn1);
        assertEquals("确认备货完成?", confirm());
        assertEquals("3", status("orders", "107"));
        assertEquals("自提验证", text(row(toShip.listView, "107"), R.id.btn1));

        click(row(toShip.listView, "109"), R.id.btn1);
        assertEquals("3", status("orders", "109"));
        assertEquals("确认送达", text(row(toShip.listView, "109"), R.id.btn1));
        click(row(toShip.listView, "109"), R.id.btn1);
        assertEquals("31", status("orders", "109"));
        assertEquals("商户已送达，等待用户确认", text(row(toShip.listView, "109"), R.id.statu_info));

        click(row(toShip.listView, "106"), R.id.btn1);
        assertEquals("tel:13700009999", started().getDataString());
        click(row(toShip.listView, "106"), R.id.call);
        assertEquals("tel:13900002222", started().getDataString());
    }

    /**
     * Confirming with no number is refused. The typed number has spaces around it and is stored
     * without them, while 108 moves to "3". After a resume the to-ship list reloads without 108.
     */
    @Test
    public void expressAndPickUpFromTheList() {
        ActivityController<MainActivity> main = start();
        OrderFragment f = orders(main.get());
        OrderListFragment toShip = tab(f, 1);
        click(row(toShip.listView, "108"), R.id.btn1);
        ExpressCodeActivity express = openForResult(main.get(), ExpressCodeActivity.class);
        assertEquals("快递发货 请输入发货快递单号", text(express.getWindow().getDecorView(), R.id.title) + " " + express.tipTx.getText());
        click(express, R.id.confirm);
        assertEquals("请输入快递单号", toast());
        type(express, R.id.code, " SF100200 ");
        click(express, R.id.confirm);
        assertEquals("发货成功", toast());
        assertTrue(express.isFinishing());
        assertEquals("3 SF100200", status("orders", "108") + " " + record("orders", "108").get("express").getAsString());
        main.pause().resume();
        settle();
        assertEquals("104,103,106,105,107,109", ids(toShip.listView));

        // The pick-up dialog's cancel only closes it. The code screen refuses an empty code, then
        // a wrong one, and accepts 111's code, which moves it to "7" and opens the success screen.
        OrderListFragment onTheWay = tab(f, 2);
        click(row(onTheWay.listView, "111"), R.id.btn1);
        Dialog lift = dialog();
        click(lift.getWindow().getDecorView(), R.id.cancel);
        assertFalse(lift.isShowing());
        click(row(onTheWay.listView, "111"), R.id.btn1);
        click(dialog().getWindow().getDecorView(), R.id.lift_code);
        LiftCodeActivity code = openForResult(main.get(), LiftCodeActivity.class);
        click(code, R.id.confirm);
        assertEquals("请输入自提码", toast());
        type(code, R.id.code, "ZT0000");
        click(code, R.id.confirm);
        assertEquals("自提码错误", toast());
        type(code, R.id.code, "A1B2C3");
        click(code, R.id.confirm);
        assertEquals("验证成功", toast());
        assertEquals("7", status("orders", "111"));
        assertEquals("自提码验证成功", open(CheckSuccessActivity.class).tv_type.getText().toString());
    }
}
