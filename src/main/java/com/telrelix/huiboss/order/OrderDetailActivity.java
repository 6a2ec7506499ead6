/*
 * Shows one order's details and lets the user take the next step on it. onCreate binds the views
 * and fetches the order named by the "id" intent extra. getData stores the response in detail, and
 * setDetail fills each section from it; setStatusTx and setactionBtn then choose the status
 * header, any countdown and the bottom action from the status and send type codes. Each action
 * method posts the order id to a server endpoint and, on success, calls refreshOrder, which
 * cancels the countdown and fetches the order again so the screen redraws from server data. A QR
 * scan result in onActivityResult and OrderEvent posts on EventBus lead into the same refresh.
 */
package com.telrelix.huiboss.order;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telrelix.huiboss.BaseActivity;
import com.telrelix.huiboss.MyApp;
import com.telrelix.huiboss.R;
import com.telrelix.huiboss.contant.Url;
import com.telrelix.huiboss.net.GsonCallback;
import com.telrelix.huiboss.net.MyOkHttp;
import com.telrelix.huiboss.util.CallUtil;
import com.telrelix.huiboss.util.DeviceUtils;
import com.telrelix.huiboss.util.OnClickListener;
import com.telrelix.huiboss.util.ToastUtil;
import com.king.zxing.CameraScan;
import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.params.ButtonParams;
import com.net.myokhttp.BaseResp;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

//订单详情
public class OrderDetailActivity extends BaseActivity {

    /**
     * This stays null until the first successful getData. The track row and the location button
     * do nothing until then; the other click handlers that read it are set once it has loaded.
     */
    OrderDetail detail;
    /**
     * Order id taken from the "id" intent extra; getData sends it to the server, and
     * onActivityResult compares a scanned order id against it.
     */
    String orderId;

    FrameLayout ly_bottom;
    TextView oprateTx;

    ImageView backView;
    View titleView;
    TextView titleNameTx;
    View view_line;
    ScrollView scrollView;
    /**
     * Scroll threshold for the title bar, read once from the title view's layout params rather
     * than from a measured height.
     */
    int titleHeight;

    //物流信息
    ImageView statuImg;
    TextView statusTx, statusInfoTx, trackInfoTx;

    //收货信息
    TextView receiverTx, addressTx, mobileTx;
    TextView deliverTypeTx;

    //物流信息
    View transV, riderV, liftV, expressV;
    /**
     * copyTx gets a click listener only for express orders (send type "3" in a status of "3", "31"
     * or "7"), so in any other case tapping it does nothing.
     */
    TextView transNoTx, copyTx;

    ImageView riderImg;
    TextView riderTx, riderMoblieTx;


    TextView liftAdressTx;

    //商品信息
    ListView goodsListV;
    DetailGoodsAdapter adapter;

    //备注
    View remarkV;
    TextView remarkTx;

    //订单信息
    TextView orderMobileTx, accountTx, orderNoTx, orderTimeTx;

    //付款信息
    View payV;
    TextView payTypeTx, payTimeTx;

    //金额细节
    TextView goodsAmountTx, disFeeTx, totalAmountTx, settleAmountTx;
    TextView couponPriceTx, poinPriceTx;

    /**
     * Container for one row per discount rule; setDetail empties and refills it on each load.
     */
    LinearLayout ly_point_view;


