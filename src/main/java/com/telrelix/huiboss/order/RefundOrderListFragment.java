/*
 * Shows a paged list of refund orders filtered by a classify argument and by an in-progress or
 * finished state picked in a radio group. It lets the user agree to, reject or delete a refund.
 * Every load goes through getData, which sends page, type and classify in the inherited paramMap
 * and drops replies whose type or classify changed while the request was in flight. Agreeing and
 * RefundEvent deliveries reload page 1, rejecting hands off to RejectRefundActivity, and deleting
 * removes the row locally once the server confirms.
 */
package com.telrelix.huiboss.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioGroup;

import com.telrelix.huiboss.MyListFragment;
import com.telrelix.huiboss.R;
import com.telrelix.huiboss.contant.Url;
import com.telrelix.huiboss.net.GsonCallback;
import com.telrelix.huiboss.net.ListData;
import com.telrelix.huiboss.net.MyOkHttp;
import com.telrelix.huiboss.util.OnClickListener;
import com.telrelix.huiboss.util.ToastUtil;
import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.params.ButtonParams;
import com.net.myokhttp.BaseResp;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 退款订单
 */
public class RefundOrderListFragment extends MyListFragment implements RefundOrderListAdapter.OnActionListener {

    /**
     * Sent as the classify parameter; read from the fragment arguments in onCreate and replaced by
     * setClassify.
     */
    String classify;
    /**
     * Either "tkz" when the going button is checked or "tko" when the finish button is checked;
     * sent as the type parameter.
     */
    String type;
    RefundOrderListAdapter adapter;
    RadioGroup stateGroup;

    /**
     * Passed when starting the reject screen; the list refresh after a rejection arrives through
     * the RefundEvent that RejectRefundActivity posts, which onEvent handles.
     */
    public static int REQUEST_CODE_REJECT = 105;

    /**
     * Stores classify in the argument Bundle so onCreate can read it back, including when the
     * system recreates the fragment from its arguments.
     */
    public static RefundOrderListFragment newInstance(String classify) {
        final Bundle args = new Bundle();
        args.putString("classify", classify);
        final RefundOrderListFragment fragment = new RefundOrderListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        classify = getArguments().getString("classify");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered while attached and unregistered in onDetach, so onEvent reloads only while
        // the fragment is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_refund_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new RefundOrderListAdapter();
        adapter.setActionListener(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Order order = adapter.getItem(position);
                Intent intent = new Intent();
                // An order_type of 0 opens the plain refund detail; any other value opens the
                // pension refund detail, and both receive the order id as the id extra.
                if (order.getOrder_type() == 0){
                    intent.setClass(getContext(), RefundDetailActivity.class);
                }else {
                    intent.setClass(getContext(), PensionRefundDetailActivity.class);
                }
                intent.putExtra("id", order.getId());
                startActivity(intent);
            }
        });

        stateGroup = contentView.findViewById(R.id.state_group);
        // Each change of checked button reloads from page 1 with the new type.
        stateGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.going) {
                    type = "tkz";
                }
                if (checkedId == R.id.finish) {
                    type = "tko";
                }
                getData(1);
            }
        });
        // Setting the listener does not report the current state, so the starting type is taken
        // from the checked button here; anything other than going, including no checked button,
        // gives "tko".
        type = stateGroup.getCheckedRadioButtonId() == R.id.going ? "tkz" : "tko";
        getData(1);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Subscribe
    public void onEvent(RefundEvent event) {
        getData(1);
    }

    /**
     * Reloads page 1 for the new classify; a reply still pending for the old classify is discarded
     * by the check in getData.
     */
    public void setClassify(String classify) {
        this.classify = classify;
        getData(1);
    }

    @Override
    public void getData(final int page) {
        String url = Url.API_URL + "/order/order_refund_list";
        paramMap.put("p", String.valueOf(page));
        paramMap.put("type", type);
        paramMap.put("classify", classify);
        // Values as sent, compared against the fields when the reply arrives.
        final String sentType = type;
        final String sentClassify = classify;
        MyOkHttp.getInstance().get(url, paramMap, new GsonCallback<BaseResp<ListData<Order>>>() {
            @Override
            public void onSuccess(BaseResp<ListData<Order>> response) {
                loadComplete();
                // A reply for a type that is no longer checked, or a classify no longer picked,
                // leaves the list as it is.
                if (response.isSuccess() && TextUtils.equals(sentType, type) && TextUtils.equals(sentClassify, classify)) {
                    // Page 1 replaces the rows and any later page appends; mPage advances only on
                    // an accepted reply, so a failed or discarded load of page 3 keeps the
                    // previous value.
                    if (page == 1) {
                        adapter.clearData();
                    }
                    mPage = page;
                    adapter.addData(response.getData().getList());
                    setEmpty(adapter.isEmpty());
                }
            }

            @Override
            public void onFailure(int statusCode) {
                loadComplete();
            }
        });
    }

    @Override
    public void onAgreeRefund(final Order order) {
        // The dialog is dismissed on success and on failure; the server message is shown whatever
        // the outcome, and only success reloads page 1 so the order shows its new state.
        loadDialog.show();
        String url = Url.API_URL + "/order/order_agree";
        paramMap.put("id", order.getId());
        MyOkHttp.getInstance().post(url, paramMap, new GsonCallback<BaseResp>() {
            @Override
            public void onSuccess(BaseResp response) {
                loadDialog.dismiss();
                ToastUtil.show(getContext(), response.getMsg());
                if (response.isSuccess()) {
                    getData(1);
                }
            }

            @Override
            public void onFailure(int statusCode) {
                loadDialog.dismiss();
            }
        });
    }

    @Override
    public void onRejectRefund(Order order) {
        Intent intent = new Intent();
        intent.setClass(getContext(), RejectRefundActivity.class);
        intent.putExtra("id", order.getId());
        startActivityForResult(intent, REQUEST_CODE_REJECT);
    }

    @Override
    public void onRejectDelete(final Order order) {
        // Asks for confirmation first; only the positive button, colored orange, runs delete.
        new CircleDialog.Builder()
                .setText("确认删除订单?")
                .setTextColor(getResources().getColor(R.color.black))
                .setWidth(0.7f)

                .setPositive("确定", new OnClickListener() {
                    @Override
                    protected void onclick(View v) {
                        delete(order);
                    }
                }).configPositive(new ConfigButton() {
            @Override
            public void onConfig(ButtonParams params) {

                params.textColor = getResources().getColor(R.color.orange);
            }

                })
                .show(getChildFragmentManager());
    }

    /**
     * Posts the order id to the delete endpoint; on success the row is removed from the adapter
     * directly, without reloading the list.
     */
    private void delete(final Order order) {
        loadDialog.show();
        String url = Url.API_URL + "/order/order_del";
        paramMap.put("id", order.getId());
        MyOkHttp.getInstance().post(url, paramMap, new GsonCallback<BaseResp>() {
            @Override
            public void onSuccess(BaseResp response) {
                loadDialog.dismiss();
                ToastUtil.show(getContext(), response.getMsg());
                if (response.isSuccess()) {
                    adapter.remove(order);
                }
            }

            @Override
            public void onFailure(int statusCode) {
                loadDialog.dismiss();
            }
        });
    }
}
