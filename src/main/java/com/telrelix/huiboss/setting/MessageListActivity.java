/*
 * Shows the paged message center list. onCreate registers for events, styles and pads the list,
 * then loads with the loading dialog shown. Each load requests page p and appends rows, and
 * tapping a row opens MessagedetailActivity with the message id as a string extra. A posted
 * ModelMessage event reloads page 1.
 */
package com.telrelix.huiboss.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.telrelix.huiboss.MyListActivity;
import com.telrelix.huiboss.R;
import com.telrelix.huiboss.bean.ModelMessage;
import com.telrelix.huiboss.contant.Url;
import com.telrelix.huiboss.net.GsonCallback;
import com.telrelix.huiboss.net.MyOkHttp;
import com.telrelix.huiboss.util.DeviceUtils;
import com.telrelix.huiboss.util.ToastUtil;
import com.net.myokhttp.BaseResp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MessageListActivity extends MyListActivity {

    AdapterMessage adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered before the first load and unregistered in onDestroy, matching this activity's
        // lifetime.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        back();
        title("消息中心");
        initListView();
        listView.setDivider(getResources().getDrawable(R.drawable.divider_space));
        // 15 dp left and right and 10 dp top and bottom, converted to pixels.
        int lr = DeviceUtils.dp2px(15);
        int tb = DeviceUtils.dp2px(10);
        listView.setPadding(lr, tb, lr, tb);
        adapter = new AdapterMessage();
        listView.setAdapter(adapter);
        loadDialog.show();
        getData(mPage);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MessageListActivity.this, MessagedetailActivity.class);
                intent.putExtra("id", ""+adapter.getItem(position).getId());
                startActivity(intent);
            }
        });
    }

    /**
     * 消息列表
     */
    @Override
    public void getData(final int page) {
        // A fresh map for each call, holding only p.
        Map<String, String> map = new HashMap<String, String>();
        map.put("p", String.valueOf(page));
        String url = Url.API_URL + "/userCenter/app_message";
        MyOkHttp.getInstance().get(url, map, new GsonCallback<BaseResp<List<ModelMessage>>>() {
            @Override
            public void onSuccess(BaseResp<List<ModelMessage>> response) {
                loadComplete();
                if (response.isSuccess()) {
                    // Only a non-empty list changes data: page 1 clears first, then rows append
                    // and mPage moves to page. An empty page keeps rows and mPage, so if page 2
                    // was the last loaded and page 3 comes back empty, mPage stays 2.
                    if (response.getData() != null && response.getData()!=null && response.getData().size() > 0) {
                        if (page == 1) {
                            adapter.clearData();
                        }
                        adapter.addData(response.getData());
                        mPage = page;
                    }
                    // Runs for any successful reply, including an empty one.
                    setEmpty(adapter.isEmpty());
                } else {
                    // Unsuccessful replies show the server message; network failures show nothing.
                    ToastUtil.show(context, response.getMsg());
                }
            }

            @Override
            public void onFailure(int statusCode) {
                loadComplete();
            }
        });
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(ModelMessage message){
        getData(1);
    }

}
