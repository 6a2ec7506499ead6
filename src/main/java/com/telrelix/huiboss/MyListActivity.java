/*
 * Base for list screens using a SmartRefreshLayout around a ListView. After setting a layout with
 * refreshLayout, listview and empty ids, subclasses call initListView. A pull-down then calls
 * getData(1), and a pull-up calls getData(mPage + 1). The subclass loads the page, fills the list,
 * and calls loadComplete and setEmpty.
 */
package com.telrelix.huiboss;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

public abstract class MyListActivity extends BaseActivity {
    /**
     * Page counter, starting at 1. It is only read here, so load more keeps asking for page 2
     * unless a subclass updates it.
     */
    public int mPage = 1;
    public SmartRefreshLayout refreshLayout;
    public ListView listView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Call after setContentView; both ids must exist in the layout, or the setters below throw on
     * null.
     */
    public void initListView() {
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(context));
        // With auto load disabled, the next page loads only on an explicit pull-up at the end of
        // the list.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setRefreshFooter(new ClassicsFooter(context));

        listView = findViewById(R.id.listview);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                getData(1);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                getData(mPage + 1);
            }
        });
    }

    /**
     * Called with 1 on refresh and with mPage + 1 on load more; the implementation must call
     * loadComplete when it finishes.
     */
    public abstract void getData(int page);

    /**
     * Ends both the refresh and the load-more animation and hides the dialog, so one call covers
     * whichever action started the load.
     */
    public void loadComplete() {
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        loadDialog.dismiss();
    }


    /**
     * Requires a view with id empty; it shows when true and is removed from layout with GONE when
     * false.
     */
    public void setEmpty(boolean empty) {
        findViewById(R.id.empty).setVisibility(empty ? View.VISIBLE : View.GONE);
    }

}
