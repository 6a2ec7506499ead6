/*
 * Covers the search screen and the two scan paths. search() types a key and fires the keyboard's
 * search action. Scans work by writing a QR image with showQr, opening QrScanActivity for a result
 * and handing that result back with backTo. The server's stored status shows whether a pick-up or
 * points order was verified.
 */
package com.telrelix.huiboss.order;

import static com.telrelix.huiboss.order.OrderFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.king.zxing.CameraScan;
import com.telrelix.huiboss.MainActivity;
import com.telrelix.huiboss.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Order search, and scanning pick-up and points-order codes. */
@RunWith(RobolectricTestRunner.class)
public class OrderSearchScanTest {

    /**
     * The editor action is fired on the field directly, the same path as the keyboard's search
     * key, and the request is settled.
     */
    static void search(OrderSerchActivity s, String key) {
        EditText ed = s.findViewById(R.id.ed_search);
        ed.setText(key);
        ed.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
    }

    /**
     * A phone number matches seven orders, listed in the server's order. In the pick-up dialog, a
     * code for order 107 is refused for 111, which stays at "3". An order number narrows the list
     * to 103, whose confirm sets "21" in place. The first cancel clears the key and the list; only
     * the second closes the screen.
     */
    @Test
    public void searchFindsOrdersOffersActionsAndCancels() throws Exception {
        MainActivity main = start().get();
        click(orders(main).getView(), R.id.iv_serch);
        OrderSerchActivity s = open(OrderSerchActivity.class);
        search(s, "13900003333");
        assertEquals("103,107,111,115,119,129,125", ids(s.listView));
        click(row(s.listView, "111"), R.id.btn1);
        click(dialog().getWindow().getDecorView(), R.id.scan);
        showQr("ZT8107,107");
        backTo(s, openForResult(s, QrScanActivity.class));
        assertEquals("商品信息不符，请重新扫码 3", toast() + " " + status("orders", "111"));
        search(s, "DD202612150103");
        assertEquals("103", ids(s.listView));
        click(row(s.listView, "103"), R.id.btn1);
        assertEquals("21", status("orders", "103"));
        assertEquals("商家已确认订单,等待快送员接单", text(row(s.listView, "103"), R.id.statu_info));

        click(s, R.id.cancel);
        assertEquals("", ((EditText) s.findViewById(R.id.ed_search)).getText().toString());
        assertEquals(0, s.adapter.getCount());
        assertFalse(s.isFinishing());
        click(s, R.id.cancel);
        assertTrue(s.isFinishing());
    }

    @Test
    public void scanChecksPickUpAndPointsOrders() throws Exception {
        MainActivity main = start().get();
        // The scan screen needs the camera permission before it is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(orders(main).getView(), R.id.iv_scan);
        // The scanned text carries a code and an order id; the screen passes it back unchanged as
        // SCAN_RESULT.
        showQr("A1B2C3,111");
        QrScanActivity scan = openForResult(main, QrScanActivity.class);
        assertEquals("A1B2C3,111", shadowOf(scan).getResultIntent().getStringExtra(CameraScan.SCAN_RESULT));
        backTo(main, scan);
        assertEquals("验证成功 7", toast() + " " + status("orders", "111"));
        assertEquals("扫码验证成功", open(CheckSuccessActivity.class).tv_type.getText().toString());

        click(orders(main).getView(), R.id.iv_scan);
        // With a third "jf" field, the scan is checked against points order 701 instead of the
        // orders list.
        showQr("JF701X,701,jf");
        backTo(main, openForResult(main, QrScanActivity.class));
        assertEquals("核销成功 1", toast() + " " + status("point_orders", "701"));
    }

    /**
     * From the on-the-way tab, a code for order 107 is refused and 111 stays at "3". Its matching
     * code moves it to "7", and the refetched row shows the completed status.
     */
    @Test
    public void scanInThePickUpDialogMustMatchTheOrder() throws Exception {
        MainActivity main = start().get();
        OrderListFragment onTheWay = tab(orders(main), 2);
        click(row(onTheWay.listView, "111"), R.id.btn1);
        click(dialog().getWindow().getDecorView(), R.id.scan);
        showQr("ZT8107,107");
        backTo(main, openForResult(main, QrScanActivity.class));
        assertEquals("商品信息不符，请重新扫码", toast());
        assertEquals("3", status("orders", "111"));

        click(row(onTheWay.listView, "111"), R.id.btn1);
        click(dialog().getWindow().getDecorView(), R.id.scan);
        showQr("A1B2C3,111");
        backTo(main, openForResult(main, QrScanActivity.class));
        assertEquals("7", status("orders", "111"));
        assertEquals("已完成", text(row(onTheWay.listView, "111"), R.id.status));
    }
}
