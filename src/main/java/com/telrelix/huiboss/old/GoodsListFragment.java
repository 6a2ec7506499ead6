/*
 * Shows one category page of the goods tabs, listing goods from the pro_list endpoint filtered by
 * the category id passed to newInstance. The inherited refresh layout and list view are set up in
 * onActivityCreated, and every onResume reloads page 1, which replaces the list. Later pages are
 * allowed only while the last loaded page is below the total page count reported by the first
 * item. Tapping an item hands it to the host GoodsListActivity, so this fragment must run inside
 * that activity.
 */
package com.telrelix.huiboss.old;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.telrelix.huiboss.MyListFragment;
import com.telrelix.huiboss.R;
import com.telrelix.huiboss.contant.Url;
import com.telrelix.huiboss.net.GsonCallback;
import com.telrelix.huiboss.net.MyOkHttp;
import com.telrelix.huiboss.util.ClickUtil;
import com.net.myokhttp.BaseResp;

import java.util.List;

public class GoodsListFragment extends MyListFragment {

    GoodsListAdapter adapter;
    String categoryId;


    /**
     * The id is stored in the arguments under "type", so onCreate can read it back, including when
     * the fragment is recreated.
     */
    public static GoodsListFragment newInstance(String category) {
        Bundle args = new Bundle();
        args.putString("type", category);
        GoodsListFragment fragment = new GoodsListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        categoryId = getArguments().getString("type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Load-more stays off until a response shows that more pages exist.
        refreshLayout.setEnableLoadMore(false);
        listView.setDivider(getResources().getDrawable(R.drawable.divider_space));

        adapter = new GoodsListAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (ClickUtil.isFastClick()) return;

                GoodsListActivity activity = (GoodsListActivity) getActivity();
                activity.getGoodsTag(adapter.getItem(position));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading page 1 on each resume resets paging, so coming back to this tab shows the
        // first page again.
        getData(1);
    }

    @Override
    public void getData(int page) {
        loadDialog.show();
        String url = Url.API_URL + "/submitOrder/pro_list";
        paramMap.put("p",String.valueOf(page));
        // When categoryId is null, c_id is left out of the request.
        if(null!=categoryId)
        paramMap.put("c_id",categoryId);
        MyOkHttp.getInstance().get(url, paramMap, new GsonCallback<BaseResp<List<PensionGoods>>>() {
            @Override
            public void onSuccess(BaseResp<List<PensionGoods>> response) {
                loadComplete();
                if (response.isSuccess()) {
                    if(page==1){
                        adapter.clearData();
                    }
                    // mPage changes only on success, so after a failed load the next load-more
                    // starts from the last page that loaded.
                    mPage = page;
                    adapter.addData(response.getData());
                    setEmpty(adapter.isEmpty());

                    // The total page count comes from the first item of the returned list.
                    // Example: page 1 of 3 turns load-more on, while page 3 of 3 or an empty list
                    // turns it off.
                    if (!response.getData().isEmpty()&&mPage< response.getData().get(0).getTotal_Pages()){
                        refreshLayout.setEnableLoadMore(true);
                    }else {
                        refreshLayout.setEnableLoadMore(false);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode) {
                // A failure only calls loadComplete; the list stays unchanged and no message is
                // shown.
                loadComplete();
            }
        });
    }


}
