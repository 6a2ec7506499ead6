/*
 * Only inflates the account layout; unlike the other screens here it sets no title and calls no
 * back().
 */
package com.telrelix.huiboss.setting;

import android.os.Bundle;

import com.telrelix.huiboss.BaseActivity;
import com.telrelix.huiboss.R;

public class AccountSettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
    }
}
