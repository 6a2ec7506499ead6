/*
 * Lets the merchant ship an order by express. It reuses the pickup-code layout, relabels the tip
 * and button, and reads the order id from the "id" extra. Tapping confirm runs sendExpress. That
 * method requires a non-empty trimmed tracking number and posts it with the id to
 * order/order_send. On success it posts an OrderEvent with Statu_Dispatch, returns RESULT_OK and
 * closes.
 */
package com.telrelix.huiboss.order;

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

//快递发货
public class ExpressCodeActivity extends BaseActivity {

    TextView tipTx,confirmTx;
    TextView expressNoTx,telNoTx;
    String orderId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liftcode);
        back();
        title("快递发货");
        expressNoTx = findViewById(R.id.code);
        telNoTx = findViewById(R.id.tel_no);

         findViewById(R.id.confirm).setOnClickListener(this);
         findViewById(R.id.tel_no).setOnClickListener(this);
        orderId = getIntent().getStringExtra("id");
         findViewById(R.id.confirm).setOnClickListener(this);
        tipTx = (TextView) findViewById(R.id.tip);
         confirmTx = (TextView) findViewById(R.id.confirm);
        tipTx.setText("请输入发货快递单号");
        confirmTx.setText("立即发货");

    }

    @Override
    public void onClick(View v) {
        // The base class's click handling runs first, and only the confirm id is acted on here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.confirm:
                sendExpress();
                break;
        }
    }

    //确认发货
    public void sendExpress() {


        String code = expressNoTx.getText().toString().trim();

        if (code==null||TextUtils.isEmpty(code)){
            ToastUtil.show(context, "请输入快递单号");
            return;
        }

        String url = Url.API_URL + "/order/order_send";
        // Both parameters go into the inherited paramMap before the post.
        paramMap.put("id", orderId);

        paramMap.put("express_number", code);

        MyOkHttp.getInstance().post(url, paramMap, new GsonCallback<BaseResp>() {
            @Override
            public void onSuccess(BaseResp response) {
                // The server message is shown whether or not the request succeeded.
                ToastUtil.show(context, response.getMsg());
                if (response.isSuccess()) {
                    EventBus.getDefault().post(new OrderEvent(OrderEvent.Statu_Dispatch));
                    setResult(RESULT_OK);
                    finish();
                }
            }

            // A network failure shows nothing and leaves the screen open for another try.
            @Override
            public void onFailure(int code) {
            }
        });
    }
}
