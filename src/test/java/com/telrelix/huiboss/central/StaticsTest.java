/*
 * Tests OrderStaticsActivity (order_type 0) and ZlkOrderStaticsActivity (order_type 1) against
 * counts taken from the server's seeded orders. Ranges are chosen through the wheel date dialog,
 * and a refused pick leaves a toast. wholeRange sets a span wide enough to hold every order, so
 * each shown number must equal count(...) for its type and status.
 */
package com.telrelix.huiboss.central;

import static com.telrelix.huiboss.goods.GccUi.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.aigestudio.wheelpicker.widgets.WheelDatePicker;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telrelix.huiboss.Backend;
import com.telrelix.huiboss.R;
import com.telrelix.huiboss.order.OrderDetailActivity;
import com.telrelix.huiboss.order.RefundDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The mall and elder-card order statistics over a picked range. */
@RunWith(RobolectricTestRunner.class)
public class StaticsTest {

    /**
     * Clicks the date field, sets year, month and day on the picker, and confirms with select. The
     * month is the calendar number as shown, so (2000, 1, 1) shows "2000-1-1".
     */
    static void pickDate(Activity a, int field, int y, int m, int d) {
        click(a, field);
        Dialog dialog = dialog();
        WheelDatePicker picker = dialog.findViewById(R.id.date_picker);
        picker.setSelectedYear(y);
        picker.setSelectedMonth(m);
        picker.setSelectedDay(d);
        click(dialog.findViewById(R.id.select));
    }

    /** Orders of the type, and of those the ones with the status ("" for all). */
    static int count(int type, String status) {
        // For example, count(0, "7") counts mall orders with status "7", and count(0, "") counts
        // all mall orders.
        int n = 0;
        for (JsonElement e : server.array("orders")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("order_type").getAsInt() == type && (status.isEmpty() || status.equals(str(o, "status")))) n++;
        }
        return n;
    }

    /** Picks 2000-1-1 to 2100-12-31 (every seeded order), after the two refused picks. */
    static void wholeRange(Activity a) {
        // The start is set before the end. 2101-1-1 is refused against the end already in place,
        // and 1999-5-5 is refused against the new start of 2000-1-1.
        pickDate(a, R.id.date_start, 2101, 1, 1);
        assertEquals("开始时间不能大于结束时间", toast());
        pickDate(a, R.id.date_start, 2000, 1, 1);
        assertEquals("2000-1-1", text(a, R.id.date_start));
        pickDate(a, R.id.date_end, 1999, 5, 5);
        assertEquals("结束时间不能小于开始时间", toast());
        pickDate(a, R.id.date_end, 2100, 12, 31);
        assertEquals("2100-12-31", text(a, R.id.date_end));
    }

    @Test
    public void mallStatisticsCountTheRangeAndRowsOpenTheirDetails() {
        login();
        OrderStaticsActivity a = open(OrderStaticsActivity.class, new Intent());
        wholeRange(a);
        // Finished is status "7", pre-orders are all orders and cancelled is status "51". The list
        // holds one row per mall order.
        assertEquals(String.valueOf(count(0, "7")), text(a, R.id.count_finish));
        assertEquals(String.valueOf(count(0, "")), text(a, R.id.count_pre_order));
        assertEquals(String.valueOf(count(0, "51")), text(a, R.id.count_cancel));
        assertEquals(count(0, ""), a.adapter.getCount());

        // Finds the first row with refunds. The seeded orders need one, or withRefund stays -1.
        int withRefund = -1;
        for (int i = 0; i < a.adapter.getCount() && withRefund < 0; i++) {
            if (!a.adapter.getItem(i).getRefund_list().isEmpty()) withRefund = i;
        }
        View order = row(a.listView, withRefund);
        OrderStatic.ListBean bean = a.adapter.getItem(withRefund);
        assertEquals(bean.getOrder_number(), text(order, R.id.order_no));
        ListView refunds = order.findViewById(R.id.refund_list);
        View refund = row(refunds, 0);
        // Refund rows are numbered from 1 in their label.
        assertEquals("售后服务单1:", text(refund, R.id.tv_num));
        click(refund.findViewById(R.id.detail));
        assertEquals(bean.getRefund_list().get(0).getId(), started(a, RefundDetailActivity.class).getStringExtra("id"));
        click(order.findViewById(R.id.tv_info));
        assertEquals(bean.getId(), started(a, OrderDetailActivity.class).getStringExtra("id"));
    }

    @Test
    public void cardStatisticsCountTheRangeAndTheirTotals() {
        login();
        ZlkOrderStaticsActivity a = open(ZlkOrderStaticsActivity.class, new Intent());
        wholeRange(a);
        // The total counts every card order, all_finish status "7" and dfk_order status "1".
        assertEquals(String.valueOf(count(1, "")), text(a, R.id.lj_order_num));
        assertEquals(String.valueOf(count(1, "7")), text(a, R.id.all_finish));
        assertEquals(String.valueOf(count(1, "1")), text(a, R.id.dfk_order));
        assertEquals(count(1, ""), a.adapter.getCount());
        click(row(a.listView, 0).findViewById(R.id.tv_info));
        assertEquals(a.adapter.getItem(0).getId(), started(a, OrderDetailActivity.class).getStringExtra("id"));
    }

    @Test
    public void aFailedReplyLeavesTheScreenAsItWas() {
        login();
        OrderStaticsActivity a = open(OrderStaticsActivity.class, new Intent());
        ZlkOrderStaticsActivity z = open(ZlkOrderStaticsActivity.class, new Intent());
        String finished = text(a, R.id.count_finish);
        int rows = z.adapter.getCount();
        // Malformed dates are written straight into the fields, skipping the picker. The test
        // expects the refreshed requests to fail and the count and row number to stay as they
        // were.
        fill(a, R.id.date_start, "2024-13-45");
        fill(z, R.id.date_end, "x");
        a.refreshLayout.autoRefresh();
        z.refreshLayout.autoRefresh();
        Backend.settle();
        assertEquals(finished, text(a, R.id.count_finish));
        assertEquals(rows, z.adapter.getCount());
    }
}
