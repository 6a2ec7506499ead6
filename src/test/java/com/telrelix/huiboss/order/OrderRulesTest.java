/*
 * Checks the rules the order jobs depend on. The server refuses an action once the stored state no
 * longer allows it, a recycled row view shows only its own order's button, and coming back to the
 * screen reloads a list's first page.
 */
package com.telrelix.huiboss.order;

import static com.telrelix.huiboss.order.OrderFlow.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.telrelix.huiboss.MainActivity;
import com.telrelix.huiboss.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The rules the order jobs rest on: state checks on the server, recycled rows, reloading a list. */
@RunWith(RobolectricTestRunner.class)
public class OrderRulesTest {

    /**
     * The detail of 104 is built before the list's button moves 104 on to status "2", so its own
     * confirm button still shows and the server must refuse it. Refund 503 cannot be deleted in
     * status "3", and the refund list keeps its three rows.
     */
    @Test
    public void serverRefusesActionsTheStateDoesNotAllow() {
        MainActivity main = start().get();
        OrderDetailActivity d = Robolectric.buildActivity(OrderDetailActivity.class, new Intent().putExtra("id", "104")).setup().get();
        settle();
        click(row(((OrderListFragment) tab(orders(main), 1)).listView, "104"), R.id.btn1);
        assertEquals("2", status("orders", "104"));
        click(d, R.id.oprate);
        assertEquals("当前订单状态不能确认订单", toast());

        RefundOrderListFragment refunds = tab(orders(main), 5);
        click(row(refunds.listView, "503"), R.id.btn1);
        confirm();
        assertEquals("退款处理中，不能删除 3", toast() + " " + status("refunds", "503"));
        assertEquals("501,502,503", ids(refunds.listView));
    }

    /**
     * Passing the view bound for 104, with its button visible, as convertView makes the unpaid
     * adapter rebind it; the button must be hidden again, not left over.
     */
    @Test
    public void aRecycledRowShowsOnlyItsOwnOrdersButton() {
        OrderListFragment list = tab(orders(start().get()), 1);
        View confirmRow = row(list.listView, "104");
        assertEquals(View.VISIBLE, shown(confirmRow, R.id.btn1));
        OrderListFragment unpaid = tab(orders((MainActivity) list.getActivity()), 0);
        View reused = unpaid.adapter.getView(0, confirmRow, unpaid.listView);
        assertEquals("待付款", text(reused, R.id.status));
        assertEquals(View.GONE, shown(reused, R.id.btn1));
    }

    /**
     * Page 2 adds 5 rows to the first 10, giving 15. The pause and resume cycle then reloads only
     * page 1, giving 10 again.
     */
    @Test
    public void comingBackToAListReloadsItsFirstPage() {
        ActivityController<MainActivity> main = start();
        OrderListFragment done = tab(orders(main.get()), 3);
        done.getData(2);
        settle();
        assertEquals(15, done.adapter.getCount());
        main.pause().resume();
        settle();
        assertEquals(10, done.adapter.getCount());
    }
}
