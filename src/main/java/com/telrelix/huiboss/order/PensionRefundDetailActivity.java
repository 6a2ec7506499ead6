/*
 * Shows the refund or after-sale record for one order id. onCreate binds the views, sets the
 * screen title and calls getData, which requests the refund-details endpoint. A successful
 * response is stored in detail, and setDetail then fills the status icon, the refund amounts, the
 * receiver, the goods list and the payment rows. getStatuProgress turns a numeric refund state
 * into a list of progress step labels.
 */
package com.telrelix.huiboss.order;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telrelix.huiboss.BaseActivity;
import com.telrelix.huiboss.R;
import com.telrelix.huiboss.contant.Url;
import com.telrelix.huiboss.net.GsonCallback;
import com.telrelix.huiboss.net.MyOkHttp;
import com.telrelix.huiboss.util.CallUtil;
import com.net.myokhttp.BaseResp;

import java.util.ArrayList;
import java.util.List;

public class PensionRefundDetailActivity extends BaseActivity {
    String orderId;
    TextView statusTx;
    ImageView statuImg;
    TextView refundNoTx, dateTx, refundAmountTx, shopAmountTx, cardPayAmountTx;
    TextView receiverTx, mobileTx, cardNoTx;
    ListView goodsListV;
    TextView orderNoTx, orderTimeTx, payTimeTx, payTypeTx;
    RefundDetail detail;
    DetailGoodsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pension_refund_detail);
        back();
        title("退款/售后");
        statusTx = findViewById(R.id.tv_status);
        statuImg = findViewById(R.id.iv_status);
        refundNoTx = findViewById(R.id.refund_no);
        dateTx = findViewById(R.id.apply_time);
        refundAmountTx = findViewById(R.id.refund_amount);
        shopAmountTx = findViewById(R.id.shop_amount);
        cardPayAmountTx = findViewById(R.id.card_pay_amount);
        receiverTx = findViewById(R.id.receiver);
        mobileTx = findViewById(R.id.mobile);
        cardNoTx = findViewById(R.id.card_no);
        goodsListV = findViewById(R.id.listview);
        orderNoTx = findViewById(R.id.order_no);
        orderTimeTx = findViewById(R.id.order_time);
        payTypeTx = findViewById(R.id.pay_type);
        payTimeTx = findViewById(R.id.pay_time);

        // Sent as the "id" parameter; null if the intent carries no "id" extra.
        orderId = getIntent().getStringExtra("id");
        getData();


    }

    public void getData() {
        loadDialog.show();
        String url = Url.API_URL + "/order/order_refund_details";
        paramMap.put("id", orderId);
        MyOkHttp.getInstance().get(url, paramMap, new GsonCallback<BaseResp<RefundDetail>>() {
            @Override
            public void onFailure(int code) {
                // Failure only closes the loading dialog, so the views keep their layout defaults.
                loadDialog.dismiss();
            }

            @Override
            public void onSuccess(BaseResp<RefundDetail> resp) {
                loadDialog.dismiss();
                // A response that is not a success leaves detail and the views untouched.
                if (resp.isSuccess()) {
                    detail = resp.getData();
                    setDetail();
                }
            }
        });
    }


    /**
     * Integer.valueOf throws on a null or non-numeric state. The list always starts with the
     * submission step and each state appends its later steps: for example, state 3 gives three
     * labels and state 4 gives four. Any state outside 2 to 6, such as 1, returns only the first
     * label.
     */
    public List<String> getStatuProgress(String state) {
        int st = Integer.valueOf(state);
        List<String> list = new ArrayList<>();
        list.add("提交申请");
        if (st == 2) {
            list.add("商家审核");
        }
        if (st == 3) {
            list.add("商家审核");
            list.add("退款中");
        }
        if (st == 4) {
            list.add("商家审核");
            list.add("退款中");
            list.add("已完成");
        }
        if (st == 5) {
            list.add("商家审核");
            list.add("已拒绝");
        }
        if (st == 6) {
            list.add("商家审核");
            list.add("已取消");
        }
        return list;
    }

    public void setDetail() {
        // Refund codes: "4" finished, "5" refused and "6" cancelled.
        statusTx.setText(OrderStatus.refundStatusMap.get(detail.getStatus()));
        if (detail.getStatus().equals("4")) {
            statuImg.setImageResource(R.mipmap.ic_finish);
        } else if (detail.getStatus().equals("5") || detail.getStatus().equals("6")) {
            statuImg.setImageResource(R.mipmap.ic_unnormal);
        } else {
            statuImg.setImageResource(R.mipmap.ic_going);
        }

        refundNoTx.setText(detail.getCancel_number());
        dateTx.setText(detail.getCancel_addtime());
        // The refund amount and the card-pay amount both show settle_amount, while the shop amount
        // shows pay_amount.
        refundAmountTx.setText("￥" + detail.getSettle_amount());
        shopAmountTx.setText("￥" + detail.getPay_amount());
        cardPayAmountTx.setText("￥" + detail.getSettle_amount());

        receiverTx.setText(detail.getContact());
        mobileTx.setText(detail.getMobile());
        cardNoTx.setText(detail.getHelp_elderly_card());
        // The number is read from detail when tapped, so it matches the latest loaded record.
        mobileTx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallUtil.callPhone(context, detail.getMobile());
            }
        });
        adapter = new DetailGoodsAdapter();
        adapter.setDataList(detail.getPro_list());
        goodsListV.setAdapter(adapter);
        orderNoTx.setText(detail.getOrder_number());
        orderTimeTx.setText(detail.getAddtime());
         // The card-only label is the default. The combined label replaces it only when
         // other_amount is non-null and parses to a non-zero value: "0" keeps card-only, while a
         // non-numeric string still throws.
         if ("ocardpay".equals(detail.getPay_type())) {
            payTypeTx.setText("助老卡支付");
            if (detail.getOther_amount() != null && Float.valueOf(detail.getOther_amount()) != 0) {
                payTypeTx.setText("助老卡+其他支付");
            }
        }
        // Pay time is shown whatever the refund status or pay type is.
        payTimeTx.setText(detail.getPay_time());

    }


}
