/*
 * Pages through version history. getData requests Url.APP_HISTORY with a fixed type and app_id
 * plus the page number, and the results fill an AdapterVersion in the list view inherited from
 * MyListActivity. Page 1 replaces the rows, later pages append, and mPage moves only when a page
 * returns items. Tapping a row opens VersionDetailActivity with that row's item.
 */
package com.telrelix.huiboss.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.telrelix.huiboss.MyListActivity;
import com.telrelix.huiboss.R;
import com.telrelix.huiboss.contant.Url;
import com.telrelix.huiboss.net.GsonCallback;
import com.telrelix.huiboss.net.MyOkHttp;
import com.telrelix.huiboss.util.DeviceUtils;
import com.telrelix.huiboss.util.ToastUtil;
import com.net.myokhttp.BaseResp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VersionListActivity extends MyListActivity {
    AdapterVersion adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        back();
        title("版本信息");
        initListView();
        listView.setDivider(getDrawable(R.drawable.divider_space));
        // This gives 15dp of padding at the sides and 10dp at the top and bottom, converted to
        // pixels for setPadding.
        int dp15 = DeviceUtils.dp2px(15);
        int dp10 = DeviceUtils.dp2px(10);
        listView.setPadding(dp15, dp10, dp15, dp10);
        adapter = new AdapterVersion();
        listView.setAdapter(adapter);
        loadDialog.show();
        // The first request uses whatever mPage holds from MyListActivity.
        getData(mPage);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, VersionDetailActivity.class);
                intent.putExtra("info", adapter.getItem(position));
                startActivity(intent);
            }
        });
    }

    @Override
    public void getData(int page) {
        Map<String, String> params = new HashMap<>();
        params.put("type", "1");
        params.put("app_id", "3");
        // The page goes as "p", so page 2 sends p=2.
        params.put("p", String.valueOf(page));
        MyOkHttp.getInstance().get(Url.APP_HISTORY, params, new GsonCallback<BaseResp<List<ModelAppHistory>>>() {
            @Override
            public void onSuccess(BaseResp<List<ModelAppHistory>> response) {
                loadComplete();
                if (response.isSuccess()) {
                    if (response.getData() != null) {
                        // A null or empty list leaves the adapter and mPage untouched. For
                        // example, if page 3 comes back empty, mPage stays at 2.
                        if (response.getData() != null && response.getData().size() > 0) {
                            if (page == 1) {
                                adapter.clearData();
                            }

                            adapter.addData(response.getData());
                            mPage = page;
                        }
                    }
                    // The empty state is based on all loaded rows, so an empty later page does not
                    // hide rows that are already shown.
                    setEmpty(adapter.isEmpty());

                } else {
                    // On a server error, the rows already loaded and the empty state are left as
                    // they were.
                    ToastUtil.show(context, response.getMsg());
                }
            }

            @Override
            public void onFailure(int statusCode) {
                loadComplete();
            }
        });
    }

}
