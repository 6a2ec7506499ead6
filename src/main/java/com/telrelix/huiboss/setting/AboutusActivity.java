/*
 * Static about screen that inflates its layout and sets the title 关于我们, with no further behavior.
 */
package com.telrelix.huiboss.setting;

import android.os.Bundle;

import com.telrelix.huiboss.BaseActivity;
import com.telrelix.huiboss.R;

/**
 * 关于我们
 */
public class AboutusActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        title("关于我们");
    }
}
