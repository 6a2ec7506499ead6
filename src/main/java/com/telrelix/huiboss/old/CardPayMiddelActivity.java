/*
 * Pay screen for an order split between the card and another method. It shows both amounts from
 * the launching intent, then starts BTDeviceActivity for a result that supplies the card fields.
 * With those fields it asks for the card password in a popup. The server checks the password
 * first, and only a passing check sends the payment request. The outcome of that request is handed
 * to the result screen, and then this screen closes. Both requests use the inherited paramMap and
 * add the order id each time.
 */
package com.telrelix.huiboss.old;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telrelix.huiboss.BaseActivity;
import com.telrelix.huiboss.R;
import com.telrelix.huiboss.contant.Url;
import com.telrelix.huiboss.net.GsonCallback;
import com.telrelix.huiboss.net.MyOkHttp;
import com.telrelix.huiboss.old.device.BTDeviceActivity;
import com.telrelix.huiboss.util.OnClickListener;
import com.telrelix.huiboss.util.ToastUtil;
import com.net.myokhttp.BaseResp;

/**
 * 助老卡支付页
 */
public class CardPayMiddelActivity extends BaseActivity {


    private PopupWindow mPopupWindow;
    private View popView;
    private PayView mPayView;
    /**
     * These are the card details returned by BTDeviceActivity, kept so that pay can send them
     * after the password check. oid comes from the launching intent.
     */
    String p_id, idcard, card, oid, card_no;
    TextView cardPayAmountTx, otherpayAmountTx;
    String cardpayAmount, otherpayAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_pay_middel);

        cardPayAmountTx = (TextView) findViewById(R.id.card_pay);
        otherpayAmountTx = (TextView) findViewById(R.id.order_pay);

        oid = getIntent().getStringExtra("oid");
        // The amounts arrive as ready-made strings and are only displayed, with the yuan suffix
        // added. cardpayAmount is also passed on to the result screen.
        cardpayAmount = getIntent().getStringExtra("card");
        otherpayAmount = getIntent().getStringExtra("other");

        cardPayAmountTx.setText(cardpayAmount + "元");
        otherpayAmountTx.setText(otherpayAmount + "元");

        findViewById(R.id.btn).setOnClickListener(new OnClickListener() {
            @Override
            protected void onclick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, BTDeviceActivity.class);
                // Request code 10 is the one matched in onActivityResult.
                startActivityForResult(intent, 10);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result, or one with another code, leaves the screen unchanged and no popup
        // appears.
        if (requestCode == 10 && resultCode == RESULT_OK) {

            p_id = data.getStringExtra("p_id");
            idcard = data.getStringExtra("idcard");
            card = data.getStringExtra("card");
            card_no = data.getStringExtra("card_no");

            showPopupWindow();
        }
    }

    /**
     * 弹出助老卡密码输入框
     */
    public void showPopupWindow() {
        popView = View.inflate(this, R.layout.pop_psword_view, null);
        // Each call builds a new popup that fills the window and anchors it below the pay button.
        mPopupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mPayView = (PayView) popView.findViewById(R.id.pv_pop_win);
        mPayView.getTitle().setText("请输入助老卡密码");
        mPopupWindow.showAsDropDown(findViewById(R.id.btn), 0, 0);
        mPopupWindow.setOutsideTouchable(true);
        // When the password view reports that input is complete, the password is checked with the
        // card id from the device result.
        mPayView.setOnFinishInput(new PayView.OnPasswordInputFinish() {
            @Override
            public void inputFinish() {
                //输入完成后，校验密码
                checkPSword(p_id, mPayView.getPassword());
            }
        });
        mPayView.getCancel().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击取消，dismiss弹框
                mPopupWindow.dismiss();
            }
        });
    }

    /**
     * 校验助老卡支付密码
     */
    private void checkPSword(final String p_id, String psword) {
        loadDialog.show();
        String url = Url.API_URL + "/submitOrder/checkPass";
        paramMap.put("p_id", p_id);
        paramMap.put("psword", psword);
        paramMap.put("oid", oid);
        MyOkHttp.getInstance().post(url, paramMap, new GsonCallback<BaseResp>() {
            @Override
            public void onSuccess(BaseResp resp) {
                loadDialog.dismiss();
                // Only a passing check closes the popup and starts payment. A refusal shows the
                // server message and leaves the popup open for another try.
                if (resp.isSuccess()) {
                    mPopupWindow.dismiss();
                    pay(p_id, idcard, card, card_no);
                } else {
                    ToastUtil.show(context, resp.getMsg());
                }
            }

            @Override
            public void onFailure(int statusCode) {
                // A transport failure only hides the loading dialog, and the popup stays open.
                loadDialog.dismiss();
            }
        });
    }

    /**
     * 助老卡支付
     */
    private void pay(String p_id, String idcard, String card, String card_no) {
        loadDialog.show();
        String url = Url.API_URL + "/submitOrder/callback";
        paramMap.put("oid", oid);
        paramMap.put("p_id", p_id);
        paramMap.put("idcard", idcard);
        paramMap.put("card", card);
        paramMap.put("card_number", card_no);
        MyOkHttp.getInstance().post(url, paramMap, new GsonCallback<BaseResp>() {
            @Override
            public void onSuccess(BaseResp resp) {
                loadDialog.dismiss();
                // Any parsed response moves on to the result screen with the success flag and the
                // card amount, and this screen finishes. Only a transport failure keeps the user
                // here.
                ToastUtil.show(context, resp.getMsg());
                Intent intent = new Intent();
                intent.setClass(context, CardPayResultActivity.class);
                intent.putExtra("result", resp.isSuccess());
                intent.putExtra("amount", cardpayAmount);
                intent.putExtra("oid", oid);
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailure(int statusCode) {
                loadDialog.dismiss();
            }
        });

    }
}
