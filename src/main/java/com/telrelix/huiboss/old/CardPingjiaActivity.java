/*
 * Evaluation screen for an order paid by card. The user picks one of three options, which map to
 * scores 5, 4 and 3, and may type remarks of up to 50 characters. Submitting is refused until an
 * option is picked. After that the order id, the score and the trimmed remarks are posted to the
 * server.
 */
package com.telrelix.huiboss.old;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrelix.huiboss.BaseActivity;
import com.telrelix.huiboss.R;
import com.telrelix.huiboss.contant.Url;
import com.telrelix.huiboss.net.GsonCallback;
import com.telrelix.huiboss.net.MyOkHttp;
import com.telrelix.huiboss.util.OnClickListener;
import com.telrelix.huiboss.util.ToastUtil;
import com.net.myokhttp.BaseResp;

import org.greenrobot.eventbus.EventBus;

/**
 * 助老卡评价
 */
public class CardPingjiaActivity extends BaseActivity {


    LinearLayout ly_view;
    ImageView iv_select_one, iv_select_two, iv_select_three;
    EditText et_yijian;
    TextView tv_num, submit;


    /**
     * Zero means nothing is chosen yet, and the submit handler blocks on it.
     */
    int scoreStatus = 0;

    String oid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_pingjia);
        back();
        title("助老评价");

        oid = getIntent().getStringExtra("oid");

        submit = findViewById(R.id.submit);
        ly_view = findViewById(R.id.ly_view);
        iv_select_one = findViewById(R.id.iv_select_one);
        iv_select_two = findViewById(R.id.iv_select_two);
        iv_select_three = findViewById(R.id.iv_select_three);
        et_yijian = findViewById(R.id.et_yijian);
        tv_num = findViewById(R.id.tv_num);

        // Listeners are bound by child position: child 0 scores 5, child 1 scores 4 and child 2
        // scores 3. Any further children clear all marks without changing the score.
        for (int i = 0; i < ly_view.getChildCount(); i++) {
            final int index = i;
            ly_view.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // All three marks are cleared first, so at most one stays selected.
                    iv_select_one.setSelected(false);
                    iv_select_two.setSelected(false);
                    iv_select_three.setSelected(false);
                    if (index == 0) {
                        scoreStatus = 5;
                        iv_select_one.setSelected(true);
                    } else if (index == 1) {
                        scoreStatus = 4;
                        iv_select_two.setSelected(true);
                    } else if (index == 2) {
                        scoreStatus = 3;
                        iv_select_three.setSelected(true);
                    }
                }
            });
        }

        et_yijian.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            // downMax is the 50-character limit used both in the check and in the toast text.
            private CharSequence temp;//监听前的文本
            private int selectionStart;//光标开始位置
            private int selectionEnd;//光标结束位置
            //最大字数
            private final int downMax = 50;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String yijian = et_yijian.getText().toString();
                // The counter shows the length as typed, and it is refreshed again when setText
                // below re-enters this watcher.
                tv_num.setText(String.valueOf(yijian.length()));

                selectionStart = et_yijian.getSelectionStart();
                selectionEnd = et_yijian.getSelectionEnd();
                //判断监听前字符的长度
                if (temp.length() > downMax) {
                    ToastUtil.show(context, "最大字数不超过" + downMax + "字");
                    //删除后的内容
                    editable.delete(selectionStart - (temp.length() - downMax), selectionEnd);
                    //将光标定位到文字删除后的位置
                    int tempSeclection = selectionStart;
                    // setText re-enters this watcher, so the counter is refreshed with the
                    // shortened length.
                    et_yijian.setText(editable);
                    et_yijian.setSelection(tempSeclection);
                }
            }
        });

        submit.setOnClickListener(new OnClickListener() {
            @Override
            protected void onclick(View v) {
                if (scoreStatus == 0) {
                    ToastUtil.show(context, "请对此订单进行评价");
                    return;
                }
                submitEvaluation();
            }
        });

    }

    private void submitEvaluation() {
        // The shared paramMap receives the order id, the score as text and the trimmed remarks. A
        // transport failure is ignored without any message.
        String url = Url.API_URL + "/submitOrder/order_score";
        paramMap.put("oid", oid);
        paramMap.put("score", scoreStatus + "");
        paramMap.put("description", et_yijian.getText().toString().trim());
        MyOkHttp.getInstance().post(url, paramMap, new GsonCallback<BaseResp>() {
            @Override
            public void onSuccess(BaseResp response) {
                // The server message is shown for both outcomes.
                ToastUtil.show(context, response.getMsg());
                // The order id posted here closes the waiting CardPayResultActivity. A refusal
                // leaves both screens open, so the user can submit again.
                if (response.isSuccess()) {
                    EventBus.getDefault().post(oid);
                    finish();
                }
            }

            @Override
            public void onFailure(int statusCode) {

            }
        });
    }
}
