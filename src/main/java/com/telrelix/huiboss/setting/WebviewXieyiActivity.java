/*
 * Displays one ModelXieyi passed in the "model" extra. Its HTML content is wrapped in a page whose
 * style fits images to the view width, then loaded into the WebView. The download bar shows only
 * when the model has a file path. Tapping the download text requests storage read and write
 * permission and, if it is granted, downloads Url.IMG_URL plus that path, saving it under the last
 * path segment. The "type" extra only chooses the title.
 */
package com.telrelix.huiboss.setting;

import android.Manifest;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telrelix.huiboss.BaseActivity;
import com.telrelix.huiboss.R;
import com.telrelix.huiboss.contant.Url;
import com.telrelix.huiboss.net.MyOkHttp;
import com.telrelix.huiboss.util.ToastUtil;
import com.net.myokhttp.FileCallback;
import com.tbruyelle.rxpermissions3.RxPermissions;

import io.reactivex.rxjava3.functions.Consumer;

import java.io.File;

public class WebviewXieyiActivity extends BaseActivity {
    int type;
    private WebView webview;
    ModelXieyi model;
    private TextView tvDownload;
    LinearLayout ly_download;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_web);
        back();
        webview = findViewById(R.id.webview);
        tvDownload = findViewById(R.id.tv_download);
        ly_download = findViewById(R.id.ly_download);
        // Defaults to 0 when the extra is absent. Any value other than 0 gives the second title.
        type = getIntent().getIntExtra("type", 0);
        model = (ModelXieyi) getIntent().getSerializableExtra("model");
        title(type == 0 ? "服务协议" : "隐私政策");
        // The model extra must be present. A null or empty file path sets the bar to GONE, so it
        // takes no space in the layout.
        ly_download.setVisibility(TextUtils.isEmpty(model.getFile_path())?View.GONE:View.VISIBLE);
        // Only an exact empty string skips loading here, while the file path check above also
        // treats null as empty.
        if (!"".equals(model.getContent())) {
            StringBuilder sb = new StringBuilder();
            sb.append("<head>");
            sb.append("<style type=\"text/css\"> img {" + "max-width: 100% !important;" +
                    "height:auto !important;" + "}</style>");
            sb.append("</head>");
            sb.append("<body>");
            sb.append(model.getContent());
            sb.append("</body>");
            sb.append("</html>");
            webview.loadDataWithBaseURL(null, sb.toString(), "text/html", "utf-8", null);
        }
        tvDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new RxPermissions(WebviewXieyiActivity.this)
                        .request(Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean granted) throws Exception {
                                // RxPermissions emits a single Boolean for the combined request;
                                // it is true only when both permissions are granted.
                                if (granted) {
                                    download(Url.IMG_URL + model.getFile_path());
                                } else {
                                    ToastUtil.show(context, "权限被拒绝，无法下载");
                                }
                            }
                        });
            }
        });
    }

    private void download(String url) {
        // The saved name is the text after the last '/', so ".../docs/a.pdf" is saved as "a.pdf".
        // If there is no slash, lastIndexOf returns -1 and the whole URL is used as the name.
        MyOkHttp.getInstance().download(url, new FileCallback(WebviewXieyiActivity.this, url.substring(url.lastIndexOf("/")+1)) {
            @Override
            public void onSuccess(File response) {
                // The toast shows the path of the File that FileCallback hands back.
                Toast.makeText(context, "成功下载到" + response.getPath(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode) {

            }
        });
    }
}
