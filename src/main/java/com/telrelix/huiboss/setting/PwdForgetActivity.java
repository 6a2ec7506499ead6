/*
 * Inflates the password layout and sets its title. It binds no views, sets no listeners and reads
 * no extras.
 */
package com.telrelix.huiboss.setting;

import android.os.Bundle;

import com.telrelix.huiboss.BaseActivity;
import com.telrelix.huiboss.R;

public class PwdForgetActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        title("修改密码");
    }
}
