/*
 * Changes the password: the confirm button reads three fields, stops at the first empty one with a
 * prompt, then posts the old password and both new entries to the account endpoint. The reply's
 * message is always shown, and a successful reply closes the screen.
 */
package com.telrelix.huiboss.setting;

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

/**
 * 修改密码
 */
public class ChangePwdActivity extends BaseActivity {
    TextView originPwdTx;
    TextView newPwdTx;
    TextView newPwdAgainTx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd);
        back();
        title("修改密码");
        originPwdTx = (TextView) findViewById(R.id.pwd_origin);
        newPwdTx = (TextView) findViewById(R.id.new_pwd);
        newPwdAgainTx = (TextView) findViewById(R.id.new_pwd_again);
        findViewById(R.id.confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.confirm) {
            submit();
        }
    }

    public void submit() {
        // Only the old password is trimmed; the new entries are sent as typed, so spaces count as
        // characters.
        String originPwd = originPwdTx.getText().toString().trim();
        String newPwd = newPwdTx.getText().toString();
        String newPwdAgain = newPwdAgainTx.getText().toString();

        // Checked in field order, so with all three empty only 请输入原密码 is shown.
        if (TextUtils.isEmpty(originPwd)){
            ToastUtil.show(context,"请输入原密码");
            return;
        }
        if (TextUtils.isEmpty(newPwd)){
            ToastUtil.show(context,"请输入新密码");
            return;
        }
        if (TextUtils.isEmpty(newPwdAgain)){
            ToastUtil.show(context,"请再次输入新密码");
            return;
        }

        paramMap.put("old_password", originPwd);
        // The two new entries are not compared here; both are sent and the server decides.
        paramMap.put("password_one", newPwd);
        paramMap.put("password_two", newPwdAgain);
        String url = Url.API_URL + "/userCenter/account";
        // A network failure does nothing and leaves the screen open.
        MyOkHttp.getInstance().post(url, paramMap, new GsonCallback<BaseResp>() {
            @Override
            public void onSuccess(BaseResp response) {
                ToastUtil.show(context, response.getMsg());
                if (response.isSuccess()) {
                    finish();
                }
            }

            @Override
            public void onFailure(int statusCode) {

            }
        });
    }

}
