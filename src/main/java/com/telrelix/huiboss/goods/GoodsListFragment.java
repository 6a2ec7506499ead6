/*
 * Shows a paged list of goods for one top-level type, optionally narrowed by a category, and lets
 * each row be opened, edited or switched in display. The type comes from the arguments set by
 * newInstance and is read once in onCreate. The adapter and row clicks are wired in
 * onActivityCreated. Every resume or category change reloads page 1 through getData. Row actions
 * come back to this fragment through the adapter's ActionListener methods updown and edit.
 */
package com.telrelix.huiboss.goods;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.telrelix.huiboss.MyListFragment;
import com.telrelix.huiboss.R;
import com.telrelix.huiboss.bean.Goods;
import com.telrelix.huiboss.contant.Url;
import com.telrelix.huiboss.net.GsonCallback;
import com.telrelix.huiboss.net.ListData;
import com.telrelix.huiboss.net.MyOkHttp;
import com.telrelix.huiboss.util.ToastUtil;
import com.net.myokhttp.BaseResp;

public class GoodsListFragment extends MyListFragment implements GoodsListAdapter.ActionListener {

    GoodsListAdapter adapter;
    /**
     * Starts as an empty string, so until setCategory is called the request sends an empty
     * category value.
     */
    String category = "";
    String type;

    /**
     * onCreate reads the type from the arguments bundle that this factory sets.
     */
    public static GoodsListFragment newInstance(String type) {
        Bundle args = new Bundle();
        args.putString("type", type);
        GoodsListFragment fragment = new GoodsListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getArguments().getString("type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        listView.setDivider(getResources().getDrawable(R.drawable.divider_space));
        adapter = new GoodsListAdapter();
        adapter.setActionListener(this);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(getContext(), GoodsDetailActivity.class);
                // The detail screen receives the id under "id", while edit sends it under
                // "goodsId".
                intent.putExtra("id", adapter.getItem(position).getId());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads page 1 on every resume, so the list is fetched again each time the user returns
        // to it.
        getData(1);
    }

    public void setCategory(String category) {
        // The check compares references, so only passing the very same String instance skips the
        // reload. Any other value is stored and page 1 is fetched.
        if (this.category == null || category != this.category) {
            this.category = category;
            getData(1);
        }
    }

    @Override
    public void getData(int page) {
        String url = Url.API_URL + "/product/product_list";
        // p, topclass and category are written into the parameter map before each request. p is
        // the page being asked for.
        paramMap.put("p", String.valueOf(page));
        paramMap.put("topclass", type);
        paramMap.put("category", category);
        MyOkHttp.getInstance().get(url, paramMap, new GsonCallback<BaseResp<ListData<Goods>>>() {
            @Override
            public void onSuccess(BaseResp<ListData<Goods>> resp) {
                loadComplete();
                if (resp.isSuccess()) {
                    // Page 1 replaces the rows and any later page is appended. mPage moves only on
                    // a successful response, so a failed request for page 3 leaves it at 2.
                    if (page == 1) {
                        adapter.clearData();
                    }
                    mPage = page;
                    adapter.addData(resp.getData().getList());
                    setEmpty(adapter.isEmpty());
                }
            }

            @Override
            public void onFailure(int errorCode) {
                // A failure only ends the loading state; the rows already shown stay.
                loadComplete();
            }
        });
    }

    @Override
    public void updown(final Goods goods, final String display) {
        String url = Url.API_URL + "/product/set_product_display";
        paramMap.put("id", goods.getId());
        paramMap.put("display", display);
        MyOkHttp.getInstance().get(url, paramMap, new GsonCallback<BaseResp>() {
            @Override
            public void onSuccess(BaseResp resp) {
                ToastUtil.show(getContext(), resp.getMsg());
                if (resp.isSuccess()) {
                    // On success the row's display value is changed locally and the list redrawn,
                    // without fetching again.
                    goods.setDisplay(display);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int errorCode) {
                ToastUtil.show(getContext(), "网络异常,请稍后再试");
            }
        });
    }

    @Override
    public void edit(Goods goods) {
        Intent intent = new Intent();
        intent.setClass(getContext(), GoodsEditActivity.class);
        intent.putExtra("goodsId", goods.getId());
        startActivity(intent);
    }
}
