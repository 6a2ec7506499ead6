/*
 * Signs the user in: the confirm button hides the keyboard, then login checks the account, the
 * password and that the agreement toggle is on, stopping at the first miss with a prompt. It posts
 * the credentials with the device's push token, and on status 1 saves the returned user, opens
 * MainActivity and closes itself. Tapping the statement text opens WebViewActivity with type 1.
 */
package com.telrelix.huiboss.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.telrelix.huiboss.BaseActivity;
import com.telrelix.huiboss.MainActivity;
import com.telrelix.huiboss.MyApp;
import com.telrelix.huiboss.R;
import com.telrelix.huiboss.bean.LoginUser;
import com.telrelix.huiboss.central.WebViewActivity;
import com.telrelix.huiboss.contant.Url;
import com.telrelix.huiboss.net.GsonCallback;
import com.telrelix.huiboss.net.MyOkHttp;
import com.telrelix.huiboss.util.SpUtil;
import com.telrelix.huiboss.util.ToastUtil;
import com.telrelix.huiboss.util.ToolUtils;
import com.net.myokhttp.BaseResp;
import com.tencent.android.tpush.XGPushConfig;

public class LoginActivity extends BaseActivity {

    ImageView logo;
    TextView usernameTx;
    TextView pwdTx;
    /**
     * Acts as a checkbox: each click flips its activated state, which login reads.
     */
    View agreementView;
    TextView txt_shengming;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        logo = (ImageView) findViewById(R.id.logo);
        Glide.with(context).load(R.mipmap.logo).circleCrop().into(logo);
        usernameTx = (TextView) findViewById(R.id.phone);
        pwdTx = (TextView) findViewById(R.id.pwd);
        txt_shengming = (TextView) findViewById(R.id.txt_shengming);
        agreementView = findViewById(R.id.agree);
        agreementView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agreementView.setActivated(!agreementView.isActivated());
            }
        });
        txt_shengming.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, WebViewActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
            }
        });
        findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ToolUtils(pwdTx,LoginActivity.this).closeInputMethod();
                login();
            }
        });

    }

    public void login() {
        // The account is trimmed but the password is sent as typed.
        String phone = usernameTx.getText().toString().trim();
        String pwd = pwdTx.getText().toString();
        if (TextUtils.isEmpty(phone)){
            ToastUtil.show(context,"请输入账号");
            return;
        }
        if (TextUtils.isEmpty(pwd)){
            ToastUtil.show(context,"请输入密码");
            return;
        }
        if (!agreementView.isActivated()){
            ToastUtil.show(context,"请先同意隐私政策");
            return;
        }
        String url = Url.API_URL + "/site/login";
        paramMap.put("username", phone);
        paramMap.put("password", pwd);
        // phone_name carries the push token read from XGPushConfig; phone_type is always "1".
        paramMap.put("phone_name", XGPushConfig.getToken(context));
        paramMap.put("phone_type", "1");//设备的类型，传1
        MyOkHttp.getInstance().post(url, paramMap, new GsonCallback<BaseResp<LoginUser>>() {
            @Override
            public void onSuccess(BaseResp<LoginUser> response) {
                // Success here means status exactly 1; any other status only shows the message,
                // and a network failure does nothing.
                if (response.getStatus() == 1) {
                    LoginUser data = response.getData();
                    // The user is kept both as JSON in preferences under MyApp.KEY_USER and in
                    // MyApp.mUser; finishing keeps back navigation from returning to login.
                    SpUtil.save(MyApp.KEY_USER, new Gson().toJson(data));
                    MyApp.mUser = data;
                    Intent intent = new Intent();
                    intent.setClass(context, MainActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    ToastUtil.show(context, response.getMsg());
                }
            }

            @Override
            public void onFailure(int statusCode) {

            }
        });

    }
}
