/*
 * Launch screen that gates start-up on a privacy prompt and an update check. While IS_FIRST_OPEN
 * is still true, a PrivacyPolicyDialog must be accepted before the update check and push
 * registration run, and declining finishes the activity. getUpdate sends the app version through
 * Updateprester, whose answer arrives in onUpdate. If an update is offered, UpdateDialog leads
 * either to a storage-permission request and the download screen, or on to the next screen.
 * Otherwise the user goes to login or main, depending on MyApp.mUser.
 */
package com.telrelix.huiboss;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.telrelix.huiboss.bean.PayInfoBean;
import com.telrelix.huiboss.contant.Url;
import com.telrelix.huiboss.dialog.PrivacyPolicyDialog;
import com.telrelix.huiboss.dialog.UpdateDialog;
import com.telrelix.huiboss.setting.LoginActivity;
import com.telrelix.huiboss.util.CacheUtils;
import com.telrelix.huiboss.util.PermissionUtils;
import com.telrelix.huiboss.util.download.DownLoadDialogActivityNew;
import com.telrelix.huiboss.util.update.AppUpdate;
import com.telrelix.huiboss.util.update.Updateprester;
import com.tbruyelle.rxpermissions3.RxPermissions;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.HashMap;

public class SplashActivity extends AppCompatActivity implements Updateprester.UpdateListener {
    UpdateDialog updateDialog;
    Updateprester updateprester;
    int type;
    /**
     * Full download address, built in onUpdate from Url.IMG_URL plus the path sent by the server.
     */
    String apkPath = "";
    public final static int ACT_REQUEST_DOWNLOAD = 101;
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private boolean isPrivacy;
    /**
     * Cache key for the privacy prompt. It reads true until the user accepts once.
     */
    public static final String IS_FIRST_OPEN = "is_first_open";
    private RxPermissions rxPermission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        updateprester = new Updateprester(this, this);
        // A missing key reads as true, so a fresh install always sees the privacy dialog.
        isPrivacy = CacheUtils.getBoolean(SplashActivity.this, IS_FIRST_OPEN, true);
        if (isPrivacy) {
            PrivacyPolicyDialog dialog = new PrivacyPolicyDialog(this, new PrivacyPolicyDialog.OnCustomDialogListener() {
                @Override
                public void back(String state, Dialog dialog) {
                    // "2" is the accept state from PrivacyPolicyDialog; any other state closes
                    // this screen.
                    if (state.equals("2")) {
                        getUpdate();
                        registXGPush();
                        dialog.dismiss();
                        // The flag is written only after accepting, so declining shows the dialog
                        // again on the next launch.
                        CacheUtils.putBoolean(SplashActivity.this, IS_FIRST_OPEN, false);
                    } else {
                        finish();
                    }
                }
            });
            dialog.show();
        } else {
            getUpdate();
            registXGPush();
        }
    }

    /**
     * Turns on push auto-start, registers the device (the callbacks only log the outcome) and
     * creates two notification channels. "push_order" plays the bundled xg_push sound, and
     * "app_message" passes a null sound URI.
     */
    private void registXGPush() {
        //设置是否允许sdk在每次启动sdk的时候去获取app是否升级了，或者gb/loc更新,这次获取和帐号没有关联.默认是开启的
        XGPushConfig.setAutoInit(true);
        //设置是否可以控制app开机自启动,如果不打开，那么app默认不能被启动，需要app运行可以接收信鸽推送的消息
        XGPushConfig.enableAutoStart(this,true);
        //开启调试模式，开放后用户可以看到日志，建议开发阶段（上线前）都打开。发布到应用市场后请关闭，避免产生没必要的日志
        XGPushConfig.enableDebug(this, false);

        //开启信鸽的推送服务
        XGPushManager.registerPush(this, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                Log.d("TPush", "注册成功，设备token为：" + data);
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                Log.d("TPush", "注册失败，错误码：" + errCode + ",错误信息：" + msg);
            }
        });
        // Builds an android.resource URI that points at the raw sound by its resource id.
        Uri soundUri= Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.xg_push);
        //创建一个渠道(普通消息,以声音为例)
        XGPushManager.createNotificationChannel(getApplicationContext(),"push_order", "订单消息",true, true, true,soundUri);
        XGPushManager.createNotificationChannel(getApplicationContext(),"app_message", "应用通知",true, true, true,null);
    }

    private void getUpdate() {
        HashMap<String, String> map = new HashMap<>();
        // The version name is prefixed with "v"; for example, 1.2.0 is sent as "v1.2.0". app_type
        // is a fixed value.
        map.put("version", "v" + AppUpdate.getVersionName(this));
        map.put("app_type", "3");
        updateprester.getUpdate(map);
    }

    @Override
    public void onUpdate(int code, final PayInfoBean info, String message) {
        // Code 1 with update info shows the update dialog. Any other code goes straight on to
        // login or main.
        if (code == 1) {
            if (info != null) {
                apkPath = Url.IMG_URL + info.getPath();
                // A compel value of "1" sets type 1 (forced update); anything else sets type 0.
                // UpdateDialog receives the type.
                if (info.getCompel().equals("1")) {//强制更新
                    type = 1;
                } else {
                    type = 0;
                }
                updateDialog = new UpdateDialog(this, type, info.getMsg(), info, new UpdateDialog.OnCustomDialogListener() {
                    @Override
                    public void back(String state) {
                        // State "1" chooses to download. Any other state skips the update and
                        // moves on.
                        if (state.equals("1")) {
                            rxPermission = new RxPermissions(SplashActivity.this);
                            rxPermission.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                                    .subscribe(new Consumer<Boolean>() {
                                        @Override
                                        public void accept(Boolean granted) throws Exception {
                                            // If storage permission is denied, nothing happens and
                                            // the dialog stays open, so the user can choose again.
                                            if (granted) {
                                                Intent intent = new Intent();
                                                // The saved file is named after the offered version,
                                                // for example "2.0.1.apk".
                                                intent.putExtra("file_name", info.getVersion() + ".apk");
                                                intent.putExtra("download_src", apkPath);
                                                intent.setClass(SplashActivity.this, DownLoadDialogActivityNew.class);
                                                // The download screen's result, OK or cancelled,
                                                // brings control back to onActivityResult, which
                                                // checks for updates again.
                                                startActivityForResult(intent, ACT_REQUEST_DOWNLOAD);
                                                updateDialog.dismiss();
                                            }
                                        }
                                    });

                        } else {

                            updateDialog.dismiss();

                            // Without a logged-in user (MyApp.mUser null) the next screen is
                            // login; otherwise it is main.
                            if (MyApp.mUser == null) {
                                Intent intent = new Intent();
                                intent.setClass(getBaseContext(), LoginActivity.class);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent();
                                intent.setClass(getBaseContext(), MainActivity.class);
                                startActivity(intent);

                            }
                            // Finishing means Back from the next screen does not return to the
                            // splash.
                            SplashActivity.this.finish();


                        }

                    }
                });
                updateDialog.show();
                // Sized after show() so the window attributes exist; the dialog is 80% of the
                // display width, so a 1080 px display gives an 864 px dialog.
                Display d = getWindowManager().getDefaultDisplay();
                WindowManager.LayoutParams p = updateDialog.getWindow().getAttributes();
                p.width = (int) (d.getWidth() * 0.8);
                updateDialog.getWindow().setAttributes(p);

                updateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // On the release of a first Back press, the dialog is closed and the whole
                        // process exits. Returning false leaves every key unconsumed.
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                                dialog.dismiss();
                                System.exit(0);
                            }
                            return false;
                        } else {
                            return false;
                        }
                    }
                });
            }

        } else {


            // Any code other than 1 means no update is offered, so start-up continues to login or
            // main.
            if (MyApp.mUser == null) {
                Intent intent = new Intent();
                intent.setClass(getBaseContext(), LoginActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent();
                intent.setClass(getBaseContext(), MainActivity.class);
                startActivity(intent);

            }
            SplashActivity.this.finish();
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is handled here; if coarse location is granted, the update check
        // runs again.
        if (requestCode == REQUEST_EXTERNAL_STORAGE) {
            if (PermissionUtils.checkPermissionGranted(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                getUpdate();
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled download checks again too, so the update dialog comes back instead of a
        // blank splash.
        if (resultCode == RESULT_OK || resultCode == RESULT_CANCELED) {
            switch (requestCode) {
                // Only the download screen's result triggers another update check; other request
                // codes are passed on to super.
                case ACT_REQUEST_DOWNLOAD:
                    getUpdate();
                    break;

            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
