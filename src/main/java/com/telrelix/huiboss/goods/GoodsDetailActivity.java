/*
 * Shows one product's details, loaded by the id passed in the launching intent, and lets the user
 * list or delist the product, hide or show each spec, and open the editor. onCreate binds the
 * views and calls getData, whose response fills every view through setData. setData ends in
 * setBtns, which picks the status text and buttons from display and audit. setUpDown and
 * setSpecsDisplay send a change, then on success patch the held detail in place and redraw only
 * the affected part instead of refetching. After the editor returns RESULT_OK, getData runs again
 * and reloads everything.
 */
package com.telrelix.huiboss.goods;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.telrelix.huiboss.BaseActivity;
import com.telrelix.huiboss.ImgAdapter;
import com.telrelix.huiboss.R;
import com.telrelix.huiboss.bean.GoodsDetail;
import com.telrelix.huiboss.contant.Url;
import com.telrelix.huiboss.net.GsonCallback;
import com.telrelix.huiboss.net.MyOkHttp;
import com.telrelix.huiboss.util.ToastUtil;
import com.net.myokhttp.BaseResp;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

public class GoodsDetailActivity extends BaseActivity {
    TextView titleTx, subTitleTx, cateTx, aloneTx, statuTx, isTopTx, isKangyang, isRealTx;
    TextView btn1, btn2;
    TagFlowLayout tagFlow;
    ImageView headerImg;
    ListView specsList;
    GridView imgInfoGrid;
    /**
     * Last product fetched. It is null until the first getData succeeds, so the button and spec
     * handlers rely on setData having run.
     */
    GoodsDetail detail;
    String goodsId;
    GoodsSpecsAdapter specsAdapter;// 规格适配
    ImgAdapter imgAdapter;// 详情图适配

    View titleView;//标题栏布局
    ScrollView scrollView;
    int titleHeight;//标题栏高度
    ImageView backView;//返回键
    TextView titleNameTx;//标题栏名称
    View view_line;
    /**
     * Request code checked in onActivityResult to pick out the result from the editor started in
     * setBtns.
     */
    int REQUEST_CODE_EDIT = 99;

