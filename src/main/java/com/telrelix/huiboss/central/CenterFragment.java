/*
 * Merchant personal-centre screen. onViewCreated binds views and click handlers, then getData
 * posts to the user-centre endpoint; on success the result is kept in index and drawn by setData,
 * which rebuilds three summary rows. Pull-to-refresh calls getData again, and each reply ends the
 * refresh and hides the shared loadDialog. Logout and the passcode check post through MyOkHttp
 * with the inherited paramMap. The update check goes through Updateprester, its result returns via
 * onUpdate, and the download screen it opens triggers a fresh check when it returns.
 */
package com.telrelix.huiboss.central;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.telrelix.huiboss.BaseFragment;
import com.telrelix.huiboss.MyApp;
import com.telrelix.huiboss.R;
import com.telrelix.huiboss.bean.MerCenterIndex;
import com.telrelix.huiboss.bean.PayInfoBean;
import com.telrelix.huiboss.bean.modelCenterTj;
import com.telrelix.huiboss.contant.Url;
import com.telrelix.huiboss.net.GsonCallback;
import com.telrelix.huiboss.net.MyOkHttp;
import com.telrelix.huiboss.old.device.HYDeviceActivity;
import com.telrelix.huiboss.order.PointExRecordActivity;
import com.telrelix.huiboss.setting.ChangePwdActivity;
import com.telrelix.huiboss.setting.LoginActivity;
import com.telrelix.huiboss.setting.MessageListActivity;
import com.telrelix.huiboss.setting.VersionListActivity;
import com.telrelix.huiboss.util.CallUtil;
import com.telrelix.huiboss.util.OnClickListener;
import com.telrelix.huiboss.util.ToastUtil;
import com.telrelix.huiboss.util.download.DownLoadDialogActivityNew;
import com.telrelix.huiboss.util.update.AppUpdate;
import com.telrelix.huiboss.util.update.Updateprester;
import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.params.ButtonParams;
import com.net.myokhttp.BaseResp;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.tbruyelle.rxpermissions3.RxPermissions;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public  class CenterFragment extends BaseFragment  implements Updateprester.UpdateListener {

    ImageView logoImg;
    TextView nameTx;
    TextView followTx,addressTx;
    TextView kefuNoTx;
    /**
     * Last successful user-centre result. It stays null until getData first succeeds, is replaced
     * on each later success, and is passed to StoreDetailActivity as the "index" extra.
     */
    MerCenterIndex index;
    /**
     * Built in onViewCreated with this fragment as its listener, so each getUpdate call reports
     * back through onUpdate.
     */
    Updateprester updateprester;
    LinearLayout ly_view;
    TextView tv_version;
    TextView totalOrderTx,mouthOrderTx,amountSettledTx,amountUnSettleTx;

    /**
     * Attaches an empty arguments Bundle, so getArguments() returns a non-null Bundle for this
     * fragment.
     */
    public  static CenterFragment newInstance() {
        Bundle args = new Bundle();

        CenterFragment fragment = new CenterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_center, container, false);
    }

    /**
     * Assigned in onViewCreated before the first getData call, because both getData callbacks call
     * finishRefresh on it.
     */
    SmartRefreshLayout refreshLayout;
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        fitStatubar();
        // updateprester must exist before the check_update button can be tapped, since getUpdate
        // calls it directly.
        updateprester=new Updateprester(getContext(),this);
        refreshLayout=view.findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new MaterialHeader(getContext()));
        // A pull calls getData without showing loadDialog, because the refresh header already
        // shows progress; dismissing the unshown dialog in the callbacks is harmless.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getData();
            }
        });
        // The first load shows the blocking loadDialog, which getData's callbacks dismiss on both
        // success and failure.
        loadDialog.show();
        getData();
        logoImg = view.findViewById(R.id.logo);
        nameTx = view.findViewById(R.id.mer_name);
        followTx = view.findViewById(R.id.follow_num);
        addressTx = view.findViewById(R.id.address);
        kefuNoTx = view.findViewById(R.id.kefu_phone);
        ly_view = view.findViewById(R.id.ly_view);
        tv_version = view.findViewById(R.id.tv_version);

        // Uses the same "v" prefix as the version parameter sent in getUpdate.
        tv_version.setText("当前版本号：v"+AppUpdate.getVersionName(getContext()));
        view.findViewById(R.id.iv_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), MessageListActivity.class);
                startActivity(intent);
            }
        });

        view.findViewById(R.id.ly_version).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), VersionListActivity.class);
                startActivity(intent);
            }
        });

        view.findViewById(R.id.ly_hy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               SetPsdDialog();
            }
        });


        view.findViewById(R.id.aboat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three WebViewActivity entries here differ only in their "type" extra (2, 0
                // and 1); WebViewActivity decides what each value shows.
                Intent it =new Intent(getContext(), WebViewActivity.class);
                it.putExtra("type", 2);
                startActivity(it);
            }
        });

        view.findViewById(R.id.ly_xieyi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it =new Intent(getContext(), WebViewActivity.class);
                it.putExtra("type", 0);
                startActivity(it);
            }
        });

        view.findViewById(R.id.ly_yinsi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it =new Intent(getContext(), WebViewActivity.class);
                it.putExtra("type", 1);
                startActivity(it);
            }
        });

        view.findViewById(R.id.check_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getUpdate();
            }
        });

        view.findViewById(R.id.header).setOnClickListener(new OnClickListener() {
            @Override
            public void onclick(View view) {
                // index stays null until getData has succeeded once; there is nothing to show yet.
                if (index == null) return;
                Intent it = new Intent();
                it.setClass(getContext(), StoreDetailActivity.class);
                it.putExtra("index", index);
                startActivity(it);
            }
        });

        kefuNoTx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the dialog text and the number dialed are read from kefuNoTx's current text
                // at click time, so they always match.
                new CircleDialog.Builder()
                        .setText(kefuNoTx.getText().toString())
                        .setTextColor(getResources().getColor(R.color.black))
                        .setWidth(0.7f)
                        .setPositive("确定", new OnClickListener() {
                            @Override
                            protected void onclick(View view) {
                                CallUtil.callPhone(getContext(), kefuNoTx.getText().toString());
                            }
                        })
                        .configPositive(new ConfigButton() {
                            @Override
                            public void onConfig(ButtonParams params) {
                                // Colors the confirm button orange; every dialog in this fragment
                                // uses the same styling.
                                params.textColor = getResources().getColor(R.color.orange);
                            }
                        })
                        .setNegative("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        })
                        .show(getChildFragmentManager());
            }
        });

        view.findViewById(R.id.logout).setOnClickListener(new OnClickListener() {
            @Override
            public void onclick(View view) {
                // Logout needs this confirmation first; only the positive button calls logout().
                new CircleDialog.Builder()
                        .setText("确认退出登录?")
                        .setTextColor(getResources().getColor(R.color.black))
                        .setWidth(0.7f)
                        .setPositive("确定", new OnClickListener() {
                            @Override
                            protected void onclick(View view) {
                                logout();
                            }
                        })
                        .configPositive(new ConfigButton() {
                            @Override
                            public void onConfig(ButtonParams params) {
                                params.textColor = getResources().getColor(R.color.orange);
                            }
                        })
                        .setNegative("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        })
                        .show(getChildFragmentManager());
            }
        });
        // Routed to this fragment's onClick override, which opens ChangePwdActivity for this id.
        view.findViewById(R.id.account_safe).setOnClickListener(this);
        //积分兑换
        view.findViewById(R.id.point_ex).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent();
                it.setClass(getContext(), PointExRecordActivity.class);
                startActivity(it);
            }
        });

        //注销账号
        view.findViewById(R.id.zhuxiao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other dialogs, this one has only a positive button, which dials the
                // same number shown in its text.
                new CircleDialog.Builder()
                        .setText("请联系联系管理员\n400-000-0000")
                        .setTextColor(getResources().getColor(R.color.black))
                        .setWidth(0.7f)
                        .setPositive("确定", new OnClickListener() {
                            @Override
                            protected void onclick(View view) {
                                CallUtil.callPhone(getContext(), "400-000-0000");
                            }
                        })
                        .configPositive(new ConfigButton() {
                            @Override
                            public void onConfig(ButtonParams params) {
                                params.textColor = getResources().getColor(R.color.orange);
                            }
                        })
                        .show(getChildFragmentManager());
            }
        });

        //备案
        view.findViewById(R.id.tv_beian).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("https://beian.miit.gov.cn");
                // ACTION_VIEW with an https Uri hands the page to whatever app handles web links,
                // such as a browser.
                Intent it = new Intent(Intent.ACTION_VIEW,uri);
                startActivity(it);
            }
        });
    }

    /**
     * Shows the passcode dialog. Confirm proceeds only when the trimmed input is non-empty: it
     * posts the code via inputPsd and closes the dialog at once, before the server answers. Empty
     * or all-space input shows a toast and keeps the dialog open for another try.
     */
    private void SetPsdDialog() {
        final Dialog dialog = new Dialog( getContext(), R.style.my_dialog);
        dialog.setContentView(R.layout.dialog_hy_password);
        TextView titleTx = dialog.findViewById(R.id.title);

        final EditText et_psd = dialog.findViewById(R.id.et_psd);
        dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(et_psd.getText().toString().trim())) {

                    // inputPsd reads the field's text before the dismiss on the next line, so
                    // closing the dialog cannot lose the input.
                    inputPsd(et_psd);
                    dialog.dismiss();
                } else {
                    ToastUtil.show(getContext(), "请输入核验密码");
                }
            }
        });

        dialog.show();
    }

    /**
     * 核验密码
     */
    private void inputPsd(final EditText et_psd) {
        loadDialog.show();
        // Writes into the inherited paramMap, which getData and logout also post, rather than into
        // a fresh map.
        paramMap.put("passcode", et_psd.getText().toString().trim());
        String url = Url.API_URL + "/submitOrder/get_card_pass";
        MyOkHttp.getInstance().post(url, paramMap, new GsonCallback<BaseResp>() {
            @Override
            public void onFailure(int errCode) {
                loadDialog.dismiss();
            }

            @Override
            public void onSuccess(BaseResp resp) {
                loadDialog.dismiss();
                if (resp.isSuccess()) {
                    Intent it = new Intent(getContext(), HYDeviceActivity.class);
                    startActivity(it);
                } else {
                    ToastUtil.show(getContext(), resp.getMsg());
                }
            }
        });
    }


    @Override
    public void onClick(View view) {
        // super runs first so the base class still handles its own clicks; only account_safe is
        // handled here.
        super.onClick(view);
        if (view.getId() == R.id.account_safe) {
            Intent it = new Intent();
            it.setClass(getContext(), ChangePwdActivity.class);
            startActivity(it);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * 退出登录
     */
    public void logout() {

        // The local session is cleared only after the server confirms logout. On failure or
        // refusal the user stays logged in, and a refusal shows the server's message.
        loadDialog.show();
        String url = Url.API_URL + "/site/logout";
        MyOkHttp.getInstance().post(url, paramMap, new GsonCallback<BaseResp>() {
            @Override
            public void onFailure(int errCode) {
                loadDialog.dismiss();
            }

            @Override
            public void onSuccess(BaseResp resp) {
                loadDialog.dismiss();
                if (resp.isSuccess()) {

                    // MyApp's logout runs before LoginActivity starts, so the login screen sees
                    // the cleared state.
                    MyApp.instance.logout();
                    Intent it = new Intent();
                    it.setClass(getContext(), LoginActivity.class);
                    startActivity(it);
                    // Finishing the host activity takes it off the back stack, so Back from the
                    // login screen cannot return here.
                    getActivity().finish();
                } else {
                    ToastUtil.show(getContext(), resp.getMsg());
                }
            }
        });


    }

    /**
     * 获取个人中心数据
     */
    public void getData() {

        // Does not show loadDialog itself: onViewCreated shows it for the first load, and a pull
        // relies on the header. Both callbacks dismiss it and end any refresh, so neither path is
        // left spinning.
        String url = Url.API_URL + "/userCenter/index";
        MyOkHttp.getInstance().post(url, paramMap, new GsonCallback<BaseResp<MerCenterIndex>>() {
            @Override
            public void onFailure(int errCode) {
                loadDialog.dismiss();
                refreshLayout.finishRefresh();
            }

            @Override
            public void onSuccess(BaseResp<MerCenterIndex> resp) {
                loadDialog.dismiss();
                refreshLayout.finishRefresh();
                // On an unsuccessful reply, index and the views keep their previous values.
                if (resp.isSuccess()) {
                    // index is stored before setData so the header click can open
                    // StoreDetailActivity as soon as the data is shown.
                    index = resp.getData();
                    setData(resp.getData());
                }
            }
        });
    }

    /**
     * 将商家信息赋值给 UI
     *
     * @param data
     */
    public void setData(MerCenterIndex data) {

        nameTx.setText(data.getMerchant_name());
        // Logo URL is IMG_URL followed by the logo path. The image is center-cropped with 10-pixel
        // rounded corners, and the default_img color shows until it loads.
        Glide.with(getContext()).load(Url.IMG_URL + data.getLogo())
                .transform(new CenterCrop(), new RoundedCorners(10))
                .placeholder(R.color.default_img)
                .into(logoImg);
        followTx.setText("关注人数：" + data.getCollectNum());
        // Joins province, city and region with single spaces after the label.
        addressTx.setText("所在地区：" + data.getProvince_cn()+" "+data.getCity_cn()+
                " "+data.getRegion_cn());
        // Cleared first so each refresh replaces the rows instead of appending another three.
        ly_view.removeAllViews();
        List<modelCenterTj> sList = new ArrayList<>();
        modelCenterTj s1 = new modelCenterTj();
        s1.setType_name("商城订单");
        s1.setType1("当月订单:"+data.getMonth_order());
        s1.setType2("累计订单:"+data.getTotal_order());
        modelCenterTj s2 = new modelCenterTj();
        s2.setType_name("商城帐单");
        s2.setType1("退款金额:"+data.getRefund_amount());
        s2.setType2("累计金额:"+data.getTotal_amount());
        modelCenterTj s3 = new modelCenterTj();
        s3.setType_name("助老卡订单");
        s3.setType1("当月订单:"+data.getCard_month_order());
        s3.setType2("累计订单:"+data.getCard_total_order());
        sList.add(s1);
        sList.add(s2);
        sList.add(s3);
        // 赋值
        if(sList.size()>0) {
            for (int i =0;i<sList.size();i++) {
                // Inflating with a null root means the item layout's own layout_ attributes are
                // not applied; addView then gives the row ly_view's default layout params.
                View  rl_item  =  LayoutInflater.from(getContext()).inflate(R.layout.item_center_top, null);
                TextView type_name= rl_item.findViewById(R.id.type_name);
                TextView month_order_count= rl_item.findViewById(R.id.month_order_count);
                TextView all_order_count= rl_item.findViewById(R.id.all_order_count);
                ImageView iv_type= rl_item.findViewById(R.id.iv_type);
                TextView order_statics = rl_item.findViewById(R.id.order_statics);
                type_name.setText( sList.get(i).getType_name());
                month_order_count.setText(sList.get(i).getType1());
                all_order_count.setText(sList.get(i).getType2());
                // imgList order (order, bill, card icons) matches the order in which s1, s2 and s3
                // were added.
                iv_type.setImageResource(imgList[i]);
                // Row 1, the bill row, hides its statistics link; rows 0 and 2 show it.
                order_statics.setVisibility(i==1?View.GONE:View.VISIBLE);
                // Copying i into a per-iteration local gives each listener its own row index. For
                // example, tapping row 2 sees pos 2 and opens ZlkOrderStaticsActivity.
                int pos = i;
                order_statics.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(pos==0) {
                            Intent it = new Intent();
                            it.setClass(getContext(), OrderStaticsActivity.class);
                            startActivity(it);
                        } else if(pos==2){
                            Intent it = new Intent();
                            it.setClass(getContext(), ZlkOrderStaticsActivity.class);
                            startActivity(it);
                        }
                    }
                });

                ly_view.addView(rl_item);
            }
        }
    }


    /**
     * Set in onUpdate and read later by the permission callback to pass the download link to the
     * download screen.
     */
    private String apkpath = "";
    private int[] imgList = {R.mipmap.icon_order,R.mipmap.icon_bill,R.mipmap.icon_zlkold};
    /**
     * Sends the running version, prefixed with "v", and app_type "3" to the presenter; the answer
     * arrives in onUpdate.
     */
    private void getUpdate() {
        Map<String, String> map = new HashMap<>();
        map.put("version", "v" + AppUpdate.getVersionName(getContext()));
        map.put("app_type", "3");
        updateprester.getUpdate(map);
    }
    /**
     * Request code for the download screen, matched in onActivityResult to rerun the check.
     */
    public  final  static int ACT_REQUEST_DOWNLOAD=101;
    @Override
    public void onUpdate(int code, PayInfoBean info, String msg) {
        // code 1 means the check answered. A non-null info then means a newer version exists, and
        // null means up to date. Any other code shows msg.
        if (code == 1) {
            if (info != null) {// 需要更新
                // Stored in a field so the download screen gets the link built from this result's
                // path.
                apkpath = Url.IMG_URL + info.getPath();
                new CircleDialog.Builder()
                        .setText("发现有新版本，是否立即更新？")
                        .setTextColor(getResources().getColor(R.color.black))
                        .setWidth(0.7f)
                        .setPositive("确定", new OnClickListener() {
                            @Override
                            protected void onclick(View view) {

                                // RxPermissions emits a single Boolean for the whole request, true
                                // only when all three permissions are granted; otherwise nothing
                                // further happens.
                                RxPermissions permissions = new RxPermissions(getActivity());
                                permissions.request(
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.READ_PHONE_STATE

                                ).subscribe(new Consumer<Boolean>() {
                                    @Override
                                    public void accept(Boolean granted) throws Exception {
                                        if (granted) {
                                            // 已经获取权限
                                            Intent it = new Intent();
                                            // The file name is the server's version plus ".apk";
                                            // for example, version "v1.2" gives "v1.2.apk".
                                            it.putExtra("file_name", info.getVersion() + ".apk");
                                            it.putExtra("download_src", apkpath);
                                            it.setClass(getContext(), DownLoadDialogActivityNew.class);
                                            // Started for a result so that returning from the
                                            // download screen reaches onActivityResult with
                                            // ACT_REQUEST_DOWNLOAD.
                                            startActivityForResult( it,ACT_REQUEST_DOWNLOAD);
                                        }
                                    }
                                });
                            }
                        })
                        .configPositive(new ConfigButton() {
                            @Override
                            public void onConfig(ButtonParams params) {
                                params.textColor = getResources().getColor(R.color.orange);
                            }
                        })
                        .setNegative("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        })
                        .show(getChildFragmentManager());
            } else {
                //暂无更新
                new CircleDialog.Builder()
                        .setText("当前已是最新版本")
                        .setTextColor(getResources().getColor(R.color.black))
                        .setWidth(0.7f)
                        .setPositive("确定", new OnClickListener() {
                            @Override
                            protected void onclick(View view) {

                            }
                        })
                        .configPositive(new ConfigButton() {
                            @Override
                            public void onConfig(ButtonParams params) {
                                params.textColor = getResources().getColor(R.color.orange);
                            }
                        })
                        .show(getChildFragmentManager());
            }
        } else {
            new CircleDialog.Builder()
                    .setText(msg)
                    .setTextColor(getResources().getColor(R.color.black))
                    .setWidth(0.7f)
                    .setPositive("确定", new OnClickListener() {
                        @Override
                        protected void onclick(View view) {

                        }
                    })
                    .show(getChildFragmentManager());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from the download screen reruns the update check, whatever the result code,
        // so the user sees either the update prompt again or the up-to-date message.
        if(requestCode==ACT_REQUEST_DOWNLOAD){
         getUpdate();
        }
    }
}
