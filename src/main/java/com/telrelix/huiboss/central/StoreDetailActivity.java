/*
 * Shows a store's details from a MerCenterIndex passed in the launching intent: name, logo,
 * follower count, refund tag, profile, addresses, open date, a main certificate image and any
 * extra certificate images. onCreate binds the views, reads the "index" extra and hands it to
 * setData, which fills every view. The right button opens MerchantEditActivity with request code
 * 100, and onActivityResult writes the returned "content" back into the profile view. Certificate
 * images are sized only once each finishes loading, because their height depends on the image's
 * own proportions.
 */
package com.telrelix.huiboss.central;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.telrelix.huiboss.BaseActivity;
import com.telrelix.huiboss.R;
import com.telrelix.huiboss.bean.MerCenterIndex;
import com.telrelix.huiboss.contant.Url;
import com.telrelix.huiboss.util.DeviceUtils;
import com.telrelix.huiboss.util.OnClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StoreDetailActivity extends BaseActivity {

    ImageView img1, logoImg;
    TextView nameTx, profileTx, followTx, addressTx, detailAddressTx,openDateTx;
    /**
     * Store record from the intent; the edit button reads its id again after setData has run.
     */
    MerCenterIndex index;
    TextView tv_tag;
    LinearLayout lin_view;
    TextView tv_null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_detail);
        back();
        title("店铺详情");
        logoImg = findViewById(R.id.logo);
        nameTx = findViewById(R.id.store_name);
        followTx = findViewById(R.id.follow_num);
        profileTx = findViewById(R.id.profile);
        addressTx = findViewById(R.id.address);
        detailAddressTx = findViewById(R.id.address_detail);
        openDateTx = findViewById(R.id.open_date);
        img1 = findViewById(R.id.img1);
        lin_view = findViewById(R.id.lin_view);
        tv_null = findViewById(R.id.tv_null);
        tv_tag = findViewById(R.id.tv_tag);
        // setData uses this object without a null check, so every launcher must put a
        // MerCenterIndex under "index".
        index = (MerCenterIndex) getIntent().getSerializableExtra("index");
        setData(index);
        findViewById(R.id.right).setOnClickListener(new OnClickListener() {
            @Override
            protected void onclick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, MerchantEditActivity.class);
                intent.putExtra("id", index.getId());
                // Sends the profile text as currently shown, so after an earlier edit this is the
                // edited text, not index.getContent().
                intent.putExtra("content", profileTx.getText().toString().trim());
                // Request code 100 must match the check in onActivityResult, or the edited profile
                // is never shown.
                startActivityForResult(intent, 100);
            }
        });
    }

    public void setData(MerCenterIndex index) {
        nameTx.setText(index.getMerchant_name());
        // CenterCrop runs before RoundedCorners(10), so the corners are rounded on the already
        // cropped square rather than on the full image.
        Glide.with(this).load(Url.IMG_URL + index.getLogo()).
                transform(new CenterCrop(), new RoundedCorners(10)).placeholder(R.color.default_img).into(logoImg);
        followTx.setText("关注人数：" + index.getCollectNum());
        // Only the exact string "1" gives the orange style and any other value gives grey; equals
        // is called on the getter's result, so it must not be null.
        if (index.getSeven_day_refund().equals("1")) {
            tv_tag.setTextColor(getResources().getColor(R.color.orange));
            tv_tag.setBackground(getResources().getDrawable(R.drawable.shape_store_stroke_orange));
        } else {
            tv_tag.setTextColor(getResources().getColor(R.color.gray_dark));
            tv_tag.setBackground(getResources().getDrawable(R.drawable.shape_store_stroke_gray));
        }
        profileTx.setText(index.getContent());
        addressTx.setText(index.getRegion());
        openDateTx.setText(index.getAddtime());
        detailAddressTx.setText(index.getAddress());
        // Scale the certificate image to the screen width, capping height at three times the width
        CustomTarget<Drawable> target = new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                int intrinsicWidth = resource.getIntrinsicWidth();
                int intrinsicHeight = resource.getIntrinsicHeight();
                // The usable width is the window width minus 30dp, converted to pixels with
                // dip2px.
                int screenWidth = DeviceUtils.getWindowWidth(StoreDetailActivity.this) -
                        DeviceUtils.dip2px(StoreDetailActivity.this, 30);
                float scale = (float) intrinsicHeight / (float) intrinsicWidth;
                // Example: with a usable width of 1000px, a 600x900 image has scale 1.5 and gets
                // 1500px; a 200x1000 image has scale 5 and is capped at 3000px.
                int destHeight = scale < 3 ? (int) (scale * screenWidth) : 3 * screenWidth;
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        destHeight
                );
                img1.setLayoutParams(layoutParams);
                // FIT_XY fills the computed box exactly; below the cap the box follows the image's
                // ratio, above it the image is squeezed vertically.
                img1.setScaleType(ImageView.ScaleType.FIT_XY);
                img1.setImageDrawable(resource);
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {

            }
        };
        // Loading through the application context ties the request to the app's lifecycle instead
        // of this activity's.
        Glide.with(getApplicationContext())
                .load(Url.IMG_URL + index.getCertificate())
                .placeholder(R.color.default_img)
                .error(R.color.default_img)
                .into(target);

        // TextUtils.isEmpty treats null and "" alike, so both show the empty notice instead of a
        // list.
        if (!TextUtils.isEmpty(index.getOther_certificates_img())){
            tv_null.setVisibility(View.GONE);
            // Example: "a.jpg,b.jpg" yields two entries and two views; an empty segment between
            // two commas still yields an entry that loads IMG_URL alone.
            final List<String> imgList = new ArrayList<>(Arrays.asList(index.getOther_certificates_img().split(",")));
            // Clears earlier rows so that calling setData again does not append duplicate images.
            lin_view.removeAllViews();
            for (int i = 0; i < imgList.size(); i++) {
                // Each image gets its own view, and the target below captures it, so each load
                // resizes only its own view.
                ImageView view = new ImageView(this);
                CustomTarget<Drawable> dTarget = new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        int intrinsicWidth = resource.getIntrinsicWidth();
                        int intrinsicHeight = resource.getIntrinsicHeight();
                        int screenWidth = DeviceUtils.getWindowWidth(StoreDetailActivity.this) -
                                DeviceUtils.dip2px(StoreDetailActivity.this, 30);
                        float scale = (float) intrinsicHeight / (float) intrinsicWidth;
                        int destHeight = scale < 3 ? (int) (scale * screenWidth) : 3 * screenWidth;
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                destHeight
                        );
                        view.setLayoutParams(layoutParams);
                        view.setScaleType(ImageView.ScaleType.FIT_XY);
                        view.setImageDrawable(resource);
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {

                    }
                };
                Glide.with(getApplicationContext())
                        .load(Url.IMG_URL + imgList.get(i))
                        .placeholder(R.color.default_img)
                        .error(R.color.default_img)
                        .into(dTarget);
                // The view is added before its image arrives, so the rows keep list order whatever
                // order the loads finish in.
                lin_view.addView(view);
            }
        }else{
            tv_null.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled edit or another request code leaves the profile text as it was.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            String content = data.getStringExtra("content");
            profileTx.setText(content);
        }
    }
}
