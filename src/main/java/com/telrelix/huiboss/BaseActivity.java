/*
 * Base screen that the app's activities extend. onCreate stores the activity as context and builds
 * a shared loading dialog, so subclasses must call super.onCreate before using either. The title,
 * back and status-bar helpers look up views by id, so they work only after setContentView has set
 * a layout that contains those ids. The status-bar height reads the platform dimension and falls
 * back to a density-based estimate when that dimension is not found.
 */
package com.telrelix.huiboss;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.telrelix.huiboss.util.ClickUtil;

import java.util.HashMap;
import java.util.Map;

public class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set to this activity in onCreate, so it stays null until super.onCreate has run.
     */
    public Context context;
    protected ProgressDialog loadDialog;

    public Map<String, String> paramMap = new HashMap<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        // Created here but never shown; subclasses call show and dismiss on it themselves.
        loadDialog = new ProgressDialog(this);
        loadDialog.setMessage("加载中..");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("onDestroy", getClass().getSimpleName());
    }

    public void back() {
        // Requires a view with id back in the current layout; without one findViewById returns
        // null and this line throws.
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });
    }

    public void title(String s) {
        TextView textView = findViewById(R.id.title);
        textView.setText(s);
    }

    public void title(String s, int color) {
        TextView textView = findViewById(R.id.title);
        textView.setText(s);
        textView.setTextColor(color);
    }

    public void setStatuBar(int color){
        // setStatusBarColor exists only from API 21, so older devices keep their default bar
        // colour.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(color);
        }
    }

    public void fullscreen() {
        View decor = this.getWindow().getDecorView();
        // Layout-fullscreen draws content under the status bar, and the light flag switches the
        // bar icons to dark for a light background.
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        if (Build.VERSION.SDK_INT >= 21) {
            //把statusBar设置为透明
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

    }

    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        // 获得状态栏高度
        int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return res.getDimensionPixelSize(resourceId);
        }
        // A resource id of 0 means the platform dimension was not found, so an estimate is used
        // instead.
        return estimateStatusBarHeight(context);

    }

    /**
     * Multiplies a dp height by screen density and rounds up: API 23+ at density 2.0 gives 24 ×
     * 2.0 = 48 px, and API 22 at density 1.5 gives 25 × 1.5 = 37.5, which rounds up to 38 px.
     */
    private static int estimateStatusBarHeight(Context context) {
        int _STATUSHEIGHT = 20;
        float _SCALE = context.getResources().getDisplayMetrics().density;
        if (Build.VERSION.SDK_INT >= 23) {
            _STATUSHEIGHT = 24;
        } else {
            _STATUSHEIGHT = 25;
        }
        return (int) Math.ceil(_STATUSHEIGHT * _SCALE);
    }


    @Override
    public void onClick(View v) {
        if (ClickUtil.isFastClick()) {

        }
    }

}
