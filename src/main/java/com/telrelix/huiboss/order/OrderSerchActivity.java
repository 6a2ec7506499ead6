/*
 * Searches orders by keyword and lets the user act on each order in the results. A keyboard search
 * stores the keyword in key and loads page 1 through getData, which sends the keyword and page
 * number to the order list endpoint and appends the returned orders to the list. Each row action
 * from OrderListAdapter posts the order id to its own endpoint. When the reply succeeds, the
 * action sets that order's status locally and refreshes the adapter rather than reloading the
 * list. Self-pickup verification takes two steps: liftVerify remembers the order in liftOrder and
 * opens a dialog, and a scan result coming back to onActivityResult is checked against that order
 * before lift is called.
 */
package com.telrelix.huiboss.order;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.telrelix.huiboss.MyListActivity;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class OrderSerchActivity extends MyListActivity implements OrderListAdapter.OnActionListener {
    /**
     * Search keyword sent as "key" with every page request; only searchOrder changes it, so later
     * pages and event reloads reuse the last searched term.
     */
    String key = "";
    /**
     * The adapter is given this same list in onCreate, so getData can append to it directly and
     * then call notifyDataSetChanged.
     */
    List<Order> dataList = new ArrayList<>();
    OrderListAdapter adapter;
    EditText edSearch;


    /**
     * Order picked in liftVerify; onActivityResult compares the scanned id against it and lift
     * marks it completed, so it has to be set before a scan result returns.
     */
    Order liftOrder;
    /**
     * Order whose package is being dispatched, remembered in dispatchPackage before
     * ExpressCodeActivity is opened.
     */
    Order dispatchOrder;//待派单

       /**
        * Request codes passed to startActivityForResult so that onActivityResult can tell which
        * launched screen is returning.
        */
       public static int REQUEST_CODE_SCAN = 100;
    public static int REQUEST_CODE_EXPRESS = 103;
    public static int REQUEST_CODE_LIFT = 104;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here so that onEvent receives OrderEvent; onDestroy unregisters it to end
        // delivery to this instance.
        EventBus.getDefault().register(this);

        setContentView(R.layout.layout_order_serch);
        initListView();

        adapter = new OrderListAdapter();
        adapter.setDataList(dataList);
        adapter.setActionListener(this);
        listView.setAdapter(adapter);
        edSearch = findViewById(R.id.ed_search);

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel works in two stages: with an empty box it closes the screen, and
                // otherwise it only clears the typed text. Either way the shown results are
                // cleared.
                if (edSearch.getText().toString().trim().isEmpty()) {
                    finish();
                } else {
                    edSearch.getEditableText().clear();
                }
                adapter.clearData();
            }
        });


        edSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only a non-empty trimmed keyword together with the search action starts a
                // search. Returning false leaves the default editor handling in place.
                String keyword = v.getText().toString().trim();
                if (keyword.isEmpty()) {

                } else {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        searchOrder(v.getText().toString().trim());
                    }
                }
                return false;
            }
        });

    }


    /**
     * Stores the keyword first, because getData reads the field rather than taking a parameter,
     * and then starts again from page 1.
     */
    private void searchOrder(String key) {
        this.key = key;
        getData(1);

    }

    /**
     * Loads one page of results for the stored keyword and shows the loading dialog until either
     * callback dismisses it. On success for page 1 the adapter is cleared first, so a new search
     * replaces the old results while later pages append. For example, getData(2) after page 1 adds
     * the page-2 orders below the first ones. mPage changes only after a successful reply, so a
     * failed request keeps the previous page number.
     */
    @Override
    public void getData(int page) {
        loadDialog.show();
        String url = Url.API_URL + "/order/order_list";
        paramMap.put("p",String.valueOf(page));
        paramMap.put("key", key);
        MyOkHttp.getInstance().get(url, paramMap, new GsonCallback<BaseResp<ListData<Order>>>() {
            @Override
            public void onSuccess(BaseResp<ListData<Order>> response) {
                loadDialog.dismiss();
                loadComplete();
                if (response.isSuccess()) {
                    if (page == 1) {
                        adapter.clearData();
                    }
                    mPage = page;
                    dataList.addAll(response.getData().getList());
                    adapter.notifyDataSetChanged();
                    // Shows or hides the empty state based on whether the adapter holds any rows
                    // after the append.
                    setEmpty(adapter.isEmpty());

                }
            }

            @Override
            public void onFailure(int statusCode) {
                loadDialog.dismiss();
                loadComplete();
            }
        });
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(OrderEvent event){
        getData(1);
    }


    @Override
    public void onLinkSender(Order order) {
        CallUtil.callPhone(this,order.getRider_mobile());
    }



    @Override
    public void onConfirmOrder(final Order order) {
        String url = Url.API_URL + "/order/order_confirm";
        paramMap.put("id",order.getId());
        MyOkHttp.getInstance().post(url, paramMap, new GsonCallback<BaseResp>() {
            @Override
            public void onSuccess(BaseResp baseResp) {
                ToastUtil.show(OrderSerchActivity.this,baseResp.getMsg());
                if (baseResp.isSuccess()) {
                    if(order.getSend_type().equals("1")){
                        order.setStatus("21");//派单
                    }else {
                        order.setStatus("2");//接单
                    }


                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode) {

            }
        });
    }

    @Override
    public void confirmReady(final Order order) {
        new CircleDialog.Builder()
                .setText("确认备货完成?")
                .setTextColor(getResources().getColor(R.color.black))
                .setWidth(0.7f)
                .setPositive("确定", new OnClickListener(){
                    @Override
                    protected void onclick(View view) {
                        beihuoFinish(order);
                    }
                })
                .configPositive(new ConfigButton() {
                    @Override
                    public void onConfig(ButtonParams params) {
                        params.textColor = getResources().getColor(R.color.orange);
                    }
                })
                .show(getSupportFragmentManager());

    }

    /**
     * Posts the order id to the ready endpoint and, on success, sets status "3", the code that
     * confirmSend also sets.
     */
    private void beihuoFinish(final Order order){
        String url = Url.API_URL + "/order/order_ready";
        paramMap.put("id", order.getId());
        MyOkHttp.getInstance().post(url, paramMap, new GsonCallback<BaseResp>() {
            @Override
            public void onSuccess(BaseResp baseResp) {
                ToastUtil.show(OrderSerchActivity.this, baseResp.getMsg());
                if (baseResp.isSuccess()) {
                    order.setStatus("3");
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode) {

            }
        });
    }

    @Override
    public void confirmSend(final Order order) {
        String url = Url.API_URL + "/order/order_give";
        paramMap.put("id",order.getId());

        MyOkHttp.getInstance().post(url, paramMap, new GsonCallback<BaseResp>() {
            @Override
            public void onSuccess(BaseResp baseResp) {
                ToastUtil.show(OrderSerchActivity.this,baseResp.getMsg());
                if (baseResp.isSuccess()) {
                    order.setStatus("3");
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode) {

            }
        });
    }

    @Override
    public void confirmArrive(final Order order) {
        String url = Url.API_URL + "/order/order_arrive";
        paramMap.put("id",order.getId());
        MyOkHttp.getInstance().post(url, paramMap, new GsonCallback<BaseResp>() {
            @Override
            public void onSuccess(BaseResp baseResp) {
                ToastUtil.show(OrderSerchActivity.this,baseResp.getMsg());
                if (baseResp.isSuccess()) {
                    order.setStatus("31");
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode) {

            }
        });
    }


    @Override
    public void dispatchPackage(Order order) {
        dispatchOrder = order;
        Intent intent = new Intent();
        intent.setClass(OrderSerchActivity.this, ExpressCodeActivity.class);
        intent.putExtra("id", order.getId());
        startActivityForResult(intent, REQUEST_CODE_EXPRESS);
    }
    @Override
    public void callUser(Order order) {
        CallUtil.callPhone(this,order.getMobile());
    }

    @Override
    public void liftVerify(Order order) {
        liftOrder = order;
        showSelfLiftDialog();
    }

    /**
     * Sends the order id and the merchant number taken from the scanned code to the check
     * endpoint. On success it shows CheckSuccessActivity with a scan-verified title, and on
     * failure it shows a network error toast.
     */
    public void lift(final String orderId, String merchantNumber) {
        String url = Url.API_URL + "/order/order_check";
        paramMap.put("id",orderId);
        paramMap.put("merant_number", merchantNumber);
        MyOkHttp.getInstance().post(url, paramMap, new GsonCallback<BaseResp>() {
            @Override
            public void onSuccess(BaseResp baseResp) {
                ToastUtil.show(OrderSerchActivity.this,baseResp.getMsg());
                if (baseResp.isSuccess()) {
                    // The order marked completed ("7") is liftOrder, the one chosen in liftVerify,
                    // not one looked up by orderId.
                    liftOrder.setStatus("7");
                    adapter.notifyDataSetChanged();

                    Intent intent = new Intent(OrderSerchActivity.this, CheckSuccessActivity.class);
                    intent.putExtra("type_name","扫码验证成功");
                    startActivity(intent);

                }
            }

            @Override
            public void onFailure(int statusCode) {
                ToastUtil.show(OrderSerchActivity.this, "网络异常,请稍后再试");
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("cyd",getClass().getSimpleName()+requestCode);
        // Handles only successful scan returns. The scanned text must look like
        // "merchantNumber,orderId". For example, "A,42" splits into "A" and "42", and lift runs
        // only when "42" equals liftOrder's id. A result without a comma is ignored with no
        // message.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_SCAN) {
                String result = data.getStringExtra(CameraScan.SCAN_RESULT);
                if (result.contains(",")) {
                    // indexOf finds the first comma, so any later commas stay in the order id part
                    // and make the comparison fail.
                    int subIndex = result.indexOf(",");
                    String merchantNumber = result.substring(0, subIndex);
                    if (result.substring(subIndex + 1).equals(liftOrder.getId())) {
                        lift(result.substring(subIndex + 1), merchantNumber);
                    } else {
                        ToastUtil.show(this, "商品信息不符，请重新扫码");
                    }
                }
            }
        }
    }


    public void showSelfLiftDialog() {
        // Offers cancel, camera scan, or manual pickup code; both launch choices dismiss the
        // dialog after starting their screen.
        final Dialog dialog = new Dialog(this, R.style.dialog_alert);
        dialog.setContentView(R.layout.dialog_selflift);
        dialog.findViewById(R.id.cancel).setOnClickListener(new OnClickListener(){
            @Override
            protected void onclick(View view) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.scan).setOnClickListener(new OnClickListener(){
            @Override
            protected void onclick(View view) {
                Intent intent = new Intent();
                intent.setClass(OrderSerchActivity.this, QrScanActivity.class);
                startActivityForResult(intent, REQUEST_CODE_SCAN);
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.lift_code).setOnClickListener(new OnClickListener(){
            @Override
            protected void onclick(View view) {
                Intent intent = new Intent();
                intent.setClass(OrderSerchActivity.this, LiftCodeActivity.class);
                // The pickup code screen receives the id of the order chosen in liftVerify.
                intent.putExtra("id", liftOrder.getId());
                startActivityForResult(intent, REQUEST_CODE_LIFT);
                dialog.dismiss();
            }
        });


        // Anchors the dialog at the bottom at full screen width, with height fitting its content.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.show();

    }


}
