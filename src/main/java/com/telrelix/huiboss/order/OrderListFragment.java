/*
 * Shows one filtered, paged list of merchant orders and carries out the actions its rows request.
 * The fragment is built through newInstance, whose type and classify arguments go into every
 * order_list query. getData loads a page, replacing the list on page 1 and appending otherwise,
 * and drops replies for a classify that is no longer selected. As the adapter's OnActionListener
 * it posts confirm, ready, send and arrive requests; on success it writes the next status code
 * into the local Order and redraws instead of reloading. Self-pickup verification keeps the chosen
 * order in liftOrder across a dialog and a QR scan activity, and onActivityResult checks the
 * scanned id against it before posting the check.
 */
package com.telrelix.huiboss.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.telrelix.huiboss.MyListFragment;
import com.telrelix.huiboss.R;
import com.telrelix.huiboss.contant.Url;
import com.telrelix.huiboss.net.GsonCallback;
import com.telrelix.huiboss.net.ListData;
import com.telrelix.huiboss.net.MyOkHttp;
import com.telrelix.huiboss.util.CallUtil;
import com.telrelix.huiboss.util.OnClickListener;
import com.telrelix.huiboss.util.ToastUtil;
import com.king.zxing.CameraScan;
import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.params.ButtonParams;
import com.net.myokhttp.BaseResp;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the adapter's callbacks itself, so every row button lands in one of the methods
 * below.
 */
public class OrderListFragment extends MyListFragment implements OrderListAdapter.OnActionListener {

    OrderListAdapter adapter;
    /**
     * type and classify are sent as query values with every list request; classify can change
     * later through setClassify.
     */
    String type;
    String classify;
    /**
     * onResume reloads page 1 whenever this is false.
     */
    private boolean isLoad;

    /**
     * Request codes for startActivityForResult; onActivityResult acts only on REQUEST_CODE_SCAN.
     */
    public static int REQUEST_CODE_SCAN = 100;
    public static int REQUEST_CODE_EXPRESS = 103;
    public static int REQUEST_CODE_LIFT = 104;

    /**
     * onCreate reads type and classify back from the arguments Bundle; creating the fragment any
     * other way leaves getArguments() null, so onCreate depends on this factory.
     */
    public static OrderListFragment newInstance(String type,String classify) {
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putString("classify",classify);
        OrderListFragment fragment = new OrderListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getArguments().getString("type");
        classify=getArguments().getString("classify");
    }

