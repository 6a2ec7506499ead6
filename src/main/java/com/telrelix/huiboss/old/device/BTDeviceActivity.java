/*
 * Lists nearby Bluetooth card readers, connects to the one the user taps, reads three sectors of a
 * contactless Mifare Classic card and returns the results to the calling screen. Scanning first
 * needs the fine location permission, then the GPS provider; if GPS is off, the user is sent to
 * the location settings and the check reruns in onStart. After a connect event with isblue set,
 * SDK callbacks chain the reading: activate the card, authenticate a sector, read blocks 0 to 2,
 * move to the next sector, and hand the data back after sector 3. The steps share the mutable
 * fields sector, block and temp, so each callback depends on the previous one having set them.
 */
package com.telrelix.huiboss.old.device;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.telrelix.huiboss.MyListActivity;
import com.telrelix.huiboss.R;
import com.telrelix.huiboss.util.OnClickListener;
import com.telrelix.huiboss.util.ToastUtil;
import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.params.ButtonParams;
import com.tbruyelle.rxpermissions3.RxPermissions;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

import mpay.sdk.lib.BTLib;
import mpay.sdk.lib.interfaces.BluetoothListener;
import mpay.sdk.lib.model.DevItem;

public class BTDeviceActivity extends MyListActivity {
    DevListAdapter devListAdapter;
    BTLib mBtLib;
    RxPermissions rxPermissions;
    /**
     * Passed as the timeout argument of every card command sent through the SDK.
     */
    int CMD_TIME_OUT = 3000;

    // 认证密钥类型
    String kType = "A";

    /**
     * Starts at 1 and is advanced to 2 and 3 by the block-read callback, which uses it to decide
     * where each sector's data is stored.
     */
    int sector = 1;

