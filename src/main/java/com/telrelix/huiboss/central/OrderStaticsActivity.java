/*
 * Shows order statistics for a date range, with summary counts at the top and a list of orders and
 * their refunds below. The range starts as the first to the last day of the current month. The
 * start and end labels hold the dates as text, and that text is sent as the query; calendarStart
 * and calendarEnd hold the same dates for checks when a new one is picked. Picking a valid date,
 * or receiving a RefundEvent, reloads page 1 through getData, which updates the counts with
 * setData and replaces the list. Tapping an order or a refund opens its detail screen.
 */
package com.telrelix.huiboss.central;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.aigestudio.wheelpicker.widgets.WheelDatePicker;
import com.telrelix.huiboss.MyListActivity;
import com.telrelix.huiboss.R;
import com.telrelix.huiboss.contant.Url;
import com.telrelix.huiboss.net.GsonCallback;
import com.telrelix.huiboss.net.MyOkHttp;
import com.telrelix.huiboss.order.OrderDetailActivity;
import com.telrelix.huiboss.order.RefundDetailActivity;
import com.telrelix.huiboss.order.RefundEvent;
import com.telrelix.huiboss.util.OnClickListener;
import com.telrelix.huiboss.util.ToastUtil;
import com.net.myokhttp.BaseResp;

import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 订单统计
 */
public class OrderStaticsActivity extends MyListActivity {
    TextView allFinishCountTx;// 全部完成数量
    TextView afterSaleCountTx;// 全部售后数量
    TextView dateStartTx;// 开始时间
    TextView dateEndTx;// 结束时间
    TextView finishCountTx;// 已完成
    TextView preOrderCountTx;// 预处理中
    TextView refundCountTx;// 退款中
    TextView cancelCountTx;// 已取消
    /**
     * calendar holds the moment the screen opened and supplies the defaults and the picker's first
     * date. calendarStart and calendarEnd track the chosen range.
     */
    Calendar calendar = Calendar.getInstance();
    Calendar calendarStart = Calendar.getInstance();
    Calendar calendarEnd = Calendar.getInstance();

    OrderStaticsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_statics);
        EventBus.getDefault().register(this);
        title("订单统计");
        back();
        allFinishCountTx = findViewById(R.id.all_finish);
        afterSaleCountTx = findViewById(R.id.all_after_sale);
        dateStartTx = findViewById(R.id.date_start);
        dateEndTx = findViewById(R.id.date_end);
        finishCountTx = findViewById(R.id.count_finish);
        preOrderCountTx = findViewById(R.id.count_pre_order);
        refundCountTx = findViewById(R.id.count_refund);
        cancelCountTx = findViewById(R.id.count_cancel);
        int year = calendar.get(Calendar.YEAR);
        // Calendar months are zero-based, so 1 is added for display. The labels are not
        // zero-padded; for example, a 30-day month gives labels ending in -1 and -30.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);// 当前月的天数

        calendarStart.set(Calendar.DAY_OF_MONTH, 1);
        // Only the day is changed here, so both still carry the current time of day until a picked
        // date replaces them through setTime.
        calendarEnd.set(Calendar.DAY_OF_MONTH, day);

        dateStartTx.setText(year + "-" + month + "-" + 1);
        dateEndTx.setText(year + "-" + month + "-" + day);
        dateStartTx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDateDialog(1);
            }
        });
        dateEndTx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDateDialog(2);
            }
        });

        initListView();

        adapter = new OrderStaticsAdapter();
        adapter.setOprateListener(new OrderStaticsAdapter.OprateListener() {
            @Override
            public void clickInfo(OrderStatic.ListBean order) {
                Intent intent = new Intent(OrderStaticsActivity.this, OrderDetailActivity.class);
                intent.putExtra("id", order.getId());
                startActivity(intent);
            }

            @Override
            public void clickServeInfo(OrderStatic.ListBean.RefundBean refund) {
                Intent intent = new Intent(OrderStaticsActivity.this, RefundDetailActivity.class);
                intent.putExtra("id", refund.getId());
                startActivity(intent);
            }
        });
        // Loading more is turned off, so rows come from the request made here and from later
        // page-1 reloads.
        refreshLayout.setEnableLoadMore(false);
        listView.setAdapter(adapter);
        getData(mPage);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with the register in onCreate, so EventBus stops delivering RefundEvent to
        // this screen once it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(RefundEvent event) {
        // A refund change reloads the first page for the range currently shown.
        getData(1);
    }


    @Override
    public void getData(int page) {
        loadDialog.show();
        // The query dates are read from the label text, so they use the same unpadded
        // year-month-day form.
        paramMap.put("startime", dateStartTx.getText().toString());
        paramMap.put("endtime", dateEndTx.getText().toString());
        paramMap.put("p", String.valueOf(page));
        MyOkHttp.getInstance().get(Url.API_URL + "/userCenter/order_count", paramMap,
                new GsonCallback<BaseResp<OrderStatic>>() {
                    @Override
                    public void onFailure(int code) {
                        loadDialog.dismiss();
                        // loadComplete runs in both callbacks, ahead of the success check, so it
                        // is reached on every finished request.
                        loadComplete();
                    }

                    @Override
                    public void onSuccess(BaseResp<OrderStatic> resp) {
                        loadDialog.dismiss();
                        loadComplete();
                        if (!resp.isSuccess()) return;
                        setData(resp.getData());
                        // Page 1 clears the old rows first, so a new range replaces the list.
                        // mPage only moves to the requested page when rows come back, and the
                        // empty view follows the adapter after the merge.
                        if (page == 1) {
                            adapter.clearData();
                        }
                        if (!resp.getData().getList().isEmpty()) {
                            mPage = page;
                            adapter.addData(resp.getData().getList());
                        }
                        setEmpty(adapter.isEmpty());
                    }
                });
    }


    public void setData(OrderStatic os) {
        // Counts are shown exactly as the response gives them. The header and the status row share
        // the completed and refund fields.
        allFinishCountTx.setText(os.getOver_order());
        afterSaleCountTx.setText(os.getRefund_order());
        finishCountTx.setText(os.getOver_order());
        preOrderCountTx.setText(os.getTotal_order());
        refundCountTx.setText(os.getRefund_order());
        cancelCountTx.setText(os.getCancel_order());
    }

    public void showDateDialog(final int type) {
        final Dialog dialog = new Dialog(context, R.style.dialog_alert);
        dialog.setContentView(R.layout.dialog_date_picker);
        WheelDatePicker wheelDatePicker = dialog.findViewById(R.id.date_picker);
        wheelDatePicker.setAtmospheric(true);
        wheelDatePicker.setIndicator(true);//显示line_down 底部的线
        wheelDatePicker.setIndicatorColor(getResources().getColor(R.color.gray));
        wheelDatePicker.setSelectedItemTextColor(getResources().getColor(R.color.primary));
        // 日期
        wheelDatePicker.setSelectedYear(calendar.get(Calendar.YEAR));//当前年
        wheelDatePicker.setSelectedMonth(calendar.get(Calendar.MONTH) + 1);//月份
        wheelDatePicker.setSelectedDay(calendar.get(Calendar.DAY_OF_MONTH));//日

        dialog.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
            @Override
            protected void onclick(View view) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The label text is built from the picker's year, month and day, while mDate is
                // used for the range check.
                String date = wheelDatePicker.getCurrentYear() + "-" + wheelDatePicker.getCurrentMonth() +
                        "-" + wheelDatePicker.getCurrentDay();
                Date mDate = wheelDatePicker.getCurrentDate();
                if (type == 1) {
                    // The start must fall strictly before the current end. Otherwise the range is
                    // left unchanged and a toast is shown.
                    if (mDate.before(calendarEnd.getTime())) {
                        dateStartTx.setText(date);
                        calendarStart.setTime(mDate);
                        getData(1);
                    } else {
                        ToastUtil.show(context, "开始时间不能大于结束时间");
                    }
                } else {
                    // The end must fall strictly after the current start, with the same
                    // toast-and-keep behaviour.
                    if (mDate.after(calendarStart.getTime())) {
                        dateEndTx.setText(date);
                        calendarEnd.setTime(mDate);
                        getData(1);
                    } else {
                        ToastUtil.show(context, "结束时间不能小于开始时间");
                    }

                }
            }
        });

        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // Anchors the dialog to the bottom of the screen at full width, sized to its content.
        wlp.gravity = Gravity.BOTTOM;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wlp);
        dialog.show();
    }

}
