/*
 * Shows the merchant-side detail of one refund or after-sales request and lets the merchant act on
 * it. onCreate binds the views and reads the request id from the Intent, then getData fetches the
 * record. On success, setDetail fills every section and calls setBtns, which picks the actions for
 * the current status. The three actions are approve, reject through RejectRefundActivity, and
 * delete after a confirmation dialog. Approve and delete reuse the paramMap that getData filled;
 * when either succeeds it posts a RefundEvent and closes.
 */
package com.telrelix.huiboss.order;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.telrelix.huiboss.BaseActivity;
import com.telrelix.huiboss.MyListviewAdapter;
import com.telrelix.huiboss.R;
import com.telrelix.huiboss.contant.Url;
import com.telrelix.huiboss.net.GsonCallback;
import com.telrelix.huiboss.net.MyOkHttp;
import com.telrelix.huiboss.util.CallUtil;
import com.telrelix.huiboss.util.OnClickListener;
import com.telrelix.huiboss.util.ToastUtil;
import com.telrelix.huiboss.widget.SquareImageView;
import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.params.ButtonParams;
import com.net.myokhttp.BaseResp;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class RefundDetailActivity extends BaseActivity {

    TextView statusTx;
    LinearLayout refundProGroup;
    TextView refundNoTx;
    TextView dateTx;
    TextView reasonTx;
    TextView discripTx;
    GridView imgGrid;
    TextView refundAmountTx;
    TextView shopAmountTx;

    LinearLayout ly_point_view;
    TextView couponPriceTx;
    TextView pointPriceTx;

    TextView receiverTx;
    TextView mobileTx;
    TextView addressTx;
    TextView deliverTypeTx;

    ListView goodsListV;

    /**
     * Container of the remark row; it is hidden as a whole when the note is empty.
     */
    View remarkV;
    TextView remarkTx;
    TextView accountTx;
    TextView orderMobileTx;
    TextView orderNoTx;
    TextView orderTimeTx;
    TextView payTypeTx;
    TextView payTimeTx;
    TextView payAmountTx;

    TextView btn1;
    TextView btn2;

    /**
     * Request id taken from the launching Intent's "id" extra and sent to the detail endpoint.
     */
    String orderId;
    /**
     * Last record returned by the server; it stays null until the first successful load, and every
     * click handler reads it.
     */
    RefundDetail detail;
    InfoImgAdapter refundImgAdapter;
    DetailGoodsAdapter adapter;


    /**
     * View lookups must finish before getData, because its callback writes into these fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_detail);
        back();
        title("退款/售后");

        statusTx = findViewById(R.id.status);
        refundProGroup = findViewById(R.id.pro_list);
        refundNoTx = findViewById(R.id.refund_no);
        dateTx = findViewById(R.id.apply_time);
        reasonTx = findViewById(R.id.reason);
        discripTx = findViewById(R.id.discription);
        imgGrid = findViewById(R.id.img_gird);

        refundAmountTx = findViewById(R.id.refund_amount);
        shopAmountTx = findViewById(R.id.shop_amount);
        couponPriceTx = findViewById(R.id.coupon_price);
        pointPriceTx = findViewById(R.id.point_price);
        ly_point_view = findViewById(R.id.ly_point_view);


        receiverTx = findViewById(R.id.receiver);
        addressTx = findViewById(R.id.address);
        mobileTx = findViewById(R.id.mobile);
        deliverTypeTx = findViewById(R.id.deliver_type);

        goodsListV = findViewById(R.id.listview);
        remarkV = findViewById(R.id.remarkv);
        remarkTx = findViewById(R.id.remarks);
        accountTx = findViewById(R.id.order_account);
        orderMobileTx = findViewById(R.id.order_mobile);
        orderNoTx = findViewById(R.id.order_no);
        orderTimeTx = findViewById(R.id.order_time);
        payTypeTx = findViewById(R.id.pay_type);
        payTimeTx = findViewById(R.id.pay_time);
        payAmountTx = findViewById(R.id.pay_amount);
        btn1 = findViewById(R.id.btn1);
        btn2 = findViewById(R.id.btn2);

        // A missing extra yields null here, and null is then sent as the "id" parameter.
        orderId = getIntent().getStringExtra("id");
        getData();
    }

    /**
     * Shows the loading dialog and GETs the refund detail for orderId. Both callbacks dismiss the
     * dialog. Only a response with isSuccess replaces detail and redraws; a failure or
     * unsuccessful reply keeps whatever was shown before.
     */
    public void getData() {
        loadDialog.show();
        String url = Url.API_URL + "/order/order_refund_details";
        // paramMap is inherited and shared; agree and deleteinfo later post this same map, so the
        // "id" put here is what identifies the order for them.
        paramMap.put("id", orderId);
        MyOkHttp.getInstance().get(url, paramMap, new GsonCallback<BaseResp<RefundDetail>>() {

            @Override
            public void onFailure(int code) {
                loadDialog.dismiss();
            }

            @Override
            public void onSuccess(BaseResp<RefundDetail> response) {
                loadDialog.dismiss();
                if (response.isSuccess()) {
                    detail = response.getData();
                    setDetail();
                }
            }
        });
    }

    /**
     * Builds the step labels for the progress strip from the numeric status. Every list starts
     * with the submit step, and each status appends the steps reached so far. For example, "3"
     * gives submit, review and refunding (three entries), and "5" gives submit, review and
     * rejected. A status of 1 or any value outside 2–6 yields only the first step.
     */
    public List<String> getStatuProgress(String status) {
        // status must be a numeric string; anything else throws NumberFormatException and stops
        // setDetail.
        int refundStatu = Integer.valueOf(status);
        List<String> list = new ArrayList<>();
        list.add("提交申请");
        if (refundStatu == 2) {
            list.add("商家审核");
        }
        if (refundStatu == 3) {
            list.add("商家审核");
            list.add("退款中");
        }
        if (refundStatu == 4) {
            list.add("商家审核");
            list.add("退款中");
            list.add("已完成");
        }
        if (refundStatu == 5) {
            list.add("商家审核");
            list.add("已拒绝");
        }
        if (refundStatu == 6) {
            list.add("商家审核");
            list.add("已取消");
        }
        return list;
    }

    /**
     * Copies the whole record into the views, section by section. It can run more than once, since
     * getData is called again after a reject, so each dynamic container is cleared before it is
     * rebuilt.
     */
    public void setDetail() {
        statusTx.setText("订单状态：" + OrderStatus.refundStatusMap.get(detail.getStatus()));
        List<String> statuProgress = getStatuProgress(detail.getStatus());
        // Clearing first stops a reload from stacking a second copy of the progress steps.
        refundProGroup.removeAllViews();
        for (int i = 0; i < statuProgress.size(); i++) {
            // Inflated without a parent, so root layout params from the item XML are not applied
            // before addView.
            View proV = LayoutInflater.from(context).inflate(R.layout.item_refund_progress, null);
            View dotV = proV.findViewById(R.id.dot);
            View lineV = proV.findViewById(R.id.line);
            TextView proTx = proV.findViewById(R.id.pro_text);
            refundProGroup.addView(proV);
            proTx.setText(statuProgress.get(i));
            // Only the last step, which is the current one, gets the red dot, the primary text
            // colour and no trailing connector line.
            if (i == statuProgress.size() - 1) {
                dotV.setBackgroundResource(R.drawable.circle_red);
                lineV.setVisibility(View.GONE);
                proTx.setTextColor(getResources().getColor(R.color.primary));
            }
        }
        refundNoTx.setText(detail.getCancel_number());
        dateTx.setText(detail.getCancel_addtime());
        reasonTx.setText(detail.getCancel_reason());

        // getCancel_img must return a non-null list. An empty list hides the whole image section
        // instead of leaving a blank grid.
        if (!detail.getCancel_img().isEmpty()) {
            refundImgAdapter = new InfoImgAdapter();
            refundImgAdapter.setDataList(detail.getCancel_img());
            imgGrid.setAdapter(refundImgAdapter);
        } else {
            findViewById(R.id.imgv).setVisibility(View.GONE);
        }

        // Amounts are shown exactly as the server sends them, behind a currency sign; the coupon
        // and points lines are shown as deductions.
        refundAmountTx.setText("￥" + detail.getSettle_amount());
        shopAmountTx.setText("￥" + detail.getAmount());
        couponPriceTx.setText("-￥ " + detail.getCoupon_amount());
        pointPriceTx.setText("-￥ " + detail.getPoints_amount());
        // One row is added per discount rule, showing its name and deducted amount. With no rules,
        // or a null list, the container is hidden.
        if (detail.getRule_list() != null && detail.getRule_list().size() > 0) {
            ly_point_view.setVisibility(View.VISIBLE);
            ly_point_view.removeAllViews();

            for (int i = 0; i < detail.getRule_list().size(); i++) {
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


        receiverTx.setText(detail.getContact());
        addressTx.setText(detail.getAddress());
        mobileTx.setText(detail.getMobile());
        // Maps the delivery-type code to its label; a code missing from typeMap gives null text.
        deliverTypeTx.setText(DeliverConstant.typeMap.get(detail.getSend_type()));
        // Tapping the receiver's number hands it to CallUtil for a call.
        mobileTx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CallUtil.callPhone(context, detail.getMobile());
            }
        });
        // The account name is shown as the order phone number and is dialled as one.
        orderMobileTx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CallUtil.callPhone(context, detail.getUsername());
            }
        });

        // Opens a map app at the order's coordinates through a "geo:latitude,longitude" URI.
        findViewById(R.id.location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.location:
                        Uri mUri = Uri.parse("geo:" + detail.getLatitude() + "," + detail.getLongitude());
                        Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
                        // Calling startActivity with no matching app would throw
                        // ActivityNotFoundException, so the toast asks the user to install a
                        // navigation app instead.
                        if (mIntent.resolveActivity(getPackageManager()) != null) { // 验证是否有程序可以接收这个Intent
                            startActivity(mIntent);
                        } else {
                            ToastUtil.show(context, "请先安装第三方导航软件");
                        }
                        break;
                }
            }
        });

        // A new adapter is built on each redraw, so the goods list always shows the latest
        // pro_list.
        adapter = new DetailGoodsAdapter();
        adapter.setDataList(detail.getPro_list());
        goodsListV.setAdapter(adapter);

        if (!TextUtils.isEmpty(detail.getNote())) {
            remarkTx.setText(detail.getNote());
        } else {
            remarkV.setVisibility(View.GONE);
        }
        // Shows the nickname followed by the account in brackets.
        accountTx.setText(detail.getNickname() + " (账号: " + detail.getUsername() + ")");
        orderMobileTx.setText(detail.getUsername());
        orderNoTx.setText(detail.getOrder_number());
        orderTimeTx.setText(detail.getAddtime());
        payAmountTx.setText("￥" + detail.getPay_amount());
        // Only these five codes get a label. Any other value leaves payTypeTx with whatever text
        // it already had.
        if ("alipay".equals(detail.getPay_type()))
            payTypeTx.setText("支付宝");
        else if ("wxpay".equals(detail.getPay_type()))
            payTypeTx.setText("微信支付");
        else if ("bestpay".equals(detail.getPay_type()))
            payTypeTx.setText("翼支付");
        else if ("hcpay".equals(detail.getPay_type()))
            payTypeTx.setText("华晟一卡通");
        else if ("cashpay".equals(detail.getPay_type()))
            payTypeTx.setText("现金支付");
        payTimeTx.setText(detail.getPay_time());


        // Must run after detail is set, because the buttons depend on its status.
        setBtns();
    }

    /**
     * Status "2" means the request awaits review: btn1 rejects and btn2 approves. Any other status
     * hides btn1 and turns btn2 into delete. btn1 keeps its layout text, since only btn2's text is
     * set here.
     */
    public void setBtns() {
        if (detail.getStatus().equals("2")) {
            btn1.setVisibility(View.VISIBLE);
            btn2.setVisibility(View.VISIBLE);
            btn2.setText("审核通过");
            btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reject();
                }
            });
            btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    agree();
                }
            });
        } else {
            btn1.setVisibility(View.GONE);
            btn2.setVisibility(View.VISIBLE);
            btn2.setText("删除订单");
            btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    delete();
                }
            });
        }

    }

    /**
     * POSTs the shared paramMap, which holds the "id" from getData, to the approve endpoint. The
     * server message is toasted in every reply. Only a successful reply notifies listeners through
     * a RefundEvent and closes the screen.
     */
    public void agree() {
        loadDialog.show();
        String url = Url.API_URL + "/order/order_agree";
        MyOkHttp.getInstance().post(url, paramMap, new GsonCallback<BaseResp>() {

            @Override
            public void onFailure(int code) {
                loadDialog.dismiss();
            }

            @Override
            public void onSuccess(BaseResp response) {
                loadDialog.dismiss();
                ToastUtil.show(context, response.getMsg());
                if (response.isSuccess()) {
                    EventBus.getDefault().post(new RefundEvent());
                    finish();
                }
            }
        });
    }

    /**
     * Asks for confirmation in a dialog 70% of the screen wide. Only the positive button calls
     * deleteinfo; dismissing the dialog does nothing.
     */
    public void delete() {
        new CircleDialog.Builder()
                .setText("确认删除订单?")
                .setTextColor(getResources().getColor(R.color.black))
                .setWidth(0.7f)
                .setPositive("确定", new OnClickListener() {
                    @Override
                    protected void onclick(View view) {
                        deleteinfo();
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
     * Same flow as agree but against the delete endpoint, again relying on the "id" left in
     * paramMap by getData.
     */
    private void deleteinfo() {
        loadDialog.show();
        String url = Url.API_URL + "/order/order_del";
        MyOkHttp.getInstance().post(url, paramMap, new GsonCallback<BaseResp>() {

            @Override
            public void onFailure(int code) {
                loadDialog.dismiss();
            }

            @Override
            public void onSuccess(BaseResp response) {
                loadDialog.dismiss();
                ToastUtil.show(context, response.getMsg());
                if (response.isSuccess()) {
                    EventBus.getDefault().post(new RefundEvent());
                    finish();
                }
            }
        });
    }

    /**
     * Request code that onActivityResult matches to recognise the reject screen's result.
     */
    public static int REQUEST_CODE_REJECT = 105;

    /**
     * Passes the record's own id from detail, not orderId, to the reject screen; detail must
     * already be loaded.
     */
    public void reject() {
        Intent intent = new Intent();
        intent.setClass(context, RejectRefundActivity.class);
        intent.putExtra("id", detail.getId());
        startActivityForResult(intent, REQUEST_CODE_REJECT);
    }

    /**
     * Only an OK result from the reject screen is handled; a cancelled reject changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_REJECT) {
                // Marking the status as rejected locally lets setBtns swap to the delete button at
                // once. The reload from getData is asynchronous and redraws again when it returns.
                detail.setStatus("5");
                getData();
                setBtns();
            }
        }
    }

    /**
     * Grid adapter for the images attached to the request. It reuses the recycled view when there
     * is one, otherwise it creates a full-size SquareImageView.
     */
    class InfoImgAdapter extends MyListviewAdapter<RefundDetail.ImgBean> {
        @Override
        public View getView(int position, View pconvertView, ViewGroup parent) {
            View convertView = pconvertView;
            if (convertView == null) {
                SquareImageView imageView = new SquareImageView(parent.getContext());
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                imageView.setLayoutParams(params);
                convertView = imageView;
            }
            SquareImageView sdv = (SquareImageView) convertView;
            // The item's relative path is joined to IMG_URL, and a default image shows until
            // loading finishes.
            Glide.with(convertView.getContext())
                    .load(Url.IMG_URL + getItem(position).getImg())
                    .placeholder(R.drawable.ic_default_image)
                    .into(sdv);
            return convertView;
        }
    }
}
