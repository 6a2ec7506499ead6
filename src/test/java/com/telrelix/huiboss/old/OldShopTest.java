/*
 * Robolectric tests that walk the elder-card shop from the main screen to a submitted order
 * against the stub server. The flow is: open the shop, pick a card on the search screen, add goods
 * through the goods list and its spec dialog, check the basket amounts, then settle into the
 * order. Every click and search calls Backend.settle before returning, so server replies land
 * before the next assertion. Each activity is built on its own, so next() builds whichever screen
 * the previous one started. A picked card reaches the shop only when the test hands it over with
 * callOnActivityResult.
 */
package com.telrelix.huiboss.old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.telrelix.huiboss.Backend;
import com.telrelix.huiboss.MainActivity;
import com.telrelix.huiboss.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

/** The elder-card shop from the main screen's centre button to the order. */
@RunWith(RobolectricTestRunner.class)
public class OldShopTest {
    /**
     * Started fresh for each test; settleSubmitsTheOrder reads its "orders" and "elder_goods"
     * arrays directly to check what the order changed.
     */
    StubServer server;

    @Before
    public void setUp() {
        // The backend must be up and logged in before any activity is built, because the main
        // screen loads from it as soon as it is set up.
        server = Backend.start();
        Backend.login();
    }

    /**
     * The cast cannot be checked because the target class is only known at run time, from the name
     * in the intent's component.
     */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from) {
        // This takes the next start still queued on from, so each call must match exactly one
        // startActivity made by that screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // The intent is passed to buildActivity so the new screen sees the extras its caller
            // set, and setup runs it through create, start and resume.
            T a = Robolectric.buildActivity(cls, intent).setup().get();
            Backend.settle();
            return a;
        } catch (ClassNotFoundException e) {
            // This is reached only if the intent names a class that cannot be loaded; it is
            // rethrown unchecked so the helpers need no throws clause.
            throw new RuntimeException(e);
        }
    }

    static OldShopActivity openShop() {
        // The main screen's own loads settle before the centre button is clicked, so the shop
        // opens from a fully loaded main screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Backend.settle();
        main.findViewById(R.id.action).performClick();
        return next(main);
    }

    static void search(Activity a, String text) {
        EditText ed = a.findViewById(R.id.ed_search);
        ed.requestFocus();
        ed.setText(text);
        // This sends the keyboard's search action after the text is set and the field has focus,
        // and the settle lets the search request answer before the caller reads the list.
        ed.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Backend.settle();
    }

    static String text(Activity a, int id) {
        // The cast assumes id names a TextView; any other view makes it throw ClassCastException.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void click(android.view.View v) {
        v.performClick();
        // Many clicks start a request or open a dialog, so the settle keeps the callers free of
        // extra waits.
        Backend.settle();
    }

    /** 选择助老人: searches the card text and picks the first row. */
    static void pickCard(OldShopActivity shop, String cardText) {
        click(shop.findViewById(R.id.cardv));
        CardSearchActivity s = next(shop);
        search(s, cardText);
        // This picks row 0 whatever card it holds, so callers pass a text that matches the card
        // they want as the first row.
        shadowOf((ListView) s.findViewById(R.id.listview)).performItemClick(0);
        // The two screens were built apart, so the search screen's result is passed to the shop by
        // hand with request code 10, the same code pickAnElderCard uses.
        shadowOf(shop).callOnActivityResult(10, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
    }

    /** The search page's list (each category page has a list of that id too). */
    static ListView searchList(GoodsListActivity g) {
        // Child 1 of the switcher is the search page; searching only inside it avoids hitting a
        // category page's list that has the same id.
        return ((ViewGroup) g.findViewById(R.id.switcher)).getChildAt(1).findViewById(R.id.listview);
    }

    /** 添加商品: searches goods, picks a tag, steps the count up `more` times and confirms. */
    static GoodsListActivity addGoods(OldShopActivity shop, String key, int tag, int more) {
        click(shop.findViewById(R.id.add_goods));
        GoodsListActivity g = next(shop);
        search(g, key);
        shadowOf(searchList(g)).performItemClick(0);
        // The item click opens the spec dialog after the settle, so getLatestDialog then returns
        // that dialog and not an older one.
        Backend.settle();
        Dialog d = ShadowDialog.getLatestDialog();
        // tag is a chip index in the flow layout; each add then raises the count by one from its
        // start of 1, so more = 0 orders 1, as the merge from 2 to 3 in addGoodsFromTheGoodsList
        // shows.
        click(((ViewGroup) d.findViewById(R.id.size_flow_layout)).getChildAt(tag));
        for (int i = 0; i < more; i++) click(d.findViewById(R.id.add));
        // Confirming closes the goods list and puts the line into the shop's basket.
        click(d.findViewById(R.id.txt_btn));
        return g;
    }

    @Test
    public void pickAnElderCard() {
        OldShopActivity shop = openShop();
        click(shop.findViewById(R.id.cardv));
        CardSearchActivity s = next(shop);
        search(s, "622202020011223");
        ListView list = s.findViewById(R.id.listview);
        assertEquals(3, list.getAdapter().getCount());
        // This loads the next page directly instead of by scrolling; the count stays at 3, which
        // shows the stub returns no further rows and nothing is added twice.
        s.getData(s.mPage + 1); // load more
        Backend.settle();
        assertEquals(3, list.getAdapter().getCount());
        shadowOf(list).performItemClick(1);
        // Picking a row finishes the search screen with its result, which is then passed to the
        // shop by hand.
        assertTrue(s.isFinishing());
        shadowOf(shop).callOnActivityResult(10, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        assertEquals("李秀英", text(shop, R.id.user_name));
        assertEquals("联系电话：13900000002", text(shop, R.id.user_phone));
        // The shop shows the full card number even though the search used only its first 15
        // digits.
        assertEquals("卡号：6222020200112233452", text(shop, R.id.card_num));
        assertEquals("50.00", text(shop, R.id.balance));
    }

    @Test
    public void addGoodsFromTheGoodsList() {
        OldShopActivity shop = openShop();
        click(shop.findViewById(R.id.add_goods));
        // With no card picked, the button only shows a toast and starts nothing; a card whose
        // balance is 0.00 is refused the same way.
        assertEquals("请选择助老人", ShadowToast.getTextOfLatestToast());
        pickCard(shop, "6222020200112233460"); // balance 0.00
        click(shop.findViewById(R.id.add_goods));
        assertEquals("助老卡金额不足", ShadowToast.getTextOfLatestToast());

        pickCard(shop, "6222020200112233445");
        click(shop.findViewById(R.id.add_goods));
        GoodsListActivity g = next(shop);
        TabLayout tabs = g.findViewById(R.id.tab);
        assertEquals(4, tabs.getTabCount());
        assertEquals("全部商品", tabs.getTabAt(0).getText().toString());
        GoodsListFragment all = (GoodsListFragment) g.getFragment(0);
        // The first page of "all goods" holds 10 rows, and the second and last page adds 2, giving
        // 12.
        assertEquals(10, all.listView.getAdapter().getCount());
        all.getData(all.mPage + 1); // load more: the second and last page
        Backend.settle();
        assertEquals(12, all.listView.getAdapter().getCount());
        ((ViewPager) g.findViewById(R.id.pager)).setCurrentItem(3);
        Backend.settle();
        assertEquals(4, ((GoodsListFragment) g.getFragment(3)).listView.getAdapter().getCount());

        search(g, "毛巾");
        ListView found = searchList(g);
        assertEquals(1, found.getAdapter().getCount());
        shadowOf(found).performItemClick(0);
        Backend.settle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("￥15.50", ((TextView) d.findViewById(R.id.price)).getText().toString());
        // Chip 0 is preselected with 3 in stock; picking chip 1 changes both the title and the
        // stock shown.
        assertEquals("库存：3", ((TextView) d.findViewById(R.id.txt_inv)).getText().toString());
        ViewGroup chips = d.findViewById(R.id.size_flow_layout);
        assertEquals(2, chips.getChildCount());
        click(chips.getChildAt(1));
        assertEquals("已选：灰色", ((TextView) d.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("库存：10", ((TextView) d.findViewById(R.id.txt_inv)).getText().toString());
        click(chips.getChildAt(0));
        for (int i = 0; i < 4; i++) click(d.findViewById(R.id.add));
        // Starting from 1, four adds would give 5, but the count stops at the 3 in stock; the
        // minus below brings it to 2, the number the basket line gets.
        assertEquals("3", ((TextView) d.findViewById(R.id.edit_num)).getText().toString()); // capped at the stock
        click(d.findViewById(R.id.minus));
        click(d.findViewById(R.id.txt_btn));
        assertTrue(g.isFinishing());
        ListView basket = shop.findViewById(R.id.listview);
        assertEquals(1, basket.getAdapter().getCount());
        assertEquals(2, ((ShopGoods) basket.getAdapter().getItem(0)).getNumber());

        // Adding 1 more of the same goods and tag raises the existing line from 2 to 3 instead of
        // adding a second line.
        addGoods(shop, "毛巾", 0, 0); // the same goods and tag merge into one line
        assertEquals(1, basket.getAdapter().getCount());
        assertEquals(3, ((ShopGoods) basket.getAdapter().getItem(0)).getNumber());
    }

    @Test
    public void basketTotalsBalanceRuleAndDelete() {
        OldShopActivity shop = openShop();
        pickCard(shop, "6222020200112233452"); // balance 50.00
        addGoods(shop, "血压计", 0, 0); // the first line is taken even above the balance
        // The card pays up to its balance and the rest falls to another payment: 168.00 total,
        // 50.00 from the card, 168.00 − 50.00 = 118.00 other.
        assertEquals("￥168.00", text(shop, R.id.order_amount));
        assertEquals("￥50.00", text(shop, R.id.card_pay_amount));
        assertEquals("￥118.00", text(shop, R.id.other_pay_amount));
        addGoods(shop, "毛巾", 0, 0); // a further line must fit the balance
        // The second line is refused with a toast and the basket keeps its single line.
        assertEquals("助老卡余额不足", ShadowToast.getTextOfLatestToast());
        ListView basket = shop.findViewById(R.id.listview);
        assertEquals(1, basket.getAdapter().getCount());

        // The list has no child views until they are populated, and the delete button is clicked
        // inside row 0's view.
        shadowOf(basket).populateItems();
        click(basket.getChildAt(0).findViewById(R.id.del));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // The line is removed only once the confirmation dialog's positive button is clicked.
        click(ask.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(0, basket.getAdapter().getCount());
        assertEquals("￥0.00", text(shop, R.id.total_amount));
    }

    @Test
    public void anotherCardRecomputesTheAmounts() {
        OldShopActivity shop = openShop();
        pickCard(shop, "6222020200112233452"); // balance 50.00
        addGoods(shop, "血压计", 0, 0);
        assertEquals("￥50.00", text(shop, R.id.card_pay_amount));
        pickCard(shop, "6222020200112233445"); // balance 200.00
        // With a 200.00 balance the card covers all 168.00, so the other part drops to 0.00.
        assertEquals("￥168.00", text(shop, R.id.card_pay_amount));
        assertEquals("￥0.00", text(shop, R.id.other_pay_amount));
    }

    @Test
    public void theCountFitsATagWithLessStock() {
        OldShopActivity shop = openShop();
        pickCard(shop, "6222020200112233445");
        click(shop.findViewById(R.id.add_goods));
        GoodsListActivity g = next(shop);
        search(g, "毛巾");
        shadowOf(searchList(g)).performItemClick(0);
        Backend.settle();
        Dialog d = ShadowDialog.getLatestDialog();
        ViewGroup chips = d.findViewById(R.id.size_flow_layout);
        click(chips.getChildAt(1)); // 灰色, 10 in stock
        // Five adds on the grey tag take the count from 1 to 6, within its stock of 10; switching
        // to white, which has 3 in stock, cuts the count down to 3.
        for (int i = 0; i < 5; i++) click(d.findViewById(R.id.add));
        click(chips.getChildAt(0)); // 白色, 3 in stock
        assertEquals("3", ((TextView) d.findViewById(R.id.edit_num)).getText().toString());
        click(d.findViewById(R.id.txt_btn));
        assertEquals(3, ((ShopGoods) ((ListView) shop.findViewById(R.id.listview)).getAdapter().getItem(0)).getNumber());
    }

    @Test
    public void settleSubmitsTheOrder() {
        OldShopActivity shop = openShop();
        pickCard(shop, "6222020200112233452");
        addGoods(shop, "血压计", 0, 0);
        click(shop.findViewById(R.id.settle));
        // Settling finishes the shop and opens the card payment screen with the same 50.00 and
        // 118.00 split.
        assertTrue(shop.isFinishing());
        CardPayMiddelActivity pay = next(shop);
        assertEquals("50.00元", text(pay, R.id.card_pay));
        assertEquals("118.00元", text(pay, R.id.order_pay));
        // The order just made is the last one in the stub's "orders" array, and its oid must match
        // the one handed to the payment screen.
        JsonObject order = server.array("orders").get(server.array("orders").size() - 1).getAsJsonObject();
        assertEquals(pay.getIntent().getStringExtra("oid"), order.get("oid").getAsString());
        assertEquals("1", order.get("order_type").getAsString());
        assertEquals("1", order.get("status").getAsString());
        assertEquals("168.00", order.get("amount").getAsString());
        // After the order, the first tag of goods id 9 in the stub store shows an inventory of 1.
        assertEquals("1", StubServer.find(server.array("elder_goods"), "id", "9").getAsJsonArray("tags").get(0)
                .getAsJsonObject().get("inventory").getAsString());
    }
}
