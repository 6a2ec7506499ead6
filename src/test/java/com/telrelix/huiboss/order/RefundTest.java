/*
 * Exercises the refund tab of the order pager against the StubServer backend. It lists and
 * switches between the in-progress and finished types, approves, refuses through
 * RejectRefundActivity with a required reason, deletes, and reloads on RefundEvent. Other tests
 * open RefundDetailActivity and PensionRefundDetailActivity directly or from a row. They also
 * check that a rebuilt list starts at page one and that a late reply for a type no longer checked
 * does not replace the list. Assertions join several view texts into one string and pair each
 * toast with the status the server holds for the record.
 */
package com.telrelix.huiboss.order;

import static com.telrelix.huiboss.order.OrderFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.telrelix.huiboss.MainActivity;
import com.telrelix.huiboss.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;

import stub.server.StubServer;

/** The refund list, refund details, refusing with a reason, and the elder-card refund. */
@RunWith(RobolectricTestRunner.class)
public class RefundTest {

    /**
     * Joins the pro_text of each child of pro_list with spaces, so a whole progress line such as
     * "提交申请 商家审核" is compared at once. The trim drops the trailing space the loop leaves.
     */
    static String steps(RefundDetailActivity d) {
        LinearLayout steps = d.findViewById(R.id.pro_list);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < steps.getChildCount(); i++) b.append(text(steps.getChildAt(i), R.id.pro_text)).append(' ');
        return b.toString().trim();
    }

    @Test
    public void refundListSwitchesApprovesRefusesDeletesAndRefreshes() {
        MainActivity main = start().get();
        // Tab 5 of the order pager holds the refund list, and its first load shows 501, 502 and
        // 503.
        RefundOrderListFragment refunds = tab(orders(main), 5);
        assertEquals("501,502,503", ids(refunds.listView));
        View r = row(refunds.listView, "501");
        // A refund that is still an application shows both the approve and the refuse button.
        assertEquals("申请退款 审核通过 拒绝退款", text(r, R.id.status) + " " + text(r, R.id.btn1) + " " + text(r, R.id.btn2));
        assertEquals("退款中 删除订单", text(row(refunds.listView, "503"), R.id.status) + " " + text(row(refunds.listView, "503"), R.id.btn1));
        View milk = row(refunds.listView, "502");
        assertEquals("纯牛奶 250ml*12 x1", text(milk, R.id.tv_title_one) + " " + text(milk, R.id.specs) + " " + text(milk, R.id.num_one));

        // Approving from the list sets the server record to status 3, and the row then reads 退款中
        // without leaving the list.
        click(row(refunds.listView, "501"), R.id.btn1);
        assertEquals("已同意退款 3", toast() + " " + status("refunds", "501"));
        assertEquals("退款中", text(row(refunds.listView, "501"), R.id.status));
        // Refusing from the list does not change the record here; it only opens
        // RejectRefundActivity for a result with order 502.
        click(row(refunds.listView, "502"), R.id.btn2);
        assertEquals("502", openForResult(main, RejectRefundActivity.class).orderId);

        // tapped, as a user does: RadioGroup.check() calls the listener three times, and the replies race
        click(refunds.getView(), R.id.finish);
        assertEquals("504,505,506,507,508", ids(refunds.listView));
        // Rows in the finished type, such as 504, hide btn1.
        assertEquals(View.GONE, shown(row(refunds.listView, "504"), R.id.btn1));
        // Deleting asks for confirmation first, then removes both the row and the server record.
        click(row(refunds.listView, "506"), R.id.btn1);
        assertEquals("确认删除订单?", confirm());
        assertEquals("504,505,507,508", ids(refunds.listView));
        assertNull(record("refunds", "506"));

        // The records are edited on the server directly. 505 joins the in-progress list once its
        // status is 2. 502 is changed only after the tab switch, so its leaving shows that
        // RefundEvent plus settle made the fragment fetch again.
        record("refunds", "505").addProperty("status", "2");
        click(refunds.getView(), R.id.going);
        record("refunds", "502").addProperty("status", "6");
        EventBus.getDefault().post(new RefundEvent());
        settle();
        assertEquals("501,503,505", ids(refunds.listView));
    }

    @Test
    public void aRebuiltRefundListStartsAgainFromPageOne() {
        OrderFragment f = orders(start().get());
        RefundOrderListFragment refunds = tab(f, 5);
        // Loads a second page before the tab is left, so the check below fails if the rebuilt
        // fragment kept its old page counter.
        refunds.refreshLayout.autoLoadMore();
        settle();
        tab(f, 0);
        // Tab 5 is fetched again after tab 0 is shown, and it must hold only page one of the
        // default type.
        assertEquals("501,502,503", ids(((RefundOrderListFragment) tab(f, 5)).listView));
    }

    @Test
    public void aReplyForTheTypeNoLongerCheckedLeavesTheList() throws Exception {
        OrderFragment f = orders(start().get());
        click(((RefundOrderListFragment) tab(f, 5)).getView(), R.id.finish);
        tab(f, 0);
        // the rebuilt page asks for the layout's default type, then for the restored one; the stale reply is held back to come last
        // (handlers run under the server's lock, which waiting on the server lets go of)
        StubServer.Handler list = server.handler("/order/order_refund_list");
        CountDownLatch stale = new CountDownLatch(1);
        server.route("/order/order_refund_list", req -> {
            // Only requests for type tkz wait, and at most 100 waits of 50 ms, so a latch that is
            // never released lets the reply through after about five seconds instead of hanging.
            for (int i = 0; i < 100 && "tkz".equals(req.param("type")) && stale.getCount() > 0; i++) server.wait(50);
            return list.handle(req);
        });
        try {
            f.pager.setCurrentItem(5);
            RefundOrderListFragment refunds = (RefundOrderListFragment) f.fragmentArray[5];
            // Idles the main looper so callbacks run, up to 500 rounds of 10 ms, until the
            // restored finished-type rows arrive.
            for (int i = 0; i < 500 && !ids(refunds.listView).startsWith("504"); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            // The stale reply is released only after the restored one has landed. The assertions
            // then show it changed neither the checked button nor the list.
            stale.countDown();
            settle();
            assertEquals(R.id.finish, ((RadioGroup) refunds.getView().findViewById(R.id.state_group)).getCheckedRadioButtonId());
            assertEquals("504,505,506,507,508", ids(refunds.listView));
        } finally {
            // Putting the handler back in finally keeps later requests in this run from being
            // delayed even when an assertion fails.
            server.route("/order/order_refund_list", list);
        }
    }

    @Test
    public void refundDetailShowsAndApprovesRefusesDeletes() {
        MainActivity main = start().get();
        tapRow(((RefundOrderListFragment) tab(orders(main), 5)).listView, "501");
        RefundDetailActivity d = open(RefundDetailActivity.class);
        View v = d.getWindow().getDecorView();
        assertEquals("订单状态：申请退款", text(v, R.id.status));
        assertEquals("提交申请 商家审核", steps(d));
        assertEquals("TK20261216001 2026-12-16 09:30:00 商品破损", text(v, R.id.refund_no) + " " + text(v, R.id.apply_time) + " " + text(v, R.id.reason));
        assertEquals(2, ((GridView) d.findViewById(R.id.img_gird)).getAdapter().getCount());
        // The coupon and point deductions are shown with a "-￥ " prefix, while the amounts carry
        // no minus sign.
        assertEquals("￥86.00 ￥147.90 -￥ 5.00 -￥ 2.00", text(v, R.id.refund_amount) + " " + text(v, R.id.shop_amount) + " "
                + text(v, R.id.coupon_price) + " " + text(v, R.id.point_price));
        assertEquals("王五 快递物流 微信支付 拒绝退款 审核通过", text(v, R.id.receiver) + " " + text(v, R.id.deliver_type) + " "
                + text(v, R.id.pay_type) + " " + text(v, R.id.btn1) + " " + text(v, R.id.btn2));
        // A map app is installed for the geo URI, so tapping location starts an intent carrying
        // exactly that URI.
        installMapApp("geo:30.5728,104.0668");
        click(d, R.id.location);
        assertEquals("geo:30.5728,104.0668", started().getDataString());
        // On the detail screen btn2 approves, the reverse of the list rows, and the screen
        // finishes afterwards.
        click(d, R.id.btn2);
        assertEquals("已同意退款 3", toast() + " " + status("refunds", "501"));
        assertTrue(d.isFinishing());

        // The detail is built straight from an intent with id 502, without going through the list.
        RefundDetailActivity refuse = Robolectric.buildActivity(RefundDetailActivity.class, new Intent().putExtra("id", "502")).setup().get();
        settle();
        click(refuse, R.id.btn1);
        RejectRefundActivity reason = openForResult(refuse, RejectRefundActivity.class);
        type(reason, R.id.content, "商品已拆封");
        click(reason, R.id.right);
        // After the reason is sent, the refused detail gains a third step, 已拒绝, and btn2 turns
        // into delete.
        backTo(refuse, reason);
        assertEquals("订单状态：已拒绝 提交申请 商家审核 已拒绝 删除订单", text(refuse.getWindow().getDecorView(), R.id.status) + " "
                + steps(refuse) + " " + text(refuse.getWindow().getDecorView(), R.id.btn2));

        RefundDetailActivity done = Robolectric.buildActivity(RefundDetailActivity.class, new Intent().putExtra("id", "504")).setup().get();
        settle();
        // A finished refund shows all four steps.
        assertEquals("提交申请 商家审核 退款中 已完成", steps(done));
        click(done, R.id.btn2);
        assertEquals("确认删除订单?", confirm());
        assertNull(record("refunds", "504"));
        assertTrue(done.isFinishing());
    }

    @Test
    public void rejectReasonCountsAndIsRequired() {
        start();
        RejectRefundActivity r = Robolectric.buildActivity(RejectRefundActivity.class, new Intent().putExtra("id", "502")).setup().get();
        assertEquals("0/50", r.wordNumTx.getText().toString());
        // The counter counts the trimmed text, so "  ab " gives 2/50.
        type(r, R.id.content, "  ab ");
        assertEquals("2/50", r.wordNumTx.getText().toString());
        // A reason of only spaces is refused with a toast, and the record keeps status 2.
        type(r, R.id.content, "   ");
        click(r, R.id.right);
        assertEquals("请输入拒绝退款的具体原因 2", toast() + " " + status("refunds", "502"));
        type(r, R.id.content, "已过退货期");
        click(r, R.id.right);
        // A valid reason sets status 5 and stores the text in the record's refund_rejust field.
        assertEquals("已拒绝退款 5 已过退货期", toast() + " " + status("refunds", "502") + " "
                + record("refunds", "502").get("refund_rejust").getAsString());
        assertTrue(r.isFinishing());
    }

    @Test
    public void pensionRefundIsShownReadOnly() {
        MainActivity main = start().get();
        RefundOrderListFragment refunds = tab(orders(main), 5);
        click(refunds.getView(), R.id.finish);
        // Row 508 is reached only after switching to the finished type, and it opens the
        // elder-card screen instead of RefundDetailActivity.
        tapRow(refunds.listView, "508");
        PensionRefundDetailActivity p = open(PensionRefundDetailActivity.class);
        View v = p.getWindow().getDecorView();
        assertEquals("已完成 TK20261209008 ￥45.00 周爷爷 510100195005055678 助老卡支付", text(v, R.id.tv_status) + " " + text(v, R.id.refund_no)
                + " " + text(v, R.id.refund_amount) + " " + text(v, R.id.receiver) + " " + text(v, R.id.card_no) + " " + text(v, R.id.pay_type));
    }
}
