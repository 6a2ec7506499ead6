/*
 * Collects a reason for rejecting the refund of the order whose id arrives as the id extra, and
 * posts it to the server. Input is capped at max characters while a counter shows the trimmed
 * length, and that trimmed count decides whether submitting is allowed. A successful reply posts a
 * RefundEvent so a registered RefundOrderListFragment reloads, then sets RESULT_OK and closes the
 * screen.
 */
package com.telrelix.huiboss.order;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telrelix.huiboss.BaseActivity;
import com.telrelix.huiboss.R;
import com.telrelix.huiboss.contant.Url;
import com.telrelix.huiboss.net.GsonCallback;
import com.telrelix.huiboss.net.MyOkHttp;
import com.telrelix.huiboss.util.ToastUtil;
import com.net.myokhttp.BaseResp;

import org.greenrobot.eventbus.EventBus;

public class RejectRefundActivity extends BaseActivity {

    EditText contentTx;
    TextView wordNumTx;
    /**
     * Length of the trimmed text, so input of only spaces leaves it at 0.
     */
    int wordCount;
    int max = 50;
    String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reject_refund);
        back();
        title("拒绝退款");
        findViewById(R.id.right).setOnClickListener(this);
        contentTx = (EditText) findViewById(R.id.content);
        wordNumTx = (TextView) findViewById(R.id.word_num);
        // Shows "0/50" before anything is typed.
        wordNumTx.setText(wordCount + "/" + max);
        // Caps the raw text at 50 characters; the counter can read lower, e.g. "  abc " shows
        // 3/50.
        InputFilter[] filters = {new InputFilter.LengthFilter(max)};
        contentTx.setFilters(filters);
        contentTx.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString().trim();
                wordCount = text.length();
                wordNumTx.setText(wordCount + "/" + max);
            }
        });

        orderId = getIntent().getStringExtra("id");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.right){
            rejuect();
        }
    }

    public void rejuect(){
        // An empty or whitespace-only reason stops here with a prompt.
        if (wordCount == 0){
            ToastUtil.show(context,"请输入拒绝退款的具体原因");
            return;
        }
        String reason = contentTx.getText().toString().trim();
        String url =  Url.API_URL + "/order/order_refuse";
        paramMap.put("id", orderId);
        // The trimmed reason is sent as refund_rejust; on failure or an unsuccessful reply the
        // screen stays open for another try.
        paramMap.put("refund_rejust", reason);
        MyOkHttp.getInstance().post(url, paramMap, new GsonCallback<BaseResp>() {
            @Override
            public void onSuccess(BaseResp response) {
                ToastUtil.show(context,response.getMsg());
                if (response.isSuccess()){
                    EventBus.getDefault().post(new RefundEvent());
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onFailure(int statusCode) {

            }
        });
    }

}
