package com.telrelix.huiboss.util.update;

import android.content.Context;

import com.net.myokhttp.BaseResp;
import com.telrelix.huiboss.bean.PayInfoBean;
import com.telrelix.huiboss.contant.Url;
import com.telrelix.huiboss.net.GsonCallback;
import com.telrelix.huiboss.net.MyOkHttp;

import java.util.Map;

/**
 * Asks the server for a newer version. onUpdate gets code 1 with the version when there is one;
 * "no update" and a failed request give a code other than 1.
 */
public class Updateprester {
    private final UpdateListener listener;

    public interface UpdateListener {
        void onUpdate(int code, PayInfoBean info, String msg);
    }

    public Updateprester(Context context, UpdateListener listener) {
        this.listener = listener;
    }

    public void getUpdate(Map<String, String> params) {
        MyOkHttp.getInstance().get(Url.APP_VERSION, params, new GsonCallback<BaseResp<PayInfoBean>>() {
            @Override
            public void onSuccess(BaseResp<PayInfoBean> response) {
                if (response.isSuccess() && response.getData() == null) {
                    listener.onUpdate(0, null, "当前已是最新版本");
                } else {
                    listener.onUpdate(response.getStatus(), response.getData(), response.getMsg());
                }
            }

            @Override
            public void onFailure(int statusCode) {
                listener.onUpdate(-1, null, "网络异常,请稍后再试");
            }
        });
    }
}