    String UP = "0";//0上架
    String DOWN = "1";//1下架


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_detail);
        getWindow().setStatusBarColor(getColor(R.color.orange_dark));
        back();
        titleView = findViewById(R.id.title_view);
        // Read from the layout params, so this is the height declared in the layout, used as the
        // scroll threshold for restyling the title bar.
        titleHeight = titleView.getLayoutParams().height;
        backView = findViewById(R.id.back);
        titleNameTx = findViewById(R.id.title_name);
        view_line = findViewById(R.id.view_line);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Past the title bar's height, the bar turns opaque white with a dark back arrow,
                // a divider line and a visible title. Otherwise it goes back to transparent over
                // the orange status bar. E.g. with titleHeight 150, scrollY 151 gives the white
                // bar and 150 keeps it transparent.
                if (scrollY > titleHeight) {
                    titleNameTx.setVisibility(View.VISIBLE);
                    titleView.setBackgroundResource(R.color.white);
                    getWindow().setStatusBarColor(getColor(R.color.white));
                    backView.setImageResource(R.drawable.arrow_back_dark);
                    view_line.setVisibility(View.VISIBLE);
                } else {
                    titleNameTx.setVisibility(View.GONE);
                    titleView.setBackgroundResource(R.color.transparent);
                    getWindow().setStatusBarColor(getColor(R.color.orange_dark));
                    backView.setImageResource(R.drawable.arrow_back_white);
                    view_line.setVisibility(View.GONE);
                }
            }
        });
        statuTx = (TextView) findViewById(R.id.tv_status);
        titleTx = (TextView) findViewById(R.id.tv_goods_title);
        subTitleTx = (TextView) findViewById(R.id.tv_sub_title);
        cateTx = (TextView) findViewById(R.id.tv_goods_type);
        aloneTx = (TextView) findViewById(R.id.tv_goods_alone);
        isTopTx = (TextView) findViewById(R.id.tv_istop);
        isKangyang = (TextView) findViewById(R.id.tv_iskangyang);
        isRealTx = (TextView) findViewById(R.id.tv_isreal);
        headerImg = (ImageView) findViewById(R.id.img_top);
        tagFlow = (TagFlowLayout) findViewById(R.id.goods_tag);
        specsList = (ListView) findViewById(R.id.specs_list);
        imgInfoGrid = (GridView) findViewById(R.id.img_info_grid);
        btn1 = (TextView) findViewById(R.id.btn1);
        btn2 = (TextView) findViewById(R.id.btn2);
        // The product id must be in the intent under "id", because it is the key for every request
        // this screen sends.
        goodsId = getIntent().getStringExtra("id");
        getData();

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Spec rows report clicks here because setData passes this activity to the spec adapter.
        // The clicked view's tag is read as an int index into detail.tag_list, the same list the
        // adapter shows.
        if (v.getId() == R.id.hide) {
            int position = (int) v.getTag();
            setSpecsDisplay(detail.tag_list.get(position));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the editor reloads the product. A cancel keeps what is
        // shown.
        if (requestCode == REQUEST_CODE_EDIT) {
            if (resultCode == RESULT_OK) {
                getData();

            }
        }
    }

    public void getData() {
        String url = Url.API_URL + "/product/product_details";
        // paramMap is the inherited parameter map, and every request on this screen writes its
        // keys into it before sending.
        paramMap.put("id", goodsId);
        Log.d("cyd", goodsId);
        MyOkHttp.getInstance().get(url, paramMap, new GsonCallback<BaseResp<GoodsDetail>>() {
            @Override
            public void onSuccess(BaseResp<GoodsDetail> response) {
                // A response that is not a success, or a network failure, leaves the screen as it
                // was and shows no message.
                if (response.isSuccess()) {
                    detail = response.getData();
                    setData(detail);
                }
            }

            @Override
            public void onFailure(int code) {

            }
        });
    }

    public void setData(GoodsDetail detail) {
        titleTx.setText(detail.title);
        subTitleTx.setText(detail.description);
        // Shows the category path as the top, middle and sub names joined by hyphens.
        cateTx.setText(detail.topclass_cn + "-" + detail.category_cn + "-" + detail.subclass_cn);
        if (TextUtils.isEmpty(detail.alone_region)) {
            aloneTx.setText("无");
        } else {
            aloneTx.setText(detail.alone_region);
        }
        //服务标签
        tagFlow.setAdapter(new TagAdapter<GoodsDetail.ServiceTagBean>(detail.service_tag) {
            @Override
            public View getView(FlowLayout parent, int position, GoodsDetail.ServiceTagBean servicetagBean) {
                TextView textView = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.tag_goods_detail, tagFlow, false);
                textView.setText(servicetagBean.c_name);
                return textView;
            }
        });
        //是否置顶
        isTopTx.setText(detail.top.equals("1") ? "否" : "是");
        //是否启用康养标签
        isKangyang.setText(detail.pension_display.equals("1") ? "否" : "是");
        //是否实物商品
        isRealTx.setText(detail.is_object.equals("1") ? "是" : "否");
        //规格列表
        specsAdapter = new GoodsSpecsAdapter();
        // Passing this activity routes the spec rows' hide clicks to onClick. A new adapter is
        // built on every load, so a reload replaces both the click wiring and the data.
        specsAdapter.setOnClickListener(this);
        // The product's rush start time is handed to the adapter along with the spec list.
        specsAdapter.setRushTime(detail.shop_cate_stime);
        specsAdapter.setDataList(detail.tag_list);
        specsList.setAdapter(specsAdapter);
        //商品主图
        Glide.with(context).load(Url.IMG_URL + detail.title_img).placeholder(R.color.default_img).into(headerImg);
        //详情图列表
        imgAdapter = new ImgAdapter();
        imgAdapter.setDataList(detail.imgs);
        imgInfoGrid.setAdapter(imgAdapter);
        //设置按钮的状态和文字
        setBtns();

    }

    /**
     * Chooses one of three states. If display equals UP, the product is listed and gets one button
     * to delist. Otherwise, audit "2" means a listing under review with no buttons. Anything else
     * is delisted, with buttons to list and to edit. Listeners are reattached on each call, so
     * rerunning it after detail changes keeps the buttons in step.
     */
    public void setBtns() {
        //上架
        if (detail.display.equals(UP)) {
            statuTx.setText("已上架");
            // The listed state sets both activated and enabled, the review state clears both, and
            // the delisted state keeps only enabled, so state-based styling of the label can tell
            // the three cases apart.
            statuTx.setActivated(true);
            statuTx.setEnabled(true);
            btn1.setVisibility(View.VISIBLE);
            btn2.setVisibility(View.GONE);
            btn1.setText("下架");
            btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setUpDown(DOWN);
                }
            });
        }
        //下架
        else if (detail.audit.equals("2")) {
            statuTx.setText("上架审核中");
            statuTx.setActivated(false);
            statuTx.setEnabled(false);
            btn1.setVisibility(View.GONE);
            btn2.setVisibility(View.GONE);
        } else {
            statuTx.setText("已下架");
            statuTx.setEnabled(true);
            statuTx.setActivated(false);
            btn1.setVisibility(View.VISIBLE);
            btn2.setVisibility(View.VISIBLE);
            btn1.setText("上架");
            btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setUpDown(UP);
                }
            });
            btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The whole detail goes to the editor as an extra, and REQUEST_CODE_EDIT
                    // brings the result back to onActivityResult.
                    Intent intent = new Intent();
                    intent.setClass(context, GoodsEditActivity.class);
                    intent.putExtra("detail", detail);
                    startActivityForResult(intent, REQUEST_CODE_EDIT);
                }
            });
        }
    }

    /**
     * Asks the server to set the product's display to UP or DOWN. The server's message is toasted
     * whatever the outcome, and only on success is detail.display changed and setBtns rerun, so
     * the screen switches state without a reload. E.g. tapping 下架 sends "1" and, on success, shows
     * the delisted state with list and edit buttons, unless audit is "2".
     */
    public void setUpDown(final String display) {
        String url = Url.API_URL + "/product/set_product_display";
        paramMap.put("id", goodsId);
        paramMap.put("display", display);
        MyOkHttp.getInstance().get(url, paramMap, new GsonCallback<BaseResp>() {
            @Override
            public void onSuccess(BaseResp response) {
                ToastUtil.show(context, response.getMsg());
                if (response.isSuccess()) {
                    detail.display = display;
                    setBtns();
                }
            }

            @Override
            public void onFailure(int code) {

            }
        });
    }

    /**
     * Toggles one spec's visibility. The request carries the opposite of its current display: "0"
     * becomes "1" and any other value becomes "0". On success the same flip is applied to the held
     * spec before the list redraws. E.g. display "0" sends "1" and leaves the spec at "1".
     */
    public void setSpecsDisplay(final GoodsDetail.TagListBean specs) {
        String url = Url.API_URL + "/product/product_tag_display";
        paramMap.put("id", specs.id);
        paramMap.put("display", specs.display.equals("0") ? "1" : "0");
        MyOkHttp.getInstance().get(url, paramMap, new GsonCallback<BaseResp>() {
            @Override
            public void onSuccess(BaseResp response) {
                ToastUtil.show(context, response.getMsg());
                if (response.isSuccess()) {
                    specs.display = specs.display.equals("0") ? "1" : "0";
                    specsAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int code) {

            }
        });
    }
}
