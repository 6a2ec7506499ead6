/*
 * Tests the goods tab, its per-category list pages, the search screen and the product detail
 * screen. Each test logs in on a fresh stub server and drives clicks and EventBus events through
 * the GccUi helpers. It then compares list titles and view texts with the seeded goods, and checks
 * the server's goods records for shelf and display changes. titles reads an adapter's items in
 * order for these comparisons.
 */
package com.telrelix.huiboss.goods;

import static com.telrelix.huiboss.goods.GccUi.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.telrelix.huiboss.Backend;
import com.telrelix.huiboss.MainActivity;
import com.telrelix.huiboss.R;
import com.telrelix.huiboss.util.SpUtil;
import com.zhy.view.flowlayout.TagFlowLayout;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The goods tab, its list rows, search and details. */
@RunWith(RobolectricTestRunner.class)
public class GoodsTest {

    static List<String> titles(GoodsListAdapter adapter) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) out.add(adapter.getItem(i).getTitle());
        return out;
    }

    @Test
    public void goodsTabShowsCategoriesAndTagsAndATagFiltersThePage() {
        MainActivity main = tab(R.id.goods);
        GoodsFragment f = fragment(main, GoodsFragment.class);
        // Three category tabs; the tag bar starts with the first category's tags, led by the "全部"
        // entry.
        assertEquals(3, f.tabLayout.getTabCount());
        TagFlowLayout tags = f.getView().findViewById(R.id.flowlayout);
        assertEquals(Arrays.asList("全部", "水果", "蔬菜"), texts(tags));
        GoodsListFragment page = (GoodsListFragment) f.fragmentArray[0];
        // The first page lists all three products of its category, in the order the server returns
        // them.
        assertEquals(Arrays.asList("有机菠菜", "砂糖橘", "红富士苹果"), titles(page.adapter));
        // Tag 2 narrows the page to one product; tag 0 clears the filter again.
        click(tags.getChildAt(2));
        assertEquals(Arrays.asList("有机菠菜"), titles(page.adapter));
        click(tags.getChildAt(0));
        assertEquals(3, page.adapter.getCount());

        // Switching the pager to page 1 reloads the tag bar with that category's tags.
        f.pager.setCurrentItem(1);
        Backend.settle();
        assertEquals(Arrays.asList("全部", "上门护理", "康复理疗"), texts(tags));
        assertEquals(Arrays.asList("上门基础护理"), titles(((GoodsListFragment) f.fragmentArray[1]).adapter));

        click(f.getView().findViewById(R.id.iv_add));
        // Each icon must start its screen; started fails on any other class.
        started(main, GoodsEditActivity.class);
        click(f.getView().findViewById(R.id.iv_serch));
        started(main, GoodsSearchActivity.class);
    }

    @Test
    public void aCategoryReloadShowsTheTagThePageLists() {
        GoodsFragment f = fragment(tab(R.id.goods), GoodsFragment.class);
        TagFlowLayout tags = f.getView().findViewById(R.id.flowlayout);
        // A tag is picked first so that the reload has a filter to undo.
        click(tags.getChildAt(2));
        GoodsEvent added = new GoodsEvent();
        added.type = 1;
        // After this type-1 event the tag bar is back on tag 0 and the page again shows all three
        // products, so the selected tag matches what is listed.
        EventBus.getDefault().post(added);
        Backend.settle();
        assertEquals(Collections.singleton(0), tags.getSelectedList());
        assertEquals(3, ((GoodsListFragment) f.fragmentArray[0]).adapter.getCount());
    }

    @Test
    public void aListRefreshWithNoCategoriesLoadedIsLeftAlone() {
        login();
        // Clears the seeded categories before the main screen opens, so the goods tab loads none
        // and shows its empty view.
        server.array("categories").asList().clear();
        MainActivity main = open(MainActivity.class, new Intent());
        click(main.findViewById(R.id.goods));
        assertEquals(View.VISIBLE, fragment(main, GoodsFragment.class).ly_null.getVisibility());
        EventBus.getDefault().post(new GoodsEvent()); // type 0: a product was edited
        Backend.settle();
        // EventBus logs an exception thrown by a subscriber under its own tag at error level, so
        // no such entry may appear.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EventBus")) assertNotEquals(item.msg, Log.ERROR, item.type);
    }

    @Test
    public void listRowsShowTheirStateAndTheirButtonsAct() {
        MainActivity main = tab(R.id.goods);
        GoodsListFragment page = (GoodsListFragment) fragment(main, GoodsFragment.class).fragmentArray[0];
        // Rows are found by title, so the test does not depend on the list order.
        int apple = titles(page.adapter).indexOf("红富士苹果");
        View row = row(page.listView, apple);
        assertEquals("红富士苹果 已上架 已售：36", text(row, R.id.title) + " " + text(row, R.id.status) + " " + text(row, R.id.sold_num));
        // On a listed product btn1 takes it off the shelf, and the server's display becomes "1".
        click(row.findViewById(R.id.btn1));
        assertEquals("下架成功", toast());
        assertEquals("1", str(find("goods", "1"), "display"));
        // The row is bound again to see the new state: the status changes and btn1 now reads edit,
        // while btn2 puts the product back to "0".
        row = row(page.listView, apple);
        assertEquals("已下架", text(row, R.id.status));
        assertEquals("编辑", text(row, R.id.btn1));
        click(row.findViewById(R.id.btn2));
        assertEquals("0", str(find("goods", "1"), "display"));

        View review = row(page.listView, titles(page.adapter).indexOf("有机菠菜"));
        assertEquals("审核中", text(review, R.id.status));
        // A product under review has no first button.
        assertEquals(View.GONE, review.findViewById(R.id.btn1).getVisibility());

        click(row(page.listView, titles(page.adapter).indexOf("砂糖橘")).findViewById(R.id.btn1));
        // btn1 on this row opens the editor with the product's id as goodsId.
        assertEquals("2", started(main, GoodsEditActivity.class).getStringExtra("goodsId"));
        tapRow(page.listView, apple);
        assertEquals("1", started(main, GoodsDetailActivity.class).getStringExtra("id"));
    }

    @Test
    public void searchKeepsHistoryListsResultsAndTheirButtonsAct() {
        login();
        GoodsSearchActivity a = open(GoodsSearchActivity.class, new Intent());
        EditText box = a.findViewById(R.id.ed_search);
        assertEquals(View.VISIBLE, a.historyListView.getVisibility());
        box.setText("苹果");
        // Running the search hides the history list and lists the matches.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Backend.settle();
        assertEquals(View.GONE, a.historyListView.getVisibility());
        assertEquals(Arrays.asList("红富士苹果"), titles(a.adapter));
        // History is stored in shared preferences as a JSON array under KEY_HISTORY.
        assertEquals("[\"苹果\"]", SpUtil.sp.getString(GoodsSearchActivity.KEY_HISTORY, ""));
        // The first btn1 takes the result off the shelf; after that, the same button opens the
        // editor.
        click(row(a.listView, 0).findViewById(R.id.btn1));
        assertEquals("1", str(find("goods", "1"), "display"));
        click(row(a.listView, 0).findViewById(R.id.btn1));
        assertEquals("1", started(a, GoodsEditActivity.class).getStringExtra("goodsId"));

        // The first cancel only clears the box; the second closes the screen.
        click(a, R.id.cancel);
        assertEquals("", box.getText().toString());
        assertFalse(a.isFinishing());
        click(a, R.id.cancel);
        assertTrue(a.isFinishing());

        GoodsSearchActivity again = open(GoodsSearchActivity.class, new Intent());
        // A new screen reads the saved history, and tapping an entry searches it again.
        tapRow(again.historyListView, 0);
        assertEquals("苹果", ((EditText) again.findViewById(R.id.ed_search)).getText().toString());
        assertEquals(1, again.adapter.getCount());
        click(row(again.historyListView, 0).findViewById(R.id.del));
        // Deleting the entry is saved, so a newly opened screen shows no history.
        assertEquals(0, open(GoodsSearchActivity.class, new Intent()).historyAdapter.getCount());
    }

    @Test
    public void detailShowsTheProductAndTogglesShelfAndSpecs() {
        login();
        GoodsDetailActivity a = open(GoodsDetailActivity.class, new Intent().putExtra("id", "1"));
        assertEquals("生鲜食品-水果-苹果", text(a, R.id.tv_goods_type));
        assertEquals("无", text(a, R.id.tv_goods_alone));
        assertEquals(Arrays.asList("包邮", "正品保障"), texts(a.findViewById(R.id.goods_tag)));
        // The pinned flag reads "否" and the real-goods flag reads "是".
        assertEquals("否是", text(a, R.id.tv_istop) + text(a, R.id.tv_isreal));
        assertEquals(2, a.specsAdapter.getCount());
        assertEquals(2, a.imgAdapter.getCount());
        assertEquals("已上架", text(a, R.id.tv_status));

        // Hiding spec 0 sets its display to "0" on the server, and the button then shows the
        // hidden state.
        click(row(a.specsList, 0).findViewById(R.id.hide));
        assertEquals("0", str(find("goods", "1").getAsJsonArray("tag_list").get(0).getAsJsonObject(), "display"));
        assertEquals("已隐藏", text(row(a.specsList, 0), R.id.hide));

        click(a, R.id.btn1);
        assertEquals("1", str(find("goods", "1"), "display"));
        assertEquals("已下架", text(a, R.id.tv_status));
        click(a, R.id.btn2);
        // btn2 starts the editor for a result. The server title is changed, then RESULT_OK is
        // delivered, and the detail screen reloads to show the new title.
        Intent edit = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(GoodsEditActivity.class.getName(), edit.getComponent().getClassName());
        find("goods", "1").addProperty("title", "红富士苹果(新)");
        shadowOf(a).receiveResult(edit, Activity.RESULT_OK, new Intent());
        Backend.settle();
        assertEquals("红富士苹果(新)", text(a, R.id.tv_goods_title));

        GoodsDetailActivity review = open(GoodsDetailActivity.class, new Intent().putExtra("id", "4"));
        // Product 4 is under review, so the shelf button is hidden.
        assertEquals("上架审核中", text(review, R.id.tv_status));
        assertEquals(View.GONE, review.findViewById(R.id.btn1).getVisibility());
    }
}
