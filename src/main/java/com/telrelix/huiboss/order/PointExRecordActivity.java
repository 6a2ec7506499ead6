/*
 * Pages through /integralMarket/order_list with p as the page number and feeds PointOrderAdapter.
 * mPage advances only after a successful response, so a failed or rejected load leaves it at the
 * last page that arrived. Rows show a verify button only while status is not "1", and any
 * OrderEvent refetches page 1.
 */
package com.telrelix.huiboss.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.net.myokhttp.BaseResp;
import com.telrelix.huiboss.MyListActivity;
import com.telrelix.huiboss.MyListviewAdapter;
import com.telrelix.huiboss.R;
import com.telrelix.huiboss.contant.Url;
import com.telrelix.huiboss.net.GsonCallback;
import com.telrelix.huiboss.net.ListData;
import com.telrelix.huiboss.net.MyOkHttp;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Points-exchange orders of the shop. Checking one goes through LiftCodeActivity's points-order
 * branch; its OrderEvent reloads the list.
 */
public class PointExRecordActivity extends MyListActivity {
    PointOrderAdapter adapter = new PointOrderAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        // Paired with the unregister in onDestroy. EventBus holds its registered subscribers, so
        // skipping the unregister would keep the finished activity reachable.
        EventBus.getDefault().register(this);
        back();
        title("积分兑换");
        initListView();
        listView.setAdapter(adapter);
        getData(1);
    }

    @Override
    public void getData(final int page) {
        loadDialog.show();
        // paramMap is reused, so this replaces the previous page value instead of adding a second
        // one.
        paramMap.put("p", String.valueOf(page));
        MyOkHttp.getInstance().get(Url.API_URL + "/integralMarket/order_list", paramMap, new GsonCallback<BaseResp<ListData<PointOrder>>>() {
            @Override
            public void onSuccess(BaseResp<ListData<PointOrder>> resp) {
                loadComplete();
                // A non-success response leaves the rows, mPage and the empty state as they were.
                if (resp.isSuccess()) {
                    mPage = page;
                    // The flag is true only for page 1, e.g. p=1 gives true and p=2 gives false,
                    // so the adapter can tell a fresh list from a further page.
                    adapter.addData(resp.getData().getList(), page == 1);
                    setEmpty(adapter.isEmpty());
                }
            }

            @Override
            public void onFailure(int code) {
                loadComplete();
            }
        });
    }

    @Subscribe
    public void onEvent(OrderEvent event) {
        // Reloads from page 1 for any OrderEvent, whichever order it concerns.
        getData(1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    class PointOrderAdapter extends MyListviewAdapter<PointOrder> {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_point_order, parent, false);
            }
            final PointOrder order = getItem(position);
            Glide.with(parent).load(Url.IMG_URL + order.getImg()).placeholder(R.color.default_img).into((ImageView) convertView.findViewById(R.id.img));
            ((TextView) convertView.findViewById(R.id.title)).setText(order.getTitle());
            ((TextView) convertView.findViewById(R.id.points)).setText(order.getPoints() + "积分  x" + order.getNumber());
            ((TextView) convertView.findViewById(R.id.user)).setText(order.getNickname() + "  " + order.getMobile());
            ((TextView) convertView.findViewById(R.id.time)).setText(order.getAddtime());
            // Only the exact string "1" counts as checked; "0", null or anything else shows as
            // pending with the verify button.
            boolean checked = "1".equals(order.getStatus());
            ((TextView) convertView.findViewById(R.id.status)).setText(checked ? "已核销" : "待核销");
            View verify = convertView.findViewById(R.id.verify);
            // Set in both branches because rows are recycled and would otherwise keep the previous
            // row's visibility.
            verify.setVisibility(checked ? View.GONE : View.VISIBLE);
            // A fresh listener per bind captures this row's order, so a recycled view never opens
            // an earlier row's id.
            verify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, LiftCodeActivity.class);
                    intent.putExtra("id", order.getId());
                    intent.putExtra("type", "integral");
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }
}
