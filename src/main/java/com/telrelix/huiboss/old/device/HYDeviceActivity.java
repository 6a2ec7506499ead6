/*
 * Reads and writes identity data on a contactless card through a Bluetooth reader, and checks that
 * data against the server. Listing needs location permission and an enabled GPS provider; then
 * BTLib scans, and found devices fill the list. Tapping a device connects to it, which starts the
 * read chain: read the card holder number, activate the card, authenticate a sector, and read
 * three blocks from each of sectors 1 to 3. The callbacks chain through shared fields: sector and
 * block form the cursor, type picks read or write, and temp collects block data. The decrypted
 * fields are verified by the server; on a mismatch the user can confirm the server's data, which
 * is encrypted and written back with the same chain before a record is posted.
 */
package com.telrelix.huiboss.old.device;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.telrelix.huiboss.BuildConfig;
import com.telrelix.huiboss.MyListActivity;
import com.telrelix.huiboss.R;
import com.telrelix.huiboss.bean.OldYzBean;
import com.telrelix.huiboss.contant.Url;
import com.telrelix.huiboss.dialog.CommonConfirmDialog;
import com.telrelix.huiboss.net.GsonCallback;
import com.telrelix.huiboss.net.MyOkHttp;
import com.telrelix.huiboss.util.DESUtil;
import com.telrelix.huiboss.util.OnClickListener;
import com.telrelix.huiboss.util.StringUtil;
import com.telrelix.huiboss.util.ToastUtil;
import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.params.ButtonParams;
import com.net.myokhttp.BaseResp;
import com.tbruyelle.rxpermissions3.RxPermissions;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mpay.sdk.lib.BTLib;
import mpay.sdk.lib.interfaces.BluetoothListener;
import mpay.sdk.lib.model.DevItem;

