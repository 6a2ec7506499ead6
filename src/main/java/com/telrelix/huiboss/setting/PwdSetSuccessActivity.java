/*
 * Only inflates the success layout. It sets no title, binds no views, reads no intent extras and
 * handles no clicks.
 */
package com.telrelix.huiboss.setting;

import android.os.Bundle;

import com.telrelix.huiboss.BaseActivity;
import com.telrelix.huiboss.R;

/**
 * 设置/修改 密码 成功
 */
public class PwdSetSuccessActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pwd_success);
    }
}
