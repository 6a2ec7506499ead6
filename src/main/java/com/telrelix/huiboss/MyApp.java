/*
 * Application that restores the logged-in user at startup and keeps a list of live activities.
 * onCreate sets the static instance and SpUtil.sp before anything else can use them, then parses
 * the saved LoginUser JSON into mUser. The lifecycle callbacks add each activity on create and
 * remove it on destroy, and clearActivity walks that list to finish them.
 */
package com.telrelix.huiboss;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.telrelix.huiboss.bean.LoginUser;
import com.telrelix.huiboss.util.SpUtil;

import java.util.ArrayList;
import java.util.List;

public class MyApp extends Application {
    public static final String KEY_USER = "user";
    public static MyApp instance;
    public static LoginUser mUser;
    private final List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        SpUtil.sp = getSharedPreferences("huiboss", Context.MODE_PRIVATE);
        String json = SpUtil.sp.getString(KEY_USER, "");
        // An empty or missing stored value leaves mUser null, the same state logout produces.
        mUser = TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, LoginUser.class);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    public void clearActivity() {
        // Iterates a copy so removals from destroy callbacks cannot disturb the loop.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public void logout() {
        // Clears both the in-memory user and its stored copy; open activities stay.
        mUser = null;
        SpUtil.remove(KEY_USER);
    }
}
