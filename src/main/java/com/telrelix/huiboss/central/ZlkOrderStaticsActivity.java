/*
 * Shows order statistics for a date range: summary counts and amounts at the top and a list of
 * orders below, both taken from "/userCenter/card_order_count". The range starts as the first to
 * the last day of the current month. Tapping either date opens a bottom wheel picker, and a valid
 * choice updates that date's text and Calendar and reloads page 1. The activity registers on
 * EventBus in onCreate and unregisters in onDestroy, and each RefundEvent in between reloads page
 * 1. Tapping a row opens the order or refund detail screen with that item's id.
 */
package com.telrelix.huiboss.central;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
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

public class ZlkOrderStaticsActivity extends MyListActivity {

    OrderStaticsAdapter adapter;
    TextView allFinishCountTx, lj_order_num, lj_finish_order_money,
            dateStartTx, dateEndTx, finishCountTx, preOrderCountTx, dfk_order, finish_order;
    /**
     * Holds the date at creation; it sets the default range and preselects the picker, so the
     * picker opens on today and not on the chosen bound.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * Only the day of month is changed on these two, so they keep the current time of day; they
     * serve as the bounds for picker validation.
     */
    Calendar calendarStart = Calendar.getInstance();
    Calendar calendarEnd = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zlk_order_statics);
        EventBus.getDefault().register(this);
        title("订单统计");
        back();
        allFinishCountTx = findViewById(R.id.all_finish);
        lj_order_num = findViewById(R.id.lj_order_num);
        lj_finish_order_money = findViewById(R.id.lj_finish_order_money);
        dateStartTx = findViewById(R.id.date_start);
        dateEndTx = findViewById(R.id.date_end);
        finishCountTx = findViewById(R.id.count_finish);
        preOrderCountTx = findViewById(R.id.count_pre_order);
        dfk_order = findViewById(R.id.dfk_order);
        finish_order = findViewById(R.id.finish_order);

        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added for display; no zero padding is used, so a
        // third month prints as "3".
        int month = calendar.get(Calendar.MONTH) + 1;
        // getActualMaximum(DATE) gives the month's length: in a 30-day month the texts become
        // "Y-M-1" and "Y-M-30".
        int day = calendar.getActualMaximum(Calendar.DATE);
        calendarStart.set(Calendar.DAY_OF_MONTH, 1);
        calendarEnd.set(Calendar.DAY_OF_MONTH, day);
        dateStartTx.setText(year + "-" + month + "-" + 1);
        dateEndTx.setText(year + "-" + month + "-" + day);

        dateStartTx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateDialog(1);
            }
        });
        dateEndTx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateDialog(2);
            }
        });
        initListView();
        adapter = new OrderStaticsAdapter();
        adapter.setOprateListener(new OrderStaticsAdapter.OprateListener() {
            @Override
            public void clickInfo(OrderStatic.ListBean order) {
                Intent intent = new Intent(ZlkOrderStaticsActivity.this, OrderDetailActivity.class);
                intent.putExtra("id", order.getId());
                startActivity(intent);
            }

            @Override
            public void clickServeInfo(OrderStatic.ListBean.RefundBean refundBean) {
                Intent intent = new Intent(ZlkOrderStaticsActivity.this, RefundDetailActivity.class);
                intent.putExtra("id", refundBean.getId());
                startActivity(intent);
            }
        });
        // Load-more is turned off, so the list holds only the pages fetched by the getData calls
        // in this class.
        refreshLayout.setEnableLoadMore(false);
        listView.setAdapter(adapter);
        getData(mPage);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(RefundEvent event) {
        // A refund elsewhere changes both the counts and the rows, so header and list are fetched
        // again from page 1.
        getData(1);
    }

    @Override
    public void getData(final int page) {
        // The shared paramMap is reused, and each call overwrites its three keys.
        loadDialog.show();
        // The date texts are sent exactly as shown, in the unpadded "Y-M-D" form.
        paramMap.put("startime", dateStartTx.getText().toString());
        paramMap.put("endtime", dateEndTx.getText().toString());
        paramMap.put("p", String.valueOf(page));
        MyOkHttp.getInstance().get(Url.API_URL + "/userCenter/card_order_count", paramMap, new GsonCallback<BaseResp<OrderStatic>>() {
            @Override
            public void onFailure(int code) {
                loadDialog.dismiss();
                // loadComplete runs on failure and success alike, so the refresh indicator always
                // stops.
                loadComplete();
            }

            @Override
            public void onSuccess(BaseResp<OrderStatic> resp) {
                loadDialog.dismiss();
                loadComplete();
                // A response that is not a success leaves the header and list as they were.
                if (!resp.isSuccess()) return;
                setData(resp.getData());
                // Rows are cleared only for page 1, so later pages append to what is already
                // there.
                if (page == 1) adapter.clearData();
                if (!resp.getData().getList().isEmpty()) {
                    // mPage advances only when the page returned rows, so an empty page does not
                    // move the counter.
                    mPage = page;
                    adapter.addData(resp.getData().getList());
                }
                // The empty state follows the adapter after the merge, not the size of the last
                // page.
                setEmpty(adapter.isEmpty());
            }
        });
    }

    public void setData(OrderStatic data) {
        allFinishCountTx.setText(data.getDone_order());
        lj_order_num.setText(data.getDone_total_order());
        lj_finish_order_money.setText(data.getDone_over_money());
        finishCountTx.setText(data.getOver_order());
        preOrderCountTx.setText(data.getTotal_order());
        dfk_order.setText(data.getPay_order());
        finish_order.setText(data.getOver_money());
    }

    /**
     * A type of 1 edits the start date, and any other value edits the end date.
     */
    public void showDateDialog(final int type) {
        final Dialog dialog = new Dialog(context, R.style.dialog_alert);
        dialog.setContentView(R.layout.dialog_date_picker);
        final WheelDatePicker picker = dialog.findViewById(R.id.date_picker);
        picker.setAtmospheric(true);
        picker.setIndicator(true);
        picker.setIndicatorColor(getResources().getColor(R.color.gray));
        picker.setSelectedItemTextColor(getResources().getColor(R.color.primary));
        picker.setSelectedYear(calendar.get(Calendar.YEAR));
        picker.setSelectedMonth(calendar.get(Calendar.MONTH) + 1);
        picker.setSelectedDay(calendar.get(Calendar.DAY_OF_MONTH));
        dialog.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
            @Override
            protected void onclick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before validation, so a rejected pick shows a toast and the
                // user must open the picker again.
                dialog.dismiss();
                // The text uses the same unpadded format as the defaults, so the server gets one
                // format.
                String timeStr = picker.getCurrentYear() + "-" + picker.getCurrentMonth() + "-" + picker.getCurrentDay();
                Date date = picker.getCurrentDate();
                if (type == 1) {
                    // A start equal to or after the end instant is rejected; the range must stay
                    // strictly ordered.
                    if (!date.before(calendarEnd.getTime())) {
                        ToastUtil.show(context, "开始时间不能大于结束时间");
                        return;
                    }
                    dateStartTx.setText(timeStr);
                    // The stored Calendar becomes the bound for the next end-date check.
                    calendarStart.setTime(date);
                    getData(1);
                } else {
                    // Likewise, an end equal to or before the start instant is rejected.
                    if (!date.after(calendarStart.getTime())) {
                        ToastUtil.show(context, "结束时间不能小于开始时间");
                        return;
                    }
                    dateEndTx.setText(timeStr);
                    calendarEnd.setTime(date);
                    getData(1);
                }
            }
        });
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The dialog is placed at the bottom of the screen, full width, with its height wrapping
        // the picker.
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        dialog.show();
    }
}