    /**
     * Switches the filter and reloads from page 1; the page-1 reply clears the old rows.
     */
    public void setClassify(String classify){
        this.classify=classify;
        getData(1);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume refreshes page 1 while isLoad is false, so coming back from a detail or scan
        // screen shows the server's current state.
        if(!isLoad){
            getData(1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("cyd", "onActivityCreated:" + type);

        // The adapter is created here, after the view exists, because listView belongs to the
        // MyListFragment layout; it is given dataList, which getData appends to before calling
        // notifyDataSetChanged.
        adapter = new OrderListAdapter();
        adapter.setDataList(dataList);
        adapter.setActionListener(this);
        listView.setAdapter(adapter);
        setEmpty(adapter.isEmpty());

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Order order = adapter.getItem(position);
                Intent intent = new Intent();
                // order_type 1 opens PensionOrderDetailActivity and any other value opens
                // OrderDetailActivity; both receive only the order id.
                if(order.getOrder_type()==1){
                    intent.setClass(getContext(), PensionOrderDetailActivity.class);
                }else {
                    intent.setClass(getContext(), OrderDetailActivity.class);
                }

                intent.putExtra("id", order.getId());
                startActivity(intent);
            }
        });

    }

    /**
     * Backing rows for the adapter; the field is initialised at construction, so it exists before
     * onActivityCreated hands it over.
     */
    List<Order> dataList = new ArrayList<>();

    @Override
    public void getData(final int page) {
        loadDialog.show();
        String url = Url.API_URL + "/order/order_list";
        // paramMap is reused, so put overwrites p, classify and type on each call.
        paramMap.put("p", String.valueOf(page));
        paramMap.put("classify",classify);
        paramMap.put("type", type);
        // classify is captured now because setClassify can change the field before the reply
        // arrives; TextUtils.equals treats two nulls as equal, so a null classify still matches
        // itself.
        final String sentClassify = classify;
        MyOkHttp.getInstance().get(url, paramMap, new GsonCallback<BaseResp<ListData<Order>>>() {
            @Override
            public void onSuccess(BaseResp<ListData<Order>> resp) {
                // Runs before the success check, so loading also ends for rejected and stale
                // replies.
                loadComplete();
                // A reply for a classify that is no longer picked leaves the list as it is.
                if (resp.isSuccess() && TextUtils.equals(sentClassify, classify)) {
                    // Page 1 replaces the rows and later pages append; mPage records the last
                    // accepted page, and a failed or stale reply leaves it unchanged.
                    if (page == 1) {
                        adapter.clearData();
                    }
                    mPage = page;
                    dataList.addAll(resp.getData().getList());
                    adapter.notifyDataSetChanged();
                    setEmpty(adapter.isEmpty());
                }
            }

            @Override
            public void onFailure(int code) {
                loadComplete();
            }
        });
    }

    @Override
    public void onLinkSender(Order order) {
        // Dials the rider's number from the order; callUser dials the customer's getMobile
        // instead.
        CallUtil.callPhone(getContext(), order.getRider_mobile());
    }

    @Override
    public void onConfirmOrder(final Order order) {
        String url = Url.API_URL + "/order/order_confirm";
        paramMap.put("id", order.getId());
        MyOkHttp.getInstance().post(url, paramMap, new GsonCallback<BaseResp>() {
            @Override
            public void onSuccess(BaseResp resp) {
                ToastUtil.show(getContext(), resp.getMsg());
                // The new status is written locally rather than reloaded: send type 1 becomes 21
                // (waiting for a courier) and every other send type becomes 2, where the adapter
                // shows that send type's next button.
                if (resp.isSuccess()) {
                    if(order.getSend_type().equals("1")){
                        order.setStatus("21");
                    }else {
                        order.setStatus("2");
                    }

                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int code) {

            }
        });
    }

    /**
     * Set by dispatchPackage to the order sent to the express-code screen.
     */
    Order dispatchOrder;



    @Override
    public void confirmReady(final Order order) {
        // Asks before posting; only the positive button calls beihuoFinish, and dismissing the
        // dialog sends no request.
        new CircleDialog.Builder()
                .setText("确认备货完成?")
                .setTextColor(getResources().getColor(R.color.black))
                .setWidth(0.7f)
                .setPositive("确定", new OnClickListener() {
                    @Override
                    protected void onclick(View v) {
                        beihuoFinish(order);
                    }

                })
                .configPositive(new ConfigButton() {
                    @Override
                    public void onConfig(ButtonParams params) {
                        params.textColor = getResources().getColor(R.color.orange);
                    }
                })
                .show(getChildFragmentManager());
    }

    /**
     * Called only from confirmReady's dialog, which the adapter offers for send type 2 in status
     * 2; success moves the order to 3, where the adapter shows pickup verification.
     */
    private void beihuoFinish(final Order order){
        String url = Url.API_URL + "/order/order_ready";
        paramMap.put("id", order.getId());
        MyOkHttp.getInstance().post(url, paramMap, new GsonCallback<BaseResp>() {
            @Override
            public void onSuccess(BaseResp resp) {
                ToastUtil.show(getContext(), resp.getMsg());
                if (resp.isSuccess()) {
                    order.setStatus("3");
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int code) {

            }
        });
    }

    @Override
    public void confirmSend(final Order order) {
        // Posts at once with no confirmation dialog; success sets status 3, which for send type 4
        // shows the confirm-arrival button.
        String url = Url.API_URL + "/order/order_give";
        paramMap.put("id", order.getId());
        MyOkHttp.getInstance().post(url, paramMap, new GsonCallback<BaseResp>() {
            @Override
            public void onSuccess(BaseResp resp) {
                ToastUtil.show(getContext(), resp.getMsg());
                if (resp.isSuccess()) {
                    order.setStatus("3");
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int code) {

            }
        });
    }

    @Override
    public void confirmArrive(final Order order) {
        String url = Url.API_URL + "/order/order_arrive";
        paramMap.put("id", order.getId());
        MyOkHttp.getInstance().post(url, paramMap, new GsonCallback<BaseResp>() {
            @Override
            public void onSuccess(BaseResp resp) {
                ToastUtil.show(getContext(), resp.getMsg());
                if (resp.isSuccess()) {
                    // Status 31 makes the adapter show the merchant-delivered text for send type
                    // 4.
                    order.setStatus("31");
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int code) {

            }
        });
    }

    @Override
    public void dispatchPackage(Order order) {
        // The order is kept because the activity's result comes back later, through
        // onActivityResult.
        this.dispatchOrder = order;
        Intent intent = new Intent();
        intent.setClass(getContext(), ExpressCodeActivity.class);
        intent.putExtra("id", order.getId());
        startActivityForResult(intent, REQUEST_CODE_EXPRESS);
    }

    @Override
    public void callUser(Order order) {
        CallUtil.callPhone(getContext(), order.getMobile());
    }

    /**
     * Order chosen for self-pickup verification; lift and onActivityResult read it after the
     * dialog and scanner return, so liftVerify has to set it first.
     */
    Order liftOrder;

    @Override
    public void liftVerify(Order order) {
        this.liftOrder = order;
        showSelfLiftDialog();
    }

    /**
     * id and merchantNumber come from the parsed scan; on success liftOrder becomes 7, which the
     * adapter shows as confirmed receipt, and CheckSuccessActivity opens.
     */
    public void lift(String id, String merchantNumber) {
        String url = Url.API_URL + "/order/order_check";
        paramMap.put("id", id);
        paramMap.put("merant_number", merchantNumber);
        MyOkHttp.getInstance().post(url, paramMap, new GsonCallback<BaseResp>() {
            @Override
            public void onSuccess(BaseResp resp) {
                ToastUtil.show(getContext(), resp.getMsg());
                if (resp.isSuccess()) {
                    liftOrder.setStatus("7");
                    adapter.notifyDataSetChanged();
                    Intent intent = new Intent(getContext(), CheckSuccessActivity.class);
                    intent.putExtra("type_name", "扫码验证成功");
                    startActivity(intent);
                }
            }

            @Override
            public void onFailure(int code) {
                ToastUtil.show(getContext(), "网络异常,请稍后再试");
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("cyd", getClass().getSimpleName() + requestCode);
        // Only a successful scan result is acted on; other request codes are just logged.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_SCAN) {
            // scan result is "merchantNumber,orderId"
            String content = data.getStringExtra(CameraScan.SCAN_RESULT);
            // Splits at the first comma: "M01,123" gives merchant M01 and id 123, while "A,B,C"
            // gives merchant A and id "B,C"; content without a comma is ignored with no message.
            if (content.contains(",")) {
                String merchantNumber = content.substring(0, content.indexOf(","));
                String id = content.substring(content.indexOf(",") + 1);
                // The scanned id must match the order whose button opened the dialog, so a code
                // for a different order is rejected before any request is sent.
                if (id.equals(liftOrder.getId())) {
                    lift(id, merchantNumber);
                } else {
                    ToastUtil.show(getContext(), "商品信息不符，请重新扫码");
                }
            }

        }
    }

    public void showSelfLiftDialog() {
        // A dialog with three choices: cancel, scan a QR code, or open LiftCodeActivity with
        // liftOrder's id; each choice dismisses it.
        final Dialog dialog = new Dialog(getContext(), R.style.dialog_alert);
        dialog.setContentView(R.layout.dialog_selflift);
        dialog.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
            @Override
            protected void onclick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.scan).setOnClickListener(new OnClickListener() {
            @Override
            protected void onclick(View v) {
                Intent intent = new Intent();
                intent.setClass(getContext(), QrScanActivity.class);
                startActivityForResult(intent, REQUEST_CODE_SCAN);
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.lift_code).setOnClickListener(new OnClickListener() {
            @Override
            protected void onclick(View v) {
                Intent intent = new Intent();
                intent.setClass(getContext(), LiftCodeActivity.class);
                intent.putExtra("id", liftOrder.getId());
                startActivityForResult(intent, REQUEST_CODE_LIFT);
                dialog.dismiss();
            }
        });
        // Window attributes are set before show, so the dialog sits at the bottom at full width,
        // with its height fitted to its content.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        dialog.show();
    }
}
