/*
 * Only inflates activity_change_phone_code, then calls back() and title(); this class neither
 * reads nor sends any of the layout's fields.
 */
package com.telrelix.huiboss.setting;

import android.os.Bundle;

import com.telrelix.huiboss.BaseActivity;
import com.telrelix.huiboss.R;

public class PhoneSetCodeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone_code);
        back();
        title("更换手机号");
    }
}
