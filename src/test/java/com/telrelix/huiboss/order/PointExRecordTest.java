/*
 * Opens the points-exchange order list by tapping central and then point_ex on the main screen,
 * and renders its three rows through the adapter. It then verifies the first order through
 * LiftCodeActivity. A wrong code leaves the record's status at 0. The right code sets it to 1,
 * opens CheckSuccessActivity and changes that row's shown status.
 */
package com.telrelix.huiboss.order;

import static com.telrelix.huiboss.order.OrderFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.telrelix.huiboss.MainActivity;
import com.telrelix.huiboss.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The points-exchange orders, checked through LiftCodeActivity's points branch. */
@RunWith(RobolectricTestRunner.class)
public class PointExRecordTest {

    @Test
    public void listsPointOrdersAndChecksOne() {
        MainActivity main = start().get();
        click(main, R.id.central);
        click(main, R.id.point_ex);
        PointExRecordActivity p = open(PointExRecordActivity.class);
        assertEquals(3, p.adapter.getCount());
        View first = p.adapter.getView(0, null, p.listView), last = p.adapter.getView(2, null, p.listView);
        // Joining title, points and status into one string lets a single assertion show every
        // field that differs.
        assertEquals("保温杯 800积分  x1 待核销", text(first, R.id.title) + " " + text(first, R.id.points) + " " + text(first, R.id.status));
        assertEquals("已核销", text(last, R.id.status));
        // The already verified last row hides its verify button.
        assertEquals(View.GONE, shown(last, R.id.verify));

        // Tapping verify on row 0 carries order 701, and a non-empty type, into LiftCodeActivity.
        click(first, R.id.verify);
        LiftCodeActivity code = open(LiftCodeActivity.class);
        assertEquals("701", code.orderId);
        assertTrue(!code.type.isEmpty());
        type(code, R.id.code, "JF000");
        click(code, R.id.confirm);
        assertEquals("核销码错误 0", toast() + " " + status("point_orders", "701"));
        type(code, R.id.code, "JF701X");
        click(code, R.id.confirm);
        assertEquals("核销成功 1", toast() + " " + status("point_orders", "701"));
        assertEquals("自提码验证成功", open(CheckSuccessActivity.class).tv_type.getText().toString());
        // Row 0 is rendered again from the adapter, so the new status shows without reopening the
        // list screen.
        assertEquals("已核销", text(p.adapter.getView(0, null, p.listView), R.id.status));
    }
}
