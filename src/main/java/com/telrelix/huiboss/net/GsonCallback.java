/*
 * Parses a response string into the subclass's type argument T and passes the result to
 * onSuccess(T). If that parse throws, the body is read as a BaseResp instead. A body that yields
 * no BaseResp is reported as failure, status 2 sends the user back to login, and any other status
 * is passed on as the result with its data cleared.
 */
package com.telrelix.huiboss.net;

import android.content.Intent;

import com.telrelix.huiboss.MyApp;
import com.telrelix.huiboss.setting.LoginActivity;
import com.telrelix.huiboss.util.ToastUtil;
import com.net.myokhttp.BaseResp;
import com.net.myokhttp.GsonUtil;
import com.net.myokhttp.StringCallback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class GsonCallback<T> extends StringCallback {
    @Override
    public void onSuccess(String response) {
        Type type;
        // T is read from the direct generic superclass, so a subclass must name the type directly,
        // as in new GsonCallback<Foo>() {}; otherwise this cast to ParameterizedType throws.
        type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        try {
            onSuccess((T) GsonUtil.getGson().fromJson(response, type));
        } catch (Exception e) {
            e.printStackTrace();
            BaseResp resp;
            try {
                resp = GsonUtil.getGson().fromJson(response, BaseResp.class);
            } catch (Exception notJson) {
                resp = null;
            }
            // A body that is no reply at all (empty, or not JSON) is a failed request.
            if (resp == null) {
                onFailure(-1);
                return;
            }
            resp.setData(null);
            if (resp.getStatus() == 2) {
                ToastUtil.show(MyApp.instance, resp.getMsg());
                Intent intent = new Intent();
                // Needed because the login screen is started from the application context rather
                // than from an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClass(MyApp.instance, LoginActivity.class);
                // Clearing the user stops MyOkHttp from adding token fields to later requests.
                MyApp.mUser = null;
                MyApp.instance.startActivity(intent);
                MyApp.instance.clearActivity();
            } else {
                onSuccess((T) resp);
            }
        }
    }

    public abstract void onSuccess(T response);
}
