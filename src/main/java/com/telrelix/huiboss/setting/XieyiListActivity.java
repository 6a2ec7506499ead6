/*
 * Lists the revision history of one document, chosen by the "type" extra. getData queries
 * /site/aboutusRecord with a title picked from type plus the page number, and AdapterXieyi shows
 * each entry's add time as a revision line. Page 1 replaces the rows, later pages append, and
 * mPage moves only when a page returns items. Tapping a row opens WebviewXieyiActivity with the
 * same type and the tapped ModelXieyi, which that screen reads as "type" and "model".
 */
package com.telrelix.huiboss.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.telrelix.huiboss.MyListActivity;
import com.telrelix.huiboss.MyListviewAdapter;
import com.telrelix.huiboss.R;
import com.telrelix.huiboss.contant.Url;
import com.telrelix.huiboss.net.GsonCallback;
import com.telrelix.huiboss.net.MyOkHttp;
import com.telrelix.huiboss.util.ToastUtil;
import com.net.myokhttp.BaseResp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XieyiListActivity extends MyListActivity {
    AdapterXieyi adapter;
    String id;
    int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        back();
        // type must be read before getData runs below, because getData uses it to choose the title
        // filter for the first request.
        type = getIntent().getIntExtra("type", 0);
        title("历史版本");
        initListView();
        // Rows here use a line divider, and no extra padding is set.
        listView.setDivider(getDrawable(R.drawable.divider_line));
        adapter = new AdapterXieyi();
        listView.setAdapter(adapter);
        loadDialog.show();
        getData(mPage);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(context, WebviewXieyiActivity.class);
                intent.putExtra("type",type);
                intent.putExtra("model",adapter.getItem(position));
                startActivity(intent);
            }
        });
    }

    @Override
    public void getData(int page) {
        Map<String, String> params = new HashMap<>();
        // A type other than 0 or 1 adds no title, so only "p" goes into the map.
        if (type == 0) {
            params.put("title", "服务协议");
        } else if (type == 1) {
            params.put("title", "隐私政策");
        }
        // For example, the second page sends p=2 alongside the title.
        params.put("p", String.valueOf(page));
        MyOkHttp.getInstance().get(Url.API_URL + "/site/aboutusRecord", params, new GsonCallback<BaseResp<List<ModelXieyi>>>() {
            @Override
            public void onSuccess(BaseResp<List<ModelXieyi>> response) {
                loadComplete();
                if (response.isSuccess()) {
                    if (response.getData() != null) {
                        // A null or empty list leaves both the adapter and mPage as they were. For
                        // example, if page 4 is empty, mPage stays at 3.
                        if (response.getData() != null && response.getData().size() > 0) {
                            if (page == 1) {
                                // Only page 1 clears the list, so a reload replaces the rows
                                // instead of duplicating them.
                                adapter.clearData();
                            }

                            adapter.addData(response.getData());
                            mPage = page;
                        }
                    }
                    // This is checked against the adapter's full contents, not against the latest
                    // page alone.
                    setEmpty(adapter.isEmpty());

                } else {
                    // On a server error, the toast shows its message and the rows already loaded
                    // stay unchanged.
                    ToastUtil.show(context, response.getMsg());
                }
            }

            @Override
            public void onFailure(int statusCode) {
                loadComplete();
            }
        });
    }

    /**
     * A row adapter that uses a view holder. A row is inflated only when no recycled view is
     * given, and the Holder is stored as the view's tag.
     */
    public class AdapterXieyi extends MyListviewAdapter<ModelXieyi> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            View view = convertView;
            if (view == null) {
                holder = new Holder();
                // attachToRoot is false because the ListView adds the returned row itself.
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_xieyi_list, parent, false);
                holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
                view.setTag(holder);
            } else {
                // A recycled row reuses its cached TextView instead of calling findViewById again.
                holder = (Holder) view.getTag();
            }
            ModelXieyi model = getItem(position);
            // Each row shows only the entry's add time, placed between the two fixed strings.
            holder.tv_name.setText("于：" + model.getAddtime() + "修订");
            return view;
        }

        /**
         * Caches the one TextView that each row updates.
         */
        class Holder {
            TextView tv_name;
        }
    }
}
