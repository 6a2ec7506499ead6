/*
 * Loads one pension order by id from the order-details endpoint and fills this screen with it.
 * onCreate binds the views, adds a scroll listener that swaps the title bar between a transparent
 * style and a white style, and then calls getData. On a successful response the order is stored in
 * detail, and setStatusTx and setDetail build the status header, countdown, pay button and detail
 * rows from it. Status "1" or "11" starts one countdown timer from a server end time. Any String
 * posted on the default EventBus closes the screen, and onDestroy cancels the timer and
 * unregisters.
 */
package com.telrelix.huiboss.order;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telrelix.huiboss.BaseActivity;
import com.telrelix.huiboss.R;
import com.telrelix.huiboss.contant.Url;
import com.telrelix.huiboss.net.GsonCallback;
import com.telrelix.huiboss.net.MyOkHttp;
import com.telrelix.huiboss.old.CardPayMiddelActivity;
import com.telrelix.huiboss.util.CallUtil;
import com.telrelix.huiboss.util.DeviceUtils;
import com.net.myokhttp.BaseResp;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PensionOrderDetailActivity extends BaseActivity {
    String orderId;
    ScrollView scrollView;
    TextView statusTx, statusInfoTx;
    ImageView statuImg;
    TextView titleNameTx;
    ImageView backView;
    View titleView;
    int titleHeight;
    View view_line;
    TextView receiverTx, mobileTx, cardNumTx;
    ListView goodsListV;
    TextView orderNoTx, orderTimeTx, payTimeTx, payTypeTx, orderAmountTx, cardPayTx, otherPayTx, settle_amount;
    /**
     * Null until the first successful response; every click handler that reads it either runs
     * after setDetail/setStatusTx or checks it first.
     */
    OrderDetail detail;
    DetailGoodsAdapter adapter;
    TextView oprateTx;
    FrameLayout ly_bottom;
    TextView btn_pay;
    /**
     * Assigned from the pay amount only when the order status is "1"; otherwise it keeps its
     * previous value or null.
     */
    String cardpayAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Paired with the unregister in onDestroy, so the subscription lasts as long as the
        // activity.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pension_order_detail);
        getWindow().setStatusBarColor(getColor(R.color.orange_dark));
        back();
        titleView = findViewById(R.id.title_view);
        // Taken from the layout params, so this is the declared height in pixels rather than a
        // measured one, and it serves as the scroll threshold below.
        titleHeight = titleView.getLayoutParams().height;
        backView = findViewById(R.id.back);
        titleNameTx = findViewById(R.id.title_name);
        view_line = findViewById(R.id.view_line);
        scrollView = findViewById(R.id.scrollview);
        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Strictly greater: with titleHeight 150, scrollY 150 keeps the transparent bar
                // and 151 switches to the white bar, dark arrow and divider line.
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
        statuImg = findViewById(R.id.iv_status);
        statusTx = findViewById(R.id.tv_status);
        statusInfoTx = findViewById(R.id.tv_status_info);
        receiverTx = findViewById(R.id.receiver);
        mobileTx = findViewById(R.id.mobile);
        cardNumTx = findViewById(R.id.card_num);
        goodsListV = findViewById(R.id.listview);
        orderNoTx = findViewById(R.id.order_no);
        orderTimeTx = findViewById(R.id.order_time);
        payTypeTx = findViewById(R.id.pay_type);
        payTimeTx = findViewById(R.id.pay_time);
        orderAmountTx = findViewById(R.id.shop_amount);
        cardPayTx = findViewById(R.id.card_pay);
        otherPayTx = findViewById(R.id.other_pay);
        settle_amount = findViewById(R.id.settle_amount);
        oprateTx = findViewById(R.id.oprate);
        ly_bottom = findViewById(R.id.ly_bottom);
        btn_pay = findViewById(R.id.btn_pay);
        // Sent unchanged as the "id" request parameter; null if the launching intent has no "id"
        // extra.
        orderId = getIntent().getStringExtra("id");
        getData();
        // Routed through onClick, whose switch handles only track_view, so a tap here gets just
        // the base class handling.
        oprateTx.setOnClickListener(this::onClick);
        findViewById(R.id.track_view).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.track_view:
                // A tap before the data arrives, or after a failed load, does nothing, because
                // onClickTrack reads detail.
                if (detail != null) onClickTrack();
                break;
        }
    }

    /**
     * Bottom sheet taking three quarters of the screen height. Integer division runs first, so
     * 1922 px gives 1922 / 4 = 480, times 3 = 1440. It reads detail, so onClick calls it only once
     * getData has succeeded.
     */
    public void onClickTrack() {
        final Dialog dialog = new Dialog(context, R.style.dialog_alert);
        dialog.setContentView(R.layout.dialog_order_track);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = Gravity.BOTTOM;
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = DeviceUtils.getDeviceSize(context)[1] / 4 * 3;
        window.setAttributes(attributes);

        ListView list = dialog.findViewById(R.id.list);
        OrderTrackAdapter adapter = new OrderTrackAdapter();
        // The track list from the response is passed straight to the adapter, and there is no null
        // check here.
        adapter.setDataList(detail.getTrack_list());
        list.setAdapter(adapter);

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


    public void getData() {
        loadDialog.show();
        String url = Url.API_URL + "/order/order_details";
        // paramMap is shared state from BaseActivity, and put replaces any earlier "id" entry, so
        // repeated calls send the current orderId.
        paramMap.put("id", orderId);
        MyOkHttp.getInstance().get(url, paramMap, new GsonCallback<BaseResp<OrderDetail>>() {
            @Override
            public void onFailure(int code) {
                // On failure only the loading dialog is closed, so the views keep their layout
                // defaults and detail stays as it was.
                loadDialog.dismiss();
            }

            @Override
            public void onSuccess(BaseResp<OrderDetail> resp) {
                loadDialog.dismiss();
                // A response that is not a success is ignored apart from closing the dialog.
                if (resp.isSuccess()) {
                    detail = resp.getData();
                    Log.d("cyd", detail.getId() + "  " + detail.getStatus());
                    setStatusTx();
                    setDetail();
                }
            }
        });
    }

    public void setDetail() {
        receiverTx.setText(detail.getContact());
        mobileTx.setText(detail.getMobile());
        mobileTx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallUtil.callPhone(context, detail.getMobile());
            }
        });
        cardNumTx.setText(detail.getHelp_elderly_card());
        adapter = new DetailGoodsAdapter();
        adapter.setDataList(detail.getPro_list());
        goodsListV.setAdapter(adapter);
        orderNoTx.setText(detail.getOrder_number());
        orderTimeTx.setText(detail.getAddtime());
        // Statuses "1" and "51" hide the payment block. Otherwise the pay type text is set only
        // for "ocardpay", so other pay types keep the layout's text.
        if (detail.getStatus().equals("1") || detail.getStatus().equals("51")) {
            findViewById(R.id.payv).setVisibility(View.GONE);
        } else {
            if ("ocardpay".equals(detail.getPay_type())) {
                // Float.valueOf throws on a null or non-numeric amount. For example, "0.00" parses
                // to 0.0, which equals 0 and selects the card-only label, while "5.5" selects the
                // combined label.
                if (Float.valueOf(detail.getOther_amount()) == 0) {
                    payTypeTx.setText("助老卡支付");
                } else {
                    payTypeTx.setText("助老卡+其他支付");
                }
            }
            payTimeTx.setText(detail.getPay_time());
        }
        orderAmountTx.setText("¥" + detail.getAmount());
        cardPayTx.setText("¥" + detail.getOld_card_amount());
        otherPayTx.setText("¥" + detail.getOther_amount());

        // The pending amount line appears only for status "1", the same status that shows btn_pay.
        if (detail.getStatus().equals("1")) {
            settle_amount.setVisibility(View.VISIBLE);
            settle_amount.setText("待支付：¥" + detail.getPay_amount());
            cardpayAmount = detail.getPay_amount();
        } else {
            settle_amount.setVisibility(View.GONE);
        }

        setactionBtn();
    }


    public void setStatusTx() {
        String value = detail.getStatus();
        statusTx.setText(OrderStatus.statusMap.get(value));
        // Only these two statuses get a timer: "1" counts down to dfk_countdown and "11" to
        // con_countdown, and both are passed as seconds.
        if (value.equals("1") || value.equals("11")) {
            setTime(value.equals("1") ? detail.getDfk_countdown() : detail.getCon_countdown(), value);
        }
        btn_pay.setVisibility(detail.getStatus().equals("1") ? View.VISIBLE : View.GONE);
        // The listener is attached for every status, but it can only be tapped when the button is
        // visible, which happens only for status "1".
        btn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, CardPayMiddelActivity.class);
                intent.putExtra("oid", detail.getOid());
                intent.putExtra("card", detail.getOld_card_amount());
                intent.putExtra("other", detail.getOther_amount());
                startActivity(intent);
            }
        });

        // Status "7" shows the finished icon, "51" the abnormal icon, and every other status,
        // including unknown ones, the in-progress icon.
        switch (detail.getStatus()) {
            case "7":
                statuImg.setImageResource(R.mipmap.ic_finish);
                break;
            case "51":
                statuImg.setImageResource(R.mipmap.ic_unnormal);
                break;
            default:
                statuImg.setImageResource(R.mipmap.ic_going);
        }
    }

    private CountDownTimer countDownTimer;

    /**
     * endtime is in epoch seconds, so it is scaled to milliseconds before the current time is
     * subtracted. For example, an end 90 s ahead gives d = 90000 and a first tick showing 01:30.
     * When d is zero or negative, the timer goes straight to onFinish.
     */
    private void setTime(long endtime, final String status) {
        long d = endtime * 1000 - System.currentTimeMillis();
        // Cancelling first keeps two timers from writing to statusInfoTx if setStatusTx runs
        // again.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(d, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long second = millisUntilFinished / 1000;
                // Minutes are not capped at 60 and hours are never shown, so 3700 s remaining
                // displays as 61:40.
                int m = (int) (second / 60);
                int s = (int) (second % 60);
                String txTime = formatS(m) + ":" + formatS(s);
                if (status.equals("1")) {
                    statusInfoTx.setText("自动取消订单：" + txTime);
                } else if (status.equals("11")) {
                    statusInfoTx.setText("自动确认订单：" + txTime);
                }
            }

            @Override
            public void onFinish() {
                // For status "11" the last tick's text stays on screen when the timer ends.
                if (status.equals("1")) {
                    statusInfoTx.setText("已过期");
                } else if (status.equals("11")) {
                }
            }
        };
        countDownTimer.start();
    }

    /**
     * Pads values below 10 to two digits: 5 becomes "05", while 42 stays "42".
     */
    private static String formatS(int second) {
        if (second < 10) {
            return "0" + second;
        } else {
            return String.valueOf(second);
        }
    }

    /**
     * 结束所有时间任务
     */
    private void cannelAllTimers() {
        // The field is null when the order status was never "1" or "11", because no timer was
        // created.
        if (countDownTimer == null) {
            return;
        }
        countDownTimer.cancel();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops further ticks from updating views after the activity is gone.
        cannelAllTimers();
        EventBus.getDefault().unregister(this);
    }

    public void setactionBtn() {
        // The operation button is hidden for every order status.
        oprateTx.setVisibility(View.GONE);
    }

    /**
     * Any String posted on the default bus closes this screen, and the message content is ignored.
     */
    @Subscribe()
    public void onEvent(String msg) {
        finish();
    }
}
