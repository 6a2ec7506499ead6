/*
 * Checks a pickup code entered on screen for the order given in the "id" extra. The "type" extra
 * picks the endpoint. When it is absent or empty, the code goes to order/order_check as
 * merant_number. Otherwise it goes to integralMarket/order_check as qrcode. Both paths reject an
 * empty trimmed code and show the loading dialog during the post. On success they post an
 * OrderEvent with Statu_Lift, open CheckSuccessActivity with a success message, and close this
 * screen.
 */
package com.telrelix.huiboss.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.telrelix.huiboss.BaseActivity;
import com.telrelix.huiboss.R;
import com.telrelix.huiboss.contant.Url;
import com.telrelix.huiboss.net.GsonCallback;
import com.telrelix.huiboss.net.MyOkHttp;
import com.telrelix.huiboss.util.ToastUtil;
import com.net.myokhttp.BaseResp;

import org.greenrobot.eventbus.EventBus;

//到店自提码
public class LiftCodeActivity extends BaseActivity {

    TextView liftCodeTx,telNoTx;
    String orderId;
    String type;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liftcode);
        back();
        title("自提码验证");
        liftCodeTx = findViewById(R.id.code);
        telNoTx = findViewById(R.id.tel_no);

         findViewById(R.id.confirm).setOnClickListener(this);
         findViewById(R.id.tel_no).setOnClickListener(this);
        orderId = getIntent().getStringExtra("id");
         findViewById(R.id.confirm).setOnClickListener(this);
       // Read once here and consulted on every confirm tap to choose between verifyCode and
       // liftVerify.
       type=  getIntent().getStringExtra("type");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.confirm:
                // TextUtils.isEmpty treats null and "" alike, so a caller that omits the type
                // extra gets the ordinary order check.
                if (TextUtils.isEmpty(type)){
                    verifyCode();
                }else{
                    liftVerify();
                }
                break;
        }
    }

    //积分订单核销
    public void liftVerify(){

        String code = liftCodeTx.getText().toString().trim();
        if (code.isEmpty()) {
            ToastUtil.show(context, "请输入自提码");
            return;
        }

        // The dialog is shown only after validation, so an empty code never leaves it open, and
        // both callbacks dismiss it.
        loadDialog.show();
        String url = Url.API_URL + "/integralMarket/order_check";
        paramMap.put("id", orderId);
        paramMap.put("qrcode", code);
        MyOkHttp.getInstance().post(url, paramMap, new GsonCallback<BaseResp>() {
            @Override
            public void onSuccess(BaseResp response) {
                loadDialog.dismiss();
                ToastUtil.show(context, response.getMsg());
                if (response.isSuccess()) {
                    if (response.isSuccess()) {
                        // The event goes to the default EventBus so other screens registered for
                        // OrderEvent learn that the order changed state.
                        EventBus.getDefault().post(new OrderEvent(OrderEvent.Statu_Lift));
                        Intent intent = new Intent(LiftCodeActivity.this, CheckSuccessActivity.class);
                        intent.putExtra("type_name", "自提码验证成功");
                        startActivity(intent);
                        finish();
                    }
                }
            }

            @Override
            public void onFailure(int code) {
                loadDialog.dismiss();
                // A network failure keeps this screen open with a retry prompt.
                ToastUtil.show(context, "网络异常,请稍后再试");
            }
        });

    }

    //确认收货
    public void verifyCode() {


        String code = liftCodeTx.getText().toString().trim();
        if (code.isEmpty()) {
            ToastUtil.show(context, "请输入自提码");
            return;
        }
        loadDialog.show();
        String url = Url.API_URL + "/order/order_check";
        paramMap.put("id", orderId);

        // The ordinary check sends the code under merant_number rather than qrcode.
        paramMap.put("merant_number", code);

        MyOkHttp.getInstance().post(url, paramMap, new GsonCallback<BaseResp>() {
            @Override
            public void onSuccess(BaseResp response) {
                loadDialog.dismiss();
                ToastUtil.show(context, response.getMsg());
                if (response.isSuccess()) {
                    EventBus.getDefault().post(new OrderEvent(OrderEvent.Statu_Lift));
                    Intent intent = new Intent(LiftCodeActivity.this, CheckSuccessActivity.class);
                    intent.putExtra("type_name", "自提码验证成功");
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onFailure(int code) {
                // A failure here only dismisses the dialog and shows no toast, unlike liftVerify.
                loadDialog.dismiss();
            }
        });
    }
}
