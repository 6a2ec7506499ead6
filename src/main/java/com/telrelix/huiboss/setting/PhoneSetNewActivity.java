/*
 * A screen with three buttons. Two of them open WebViewActivity with a "type" extra of 0 or 1, and
 * the confirm button moves on to PhoneSetCodeActivity. It sets no title and reads no intent
 * extras.
 */
package com.telrelix.huiboss.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.telrelix.huiboss.BaseActivity;
import com.telrelix.huiboss.R;
import com.telrelix.huiboss.central.WebViewActivity;

public class PhoneSetNewActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone_new);

        findViewById(R.id.service_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebViewActivity.class);
                // WebViewActivity reads "type": 0 is the service agreement, 1 the privacy policy.
                intent.putExtra("type", 0);
                startActivity(intent);
            }
        });
        findViewById(R.id.privacy_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebViewActivity.class);
                // This is the same launch as the button above; only the type value of 1 differs.
                intent.putExtra("type", 1);
                startActivity(intent);
            }
        });
        findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No extras are added, so nothing from this screen reaches PhoneSetCodeActivity.
                // Because finish is not called, this screen stays on the back stack.
                Intent intent = new Intent();
                intent.setClass(context, PhoneSetCodeActivity.class);
                startActivity(intent);
            }
        });
    }
}
