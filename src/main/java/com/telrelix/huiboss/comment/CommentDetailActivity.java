/*
 * Shows one comment in full. onCreate looks up the views, reads the comment id from the starting
 * Intent's "id" extra and calls getData, which requests the detail from the GoodsEvaluateDetail
 * endpoint with that id and the signed-in user's uid. A successful response goes to setData, which
 * fills the goods block, reviewer block, rating and image grid. setData also wires the appeal text
 * to a confirmation dialog that opens the dialer. The loading dialog shown at the start of getData
 * is dismissed on both success and failure.
 */
package com.telrelix.huiboss.comment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.telrelix.huiboss.BaseActivity;
import com.telrelix.huiboss.ImgsAdapter;
import com.telrelix.huiboss.MyApp;
import com.telrelix.huiboss.R;
import com.telrelix.huiboss.contant.Url;
import com.telrelix.huiboss.net.GsonCallback;
import com.telrelix.huiboss.net.MyOkHttp;
import com.telrelix.huiboss.util.OnClickListener;
import com.telrelix.huiboss.util.StringUtil;
import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.params.ButtonParams;
import com.net.myokhttp.BaseResp;

import per.wsj.library.AndRatingBar;

public class CommentDetailActivity extends BaseActivity {
    TextView goodsTitleTx, contentTx, dateTx, userNameTx, specsTx, priceTx, numTx,
            userNickTx, userAccountTx, orderNoTx,shengsu;
    ImageView goodImg, userImg;
    GridView imgGrid;
    AndRatingBar ratingBar;
    String id;
    ImgsAdapter imgAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivity_comment_detail);
        back();
        title("评价详情");
        // The appeal text is made visible here, but its click listener is attached only in
        // setData, so taps before the detail arrives do nothing.
        shengsu=findViewById(R.id.tv_shengsu);
        shengsu.setVisibility(View.VISIBLE);
        goodImg = findViewById(R.id.goods_img);
        goodsTitleTx = findViewById(R.id.goods_title);
        specsTx = findViewById(R.id.specs);
        priceTx = findViewById(R.id.price);
        numTx = findViewById(R.id.num);
        userImg = findViewById(R.id.user_img);
        userNameTx = findViewById(R.id.tv_nickname);
        dateTx = findViewById(R.id.date);
        contentTx = findViewById(R.id.content);
        ratingBar = findViewById(R.id.rating);
        imgGrid = findViewById(R.id.img_grid);
        // One adapter serves the grid for the activity's whole life; setData only replaces its
        // data list.
        imgAdapter = new ImgsAdapter();
        imgGrid.setAdapter(imgAdapter);
        userNickTx = findViewById(R.id.user_nick);
        userAccountTx = findViewById(R.id.user_account);
        orderNoTx = findViewById(R.id.order_no);
        // This must be read before getData, which sends it as scoreId; a missing extra leaves it
        // null.
        id = getIntent().getStringExtra("id");
        getData();
    }

    public void getData() {
        loadDialog.show();
        String url = Url.API_URL + "/GoodsEvaluate/GoodsEvaluateDetail";
        paramMap.put("scoreId", id);
        paramMap.put("uid", MyApp.mUser.getUid());
        MyOkHttp.getInstance().get(url, paramMap, new GsonCallback<BaseResp<CommentDetail>>() {
            @Override
            public void onSuccess(BaseResp<CommentDetail> resp) {
                loadDialog.dismiss();
                // A response that arrives but is not successful leaves the screen unfilled, with
                // the loading dialog already dismissed.
                if (resp.isSuccess()) {
                    setData(resp.getData());
                }
            }

            @Override
            public void onFailure(int code) {
                loadDialog.dismiss();
            }
        });
    }
    public void setData(final CommentDetail detail) {
        Glide.with(context).load(Url.IMG_URL + detail.getGoodsImg())
                .transform(new CenterCrop(), new RoundedCorners(10))
                .placeholder(R.color.default_img).into(goodImg);
        goodsTitleTx.setText(detail.getGoodsName());
        specsTx.setText(detail.getTagname());
        priceTx.setText("￥" + detail.getPrice());
        numTx.setText("x" + detail.getGoodsNum());
        // The listener captures this detail, so the number it dials is the getMobile value of the
        // record just loaded.
        shengsu.setOnClickListener(new OnClickListener() {
            @Override
            protected void onclick(View v) {
                Log.e("dialog", "执行");
                new CircleDialog.Builder()
                        .setText("是否拨打平台客服电话进行申诉")
                        .setTextColor(getResources().getColor(R.color.black))
                        .setWidth(0.7f)
                        .setPositive("确定", new OnClickListener() {
                            @Override
                            protected void onclick(View v) {
                                // ACTION_DIAL only opens the dialer with the number filled in; the
                                // user still has to place the call.
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                intent.setData(Uri.parse("tel:" + detail.getMobile()));
                                startActivity(intent);
                            }
                        }).configPositive(new ConfigButton() {
                    @Override
                    public void onConfig(ButtonParams params) {
                        params.textColor = getResources().getColor(R.color.orange);
                    }
                }).setNegative("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                })
                        .show(getSupportFragmentManager());

            }
        });
        // The avatar URL is built by StringUtil.getImgUrl instead of the IMG_URL prefix used for
        // the goods image, and the image is cropped to a circle.
        Glide.with(context).load(StringUtil.getImgUrl(detail.getAvatars())).circleCrop().into(userImg);
        dateTx.setText(StringUtil.getDateToString(detail.getAddtime(), "2"));
        contentTx.setText(detail.getDescription());
        // As in the list rows, the score must be a numeric string, or Float.valueOf throws.
        ratingBar.setRating(Float.valueOf(detail.getScore()));
        imgAdapter.setDataList(detail.getScoreImg());
        // The reviewer's name, account and order number are filled only when is_anonymous equals
        // "2"; for any other value these views keep what the layout gives them, and a null value
        // throws here.
        if (detail.getIs_anonymous().equals("2")) {
            userNameTx.setText(detail.getNickname());
            userNickTx.setText(detail.getNickname());
            userAccountTx.setText(detail.getUsername());
            orderNoTx.setText(detail.getOrder_number());
        }

    }
}
