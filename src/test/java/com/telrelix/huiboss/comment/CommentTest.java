/*
 * Drives the review tab and the review detail screen under Robolectric against the stub backend
 * started by the GccUi helpers. Each test logs in on a fresh server, opens a screen and reads back
 * what the list adapter or the views bound from the seeded reviews. Clicks, taps and paging go
 * through helpers or calls followed by Backend.settle, so that queued responses are delivered
 * before anything is asserted. The appeal is checked end to end: first a confirm dialog, then a
 * dial intent.
 */
package com.telrelix.huiboss.comment;

import static com.telrelix.huiboss.goods.GccUi.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.telrelix.huiboss.Backend;
import com.telrelix.huiboss.MainActivity;
import com.telrelix.huiboss.R;
import com.telrelix.huiboss.bean.ImgBean;
import com.telrelix.huiboss.util.StringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import per.wsj.library.AndRatingBar;

/** The review list, its appeal, and a review's details. */
@RunWith(RobolectricTestRunner.class)
public class CommentTest {

    @Test
    public void reviewListShowsRowsAndPagesThrough() {
        MainActivity main = tab(R.id.comment);
        CommentFragment f = fragment(main, CommentFragment.class);
        // The first page holds 10 rows. The load-more below brings the count to 12, so the second
        // page adds only 2.
        assertEquals(10, f.adatper.getCount());
        View first = row(f.listView, 0);
        assertEquals("红富士苹果", text(first, R.id.goods_title));
        assertEquals("苹果很甜，下次还买", text(first, R.id.content));
        // The expected date is built with the same formatter and pattern, so the check follows
        // StringUtil rather than a fixed string.
        assertEquals(StringUtil.getDateToString("1718236800", "11"), text(first, R.id.date));
        assertEquals(5f, ((AndRatingBar) first.findViewById(R.id.rating)).getRating(), 0);
        assertEquals("非常满意", text(first, R.id.tv_content));
        assertEquals(2, ((GridView) first.findViewById(R.id.img_grid)).getAdapter().getCount());
        // Row 5 carries a lower rating than row 0, so its rating label differs.
        assertEquals("比较差", text(row(f.listView, 5), R.id.tv_content));

        f.refreshLayout.autoLoadMore();
        Backend.settle();
        assertEquals(12, f.adatper.getCount());
        assertEquals(2, f.mPage);
        // A refresh goes back to the first page: the count falls back to 10 instead of growing
        // past 12.
        f.refreshLayout.autoRefresh();
        Backend.settle();
        assertEquals(10, f.adatper.getCount());

        // Tapping row 1 opens the detail screen, passing that review's id ("2") as a string extra.
        tapRow(f.listView, 1);
        assertEquals("2", started(main, CommentDetailActivity.class).getStringExtra("id"));
    }

    @Test
    public void appealAsksThenDialsTheServiceLine() {
        MainActivity main = tab(R.id.comment);
        CommentFragment f = fragment(main, CommentFragment.class);
        click(row(f.listView, 0).findViewById(R.id.appeal));
        assertEquals("是否拨打平台客服电话进行申诉", confirm());
        Intent dial = started(main);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-000-0000", dial.getDataString());
    }

    @Test
    public void detailShowsTheReviewAndTheReviewerUnlessAnonymous() {
        login();
        CommentDetailActivity a = open(CommentDetailActivity.class, new Intent().putExtra("id", "1"));
        assertEquals("红富士苹果", text(a, R.id.goods_title));
        assertEquals("5斤装", text(a, R.id.specs));
        assertEquals("￥29.90", text(a, R.id.price));
        assertEquals("x1", text(a, R.id.num));
        assertEquals(StringUtil.getDateToString("1718236800", "2"), text(a, R.id.date));
        assertEquals(5f, ((AndRatingBar) a.findViewById(R.id.rating)).getRating(), 0);
        assertEquals("用户01", text(a, R.id.tv_nickname));
        assertEquals("13900000001", text(a, R.id.user_account));
        assertEquals("202406010001", text(a, R.id.order_no));
        GridView imgs = a.findViewById(R.id.img_grid);
        assertEquals(2, imgs.getAdapter().getCount());
        assertEquals("/files/comment/1.png", ((ImgBean) imgs.getAdapter().getItem(0)).getImgs());
        click(a, R.id.tv_shengsu);
        assertEquals("是否拨打平台客服电话进行申诉", confirm());
        assertEquals("tel:400-000-0000", started(a).getDataString());

        // Review 2 is anonymous, so the nickname is replaced and the account and order number come
        // back empty.
        CommentDetailActivity anon = open(CommentDetailActivity.class, new Intent().putExtra("id", "2"));
        assertEquals("送货有点慢", text(anon, R.id.content));
        assertEquals("匿名用户", text(anon, R.id.tv_nickname));
        assertEquals("", text(anon, R.id.user_account));
        assertTrue(text(anon, R.id.order_no).isEmpty());
    }
}
