/*
 * Home screen with four bottom tabs, a separate button that opens OldShopActivity, and a
 * double-press-back exit. Tab clicks go through onClick to showFrag, which creates each tab
 * fragment once, caches it in fragmentArray and hides the others, and to setButtomUI, which
 * recolours the bottom icons and labels. Tab index 0..3 links four parallel arrays and the
 * fragment tags. A launch or new intent may carry a uri whose url_type picks the first tab or
 * opens an order detail. When notifications are off, a dialog can send the user to the app's
 * settings page unless they declined it before.
 */
package com.telrelix.huiboss;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.telrelix.huiboss.central.CenterFragment;
import com.telrelix.huiboss.comment.CommentFragment;
import com.telrelix.huiboss.goods.GoodsFragment;
import com.telrelix.huiboss.old.OldShopActivity;
import com.telrelix.huiboss.order.OrderDetailActivity;
import com.telrelix.huiboss.order.OrderFragment;
import com.telrelix.huiboss.util.SpUtil;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Tab fragments cached by position, filled lazily by showFrag or recovered from the fragment
     * manager after a restore.
     */
    public Fragment[] fragmentArray = new Fragment[4];

    @BindView(R.id.img_order)
    ImageView mImgOrder;
    @BindView(R.id.tv_order)
    TextView mTvOrder;
    @BindView(R.id.img_goods)
    ImageView mImgGoods;
    @BindView(R.id.tv_goods)
    TextView mTvGoods;
    @BindView(R.id.img_comment)
    ImageView mImgComment;
    @BindView(R.id.tv_comment)
    TextView mTvComment;
    @BindView(R.id.img_center)
    ImageView mImgCenter;
    @BindView(R.id.tv_center)
    TextView mTvCenter;

    /**
     * Icons for tabs 0..3 in the same order as imageViews_bottom; each unselected entry lines up
     * with the selected entry at the same index.
     */
    private int[] drawables_unselected = {R.mipmap.hlb1, R.mipmap.hlb2, R.mipmap.hlb3, R.mipmap.hlb4};
    private int[] drawables_selected = {R.mipmap.hlb11, R.mipmap.hlb22, R.mipmap.hlb33, R.mipmap.hlb44};
    private ImageView[] imageViews_bottom = new ImageView[4];
    private TextView[] textViews_bottom = new TextView[4];


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Binding must run before the arrays below are filled, or they would hold null views.
        ButterKnife.bind(this);
        fullscreen();
        findViewById(R.id.order).setOnClickListener(this);
        findViewById(R.id.goods).setOnClickListener(this);
        findViewById(R.id.comment).setOnClickListener(this);
        findViewById(R.id.central).setOnClickListener(this);
        findViewById(R.id.action).setOnClickListener(this);


        // Index order must match the positions used by showFrag and getFragment: 0 order, 1 goods,
        // 2 comment, 3 center.
        imageViews_bottom[0]=mImgOrder;
        imageViews_bottom[1]=mImgGoods;
        imageViews_bottom[2]=mImgComment;
        imageViews_bottom[3]=mImgCenter;
        textViews_bottom[0]=mTvOrder;
        textViews_bottom[1]=mTvGoods;
        textViews_bottom[2]=mTvComment;
        textViews_bottom[3]=mTvCenter;

        // After a restore the tab fragments are back in the manager, under their position as tag.
        if (savedInstanceState != null) {
            for (int i = 0; i < fragmentArray.length; i++) {
                fragmentArray[i] = getSupportFragmentManager().findFragmentByTag(String.valueOf(i));
            }
        }
        // Every start, including a restore, reopens tab 0 rather than the tab last shown.
        showFrag(0);
        setButtomUI(0);

        // Handled after tab 0 is shown, so a url_type of 1 only reselects it and a url_type of 2
        // opens the detail on top.
        goPush(getIntent());
        checkNotify();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Runs when an intent reaches this activity while it already exists, so the same uri
        // routing applies to both cases.
        goPush(intent);
    }

    String url_type;

    /**
     * Reads url_type from the intent's data uri, for example a query of url_type=2&id=15 opens
     * OrderDetailActivity with extra id 15. A value of 1 switches to tab 0, and no uri, no
     * url_type or any other value does nothing. With url_type 2 and no id, the extra is null.
     */
    public void goPush(Intent intent) {

        Log.d("cyd", (intent.getData() == null) + " uri ");
        Uri uri = intent.getData();
        if (uri == null) {
            return;
        }

        url_type = uri.getQueryParameter("url_type");
        Log.d("cyd", (url_type == null) + " url_type ");
        if (url_type == null) {
            return;
        }
        if (url_type.equals("1")) {
            showFrag(0);
            setButtomUI(0);
        } else if (url_type.equals("2")) {
            String id = uri.getQueryParameter("id");

            Intent intent1 = new Intent();
            intent1.setClass(context, OrderDetailActivity.class);
            intent1.putExtra("id", id);
            startActivity(intent1);

        }

    }

    public void notifyDialog(){
        // A stored value of 1 means the user tapped the negative button earlier, so the dialog is
        // not shown again.
        if (SpUtil.sp.getInt("notify",0)==1){//第一次拒绝后不再提示
            return;
        }
        final AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setMessage("为了能收到推送消息,请允许'通知'")
                .setPositiveButton("开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openNotification();
                    }
                }).setNegativeButton("暂不", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SpUtil.save("notify",1);
                        dialog.dismiss();
                    }
                }).create();
        // Buttons exist only once the dialog is shown, so their colours are set in the show
        // listener, not before show().
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#FF9800"));
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.GRAY);
            }
        });
        alertDialog.show();
    }

    /**
     * Runs on each onCreate, so the dialog can come back every launch until notifications are
     * enabled or the user declines once.
     */
    private void checkNotify(){
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
        boolean notificationEnabled = notificationManagerCompat.areNotificationsEnabled();

        if (!notificationEnabled) {
            notifyDialog();
        }
    }

    private void openNotification() {
        // A package: uri with ACTION_APPLICATION_DETAILS_SETTINGS opens this app's system settings
        // page, where notifications can be turned on.
        Uri packageURI = Uri.parse("package:" + getPackageName());

        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
        startActivity(intent);
    }

    /**
     * Time of the last back press that only showed the toast; 0 at first, so the first press never
     * exits.
     */
    long lastTime = 0;

    @Override
    public void onBackPressed() {
        // Exits only if two presses are under 2000 ms apart: presses at 10000 and 11500 ms exit,
        // while a second press at 12500 ms shows the toast again and restarts the window.
        if (System.currentTimeMillis() - lastTime < 2000) {
            super.onBackPressed();
        } else {
            lastTime = System.currentTimeMillis();
            Toast.makeText(context, "再按一次退出程序", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Highlights the tab at select and resets the others; a value outside 0..3 matches no index,
     * so every tab shows as unselected.
     */
    public void setButtomUI(int select) {
        for (int i = 0; i < textViews_bottom.length; i++) {
            if (select == i) {
                textViews_bottom[i].setTextColor(getResources().getColor(R.color.orange));
            } else {
                textViews_bottom[i].setTextColor(getResources().getColor(R.color.primary));
            }
        }
        for (int i = 0; i < imageViews_bottom.length; i++) {
            if (select == i) {
                imageViews_bottom[i].setImageResource(drawables_selected[i]);
            } else {
                imageViews_bottom[i].setImageResource(drawables_unselected[i]);
            }
        }

    }

    /**
     * Overrides BaseActivity.onClick without calling it, so the fast-click check there does not
     * run for these views.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.order:
                showFrag(0);
                setButtomUI(0);
                break;
            case R.id.goods:
                showFrag(1);
                setButtomUI(1);
                break;
            case R.id.comment:
                showFrag(2);
                setButtomUI(2);
                break;
            case R.id.central:
                showFrag(3);
                setButtomUI(3);
                break;
            case R.id.action:
                Intent intent = new Intent();
                intent.setClass(context, OldShopActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Fragments are created lazily and cached. Every other cached fragment is hidden, the chosen
     * one is added on first use, tagged with its position, and shown if hidden. Position must be 0..3, or the array index
     * throws.
     */
    public void showFrag(int position) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment fragment = fragmentArray[position];
        if (fragment == null) {
            fragment = getFragment(position);
            fragmentArray[position] = fragment;
        }

        // Hides every other cached fragment in the same transaction, so only the chosen tab stays
        // visible.
        for (Fragment fragment1 : fragmentArray) {
            if (fragment1 == null) {
                continue;
            }
            if (fragment1 != fragment) {
                ft.hide(fragment1);
            }

        }
        if (!fragment.isAdded()) {
            // The position string used as the tag is what onCreate looks up to refill
            // fragmentArray after a restore.
            ft.add(R.id.content, fragment, String.valueOf(position));
        }
        if (fragment.isHidden()) {
            ft.show(fragment);
        }
        // commit schedules the transaction and does not run it at once.
        ft.commit();

    }

    /**
     * Maps position 0..3 to its tab fragment; any other position returns null, and showFrag would
     * then throw on isAdded.
     */
    public Fragment getFragment(int position) {
        Fragment fragment = null;
        if (position == 0) {
            fragment = OrderFragment.newInstance();
        } else if (position == 1) {
            fragment = GoodsFragment.newInstance();
        } else if (position == 2) {
            fragment = CommentFragment.newInstance();
        } else if (position == 3) {
            fragment = CenterFragment.newInstance();
        }
        return fragment;
    }

}
