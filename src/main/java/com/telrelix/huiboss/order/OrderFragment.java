/*
 * Hosts the merchant's order tabs and a shared category filter. Tabs 0 to 4 are status lists built
 * from types, and tab 5 is the refund list. Both are created lazily in getFragment and cached in
 * fragmentArray. getClassify loads categories and builds a drop-down whose choice is pushed into
 * every cached tab. The scan icon asks for camera permission and opens QrScanActivity.
 * onActivityResult then splits the scanned text and runs either the points-order check or the
 * ordinary pickup check.
 */
package com.telrelix.huiboss.order;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.telrelix.huiboss.MyListFragment;
import com.telrelix.huiboss.MyTabPagerFragment;
import com.telrelix.huiboss.R;
import com.telrelix.huiboss.contant.Url;
import com.telrelix.huiboss.net.GsonCallback;
import com.telrelix.huiboss.net.MyOkHttp;
import com.telrelix.huiboss.util.OnClickListener;
import com.telrelix.huiboss.util.ToastUtil;
import com.king.zxing.CameraScan;
import com.google.android.material.tabs.TabLayout;
import com.net.myokhttp.BaseResp;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.ExplainReasonCallbackWithBeforeParam;
import com.permissionx.guolindev.callback.RequestCallback;
import com.permissionx.guolindev.request.ExplainScope;

import java.util.ArrayList;
import java.util.List;

public class OrderFragment extends MyTabPagerFragment {
    /**
     * Request code matched in onActivityResult to recognise the scanner's return.
     */
    public static int REQUEST_CODE_SCAN = 100;
    ImageView iv_scan, iv_serch;
    TextView titleTx;
    View titleV;
    LinearLayout popView;
    PopupWindow popupWindow;
    /**
     * The currently chosen category. It is null until getClassify succeeds, and getFragment treats
     * null as "qb".
     */
    OrderClassify selClassify;
    /**
     * Holds the TextView of each category row so that a click can re-mark which one is activated.
     */
    List<View> classifyItemViewList = new ArrayList<>();
    /**
     * Status keys passed to OrderListFragment, indexed by tab position. Only indices 0 to 4 are
     * read, and they must stay in the same order as the first five getTabs labels.
     */
    String[] types = new String[]{  "dfk", "dfh", "dsh", "ywc","yqx",  "tk"};

