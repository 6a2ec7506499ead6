/*
 * Shows one of three server pages in a WebView, chosen by the int extra "type" (0 when absent): 0
 * and 1 pick the two agreement pages, and any other value picks the about page. For types 0 and 1,
 * a right-hand "history" button opens XieyiListActivity with the same type. Title, URL and the
 * visibility of ly_about follow the same type branches.
 */
package com.telrelix.huiboss.central;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrelix.huiboss.BaseActivity;
import com.telrelix.huiboss.R;
import com.telrelix.huiboss.contant.Url;
import com.telrelix.huiboss.setting.XieyiListActivity;

public class WebViewActivity extends BaseActivity {
    WebView webView;
    private TextView tv_right;
    private int type;
    private LinearLayout ly_about;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_webview);
        back();
        webView = (WebView) findViewById(R.id.webview);
        ly_about = findViewById(R.id.ly_about);
        tv_right = findViewById(R.id.tv_right);
        type = getIntent().getIntExtra("type", 0);
        if (type == 0 || type == 1) {
            tv_right.setText("历史版本");
            tv_right.setTextColor(getResources().getColor(R.color.blue_lite));
            tv_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, XieyiListActivity.class);
                    // Passes the type on so that the list shows versions of the same document.
                    intent.putExtra("type", type);
                    startActivity(intent);
                }
            });
        }
        // JavaScript and pinch zoom with built-in controls are enabled before any page is loaded.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // 设置此属性可任意比例缩放。大视图模式
        webView.getSettings().setUseWideViewPort(true);
        // 设置webview推荐使用的窗口。使用html界面适应屏幕
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Together with the wide viewport, overview mode starts zoomed out so that the page width
        // fits the screen.
        webView.getSettings().setLoadWithOverviewMode(true);
        type = getIntent().getIntExtra("type", 0);
        if (type == 0) {
            title("服务协议");
        } else if (type == 1) {
            title("隐私政策");
        } else {
            // For types other than 0 and 1, the nested check below ends in its last branch as
            // well, which sets the about title and reveals ly_about.
            title("关于我们");
            type = getIntent().getIntExtra("type", 0);
            if (type == 0) {
                title("服务协议");
            } else if (type == 1) {
                title("隐私政策");
            } else {
                title("关于我们");
                ly_about.setVisibility(View.VISIBLE);
            }
        }
        // The URL choice mirrors the title choice, so each type's title matches its page.
        if (type == 0) {
            webView.loadUrl(Url.API_URL + "/Agreement/consensus");
        } else if (type == 1) {
            webView.loadUrl(Url.API_URL + "/Agreement/agreement");
        } else {
            webView.loadUrl(Url.API_URL + "/userCenter/about_us");
        }
        webView.requestFocusFromTouch();
    }
}