    //倒计时
    private CountDownTimer countDownTimer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        getWindow().setStatusBarColor(getColor(R.color.orange_dark));
        // Registered here so onEvent can receive OrderEvent posts; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        back();
        titleView = findViewById(R.id.title_view);
        // When the height is a fixed size, scrolling past it switches the title bar to its solid
        // style.
        titleHeight = titleView.getLayoutParams().height;
        backView = (ImageView) findViewById(R.id.back);
        titleNameTx = (TextView) findViewById(R.id.title_name);
        view_line = (View) findViewById(R.id.view_line);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // With a title height of 150, a scrollY of 151 gives a white bar, dark back arrow,
                // visible title and divider, and a white status bar; 150 or less restores the
                // transparent bar and the orange status bar.
                if (scrollY > titleHeight) {
                    titleNameTx.setVisibility(View.VISIBLE);
                    titleView.setBackgroundResource(R.color.white);
                    getWindow().setStatusBarColor(getColor(R.color.white));
                    backView.setImageResource(R.drawable.arrow_back_dark);
                    view_line.setVisibility(View.VISIBLE);
                } else {
                    titleNameTx.setVisibility(View.GONE);
                    titleView.setBackgroundResource(R.color.transparent);
                    getWindow().setStatusBarColor(getColor(R.color.orange_dark));
                    backView.setImageResource(R.drawable.arrow_back_white);
                    view_line.setVisibility(View.GONE);
                }
            }
        });

        //物流信息
        statuImg = (ImageView) findViewById(R.id.iv_status);
        statusTx = (TextView) findViewById(R.id.tv_status);
        statusInfoTx = (TextView) findViewById(R.id.tv_status_info);
        trackInfoTx = (TextView) findViewById(R.id.track_info);
        // Handled by this activity's onClick, which opens the track dialog only once detail has
        // loaded.
        findViewById(R.id.track_view).setOnClickListener(this);
        findViewById(R.id.location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the first load detail is null, so tapping does nothing and no map intent
                // is built.
                if (v.getId() == R.id.location && detail != null) {
                    // Builds a "geo:latitude,longitude" URI, so any installed app that handles geo
                    // URIs can open the order location.
                    Uri uri = Uri.parse("geo:" + detail.getLatitude() + "," + detail.getLongitude());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // 检查是否有可处理该坐标的导航应用
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        // resolveActivity returned an activity, so starting this intent will not
                        // throw ActivityNotFoundException.
                        startActivity(intent);
                    } else {
                        ToastUtil.show(context, "请先安装第三方导航软件");
                    }
                }

            }
        });

        //收货信息
        transV = (View) findViewById(R.id.ly_trans);
        receiverTx = findViewById(R.id.receiver);
        addressTx = findViewById(R.id.address);
        mobileTx = findViewById(R.id.mobile);
        deliverTypeTx = findViewById(R.id.deliver_type);


        //物流信息
        expressV = findViewById(R.id.expressv);
        transNoTx = findViewById(R.id.trans_no);
        copyTx = findViewById(R.id.copy);
        riderV = findViewById(R.id.riderv);
        riderImg = (ImageView) findViewById(R.id.rider_img);
        riderTx = findViewById(R.id.rider);
        riderMoblieTx = findViewById(R.id.rider_mobile);

        liftV = findViewById(R.id.liftv);
        liftAdressTx = findViewById(R.id.lift_address);

        //商品信息
        goodsListV = (ListView) findViewById(R.id.listview);

        //备注
        remarkV = findViewById(R.id.remarkv);
        remarkTx = findViewById(R.id.remarks);

        //订单信息
        accountTx = findViewById(R.id.order_account);
        orderMobileTx = findViewById(R.id.order_mobile);
        orderNoTx = findViewById(R.id.order_no);
        orderTimeTx = findViewById(R.id.order_time);

        //付款信息
        payV = (View) findViewById(R.id.payv);
        payTypeTx = findViewById(R.id.pay_type);
        payTimeTx = findViewById(R.id.pay_time);

        //金额细节
        goodsAmountTx = findViewById(R.id.shop_amount);
        disFeeTx = findViewById(R.id.dis_fee);
        couponPriceTx = findViewById(R.id.coupon_price);
        poinPriceTx = findViewById(R.id.point_price);
        ly_point_view = findViewById(R.id.ly_point_view);
        totalAmountTx = findViewById(R.id.total_price);
        settleAmountTx = findViewById(R.id.settle_amount);

        //操作
        oprateTx = (TextView) findViewById(R.id.oprate);
        ly_bottom = (FrameLayout) findViewById(R.id.ly_bottom);

        // getData runs only after every view is bound, because setDetail writes to all of them
        // when the response arrives.
        orderId = getIntent().getStringExtra("id");
        getData();
        // A placeholder until the order loads: it routes to onClick, which ignores this view's id.
        // setactionBtn replaces it with the real action.
        oprateTx.setOnClickListener(this::onClick);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Each other view that uses this listener is left to super.onClick.
        if (v.getId() == R.id.track_view && detail != null) {
            onClickTrack();
        }
    }

    /**
     * Requires detail to be loaded; the caller checks this before calling it.
     */
    public void onClickTrack() {

        Dialog dialog = new Dialog(context, R.style.dialog_alert);
        dialog.setContentView(R.layout.dialog_order_track);
        Window trackWindow = dialog.getWindow();
        WindowManager.LayoutParams params = trackWindow.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;// 宽度
        int screenHeight = DeviceUtils.getDeviceSize(context)[1];
        // Division comes before multiplication, so the remainder is dropped: for a 1922 px screen,
        // 1922 / 4 = 480 and 480 * 3 = 1440.
        params.height = screenHeight / 4 * 3;
        trackWindow.setAttributes(params);

        ListView listView = dialog.findViewById(R.id.list);
        OrderTrackAdapter adapter = new OrderTrackAdapter();
        // A new adapter each time the dialog opens, holding the track list of the detail loaded at
        // that moment.
        adapter.setDataList(detail.getTrack_list());
        listView.setAdapter(adapter);

        dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Shows the loading dialog and requests the details for orderId; the dialog is dismissed on
     * both failure and success.
     */
    public void getData() {
        loadDialog.show();
        String url = Url.API_URL + "/order/order_details";
        // Puts "id" into the inherited paramMap, replacing any earlier value under that key.
        paramMap.put("id", orderId);
        MyOkHttp.getInstance().get(url, paramMap, new GsonCallback<BaseResp<OrderDetail>>() {
            @Override
            public void onFailure(int code) {
                // A failed request only closes the loading dialog; no message is shown and any
                // earlier detail stays on screen.
                loadDialog.dismiss();

            }

            @Override
            public void onSuccess(BaseResp<OrderDetail> resp) {
                loadDialog.dismiss();
                // A response with isSuccess false leaves detail and the views as they were.
                if (resp.isSuccess()) {
                    detail = resp.getData();
                    setDetail();
                }
            }

        });
    }

    /**
     * Fills every section from detail. Each setter overwrites what the last load wrote, so calling
     * this again after a refresh updates the screen in place.
     */
    public void setDetail() {
        setStatusTx();
        // The first entry of the track list becomes the one-line summary; an empty list leaves the
        // summary text as it was.
        if (!detail.getTrack_list().isEmpty())
            trackInfoTx.setText(detail.getTrack_list().get(0).getNote());

        receiverTx.setText(detail.getContact());
        addressTx.setText(detail.getAddress());
        mobileTx.setText(detail.getMobile());
        // Tapping the receiver's number starts a call to detail.getMobile() through CallUtil.
        mobileTx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallUtil.callPhone(context, detail.getMobile());
            }
        });
        // The send type code is looked up in DeliverConstant.typeMap; a code with no entry gives
        // null to setText.
        deliverTypeTx.setText(DeliverConstant.typeMap.get(detail.getSend_type()));

        // Rider or express tracking details are shown only when the status is "3", "31" or "7".
        if ((detail.getStatus().equals("3") || detail.getStatus().equals("31") || detail.getStatus().equals("7"))) {
            if (detail.getSend_type().equals("1")) {
                riderV.setVisibility(View.VISIBLE);
                // The rider photo path is appended to Url.IMG_URL and loaded into a circle crop.
                Glide.with(context).load(Url.IMG_URL + detail.getRider_photo()).circleCrop().into(riderImg);
                riderTx.setText(detail.getRider_name());
                riderMoblieTx.setText(detail.getRider_mobile());
            }

            if (detail.getSend_type().equals("3")) {
                expressV.setVisibility(View.VISIBLE);
                transNoTx.setText(detail.getExpress());
                // The toast is shown before the tracking number is written to the clipboard.
                copyTx.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastUtil.show(OrderDetailActivity.this, "复制成功");
                        copy(detail.getExpress());
                    }
                });

            }
        }

        // The pickup address is shown for send type "2" whatever the status.
        if (detail.getSend_type().equals("2")) {
            liftV.setVisibility(View.VISIBLE);
            liftAdressTx.setText(detail.getMer_address());
        }

        // A new adapter is made on each load, so the list shows only the latest product list.
        adapter = new DetailGoodsAdapter();
        adapter.setDataList(detail.getPro_list());
        goodsListV.setAdapter(adapter);

        // The remark section appears only when the note is not empty.
        if (!TextUtils.isEmpty(detail.getNote())) {
            remarkV.setVisibility(View.VISIBLE);
            remarkTx.setText(detail.getNote());
        }
        // The account line joins the nickname with the username; for example "Ann" and "138" give
        // "Ann (账号: 138)".
        accountTx.setText(detail.getNickname() + " (账号: " + detail.getUsername() + ")");
        orderMobileTx.setText(detail.getUsername());
        // Tapping the username starts a call to it, so the username is used as a phone number
        // here.
        orderMobileTx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallUtil.callPhone(context, detail.getUsername());
            }
        });
        orderNoTx.setText(detail.getOrder_number());

        orderTimeTx.setText(detail.getAddtime());

        // Payment info is hidden for status "1" and "51" and shown for every other status.
        if (!detail.getStatus().equals("1") && !detail.getStatus().equals("51")) {
            payV.setVisibility(View.VISIBLE);
            // Five pay_type codes map to display names. Any other value, null included, sets no
            // text, so the view keeps its layout default.
            if ("alipay".equals(detail.getPay_type())) {
                payTypeTx.setText("支付宝");
            } else if ("wxpay".equals(detail.getPay_type())) {
                payTypeTx.setText("微信支付");
            } else if ("bestpay".equals(detail.getPay_type())) {
                payTypeTx.setText("翼支付");
            } else if ("hcpay".equals(detail.getPay_type())) {
                payTypeTx.setText("星联一卡通");
            } else if ("cashpay".equals(detail.getPay_type())) {
                payTypeTx.setText("现金支付");
            }
            payTimeTx.setText(detail.getPay_time());
        }

        goodsAmountTx.setText("￥" + detail.getAmount());
        disFeeTx.setText("+￥ " + detail.getDis_fee());

        // An empty or null coupon amount is shown as "-￥ 0.00" rather than as a bare sign.
        if (TextUtils.isEmpty(detail.getCoupon_amount())) {
            couponPriceTx.setText("-￥ 0.00");
        } else {
            couponPriceTx.setText("-￥ " + detail.getCoupon_amount());
        }
        if (TextUtils.isEmpty(detail.getPoints_amount())) {
            poinPriceTx.setText("-￥ 0.00");
        } else {
            poinPriceTx.setText("-￥ " + detail.getPoints_amount());
        }

        // A null or empty rule list hides the container; otherwise one inflated row is added per
        // rule, with its name and amount.
        if (detail.getRule_list() != null && detail.getRule_list().size() > 0) {
            ly_point_view.setVisibility(View.VISIBLE);
            // Clearing first keeps a re-fetch from appending a second copy of each rule row.
            ly_point_view.removeAllViews();
            for (int i = 0; i < detail.getRule_list().size(); i++) {
                // Inflated without a parent and then added with addView, so the container applies
                // its own layout params.
                View view = LayoutInflater.from(context).inflate(R.layout.dialog_confirm_point_item, null);
                TextView tv_point_name = view.findViewById(R.id.tv_point_name);
                TextView tv_point_price = view.findViewById(R.id.tv_point_price);
                tv_point_name.setText(detail.getRule_list().get(i).getName());
                tv_point_price.setText("- ¥" + detail.getRule_list().get(i).getRule_amount());
                tv_point_price.setTextColor(getResources().getColor(R.color.black));
                ly_point_view.addView(view);
            }
        } else {
            ly_point_view.setVisibility(View.GONE);
        }
        // Pay and settle amounts are shown exactly as the server sends them, after a currency
        // sign.
        totalAmountTx.setText("￥" + detail.getPay_amount());
        settleAmountTx.setText("￥" + detail.getSettle_amount());
        // Runs last, because the bottom action depends on the status and send type that are set by
        // now.
        setactionBtn();

    }

    //联系骑手/快递员
    public void linkSender() {
        // Calls the rider's mobile number, the only number this method uses whatever the send
        // type.
        CallUtil.callPhone(context, detail.getRider_mobile());
    }

    //确认接单
    public void confirmOrder() {
        // Posts the order id to order_confirm; a failure shows a network error toast.
        loadDialog.show();
        String url = Url.API_URL + "/order/order_confirm";
        // detail.getId() is sent here rather than orderId, so this method needs a loaded detail.
        paramMap.put("id", detail.getId());
        MyOkHttp.getInstance().post(url, paramMap, new GsonCallback<BaseResp>() {
            @Override
            public void onFailure(int code) {

                loadDialog.dismiss();
                ToastUtil.show(context, "网络异常,请稍后再试");
            }

            @Override
            public void onSuccess(BaseResp resp) {
                loadDialog.dismiss();
                ToastUtil.show(context, resp.getMsg());

                if (resp.isSuccess()) {
                    // refreshOrder is called with "21" for send type "1" and "2" otherwise; both
                    // calls lead to the same fetch.
                    if (detail.getSend_type().equals("1")) {
                        refreshOrder("21");
                    } else {
                        refreshOrder("2");
                    }
                }

            }

        });
    }

    //确认备货
    public void confirmReady() {
        // Posts to order_ready once the user accepts the confirm dialog that setactionBtn opens
        // for pickup orders in status "2".
        loadDialog.show();
        String url = Url.API_URL + "/order/order_ready";
        paramMap.put("id", detail.getId());
        MyOkHttp.getInstance().post(url, paramMap, new GsonCallback<BaseResp>() {
            @Override
            public void onFailure(int code) {

                loadDialog.dismiss();
                ToastUtil.show(context, "网络异常,请稍后再试");
            }

            @Override
            public void onSuccess(BaseResp resp) {
                loadDialog.dismiss();
                ToastUtil.show(context, resp.getMsg());

                if (resp.isSuccess()) {
                    refreshOrder("3");
                }

            }

        });
    }

    //自提核验
    public void liftVerify(String order_id, String code) {
        // Posts the order id with the code to order_check; the server message is shown as a toast
        // either way.
        loadDialog.show();
        String url = Url.API_URL + "/order/order_check";
        paramMap.put("id", order_id);
        // The request key is spelled "merant_number"; the server reads the code under this exact
        // key.
        paramMap.put("merant_number", code);
        MyOkHttp.getInstance().post(url, paramMap, new GsonCallback<BaseResp>() {
            @Override
            public void onFailure(int code) {
                loadDialog.dismiss();
                ToastUtil.show(context, "网络异常,请稍后再试");
            }

            @Override
            public void onSuccess(BaseResp resp) {
                loadDialog.dismiss();
                ToastUtil.show(context, resp.getMsg());
                if (resp.isSuccess()) {

                    // The status is updated locally, the bottom bar is hidden, and the order is
                    // re-fetched so the status header shows the new status.
                    detail.setStatus("7");
                    oprateTx.setVisibility(View.GONE);
                    ly_bottom.setVisibility(View.GONE);
                    refreshOrder("7");

                    // After a successful check it opens CheckSuccessActivity with a success label;
                    // the refresh started above runs in the background.
                    Intent it = new Intent(OrderDetailActivity.this, CheckSuccessActivity.class);
                    it.putExtra("type_name", "扫码验证成功");
                    startActivity(it);

                }

            }

        });
    }

    /**
     * Called by EventBus for each OrderEvent while the activity is registered. Statu_Lift and
     * Statu_Dispatch each trigger a re-fetch; any other code is ignored.
     */
    @Subscribe
    public void onEvent(OrderEvent event) {
        if (event.statu_code == OrderEvent.Statu_Lift) {
            refreshOrder("7");
        }
        if (event.statu_code == OrderEvent.Statu_Dispatch) {
            refreshOrder("3");
        }
    }


    //发货
    public void dispatchPackage() {
        // Opens ExpressCodeActivity with the order id. onActivityResult does not handle
        // REQUEST_CODE_EXPRESS, so this screen changes only through onEvent or a later refresh.
        Intent it = new Intent();
        it.setClass(context, ExpressCodeActivity.class);
        it.putExtra("id", detail.getId());
        startActivityForResult(it, REQUEST_CODE_EXPRESS);
    }

    //确认配送
    public void confirmSend() {
        // Posts to order_give for send type "4" orders in status "2"; on success the order is
        // fetched again.
        loadDialog.show();
        String url = Url.API_URL + "/order/order_give";
        paramMap.put("id", detail.getId());
        MyOkHttp.getInstance().post(url, paramMap, new GsonCallback<BaseResp>() {
            @Override
            public void onFailure(int code) {

                loadDialog.dismiss();
                ToastUtil.show(context, "网络异常,请稍后再试");
            }

            @Override
            public void onSuccess(BaseResp resp) {
                loadDialog.dismiss();
                ToastUtil.show(context, resp.getMsg());

                if (resp.isSuccess()) {
                    refreshOrder("3");
                }

            }

        });
    }


    //确认送达
    public void confirmArrive() {
        // Posts to order_arrive for send type "4" orders in status "3".
        loadDialog.show();
        String url = Url.API_URL + "/order/order_arrive";
        paramMap.put("id", detail.getId());
        MyOkHttp.getInstance().post(url, paramMap, new GsonCallback<BaseResp>() {
            @Override
            public void onFailure(int code) {

                // Unlike the other actions, a failure here closes the loading dialog without a
                // toast.
                loadDialog.dismiss();
            }

            @Override
            public void onSuccess(BaseResp resp) {
                loadDialog.dismiss();
                ToastUtil.show(context, resp.getMsg());

                if (resp.isSuccess()) {
                    refreshOrder("31");
                }

            }

        });
    }

    /**
     * SCAN comes from the self-pickup dialog's scan option, EXPRESS from dispatchPackage and LIFT
     * from the pickup code option; onActivityResult checks only SCAN.
     */
    public static int REQUEST_CODE_SCAN = 100;
    public static int REQUEST_CODE_EXPRESS = 103;
    public static int REQUEST_CODE_LIFT = 104;

    //自提验证
    public void showSelfLiftDialog() {
        // Bottom sheet with three options: cancel, scan a QR code, or open LiftCodeActivity to
        // enter a code. Each option dismisses the sheet.
        Dialog dialog = new Dialog(context, R.style.dialog_alert);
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
                Intent it = new Intent();
                it.setClass(context, QrScanActivity.class);
                // The scan result is handled in onActivityResult under REQUEST_CODE_SCAN.
                startActivityForResult(it, REQUEST_CODE_SCAN);
                dialog.dismiss();

            }
        });
        dialog.findViewById(R.id.lift_code).setOnClickListener(new OnClickListener() {
            @Override
            protected void onclick(View v) {
                Intent it = new Intent();
                // LiftCodeActivity gets the order id; its result is not handled in
                // onActivityResult.
                it.setClass(context, LiftCodeActivity.class);
                it.putExtra("id", detail.getId());
                startActivityForResult(it, REQUEST_CODE_LIFT);
                dialog.dismiss();
            }
        });
        // Anchors the sheet to the bottom at full width, with height wrapping its content.
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;// 宽度
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;// 高度
        dialogWindow.setAttributes(params);

        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful scan result is handled here; a cancelled scan or any other request
        // code does nothing.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_SCAN) {
            String code = data.getStringExtra(CameraScan.SCAN_RESULT);
            // 扫码结果格式: 核销码,订单id
            if (code.contains(",")) {
                // The code is split at its first comma: "ABC,1001" gives merCode "ABC" and orderId
                // "1001". A result with no comma is ignored with no message.
                String merCode = code.substring(0, code.indexOf(","));
                String orderId = code.substring(code.indexOf(",") + 1);
                // A code for a different order stops here with a toast, so no check request is
                // sent for it.
                if (!orderId.equals(this.orderId)) {
                    ToastUtil.show(context, "商品信息不符，请重新扫码");
                    return;
                }

                // Passes the scanned order id, which at this point equals this.orderId.
                liftVerify(orderId, merCode);

            }
        }

    }

    /**
     * Cancels the running countdown before fetching, so the old timer cannot write to the status
     * line while the new data loads.
     */
    public void refreshOrder(String status) {
        cannelAllTimers();
        getData();
    }

    /**
     * Sets the status title from OrderStatus.statusMap, and the info line and icon from the status
     * code. Status "1" and "11" also start a countdown.
     */
    public void setStatusTx() {
        statusTx.setText(OrderStatus.statusMap.get(detail.getStatus()));

        if (detail.getStatus().equals("1")) {
            // The raw countdown value is shown at first; setTime replaces it with mm:ss on the
            // first tick.
            statusInfoTx.setText("自动取消订单：" + detail.getDfk_countdown());
            setTime(detail.getDfk_countdown(), detail.getStatus());
        } else if (detail.getStatus().equals("11")) {
            statusInfoTx.setText("自动确认订单：" + detail.getCon_countdown());
            setTime(detail.getCon_countdown(), detail.getStatus());
        } else if (detail.getStatus().equals("21")) {
            statusInfoTx.setText("等待快送员接单");
        } else if (detail.getStatus().equals("51")) {
            statusInfoTx.setText("取消原因：" + detail.getRemove_reason());
        } else {
            // Statuses other than "1", "11", "21" and "51" hide the info line.
            statusInfoTx.setVisibility(View.GONE);
        }
        // "7" gets the finished icon, "51" the abnormal icon and every other status the
        // in-progress icon.
        if (detail.getStatus().equals("7")) {
            statuImg.setImageResource(R.mipmap.ic_finish);
        } else if (detail.getStatus().equals("51")) {
            statuImg.setImageResource(R.mipmap.ic_unnormal);
        } else {
            statuImg.setImageResource(R.mipmap.ic_going);
        }
    }


    private void setTime(long endTime, String status) {
        // endTime is in seconds and is scaled to milliseconds before the current time is
        // subtracted; an end time 90 s away gives 90000.
        long ct = endTime * 1000 - System.currentTimeMillis();
        // Only one timer is kept; an earlier one is cancelled before it is replaced.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Ticks each second. A duration of zero or less makes CountDownTimer go straight to
        // onFinish.
        countDownTimer = new CountDownTimer(ct, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                //除以1000是为了转换成秒
                /*距离分钟*/
                long minute = (millisUntilFinished / 1000) / 60;
                /*距离秒数*/
                int second = (int) ((millisUntilFinished / 1000) % 60);
                // 90000 ms left gives minute 1 and second 30, so the text reads "01:30".
                String s = formatS((int) minute) + ":" + formatS(second);
                if (status.equals("1")) {
                    statusInfoTx.setText("自动取消订单：" + s);
                } else if (status.equals("11")) {
                    statusInfoTx.setText("自动确认订单：" + s);
                }
            }

            @Override
            public void onFinish() {
                // Status "1" shows the expired text when time runs out; the "11" branch leaves the
                // text as it was.
                if (status.equals("1")) {
                    statusInfoTx.setText("已过期");
                } else if (status.equals("11")) {

                }
            }
        };
        countDownTimer.start();
    }

    /**
     * Pads single digits to two characters: 5 gives "05", 12 stays "12", and 123 stays "123".
     */
    private static String formatS(int s) {
        String str = String.valueOf(s);
        if (str.length() == 1) {
            str = "0" + str;
        }
        return str;
    }


    /**
     * Does nothing when no timer has been made yet, for example before the first load or for a
     * status without a countdown.
     */
    private void cannelAllTimers() {
        if (countDownTimer == null) {
            return;
        }
        countDownTimer.cancel();
    }


    private void copy(String content) {
        // 得到剪贴板管理器
        ClipboardManager cmb = (ClipboardManager) MyApp.instance
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // Puts the text on the clipboard with a null label, through the application instance's
        // clipboard service.
        cmb.setPrimaryClip(ClipData.newPlainText(null, content));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate; the timer is also cancelled so it stops
        // updating views of a destroyed activity.
        EventBus.getDefault().unregister(this);
        cannelAllTimers();
    }

    /**
     * Picks at most one bottom action from status and send type. It hides the button first, and
     * each case that has an action makes the bar and the button visible and sets a new click
     * listener.
     */
    public void setactionBtn() {
        // Hidden first, so a status with no action shows no button, even after an earlier load
        // showed one.
        oprateTx.setVisibility(View.GONE);
        // Status "11" shows order confirmation for every send type, before the send type is
        // checked.
        if (detail.getStatus().equals("11")) {
            ly_bottom.setVisibility(View.VISIBLE);
            oprateTx.setVisibility(View.VISIBLE);
            oprateTx.setText("确认订单");
            oprateTx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmOrder();
                }
            });
        } else {
            // Send type "1" shows a button to call the rider, except when the status is "1", "21"
            // or "51".
            if (detail.getSend_type().equals("1")) {
                if (detail.getStatus().equals("1") ||
                        detail.getStatus().equals("21")
                        ||
                        detail.getStatus().equals("51")) {


                } else {
                    ly_bottom.setVisibility(View.VISIBLE);
                    oprateTx.setVisibility(View.VISIBLE);
                    oprateTx.setText("联系快递员");
                    oprateTx.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            linkSender();
                        }
                    });

                }

            } else if (detail.getSend_type().equals("2")) {
                // Send type "2": status "2" asks the user to confirm before confirmReady, and
                // status "3" opens the self-pickup dialog.
                if (detail.getStatus().equals("2")) {
                    ly_bottom.setVisibility(View.VISIBLE);
                    oprateTx.setVisibility(View.VISIBLE);
                    oprateTx.setText("备货完成");
                    oprateTx.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Confirm dialog at 70% width with an orange positive button;
                            // confirmReady runs only if the user taps it.
                            new CircleDialog.Builder()
                                    .setText("确认备货完成?")
                                    .setTextColor(getResources().getColor(R.color.black))
                                    .setWidth(0.7f)
                                    .setPositive("确定", new OnClickListener() {
                                        @Override
                                        protected void onclick(View v) {
                                            confirmReady();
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
                    });
                } else if (detail.getStatus().equals("3")) {
                    ly_bottom.setVisibility(View.VISIBLE);
                    oprateTx.setVisibility(View.VISIBLE);
                    oprateTx.setText("自提验证");
                    oprateTx.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showSelfLiftDialog();
                        }
                    });
                }

            } else if (detail.getSend_type().equals("3")) {
                // Send type "3" has one action: status "2" opens the tracking number screen.
                if (detail.getStatus().equals("2")) {
                    ly_bottom.setVisibility(View.VISIBLE);
                    oprateTx.setVisibility(View.VISIBLE);
                    oprateTx.setText("立即发货");
                    oprateTx.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dispatchPackage();
                        }
                    });
                }

            } else if (detail.getSend_type().equals("4")) {
                // Send type "4": status "2" confirms dispatch and status "3" confirms arrival.
                if (detail.getStatus().equals("2")) {
                    ly_bottom.setVisibility(View.VISIBLE);
                    oprateTx.setVisibility(View.VISIBLE);
                    oprateTx.setText("确认配送");
                    oprateTx.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmSend();
                        }
                    });
                } else if (detail.getStatus().equals("3")) {
                    ly_bottom.setVisibility(View.VISIBLE);
                    oprateTx.setVisibility(View.VISIBLE);
                    oprateTx.setText("确认送达");
                    oprateTx.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmArrive();
                        }
                    });
                }

            }
        }


    }

}
