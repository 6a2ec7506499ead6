/*
 * Base fragment for paged pull-to-refresh lists. After the view exists, it finds a
 * SmartRefreshLayout and a ListView in the layout and routes a pull-down to getData(1) and a
 * pull-up to getData(mPage + 1). A subclass fetches the page in getData. When the request ends, it
 * calls loadComplete to stop the spinners and close the loading dialog, and setEmpty to toggle the
 * empty-state views. mPage is only read here, so the subclass keeps it current.
 */
package com.telrelix.huiboss;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

public abstract class MyListFragment extends BaseFragment{
    public ListView listView;
    public View contentView;
    /**
     * Number of the last page loaded, starting at 1. For example, with mPage = 3 a pull-up asks
     * for page 4.
     */
    public int mPage = 1;
    public SmartRefreshLayout refreshLayout;
    /**
     * Receives the page to fetch: 1 on refresh, or one past mPage on load-more.
     */
    abstract public void getData(int page);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept so that initListView and setEmpty can look up views later; both rely on
        // onViewCreated having run first.
        this.contentView = view;
        initListView();
    }

    public void initListView() {
        refreshLayout = contentView.findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
        // With auto load-more off, the footer loads only when the user actually pulls up past the
        // end of the list.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setRefreshFooter(new ClassicsFooter(getContext()));
        listView = contentView.findViewById(R.id.listview);


        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A refresh always restarts from page 1, whatever mPage holds.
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
     * Finishes both refresh and load-more, so one call serves whichever kind of request just
     * ended. loadDialog comes from BaseFragment and must be non-null here.
     */
    public void loadComplete() {
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        loadDialog.dismiss();
    }

    /**
     * Shows or hides the empty text and the ly_null block together.
     */
    public void setEmpty(boolean isEmpty) {
        TextView empty = contentView.findViewById(R.id.empty);
        LinearLayout ly_null = contentView.findViewById(R.id.ly_null);
        empty.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        ly_null.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }
}
