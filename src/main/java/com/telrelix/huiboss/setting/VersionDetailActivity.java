/*
 * Shows one version entry, passed as the serializable "info" extra, by writing its version, add
 * time and update content into three text views. VersionListActivity sends the tapped adapter item
 * under that key.
 */
package com.telrelix.huiboss.setting;

import android.os.Bundle;
import android.widget.TextView;

import com.telrelix.huiboss.BaseActivity;
import com.telrelix.huiboss.R;

public class VersionDetailActivity extends BaseActivity {
    private TextView tvTitle;
    private TextView tvTime;
    private TextView tvContent;
    ModelAppHistory info;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_detail);
        back();
        title("版本信息");
        // The extra must be present and be a ModelAppHistory, because its getters are called
        // directly below.
        info=(ModelAppHistory) getIntent().getSerializableExtra("info");
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvContent = (TextView) findViewById(R.id.tv_content);
        tvTitle.setText(info.getVersion());
        tvTime.setText(info.getAddtime());
        tvContent.setText(info.getUpdate_content());
    }
}
