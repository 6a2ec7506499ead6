/*
 * Drives MainActivity under Robolectric against the Backend that setUp starts and logs in. The
 * tests check which of the four fragmentArray slots is visible after each tab click, that a
 * recreated activity shows one fragment, that two back presses finish it, and that push intents
 * open an order detail or return to the first tab. Every step that changes the screen is followed
 * by Backend.settle before its assertions, and main() keeps that order for a freshly built
 * activity.
 */
package com.telrelix.huiboss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.telrelix.huiboss.central.CenterFragment;
import com.telrelix.huiboss.comment.CommentFragment;
import com.telrelix.huiboss.goods.GoodsFragment;
import com.telrelix.huiboss.old.OldShopActivity;
import com.telrelix.huiboss.order.OrderDetailActivity;
import com.telrelix.huiboss.order.OrderFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** MainActivity: the four tabs, the centre button, back twice, push links. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @Before
    public void setUp() {
        // Start comes before login, so every test begins with a session on a running server.
        Backend.start();
        Backend.login();
    }

    MainActivity main(Intent intent) {
        // setup() takes the activity through create, start and resume; settle runs afterwards so
        // callers assert on what that start-up triggered.
        MainActivity a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Backend.settle();
        return a;
    }

    @Test
    public void tabsOpenTheirFragmentsAndCentreButtonOpensTheShop() {
        MainActivity a = main(null);
        assertTrue(a.fragmentArray[0] instanceof OrderFragment && a.fragmentArray[0].isVisible());
        // These are parallel arrays: ids[i] is clicked, types[i] is the fragment expected and
        // index[i] is its slot. For example, i = 0 clicks R.id.goods and expects a GoodsFragment
        // in slot 1. The list ends on R.id.order, so the loop also checks going back to slot 0.
        int[] ids = {R.id.goods, R.id.comment, R.id.central, R.id.order};
        Class<?>[] types = {GoodsFragment.class, CommentFragment.class, CenterFragment.class, OrderFragment.class};
        int[] index = {1, 2, 3, 0};
        for (int i = 0; i < ids.length; i++) {
            a.findViewById(ids[i]).performClick();
            Backend.settle();
            assertTrue(types[i].isInstance(a.fragmentArray[index[i]]));
            // Exactly one slot may be visible. For i = 2 only slot 3 passes, and slots 0 to 2 must
            // be null or hidden.
            for (int j = 0; j < 4; j++) assertEquals(j == index[i], a.fragmentArray[j] != null && a.fragmentArray[j].isVisible());
            assertEquals(a.getResources().getColor(R.color.orange), textColor(a, index[i]));
        }
        a.findViewById(R.id.action).performClick();
        assertEquals(OldShopActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRecreatedMainShowsOneTab() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        Backend.settle();
        c.get().findViewById(R.id.comment).performClick();
        Backend.settle();
        // The activity is recreated after switching to the comment tab, and the test expects it to
        // come back on slot 0 with that label orange, not on the comment tab.
        MainActivity a = c.recreate().get();
        Backend.settle();
        int shown = 0;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (f.isVisible()) shown++;
        assertEquals(1, shown);
        assertTrue(a.fragmentArray[0].isVisible());
        assertEquals(a.getResources().getColor(R.color.orange), textColor(a, 0));
    }

    static int textColor(MainActivity a, int tab) {
        // Maps a slot to its label: 0 order, 1 goods, 2 comment. Any other number reads mTvCenter.
        return (tab == 0 ? a.mTvOrder : tab == 1 ? a.mTvGoods : tab == 2 ? a.mTvComment : a.mTvCenter).getCurrentTextColor();
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        MainActivity a = main(null);
        // The first press only shows the toast and keeps the activity. The second press comes
        // right after it and finishes the activity.
        a.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void pushLinkOpensTheOrderDetail() {
        // With url_type=2 the id from the link is passed on as the string extra "id", here "7".
        MainActivity a = main(new Intent(Intent.ACTION_VIEW, Uri.parse("huiboss://push?url_type=2&id=7")));
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("7", detail.getStringExtra("id"));

        // Moving to the centre tab (slot 3) first lets the url_type=1 link sent through
        // onNewIntent be seen switching back to slot 0.
        a.findViewById(R.id.central).performClick();
        Backend.settle();
        assertTrue(a.fragmentArray[3].isVisible());
        a.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("huiboss://push?url_type=1")));
        Backend.settle();
        assertTrue(a.fragmentArray[0].isVisible());
        assertFalse(a.fragmentArray[3].isVisible());
    }
}
