/*
 * Shows a confirmation screen whose message comes from the "type_name" intent extra, which the
 * pickup check screens and the order fragment set after a successful check. Tapping the back view
 * just closes it.
 */
package com.telrelix.huiboss.order;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.telrelix.huiboss.BaseActivity;
import com.telrelix.huiboss.R;

public class CheckSuccessActivity extends BaseActivity {

    TextView tv_type;
    String type_name = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_check_success);
        back();
        title("");
        tv_type = findViewById(R.id.tv_type);
        // If the extra is missing, type_name becomes null and setText then shows empty text.
        type_name = getIntent().getStringExtra("type_name");
        tv_type.setText(type_name);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