public class HYDeviceActivity extends MyListActivity {
    RxPermissions rxPermissions;
    BTLib mBtLib;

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
        // A tap stores the chosen device in mDev and asks BTLib to connect by its address. The
        // outcome arrives later in onBluetoothDeviceConnected or onBluetoothDeviceConnectFailed,
        // which end the "连接中..." dialog.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                loadDialog.setMessage("连接中...");
                loadDialog.show();
                mDev = devListAdapter.getItem(position);
                mBtLib.connectBTDeviceByAddress(mDev.dev_address);
            }
        });
        // Must be created before getData below, because getData subscribes to a permission request
        // through it.
        rxPermissions = new RxPermissions(this);
        getData(mPage);
    }


    /**
     * Detaching both listeners before btStop keeps late callbacks from reaching a finished
     * activity. Setting mBtLib to null lets the delayed card read in onBluetoothDeviceConnected
     * skip its call.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBtLib != null) {
            mBtLib.setBTListener(null);
            mBtLib.setCommandListener(null);
            mBtLib.btStop();
            mBtLib = null;
        }
    }


    /**
     * Paging does not apply here: loadComplete ends the list's loading state at once, and devices
     * are added only by the scan callbacks. Page 1 empties the list first, so a refresh does not
     * keep devices from an earlier scan.
     */
    @Override
    public void getData(int page) {
        if (page == 1) {
            devListAdapter.clearData();
        }
        loadComplete();
        rxPermissions.request(Manifest.permission.ACCESS_FINE_LOCATION).subscribe(new Consumer<Boolean>() {

            @Override
            public void accept(Boolean granted) throws Throwable {
                // When permission is refused, only a toast is shown and no scan starts.
                if (granted) {
                    getLoaction();
                } else {
                    ToastUtil.show(context, "打开蓝牙失败");
                }
            }
        });
    }

    /**
     * isGps is set only when the user leaves for the location settings screen, so coming back to
     * this activity checks GPS again and starts Bluetooth if it is now on.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (isGps) {
            getLoaction();
        }
    }

    /**
     * Only the GPS provider is checked; network location being on does not count.
     */
    private void getLoaction() {
        LocationManager locationManager
                = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);

        if (gps) {
            // Cleared before starting so later onStart calls do not start Bluetooth a second time.
            isGps = false;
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
                            intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                            // Marks the trip to settings so that onStart checks again when the
                            // user returns.
                            isGps = true;
                        }
                    }).configPositive(new ConfigButton() {
                        @Override
                        public void onConfig(ButtonParams params) {
                            params.textColor = getResources().getColor(R.color.orange);
                        }
                    }).setNegative("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ToastUtil.show(context, "手机定位权限已拒绝");
                        }
                    })
                    .show(getSupportFragmentManager());

        }

    }


    /**
     * 启动蓝牙读卡器服务
     */
    private void startBt() {
        // Shows the loading dialog until a device is found, the scan ends, or the connection
        // fails.
        loadDialog.show();
        final boolean bEnabled = mBluetoothAdapter.isEnabled(); // get Bluetooth status
        try {
            // Only one BTLib is ever built; further calls do nothing while it exists. The catch
            // nulls it so that a later call can try again.
            if (mBtLib == null) {
                mBtLib = new BTLib(getBaseContext(), true);
                mBtLib.setBTListener(btListen);
                mBtLib.setCommandListener(commandListener);

                mBtLib.btStart();

                // If Bluetooth is off, no scan starts here. The scan then starts from
                // onBluetoothState once the adapter reports its state.
                if (bEnabled) {
                    mBtLib.scanBTDevice();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            mBtLib = null;
            ToastUtil.show(context, "打开蓝牙失败");
        }
    }

    BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Gates the card read on connect. It is set when Bluetooth reports enabled and after every
     * reader response, and it is cleared when a read is scheduled, so each connection starts at
     * most one read.
     */
    boolean isblue = false;
    BluetoothListener btListen = new BluetoothListener() {
        @Override
        public void onBluetoothState(boolean enable) {
            Log.d("ddd", "onBluetoothState--" + enable);
            if (enable) {
                isblue = true;
            }
            // The permission is asked for again and a scan starts whenever it is granted. This
            // happens whether enable is true or false.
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
        public void onBluetoothDeviceFound(DevItem dev) {
            loadDialog.dismiss();
            // Devices with a null name, or with the literal text "null" as their name, are left
            // out of the list.
            if (dev.dev_name != null && !dev.dev_name.equals("null")) {
                devListAdapter.addItem(dev);
                Log.d("device", "dev_name---" + dev.dev_name);
                Log.d("device", "dev_address---" + dev.dev_address);
            }
        }

        @Override
        public void onBluetoothDeviceScaning() {

        }

        @Override
        public void onBluetoothDeviceScanOver() {
            loadDialog.dismiss();
            // Shows the empty view only if no named device was added during the scan.
            setEmpty(devListAdapter.isEmpty());
        }

        @Override
        public void onBluetoothDeviceBounding() {

        }

        @Override
        public void onBluetoothDeviceBoundFailed() {

        }

        @Override
        public void onBluetoothDeviceBoundSuccess() {

        }

        @Override
        public void onBluetoothDeviceConnecting() {

        }

        @Override
        public void onBluetoothDeviceConnected() {
            // The read starts 1500 after the connection; the delay is passed to postDelayed, so it
            // is in milliseconds. The card holder read is given a timeout of 20 * 1000L = 20000.
            // The null check covers the activity having been destroyed during the delay.
            if (isblue) {
                isblue = false;
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (mBtLib != null) mBtLib.SMP_ICC_PICC_GetCardholderInfo(20 * 1000L);
                    }
                }, 1500);
                Log.d("ddd", "isblue---" + isblue);
            }
        }

        @Override
        public void onBluetoothDeviceConnectFailed() {
            loadDialog.dismiss();
            ToastUtil.show(context, "蓝牙连接失败，请重新连接");
        }

        @Override
        public void onBluetoothDeviceDisconnected() {

        }
    };
    /**
     * The card number from the first read. It is sent as card_sn in the verify request.
     */
    String old_card_id = "";
    /**
     * Each success callback issues the next card command, so the chain moves forward only on
     * success. A failed step reports through onSMP_Response, which shows a message and ends the
     * dialog.
     */
    BTCommandListener commandListener = new BTCommandListener() {
        @Override
        public void onSMP_Response(int code, String message, String action) {
            // Re-arming isblue lets the next connection run the read again after an error.
            isblue = true;
            Log.d("ddd", "Response:code-----" + code + "   message---" + message + "--method--" + action);
            // Codes are looked up by absolute value, so -4 and 4 both map to 0x04, "连接超时".
            ToastUtil.show(context, tips.get(Math.abs(code)));
            loadDialog.dismiss();
        }

        @Override
        public void onSMP_ICC_PICC_GetCardholderInfo(boolean success, String raw, String pan, String holderName, String expiry) {
            Log.d("ddd", "onSMP_GetCardholderInfo-----:b=" + success + (BuildConfig.DEBUG ? "\ns1" + pan : ""));

            if (success) {
                old_card_id = pan;
                mBtLib.SMP_PICC_Activate(CMD_TIME_OUT);
            }

        }

        @Override
        public void onSMP_PICC_Activate(boolean success, String answerToReset) {
            Log.d("ddd", "onSMP_PICC_Activate-----:" + success);
            if (success) {
                // Overwritten by every activation, one per sector. After a write, updata therefore
                // sends the value from the last activation.
                card_no = answerToReset;
                Log.d("ddd", "序列号--" + card_no);
                // Authenticates the sector the cursor points at, using kType and auth_Key.
                mBtLib.SMP_MifareClassic_Auth(kType, sector, auth_Key, CMD_TIME_OUT);
            }

        }

        @Override
        public void onSMP_MifareClassic_Auth(boolean success) {
            Log.d("ddd", "onSMP_MifareClassic_Auth----:" + success);
            if (success) {
                // type is 0 until encodeOldData sets it to 1. From then on, every activation in
                // this screen leads to a write.
                if (type == 0) {
                    loadDialog.setMessage("正在读卡...");
                    // 读取新卡数据
                    block = 0;
                    mBtLib.SMP_MifareClassic_ReadBlock(sector, block, CMD_TIME_OUT);
                } else {
                    // 写入数据
                    loadDialog.setMessage("正在写入...");
                    // Block 0 of the current sector takes the first of that sector's three
                    // 32-character pieces.
                    block = 0;
                    if (sector == 1) {
                        mBtLib.SMP_MifareClassic_WriteBlock(sector, block, subP_id.get(0), CMD_TIME_OUT);
                    } else if (sector == 2) {
                        mBtLib.SMP_MifareClassic_WriteBlock(sector, block, subid_card.get(0), CMD_TIME_OUT);
                    } else if (sector == 3) {
                        mBtLib.SMP_MifareClassic_WriteBlock(sector, block, subcard.get(0), CMD_TIME_OUT);
                    }
                }
            }
        }

        @Override
        public void onSMP_MifareClassic_WriteBlock(boolean success) {
            // Write trace: in sector 1, blocks 0, 1 and 2 take subP_id pieces 0, 1 and 2. At block
            // 2 the cursor moves to sector 2 and the card is activated again, so the next sector
            // is authenticated before it is written. Sector 3 ends the chain and calls updata.
            super.onSMP_MifareClassic_WriteBlock(success);
            Log.d("ddd", "onSMP_MifareClassic_WriteBlock----:" + success);
            if (success) {
                if (sector == 1) {
                    if (block < 2) {
                        block++;
                        mBtLib.SMP_MifareClassic_WriteBlock(sector, block, subP_id.get(block), CMD_TIME_OUT);
                    } else {
                        block = 0;
                        // The write goes on from onSMP_PICC_Activate, then
                        // onSMP_MifareClassic_Auth, which writes block 0 of the new sector.
                        sector++;
                        mBtLib.SMP_PICC_Activate(CMD_TIME_OUT);
                    }
                } else if (sector == 2) {
                    if (block < 2) {
                        block++;
                        mBtLib.SMP_MifareClassic_WriteBlock(sector, block, subid_card.get(block), CMD_TIME_OUT);
                    } else {
                        block = 0;
                        sector++;
                        mBtLib.SMP_PICC_Activate(CMD_TIME_OUT);
                    }
                } else if (sector == 3) {
                    if (block < 2) {
                        block++;
                        mBtLib.SMP_MifareClassic_WriteBlock(sector, block, subcard.get(block), CMD_TIME_OUT);
                    } else {
                        // All nine blocks are written at this point, so the record is posted to
                        // the server.
                        loadDialog.dismiss();
                        updata();
                    }
                }
            }
        }

        @Override
        public void onSMP_MifareClassic_ReadBlock(boolean success, String data) {
            Log.d("ddd", "onSMP_MifareClassic_ReadBlock----:" + success);

            if (success) {
                // temp is reset at block 0 of each sector, so the blocks of one sector are never
                // mixed with those of another.
                if (block == 0) {
                    temp = "";
                }
                if (sector == 1) {
                    if (block < 2) {
                        temp += data;
                        block++;
                        mBtLib.SMP_MifareClassic_ReadBlock(sector, block, CMD_TIME_OUT);
                    } else {
                        // The three block strings of sector 1, joined in order (temp holding
                        // blocks 0 and 1, then data from block 2), form p_id.
                        p_id = temp + data;
                        Log.d("ddd", "p_id--" + p_id);
                        block = 0;
                        sector++;
                        mBtLib.SMP_PICC_Activate(CMD_TIME_OUT);
                    }
                } else if (sector == 2) {
                    if (block < 2) {
                        temp += data;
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
                        temp += data;
                        block++;
                        mBtLib.SMP_MifareClassic_ReadBlock(sector, block, CMD_TIME_OUT);
                    } else {
                        card = temp + data;
                        Log.d("ddd", "card--" + card);
                        // The cursor goes back to sector 1 so that a write pass started from the
                        // mismatch dialog begins at the first sector.
                        sector = 1;
                        next();

                    }
                }


            }

        }
    };

    /**
     * Posts card_no and the confirmed record's id through the shared paramMap. Every outcome goes
     * to messageShow, and confirming that dialog closes the activity.
     */
    private void updata() {
        loadDialog.show();
        String url = Url.API_URL + "/submitOrder/replace_people_card";
        paramMap.put("card_number", card_no);
        paramMap.put("id", mDatas.getId());
        MyOkHttp.getInstance().post(url, paramMap, new GsonCallback<BaseResp>() {
            @Override
            public void onFailure(int code) {
                loadDialog.dismiss();
                messageShow("网络异常,写卡记录提交失败");
            }

            @Override
            public void onSuccess(BaseResp resp) {
                loadDialog.dismiss();
                if (resp.isSuccess()) {
                    messageShow("写卡成功");
                } else {
                    messageShow(resp.getMsg());
                }
            }
        });
    }

    /**
     * The w_ fields hold the encrypted hex to be written, and the m fields hold the decrypted
     * values read from the card.
     */
    String w_p_id = "", w_id_card = "", w_card = "";
    String mp_id = "", mid_card = "",
            m_card = "";
    String temp;

    /**
     * Each field read from the card is turned from hex back into a string, then decrypted. This
     * mirrors encodeOldData, which encrypts and then converts to hex.
     */
    private void next() {
        mp_id = DESUtil.decrypt(StringUtil.hexToString(p_id));
        mid_card = DESUtil.decrypt(StringUtil.hexToString(idcard));
        m_card = DESUtil.decrypt(StringUtil.hexToString(card));
        // The card holder's numbers are logged in debug builds only.
        if (BuildConfig.DEBUG) {
            Log.d("ddd", "decode_p_id--" + mp_id);
            Log.d("ddd", "decode_id_card--" + mid_card);
            Log.d("ddd", "decode_card--" + m_card);
        }

        loadDialog.show();
        String url = Url.API_URL + "/submitOrder/verify_people_card";
        // Goes into the same paramMap that updata later fills, so card_sn stays in it when the
        // write record is posted.
        paramMap.put("card_sn", old_card_id);
        MyOkHttp.getInstance().post(url, paramMap, new GsonCallback<BaseResp<OldYzBean>>() {


            @Override
            public void onFailure(int code) {
                loadDialog.dismiss();
                messageShow("网络异常,请稍后再试");
            }

            @Override
            public void onSuccess(BaseResp<OldYzBean> resp) {
                loadDialog.dismiss();
                if (resp.isSuccess()) {

                    if (resp.getData().getCard_info() != null) {
                        OldYzBean.CardBean mData = resp.getData().getCard_info();
                        // All three decrypted fields must equal the server's card_info exactly.
                        // Any difference opens the confirmation dialog instead.
                        if (mData.getP_id().equals(mp_id) && mData.getIdcard().equals(mid_card) && mData.getCard().equals(m_card)) {
                            messageShow("卡信息核验正确");
                        } else {
                            showDataDialog(resp.getData().getCard_info());
                        }
                    } else {
                        messageShow(resp.getMsg());
                    }
                } else {
                    messageShow(resp.getMsg());
                }
            }
        });

    }


    /**
     * Confirming closes the dialog and finishes the activity. A negative choice leaves the screen
     * open.
     */
    private void messageShow(String msg) {
        new CommonConfirmDialog(context, R.style.my_dialog, msg, new CommonConfirmDialog.OnCloseListener() {
            @Override
            public void onClick(Dialog dialog, boolean confirm) {
                if (confirm) {
                    dialog.dismiss();
                    finish();
                }
            }
        }).show();
    }

    /**
     * Shows the server's name, ID number and bank card number, so the user can confirm writing
     * this data onto the card.
     */
    public void showDataDialog(OldYzBean.CardBean mData) {
        Dialog dialog = new Dialog(this, R.style.my_dialog);
        dialog.setContentView(R.layout.dialog_old_info);
        TextView title = dialog.findViewById(R.id.title);
        TextView name = dialog.findViewById(R.id.name);
        TextView sfz = dialog.findViewById(R.id.sfz);
        TextView card_num = dialog.findViewById(R.id.card_num);

        name.setText("姓名：" + mData.getName());
        sfz.setText("身份证号：" + mData.getIdcard());
        card_num.setText("银行卡号：" + mData.getCard());
        // Not cancelable, so the dialog ends only through confirm or cancel.
        dialog.setCancelable(false);

        dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirm starts the write chain with the server's data; cancel shows a message,
                // and confirming that message closes the screen.
                encodeOldData(mData);
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                messageShow("卡信息录入有误，请重新录入");

            }
        });
        dialog.show();
    }

    /**
     * 3 * 1000 = 3000, used as the timeout for every activate, authenticate, read and write
     * command.
     */
    int CMD_TIME_OUT = 3 * 1000;
    String card_no;
    /**
     * Cursor over sectors 1 to 3 and blocks 0 to 2, shared by the read and write callbacks.
     */
    int sector = 1, block;
    String kType = "A"; // card authentication method
    String auth_Key = "FFFFFFFFFFFF";  // card authentication password
    DevItem mDev;

    /**
     * Maps reader error codes, as absolute values, to messages shown by onSMP_Response.
     */
    Map<Integer, String> tips = new HashMap<>();

    {
        tips.put(0x04, "连接超时");
        tips.put(0x24, "数据异常");
    }

    /**
     * Chosen in onSMP_MifareClassic_Auth: 0 reads the card and 1 writes to it.
     */
    int type = 0;// 0是读  1是写
    OldYzBean.CardBean mDatas;
    String p_id, idcard, card;

    DevListAdapter devListAdapter;

    boolean isGps = false;

    /**
     * Prepares the three confirmed fields as block data, stores the record for updata, then starts
     * the write chain by activating the card. The cursor was already set back to sector 1 by the
     * read pass.
     */
    private void encodeOldData(OldYzBean.CardBean mDatas) {
        this.mDatas = mDatas;
        w_p_id = DESUtil.encrypt(mDatas.getP_id());
        w_p_id = StringUtil.stringToHex(w_p_id);
        w_id_card = DESUtil.encrypt(mDatas.getIdcard());
        w_id_card = StringUtil.stringToHex(w_id_card);
        w_card = DESUtil.encrypt(mDatas.getCard());
        w_card = StringUtil.stringToHex(w_card);
        Log.d("ddd", "encode_p_id--" + w_p_id);
        Log.d("ddd", "encode_id_card--" + w_id_card);
        Log.d("ddd", "encode_card--" + w_card);

        // Each hex string is padded with "0" to 96 characters, enough for three 32-character
        // blocks. For example, a 70-character string gets 26 zeros.
        while (w_p_id.length() < 96) {
            w_p_id += "0";
        }
        while (w_id_card.length() < 96) {
            w_id_card += "0";
        }
        while (w_card.length() < 96) {
            w_card += "0";
        }
        Log.d("ddd", "w_p_id--" + w_p_id);
        Log.d("ddd", "w_id_card--" + w_id_card);
        Log.d("ddd", "w_card--" + w_card);
        subP_id.clear();
        // Cuts the string into 32-character pieces: 96 characters give pieces 0–32, 32–64 and
        // 64–96. A string longer than 96 gives more pieces, but the write callbacks use only
        // indexes 0 to 2.
        for (int i = 0; i < w_p_id.length(); i += 32) {
            int end = Math.min(i + 32, w_p_id.length());
            String line = w_p_id.substring(i, end);
            subP_id.add(line);
        }
        subid_card.clear();
        for (int i = 0; i < w_id_card.length(); i += 32) {
            int end = Math.min(i + 32, w_id_card.length());
            String line = w_id_card.substring(i, end);
            subid_card.add(line);
        }
        subcard.clear();
        for (int i = 0; i < w_card.length(); i += 32) {
            int end = Math.min(i + 32, w_card.length());
            String line = w_card.substring(i, end);
            subcard.add(line);
        }
        Log.d("ddd", "分割后的p_id--" + subP_id);
        Log.d("ddd", "分割后的id_card--" + subid_card);
        Log.d("ddd", "分割后的card--" + subcard);
        loadDialog.show();
        loadDialog.setMessage("加载中");
        // Set before activating, so the authentication callback writes instead of reading.
        type = 1;
        mBtLib.SMP_PICC_Activate(CMD_TIME_OUT);

    }

    /**
     * Block data for sectors 1, 2 and 3 in that order, filled by encodeOldData and read by index
     * in the write callbacks.
     */
    List<String> subP_id = new ArrayList<>();
    List<String> subid_card = new ArrayList<>();
    List<String> subcard = new ArrayList<>();
}