    public static OrderFragment newInstance() {
        Bundle args = new Bundle();
        OrderFragment fragment = new OrderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        fitStatubar();


        titleTx = (TextView) contentView.findViewById(R.id.title);

        // 可滚动的标签栏
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        initPager();
        iv_scan = (ImageView) contentView.findViewById(R.id.iv_scan);
        iv_serch = (ImageView) contentView.findViewById(R.id.iv_serch);
        iv_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPermission();
            }
        });

        iv_serch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search opens OrderSerchActivity with no extras.
                Intent intent = new Intent();
                intent.setClass(getContext(), OrderSerchActivity.class);
                startActivity(intent);
            }
        });
        titleV = contentView.findViewById(R.id.titlev);
        // The title toggles the category pop-up. Until getClassify succeeds, togglePop returns
        // without doing anything.
        titleTx.setOnClickListener(new OnClickListener() {
            @Override
            protected void onclick(View v) {
                togglePop();
            }
        });

        // The pager is built before categories load, so tabs created now get "qb" from
        // getFragment.
        getClassify();
    }

    private void setPermission() {
        // PermissionX shows the reason dialog before the system prompt. The scanner opens only if
        // CAMERA is granted; otherwise a toast reports the denial.
        PermissionX.init(this).permissions(Manifest.permission.CAMERA)
                .explainReasonBeforeRequest()
                .onExplainRequestReason(new ExplainReasonCallbackWithBeforeParam() {
                    @Override
                    public void onExplainReason(ExplainScope scope, List<String> deniedList, boolean beforeRequest) {
                        scope.showRequestReasonDialog(deniedList, "该功能需要您授权以下权限，主要用于扫码使用", "确定", "取消");
                    }
                })
                .request(new RequestCallback() {
                    @Override
                    public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                        if (allGranted) {
                            Intent intent = new Intent();
                            intent.setClass(getContext(), QrScanActivity.class);
                            startActivityForResult(intent, REQUEST_CODE_SCAN);
                        } else {
                            ToastUtil.show(getContext(), "权限已拒绝");
                        }
                    }
                });

    }

    private void getClassify() {
        String url = Url.API_URL + "/order/order_list_classify";

        MyOkHttp.getInstance().get(url, null, new GsonCallback<BaseResp<List<OrderClassify>>>() {

            @Override
            public void onSuccess(BaseResp<List<OrderClassify>> response) {
                if (response.isSuccess()) {
                    initPopView(response.getData());
                }
            }

            @Override
            public void onFailure(int code) {
            }
        });
    }

    private void initPopView(List<OrderClassify> data) {
        popView = new LinearLayout(getContext());
        popView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        popView.setOrientation(LinearLayout.VERTICAL);
        // The first category starts selected, so the server list is expected to hold at least one
        // entry.
        selClassify = data.get(0);
        for (OrderClassify classify : data) {
            View view = View.inflate(getContext(), R.layout.item_pop_order_classify, null);
            TextView classifyTx = (TextView) view.findViewById(R.id.text);
            // The row label is the name with the count in full-width brackets; for example, cn
            // "All" with num 12 shows All（12）.
            classifyTx.setText(classify.cn + "（" + classify.num + "）");
            // The category object rides on the view's tag so the shared click handler knows which
            // row fired.
            classifyTx.setTag(classify);
            classifyTx.setActivated(classify.sign.equals(selClassify.sign));
            classifyTx.setOnClickListener(new OnClickListener() {
                @Override
                protected void onclick(View v) {
                    OrderClassify clickClassify = (OrderClassify) v.getTag();
                    // Tapping the category that is already selected does nothing, not even closing
                    // the pop-up.
                    if (clickClassify.sign.equals(selClassify.sign)) return;
                    selClassify = clickClassify;
                    // The title follows the choice; before any pick it keeps the layout's text.
                    titleTx.setText(selClassify.cn);
                    for (View itemClassifyView : classifyItemViewList) {
                        itemClassifyView.setActivated(((OrderClassify) itemClassifyView.getTag()).sign.equals(selClassify.sign));
                    }
                    popupWindow.dismiss();
                    // Tabs 0–4 are OrderListFragment and tab 5 is RefundOrderListFragment, as in
                    // getFragment. Every cached tab takes the new filter, in its arguments too for
                    // when the pager rebuilds it; those with a view reload.
                    for (Fragment f : fragmentArray) {
                        if (f != null) f.getArguments().putString("classify", selClassify.sign);
                        if (f instanceof OrderListFragment) ((OrderListFragment) f).classify = selClassify.sign;
                        if (f instanceof RefundOrderListFragment) ((RefundOrderListFragment) f).classify = selClassify.sign;
                        if (f != null && f.getView() != null) ((MyListFragment) f).getData(1);
                    }
                }
            });
            // The TextView is stored rather than the inflated row, because the activated state is
            // toggled on the text.
            classifyItemViewList.add(classifyTx);
            popView.addView(view);
        }
        // A translucent view is appended after the rows, and tapping it dismisses the pop-up.
        View alphaView = new View(getContext());
        alphaView.setBackgroundColor(getResources().getColor(R.color.alpha_bg));
        alphaView.setOnClickListener(new OnClickListener() {
            @Override
            protected void onclick(View v) {
                popupWindow.dismiss();
            }
        });
        popView.addView(alphaView);
    }


    private void togglePop() {
        // No-op until categories have loaded and popView exists.
        if (popView == null) return;
        if (popupWindow == null) {
            // Created once and reused. The last argument makes it focusable, so the back key
            // dismisses it.
            popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // Dismissal by any route clears the title's activated look that togglePop set.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    titleTx.setActivated(false);
                }
            });
        }
        // The pop-up drops below titleV, and the title is marked active while it is open.
        popupWindow.showAsDropDown(titleV);
        titleTx.setActivated(true);
    }

    @Override
    public String[] getTabs() {
        // Six labels; position 5 is the refund tab, which getFragment handles separately.
        return new String[]{"待付款", "待发货", "待收货", "已完成", "已取消", "退款售后"};
    }

    @Override
    public Fragment getFragment(int position) {
        // Fragments are cached in fragmentArray, so this sign applies only when a fragment is
        // first created. Later picks reach it through the pop-up.
        String classifySign = selClassify == null ? "qb" : selClassify.sign;
        // Positions 0 to 4 use types[position]; for example, position 1 creates an
        // OrderListFragment for "dfh".
        if (position < 5) {
            if (fragmentArray[position] == null) {
                fragmentArray[position] = OrderListFragment.newInstance(types[position], classifySign);
            }
        } else {
            if (fragmentArray[position] == null) {
                fragmentArray[position] = RefundOrderListFragment.newInstance(classifySign);
            }
        }

        return fragmentArray[position];
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from this fragment's own scan request is parsed.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_SCAN) {
            /*扫描结果的解析*/
            String result = data.getStringExtra(CameraScan.SCAN_RESULT);
            // Scanned text is comma separated: the code, then the order id, and a third field
            // marks a points order. For example, "A1,42" calls lift("42","A1"), while "A1,42,x"
            // calls liftVerify("42","A1"). Text without a comma is ignored.
            if (result.contains(",")) {
                String[] split = result.split(",");
                String qrcode = split[0];
                String orderId = split[1];
                if (split.length > 2) {
                    liftVerify(orderId, qrcode);
                } else {
                    lift(orderId, qrcode);
                }
            }
        }
    }

    public void liftVerify(String id, String qrcode) {
        // Follows the same request as LiftCodeActivity.liftVerify but stays on this screen and
        // posts no OrderEvent.
        loadDialog.show();
        String url = Url.API_URL + "/integralMarket/order_check";
        // Parameters go into the inherited paramMap, which lift also writes to.
        paramMap.put("id", id);
        paramMap.put("qrcode", qrcode);
        MyOkHttp.getInstance().post(url, paramMap, new GsonCallback<BaseResp>() {
            @Override
            public void onSuccess(BaseResp response) {
                loadDialog.dismiss();
                ToastUtil.show(getContext(), response.getMsg());
                if (response.isSuccess()) {

                    if (response.isSuccess()) {
                        Intent intent = new Intent(getContext(), CheckSuccessActivity.class);
                        // The success screen opens on top, and this fragment is left as it was.
                        intent.putExtra("type_name", "扫码验证成功");
                        startActivity(intent);
                    }
                }
            }

            @Override
            public void onFailure(int code) {
                loadDialog.dismiss();
                ToastUtil.show(getContext(), "网络异常,请稍后再试");
            }
        });
    }

    /**
     * Ordinary pickup check from a scan. It shows no loading dialog and posts no OrderEvent.
     */
    public void lift(String id, String merant_number) {
        // Sends the scanned code as merant_number to the same endpoint that
        // LiftCodeActivity.verifyCode uses.
        String url = Url.API_URL + "/order/order_check";
        paramMap.put("id", id);
        paramMap.put("merant_number", merant_number);
        MyOkHttp.getInstance().post(url, paramMap, new GsonCallback<BaseResp>() {
            @Override
            public void onSuccess(BaseResp response) {
                ToastUtil.show(getContext(), response.getMsg());
                if (response.isSuccess()) {
                    Intent intent = new Intent(getContext(), CheckSuccessActivity.class);
                    intent.putExtra("type_name", "扫码验证成功");
                    startActivity(intent);
                }
            }

            @Override
            public void onFailure(int code) {
                ToastUtil.show(getContext(), "网络异常,请稍后再试");
            }
        });
    }

    /**
     * One category row from order_list_classify. cn is the display name and num the count. sign is
     * the key compared to tell categories apart, and it is passed to the list fragments as
     * "classify".
     */
    class OrderClassify {
        public String cn;
        public int num;
        public String sign;
    }
}
