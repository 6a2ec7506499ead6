/*
 * Lets the merchant edit the shop introduction and save it to the server. onCreate fills the field
 * from the "content" extra and adds a watcher that keeps a live character count and cuts input
 * back to 100 characters. Tapping the right title button checks the trimmed text and passes it to
 * getData, which posts it with the store id. Only a successful response returns RESULT_OK with the
 * text under "content" and closes the screen.
 */
package com.telrelix.huiboss.central;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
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

/**
 * 商家简介
 */
public class MerchantEditActivity extends BaseActivity {
    EditText contentTx;
    TextView countTx;
    /**
     * Both come from the launching intent's extras, and id is sent unchanged with every save.
     */
    String id = "";
    String content = "";

    private CharSequence temp;
    private int editStart;
    private int editEnd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_edit);
        back();
        title("店铺简介");
        findViewById(R.id.right).setOnClickListener(this);
        contentTx = findViewById(R.id.content);
        countTx = findViewById(R.id.count);
        id = getIntent().getStringExtra("id");
        content = getIntent().getStringExtra("content");
        if (!TextUtils.isEmpty(content)) {
            contentTx.setText(content);
            contentTx.setSelection(content.length());
            // The counter is only set here when there is starting text; after that, onTextChanged
            // keeps it current.
            countTx.setText(content.length() + "");
        }
        contentTx.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // temp keeps the sequence given before the change, and afterTextChanged tests its
                // length against the 100-character limit.
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                countTx.setText(s.length() + "");
            }

            // Example: the text reaches 103 characters with the cursor at 50 and no selection, so
            // editStart and editEnd are both 50. Characters 47 to 50 are deleted, which leaves
            // 100.
            @Override
            public void afterTextChanged(Editable s) {
                // 编辑框的游标的位置
                editStart = contentTx.getSelectionStart();
                editEnd = contentTx.getSelectionEnd();
                // Over 100 characters, the edit is cut back by removing the characters over the
                // limit before the cursor, through the end of the selection.
                if (temp.length() > 100) {
                    //删除多出来的字符
                    s.delete(editStart - (temp.length() - 100), editEnd);
                    // 设置新的光标所在位置
                    contentTx.setText(s);
                    // Replacing the text with setText resets the cursor, so it is moved to the end
                    // of the trimmed text.
                    contentTx.setSelection(s.length());
                    ToastUtil.show(MerchantEditActivity.this, "超出字数范围");
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.right) {
            // Trimmed, so text made only of spaces counts as empty and is rejected before any
            // request.
            String content = contentTx.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                ToastUtil.show(this, "内容不能为空");
                return;
            }
            getData(content);
        }
    }


    /**
     * Both callbacks dismiss the loading dialog. After a failure or an unsuccessful response, the
     * screen stays open with the edited text.
     */
    public void getData(final String content) {
        loadDialog.show();
        String url = Url.API_URL + "/userCenter/contentSave";
        // paramMap is inherited from BaseActivity and filled in place, so these keys overwrite any
        // earlier values.
        paramMap.put("id", id);
        paramMap.put("content", content);
        MyOkHttp.getInstance().post(url, paramMap, new GsonCallback<BaseResp>() {
            @Override
            public void onFailure(int code) {
                loadDialog.dismiss();
            }

            @Override
            public void onSuccess(BaseResp resp) {
                loadDialog.dismiss();
                if (resp.isSuccess()) {
                    ToastUtil.show(context, resp.getMsg());
                    Intent intent = new Intent();
                    intent.putExtra("content", content);
                    // The caller receives the trimmed text that was sent, not a copy from the
                    // server.
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

}
