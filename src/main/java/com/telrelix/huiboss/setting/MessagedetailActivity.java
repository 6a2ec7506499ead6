/*
 * Shows one message, fetched by the "id" intent extra. onCreate binds the title, time and WebView,
 * shows the loading dialog, then calls getData. A successful response fills the title, the source
 * with the add time, and the HTML content wrapped in a styled page, then posts a new ModelMessage
 * on the default EventBus. An unsuccessful response shows its message in a toast, and the loading
 * dialog is dismissed in both callbacks.
 */
package com.telrelix.huiboss.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.TextView;

import com.telrelix.huiboss.BaseActivity;
import com.telrelix.huiboss.R;
import com.telrelix.huiboss.bean.ModelMessage;
import com.telrelix.huiboss.contant.Url;
import com.telrelix.huiboss.net.GsonCallback;
import com.telrelix.huiboss.net.MyOkHttp;
import com.telrelix.huiboss.util.ToastUtil;
import com.net.myokhttp.BaseResp;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class MessagedetailActivity extends BaseActivity {

    private TextView tvTitle;
    private TextView tvTime;
    String id="";
    private WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);
        back();
        title("消息详情");
        // Replaces the empty default, so id is null when the caller sends no "id" extra.
        id = getIntent().getStringExtra("id");
        tvTitle = findViewById(R.id.tv_title);
        tvTime = findViewById(R.id.tv_time);
        webview = findViewById(R.id.webview);
        // Shown before the request starts; both onSuccess and onFailure dismiss it.
        loadDialog.show();
        getData();
    }
    private void getData() {

        Map<String, String> params = new HashMap<>();
        // The id is the only entry put into the request map.
        params.put("id", id);
        MyOkHttp.getInstance().get(Url.API_URL + "/userCenter/app_message_details", params, new GsonCallback<BaseResp<ModelMessage>>() {
            @Override
            public void onSuccess(BaseResp<ModelMessage> response) {
                loadDialog.dismiss();
                if (response.isSuccess()) {
                    if(response.getData()!=null){
                        tvTitle.setText(response.getData().getTitle());
                        // The label, the source and the add time are joined with four spaces
                        // between source and time.
                        tvTime.setText("发布来源："+response.getData().getSource()+"    "+response.getData().getAddtime());
                        // An empty or missing content leaves the WebView blank. The inline style caps
                        // images at the view width and scales their height to match.
                        if(!TextUtils.isEmpty(response.getData().getContent())){
                            StringBuilder sb = new StringBuilder();
                            sb.append("<head>");
                            sb.append("<style type=\"text/css\"> img {" + "max-width: 100% !important;" +
                                    "height:auto !important;" + "}</style>");
                            sb.append("</head>");
                            sb.append("<body>");
                            sb.append(response.getData().getContent());
                            sb.append("</body>");
                            sb.append("</html>");
                            // With a null base URL and a null history URL, the built string is
                            // loaded as utf-8 HTML.
                            webview.loadDataWithBaseURL(null, sb.toString(), "text/html", "utf-8", null);
                        }
                    }




                    // Posted on every successful response, even when getData() is null. The event
                    // is freshly constructed, with none of its fields set here.
                    EventBus.getDefault().post(new ModelMessage());
                } else {
                    // Only an unsuccessful server reply reaches this toast; a transport failure
                    // goes to onFailure, which only closes the dialog.
                    ToastUtil.show(context, response.getMsg());
                }
            }

            @Override
            public void onFailure(int statusCode) {
                loadDialog.dismiss();
            }
        });
    }
}