    // 密钥 可修改
    String auth_Key = "FFFFFFFFFFFF";
    /**
     * p_id, idcard and card hold the concatenated blocks of sectors 1, 2 and 3, card_no the
     * answer-to-reset of the latest activation, and temp the blocks gathered so far in the current
     * sector.
     */
    String p_id, idcard, card, card_no, temp;
    int block;
    DevItem mDev;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        title("连接设备");
        back();
        initListView();
        listView.setDivider(getResources().getDrawable(R.drawable.divider_line));
        devListAdapter = new DevListAdapter();
        listView.setAdapter(devListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                loadDialog.setMessage("连接中...");
                loadDialog.show();
                mDev = devListAdapter.getItem(position);
                // The loading dialog stays up until a later callback dismisses it; the read chain
                // starts from onBluetoothDeviceConnected.
                mBtLib.connectBTDeviceByAddress(mDev.dev_address);
            }
        });
        rxPermissions = new RxPermissions(this);
        getData(mPage);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBtLib != null) {
            // Listeners are detached before btStop, so later SDK replies no longer reach this
            // screen's callbacks.
            mBtLib.setBTListener(null);
            mBtLib.setCommandListener(null);
            mBtLib.btStop();
            mBtLib = null;
        }
    }

    @Override
    public void getData(int page) {
        // Page 1 means a fresh list, so devices found earlier are cleared before scanning again.
        if (page == 1) {
            devListAdapter.clearData();
        }
        loadComplete();
        // Only when the location permission is granted does the flow go on to the GPS check and
        // the Bluetooth start.
        rxPermissions.request(Manifest.permission.ACCESS_FINE_LOCATION).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) throws Throwable {
                if (granted) {
                    getLoaction();
                } else {
                    ToastUtil.show(context, "打开蓝牙失败");
                }
            }
        });
    }

    /**
     * True only between opening the location settings and the next successful GPS check, which
     * clears it.
     */
    boolean isGps = false;

    @Override
    public void onStart() {
        super.onStart();
        //从定位设置页面返回后重新检查定位服务
        if (isGps) {
            getLoaction();
        }
    }

    private void getLoaction() {
        // 检查GPS定位服务是否开启
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // This local shadows the field of the same name, which is why the field is cleared through
        // this.
        boolean isGps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (isGps) {
            this.isGps = false;
            startBt();
        } else {
            new CircleDialog.Builder()
                    .setText("搜索设备需开启手机定位服务")
                    .setTextColor(getResources().getColor(R.color.black))
                    .setWidth(0.7f)
                    .setPositive("去设置", new OnClickListener() {
                        @Override
                        protected void onclick(View v) {
                            Intent intent = new Intent();
                            intent.setAction("android.settings.LOCATION_SOURCE_SETTINGS");
                            startActivity(intent);
                            BTDeviceActivity.this.isGps = true;
                        }
                    }).configPositive(new ConfigButton() {
                @Override
                public void onConfig(ButtonParams params) {
                    params.textColor = getResources().getColor(R.color.orange);
                }
            })
                    .setNegative("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ToastUtil.show(context, "手机定位权限已拒绝");
                        }
                    })
                    .show(getSupportFragmentManager());
        }

    }

    //启动蓝牙
    private void startBt() {
        loadDialog.show();
        // The adapter state is read before the library is created; when Bluetooth is off, no scan
        // starts here and scanning is left to onBluetoothState.
        boolean blueToothStatus = mBluetoothAdapter.isEnabled();
        try {
            // Only the first call builds and starts the library; later calls keep the existing
            // instance.
            if (mBtLib == null) {
                mBtLib = new BTLib(getBaseContext(), true);
                mBtLib.setBTListener(btListen);
                mBtLib.setCommandListener(commandListener);
                mBtLib.btStart();
                if (blueToothStatus) {
                    mBtLib.scanBTDevice();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Cleared on failure so the next call to this method tries to build the library again.
            mBtLib = null;
            ToastUtil.show(context, "打开蓝牙失败");

        }
    }

    boolean isblue = false;
    Map<Integer, String> tips;

    {
        tips = new HashMap<>();
        tips.put(0x04, "连接超时");
        tips.put(0x24, "数据异常");
    }

    BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    BluetoothListener btListen = new BluetoothListener() {

        @Override
        public void onBluetoothDeviceConnecting() {
        }

        @Override
        public void onBluetoothDeviceConnected() {
            // Activation is sent only when isblue was set by onBluetoothState(true) or by an
            // earlier onSMP_Response, and the flag is cleared so that one connect event starts one
            // read chain.
            if (isblue) {
                isblue = false;
                // The activation is posted 1500 ms after the connect callback rather than sent
                // from inside it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // mBtLib is null once the screen is destroyed.
                        if (mBtLib != null) mBtLib.SMP_PICC_Activate(CMD_TIME_OUT);
                    }
                }, 1500);
                Log.d("ddd", "bluegg---" + isblue);
            }
        }

        @Override
        public void onBluetoothDeviceBounding() {

        }

        @Override
        public void onBluetoothDeviceBoundSuccess() {

        }

        @Override
        public void onBluetoothDeviceBoundFailed() {

        }

        @Override
        public void onBluetoothDeviceDisconnected() {
        }

        @Override
        public void onBluetoothDeviceConnectFailed() {
            loadDialog.dismiss();
            ToastUtil.show(context, "蓝牙连接失败，请重新连接");
        }

        @Override
        public void onBluetoothState(boolean isOpen) {
            Log.d("ddd", "onBluetoothState" + isOpen);
            if (isOpen) {
                isblue = true;
            }
            // Every state report, open or not, asks for the permission again and scans if it is
            // granted.
            rxPermissions.request(Manifest.permission.ACCESS_FINE_LOCATION).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean granted) throws Throwable {
                    if (granted) {
                        mBtLib.scanBTDevice();
                    } else {
                        ToastUtil.show(context, "打开蓝牙失败");
                    }
                }
            });

        }

        @Override
        public void onBluetoothDeviceScaning() {
        }

        @Override
        public void onBluetoothDeviceFound(DevItem devItem) {
            loadDialog.dismiss();
            // Devices whose name is null or the literal text "null" are not listed.
            if (devItem.dev_name != null && !devItem.dev_name.equals("null")) {
                devListAdapter.addItem(devItem);
                Log.d("device", "dev_name---" + devItem.dev_name);
                Log.d("device", "dev_address---" + devItem.dev_address);
            }

        }

        @Override
        public void onBluetoothDeviceScanOver() {
            loadDialog.dismiss();
            setEmpty(devListAdapter.isEmpty());
        }

    };
    BTCommandListener commandListener = new BTCommandListener() {

        @Override
        public void onSMP_Response(int retCode, String message, String action) {
            // Any SDK response reply rearms isblue, so the next connect event starts a new
            // activation.
            isblue = true;
            // Codes are looked up by absolute value, e.g. retCode -4 finds 0x04, the
            // connection-timeout message; codes other than 4 and 0x24 find no entry.
            ToastUtil.show(context, tips.get(Math.abs(retCode)));
            loadDialog.dismiss();
        }

        @Override
        public void onSMP_PICC_Activate(boolean success, String AnswerToReset) {
            Log.d("ddd", "onSMP_PICC_Activate-----:" + success + AnswerToReset);
            if (success) {
                // Each activation overwrites card_no, so the value returned is the answer-to-reset
                // of the activation made for sector 3.
                card_no = AnswerToReset;
                Log.d("ddd", "card_no--" + card_no);
                // Authenticates the current sector, which is 1, 2 or 3 depending on how far the
                // chain has got, with the fixed key type and key.
                mBtLib.SMP_MifareClassic_Auth(kType, sector, auth_Key, CMD_TIME_OUT);
            }
        }

        @Override
        public void onSMP_MifareClassic_Auth(boolean success) {
            Log.d("ddd", "onSMP_MifareClassic_Auth----:" + success);
            if (success) {
                loadDialog.setMessage("正在读卡...");
                // Reading always restarts at block 0 of the sector just authenticated.
                block = 0;
                mBtLib.SMP_MifareClassic_ReadBlock(sector, block, CMD_TIME_OUT);
            }
        }

        @Override
        public void onSMP_MifareClassic_ReadBlock(boolean success, String data) {
            Log.d("ddd", "onSMP_MifareClassic_ReadBlock----:" + success);
            if (success) {
                // temp is reset only on block 0, so the three reads of a sector concatenate.
                if (block == 0) {
                    temp = "";
                }
                if (sector == 1) {
                    if (block < 2) {
                        temp = temp + data;
                        block++;
                        mBtLib.SMP_MifareClassic_ReadBlock(sector, block, CMD_TIME_OUT);
                    } else {
                        // Example: reads returning d0, d1 and d2 in sector 1 give p_id = d0+d1+d2.
                        // Then block goes back to 0, sector becomes 2, and the card is activated
                        // again so the next sector can be authenticated.
                        p_id = temp + data;
                        Log.d("ddd", "p_id--" + p_id);
                        block = 0;
                        sector++;
                        mBtLib.SMP_PICC_Activate(CMD_TIME_OUT);
                    }
                } else if (sector == 2) {
                    if (block < 2) {
                        temp = temp + data;
                        block++;
                        mBtLib.SMP_MifareClassic_ReadBlock(sector, block, CMD_TIME_OUT);
                    } else {
                        idcard = temp + data;
                        Log.d("ddd", "idcard--" + idcard);
                        block = 0;
                        sector++;
                        mBtLib.SMP_PICC_Activate(CMD_TIME_OUT);
                    }
                } else if (sector == 3) {
                    if (block < 2) {
                        temp = temp + data;
                        block++;
                        mBtLib.SMP_MifareClassic_ReadBlock(sector, block, CMD_TIME_OUT);
                    } else {
                        // Sector 3 ends the chain: its three blocks become card, and next()
                        // returns all results.
                        card = temp + data;
                        Log.d("ddd", "card--" + card);
                        next();
                    }
                }
            }
        }

    };

    /**
     * Returns the four values as intent extras with RESULT_OK and closes the screen; the caller
     * receives them as its activity result.
     */
    private void next() {
        loadDialog.dismiss();
        Intent intent = new Intent();
        intent.putExtra("p_id", p_id);
        intent.putExtra("idcard", idcard);
        intent.putExtra("card", card);
        intent.putExtra("card_no", card_no);
        setResult(RESULT_OK, intent);
        finish();
    }

}
