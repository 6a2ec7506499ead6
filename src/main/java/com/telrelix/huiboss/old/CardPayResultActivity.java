/*
 * Shows the outcome of a card payment, passed in by intent, as an icon, a text and an amount. On
 * success the button opens the evaluation screen for the order. This screen stays registered on
 * EventBus until the evaluation posts a String event, which closes it. On failure the button just
 * finishes.
 */
package com.telrelix.huiboss.old;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrelix.huiboss.BaseActivity;
import com.telrelix.huiboss.R;
import com.telrelix.huiboss.util.OnClickListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CardPayResultActivity extends BaseActivity {

    ImageView iconResult;
    TextView tipTx, amountTx;
    String amount, oid;
    boolean result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // It registers before setup so that the String event can finish it; onDestroy unregisters
        // to match.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_pay_result);

        oid = getIntent().getStringExtra("oid");
        // A missing result flag defaults to false and shows the failure state.
        result = getIntent().getBooleanExtra("result", false);
        amount = getIntent().getStringExtra("amount");

        iconResult = (ImageView) findViewById(R.id.icon_pay_result);
        tipTx = (TextView) findViewById(R.id.tip);
        amountTx = (TextView) findViewById(R.id.amount);

        iconResult.setImageResource(result ? R.mipmap.pay_result_success : R.mipmap.pay_result_fail);
        tipTx.setText(result ? "支付成功" : "支付失败");
        amountTx.setText(amount + "元");

        findViewById(R.id.btn).setOnClickListener(new OnClickListener() {
            @Override
            protected void onclick(View v) {
                if (result) {
                    Intent intent = new Intent();
                    intent.setClass(context, CardPingjiaActivity.class);
                    intent.putExtra("oid", oid);
                    startActivity(intent);
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Any String posted on the default bus closes this screen, because the order id is not
     * compared.
     */
    @Subscribe
    public void onEvent(String orderId) {
        finish();
    }
}
