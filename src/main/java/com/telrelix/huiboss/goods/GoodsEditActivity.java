/*
 * Screen for creating a product or editing an existing one. It collects a title, subtitle,
 * three-level category, service tags, the isKangyang and isReal choices, specs and images, then
 * sends them to the product API. onCreate wires the views and fills the form from a passed
 * GoodsDetail or from one fetched by id. It loads the category and tag lists the pickers need in
 * both modes, and picker screens report back through onActivityResult. In create mode images stay
 * local until save chains compressHeader, compressInfo and one multipart upload; in edit mode
 * image changes and spec deletions are sent at once, and save sends only the form fields.
 */
package com.telrelix.huiboss.goods;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telrelix.huiboss.BaseActivity;
import com.telrelix.huiboss.R;
import com.telrelix.huiboss.bean.GoodsCateTag;
import com.telrelix.huiboss.bean.GoodsDetail;
import com.telrelix.huiboss.bean.ImgBean;
import com.telrelix.huiboss.contant.Url;
import com.telrelix.huiboss.net.GsonCallback;
import com.telrelix.huiboss.net.MyOkHttp;
import com.telrelix.huiboss.util.DialogUtil;
import com.telrelix.huiboss.util.OnClickListener;
import com.telrelix.huiboss.util.ToastUtil;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.net.myokhttp.BaseResp;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.ExplainReasonCallbackWithBeforeParam;
import com.permissionx.guolindev.callback.RequestCallback;
import com.permissionx.guolindev.request.ExplainScope;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class GoodsEditActivity extends BaseActivity {
    TextView titleTx, subTitleTx, cateTx;
    /**
     * Comma-joined ids of the chosen service tags, built in onActivityResult; save refuses the
     * form while it is empty.
     */
    String cate_tag_id;
    ImageView tagMore, headerImg;
    RadioGroup isKangyangGroup, isRealGroup;
    View pensionTypeV;
    TextView pensionTypeTx;
    ListView specsList;
    /**
     * Category, service-tag and service-type lists from getCateTag; it stays null if that call
     * fails, and onClick then ignores taps on those three pickers.
     */
    GoodsCateTag cateData;
    public static final int ACT_SELECT_PHOTO_HEADER = 111;// 从相册选择主图的请求码
    public static final int ACT_SELECT_PHOTO_INFO = 112;// 从相册选择详情图的请求码
    GoodsSpecsAdapter specsAdapter;
    /**
     * Local path of the picked header image; in create mode it is compressed only at save, and an
     * empty value means no header is sent.
     */
    String headerImgPath;
    /**
     * Images shown in the grid: local paths for a new product, server URLs for an edited one. In
     * edit mode its order matches detail.imgs, so a grid position also indexes the server image to
     * delete.
     */
    List<String> selImgs = new ArrayList<>();
    /**
     * Multipart files keyed by form name, such as title_img, product_img0 and product_img1;
     * emptied before each edit-mode image upload so earlier files are not sent again.
     */
    Map<String, File> fileMap = new HashMap<>();
    /**
     * Number of detail images compressed so far in the current compressInfo run; it also numbers
     * the product_img keys.
     */
    int count;
    InfoImgAdapter imgAdapter;
    GridView imgInfoGrid;
    /**
     * Product being edited; null means create mode, which decides whether changes go to the server
     * at once or only at save.
     */
    GoodsDetail detail;
    Dialog cateDialog;
    /**
     * Positions of the tags chosen last time, handed back to GoodsTagActivity so it can show them
     * as selected.
     */
    ArrayList<Integer> selTagPList = new ArrayList<>();
    List<GoodsDetail.ServiceTagBean> selTags;
    /**
     * Request codes for the tag and spec screens, kept apart from the two image codes above.
     */
    static int REQUEST_TAG = 100;
    static int REQUEST_SPECS = 101;
    String topclass, category, subclass;
    TagFlowLayout tagFlow;
    /**
     * Chosen service type; setData fills only its id, which is the one value save sends.
     */
    GoodsCateTag.PensionCategoryBean pensionBean;
    /**
     * Id passed instead of a full detail; getData then loads the product.
     */
    String goodsId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_edit);
        back();
        title("添加商品");
        titleTx = findViewById(R.id.tv_goods_title);
        subTitleTx = findViewById(R.id.tv_sub_title);
        cateTx = findViewById(R.id.tv_goods_cate);
        tagMore = findViewById(R.id.tv_goods_tag);
        isKangyangGroup = findViewById(R.id.tv_iskangyang);
        // The listener reads pensionTypeV and specsAdapter, which are assigned further down; this
        // works because it fires only on later check changes, from the user or from setData.
        isKangyangGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.kangyang_on) {
                    pensionTypeV.setVisibility(View.VISIBLE);
                    specsAdapter.setPension(true);
                } else {
                    pensionTypeV.setVisibility(View.GONE);
                    specsAdapter.setPension(false);
                }
            }
        });
        isRealGroup = findViewById(R.id.tv_isreal);
        pensionTypeV = findViewById(R.id.pensionv);
        pensionTypeTx = findViewById(R.id.pension_type);
        headerImg = findViewById(R.id.img_top);
        tagFlow = findViewById(R.id.goods_tag_flow);
        specsList = findViewById(R.id.specs_list);
        cateTx = findViewById(R.id.tv_goods_cate);
        findViewById(R.id.tv_goods_cate).setOnClickListener(this);
        findViewById(R.id.tv_goods_tag).setOnClickListener(this);
        findViewById(R.id.add_specs).setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.saveup).setOnClickListener(this);
        pensionTypeV.setOnClickListener(this);
        specsAdapter = new GoodsSpecsAdapter();
        specsAdapter.setEditable(true);
        // Matches the adapter to the group's initial check before any product data arrives.
        specsAdapter.setPension(isKangyangGroup.getCheckedRadioButtonId() == R.id.kangyang_on);
        specsAdapter.setOnClickListener(this);
        specsList.setAdapter(specsAdapter);
        findViewById(R.id.img_top).setOnClickListener(this);
        imgInfoGrid = findViewById(R.id.img_info_grid);
        imgAdapter = new InfoImgAdapter();
        imgAdapter.setDataList(selImgs);
        imgAdapter.setOcl(this);
        imgInfoGrid.setAdapter(imgAdapter);
        imgInfoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pickInfoImgs(position);
            }
        });
        // A full detail in the extras wins; otherwise a non-empty goodsId extra triggers a fetch,
        // and with neither the screen stays in create mode.
        detail = (GoodsDetail) getIntent().getSerializableExtra("detail");
        if (detail != null) {
            setData(detail);
            title("编辑商品");
        }else if (!TextUtils.isEmpty(goodsId = getIntent().getStringExtra("goodsId"))){
            title("编辑商品");
            getData(goodsId);
        }
        // The lists load in both modes, because the category, tag and service-type pickers all
        // read them.
        getCateTag();
    }

    /**
     * Asks for storage and camera access, then opens the multi-select picker only when the tapped
     * cell is the one right after the last image; taps on existing images do nothing here. The
     * limit keeps the grid at six: with 2 images, at most 4 more can be chosen.
     */
    private void pickInfoImgs(final int position) {
        PermissionX.init(this)
                .permissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA)
                .explainReasonBeforeRequest()
                .onExplainRequestReason(new ExplainReasonCallbackWithBeforeParam() {
                    @Override
                    public void onExplainReason(ExplainScope scope, List<String> deniedList, boolean beforeRequest) {
                        scope.showRequestReasonDialog(deniedList, "该功能需要您授权以下权限,用于图片上传", "确定", "取消");
                    }
                })
                .request(new RequestCallback() {
                    @Override
                    public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                        if (allGranted) {
                            if (position == selImgs.size()) {
                                Intent intent = new Intent(GoodsEditActivity.this, ImageGridActivity.class);
                                Log.d("cyd", "selImgs size:" + selImgs.size());
                                ImagePicker.getInstance().setMultiMode(true);
                                ImagePicker.getInstance().setSelectLimit(6 - selImgs.size());
                                ImagePicker.getInstance().setCrop(false);
                                startActivityForResult(intent, ACT_SELECT_PHOTO_INFO);
                            }
                        } else {
                            ToastUtil.show(GoodsEditActivity.this, "权限已拒绝");
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The category, tag and service-type pickers need the lists from getCateTag.
        if (cateData == null && (v.getId() == R.id.tv_goods_cate || v.getId() == R.id.tv_goods_tag || v.getId() == R.id.pensionv)) return;
        if (v.getId() == R.id.tv_goods_cate) {
            // An empty top level would break showCateDialog, which reads the first entry of each
            // level.
            if (cateData.getPro_cate_list().size() == 0) {
                ToastUtil.show(context, "商品分类为空");
                return;
            }
            showCateDialog();
        }
        if (v.getId() == R.id.tv_goods_tag) {
            Intent intent = new Intent();
            intent.setClass(context, GoodsTagActivity.class);
            intent.putExtra("tags", new Gson().toJson(cateData.getService_tag_list()));
            intent.putIntegerArrayListExtra("sel", selTagPList);
            startActivityForResult(intent, REQUEST_TAG);
        }
        // Deleting a spec of a saved product goes through the server first; in create mode it only
        // leaves the local list.
        if (v.getId() == R.id.del) {
            int position = (int) v.getTag();
            GoodsDetail.TagListBean specs = specsAdapter.getItem(position);
            if (detail != null) {
                delSpecs(specs);
            } else {
                specsAdapter.remove(specs);
            }
        }
        if (v.getId() == R.id.img_del) {
            int position = (int) v.getTag();
            if (detail != null) {
                // Only the image id is sent, so values left in the shared paramMap by earlier
                // requests are dropped first.
                paramMap.clear();
                infoImgDel(detail.imgs.get(position).getId(), position);
            } else {
                selImgs.remove(position);
                imgAdapter.notifyDataSetChanged();
            }
        }
        if (v.getId() == R.id.add_specs) {
            Intent intent = new Intent();
            intent.setClass(context, GoodsSpecsActivity.class);
            // product_id goes along only in edit mode.
            if (detail != null) intent.putExtra("product_id", detail.id);
            // is_pension is 1 when kangyang_off is checked and 2 otherwise, which includes the
            // case where neither button is checked.
            intent.putExtra("is_pension", isKangyangGroup.getCheckedRadioButtonId() == R.id.kangyang_off ? 1 : 2);
            startActivityForResult(intent, REQUEST_SPECS);
        }
        if (v.getId() == R.id.edit) {
            int position = (int) v.getTag();
            GoodsDetail.TagListBean specs = specsAdapter.getItem(position);
            Intent intent = new Intent();
            intent.setClass(context, GoodsSpecsActivity.class);
            intent.putExtra("is_pension", isKangyangGroup.getCheckedRadioButtonId() == R.id.kangyang_off ? 1 : 2);
            intent.putExtra("specs", specs);
            // Passing the position makes the result replace this row instead of adding a new one.
            intent.putExtra("position", position);
            startActivityForResult(intent, REQUEST_SPECS);
        }
        if (v.getId() == R.id.cancel) {
            finish();
        }
        if (v.getId() == R.id.save) {
            save();
        }
        if (v.getId() == R.id.img_top) {
            // The header picker runs in single mode without cropping, so exactly one image path
            // comes back.
            PermissionX.init(this)
                    .permissions(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA)
                    .explainReasonBeforeRequest()
                    .onExplainRequestReason(new ExplainReasonCallbackWithBeforeParam() {
                        @Override
                        public void onExplainReason(ExplainScope scope, List<String> deniedList, boolean beforeRequest) {
                            scope.showRequestReasonDialog(deniedList, "该功能需要您授权以下权限,用于图片上传", "确定", "取消");
                        }
                    })
                    .request(new RequestCallback() {
                        @Override
                        public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                            if (allGranted) {
                                Intent intent = new Intent(GoodsEditActivity.this, ImageGridActivity.class);
                                ImagePicker.getInstance().setMultiMode(false);
                                ImagePicker.getInstance().setCrop(false);
                                startActivityForResult(intent, ACT_SELECT_PHOTO_HEADER);
                            } else {
                                ToastUtil.show(GoodsEditActivity.this, "权限已拒绝");
                            }
                        }
                    });
        }
        if (v.getId() == R.id.pensionv) {
            // Builds the list of service-type names in the same order as the beans, so the tapped
            // position indexes the bean directly.
            int size = cateData.getPension_category_list().size();
            String[] stringsName = new String[size];
            for (int i = 0; i < size; i++) {
                stringsName[i] = cateData.getPension_category_list().get(i).getC_name();
            }
            DialogUtil.bottomList(context, stringsName, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    pensionBean = cateData.getPension_category_list().get(position);
                    pensionTypeTx.setText(pensionBean.getC_name());
                }
            });
        }
    }

    /**
     * Loads the product when only its id was passed, then fills the form. A failed call closes the
     * screen, since a save without the detail would add the product again.
     */
    public void getData(String goodsId) {
        Log.d("cyd","getData");
        String url = Url.API_URL + "/product/product_details";
        // The id goes into the shared paramMap, which getCateTag, called right after in onCreate,
        // also sends.
        paramMap.put("id",goodsId);
        MyOkHttp.getInstance().get(url, paramMap, new GsonCallback<BaseResp<GoodsDetail>>() {
            @Override
            public void onSuccess(BaseResp<GoodsDetail> resp) {
                if(resp.isSuccess()){
                    // Storing the fetched detail switches save and the image and spec actions to
                    // edit mode.
                    detail = resp.getData();
                    setData(detail);
                } else {
                    ToastUtil.show(context, resp.getMsg());
                    finish();
                }
            }

            @Override
            public void onFailure(int code) {
                ToastUtil.show(context, "网络异常,请稍后再试");
                finish();
            }
        });
    }

    /**
     * Copies a product into the form and into the fields save reads back. The category text joins
     * the three _cn names with no separator, unlike the picker, which joins them with " - ".
     */
    public void setData(GoodsDetail detail) {
        Glide.with(context).load(Url.IMG_URL + detail.title_thumb_img).placeholder(R.color.default_img).into(headerImg);
        titleTx.setText(detail.title);
        subTitleTx.setText(detail.description);
        cateTx.setText(detail.topclass_cn + detail.category_cn + detail.subclass_cn);
        topclass = detail.topclass;
        category = detail.category;
        subclass = detail.subclass;
        cate_tag_id = detail.cate_tag_id;
        setTag(detail.service_tag);
        // Only the id is known here, and save sends only that, so the service type survives an
        // edit without the list.
        pensionBean = new GoodsCateTag.PensionCategoryBean();
        pensionBean.setId(detail.pension_category);
        // pension_display "1" maps to kangyang_off and any other value to kangyang_on, the same
        // mapping save writes back. Checking fires the group listener, which also updates the spec
        // adapter.
        isKangyangGroup.check(detail.pension_display.equals("1") ? R.id.kangyang_off : R.id.kangyang_on);
        pensionTypeV.setVisibility(detail.pension_display.equals("1") ? View.GONE : View.VISIBLE);
        pensionTypeTx.setText(detail.pension_category_cn);
        // is_object "1" selects real_on; save writes "1" for real_on and "2" otherwise.
        isRealGroup.check(detail.is_object.equals("1") ? R.id.real_on : R.id.real_off);
        specsAdapter.setRushTime(detail.shop_cate_stime);
        specsAdapter.setDataList(detail.tag_list);
        // Server paths become full URLs, one per entry of detail.imgs and in the same order, which
        // the img_del branch relies on.
        for (ImgBean bean : detail.imgs) {
            selImgs.add(Url.IMG_URL + bean.getImg());
        }
        imgAdapter.setDataList(selImgs);
    }

    /**
     * Replaces the tag strip with one inflated label per tag, showing its c_name.
     */
    public void setTag(List<GoodsDetail.ServiceTagBean> data) {
        tagFlow.setAdapter(new TagAdapter<GoodsDetail.ServiceTagBean>(data) {
            @Override
            public View getView(FlowLayout parent, int position, GoodsDetail.ServiceTagBean goodsTag) {
                TextView tv = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.tag_goods_detail, tagFlow, false);
                tv.setText(goodsTag.c_name);
                return tv;
            }
        });

    }

    /**
     * Loads the picker lists behind the loading dialog; on a failed or unsuccessful response
     * cateData stays null and the pickers do nothing.
     */
    public void getCateTag() {
        loadDialog.show();
        String url = Url.API_URL + "/product/product_save_category";
        MyOkHttp.getInstance().get(url, paramMap, new GsonCallback<BaseResp<GoodsCateTag>>() {
            @Override
            public void onSuccess(BaseResp<GoodsCateTag> resp) {
                loadDialog.dismiss();
                if (resp.isSuccess()) {
                    cateData = resp.getData();
                }
            }

            @Override
            public void onFailure(int code) {
                loadDialog.dismiss();
            }
        });

    }

    /**
     * Builds the three-wheel bottom dialog once and reuses it, so the wheels keep the last choice
     * between openings.
     */
    public void showCateDialog() {
        if (cateDialog != null) {
            cateDialog.show();
            return;
        }
        cateDialog = new Dialog(context, R.style.dialog_alert);
        cateDialog.setContentView(R.layout.dialog_wheel3);
        final WheelPicker picker1 = cateDialog.findViewById(R.id.wp1);
        final WheelPicker picker2 = cateDialog.findViewById(R.id.wp2);
        final WheelPicker picker3 = cateDialog.findViewById(R.id.wp3);
        picker1.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                GoodsCateTag.ProCateListBean bean = (GoodsCateTag.ProCateListBean) data;
                picker2.setData(bean.getCate_list());
                // The second wheel keeps (or clamps) its position, so the third wheel gets the sub
                // list of the entry it now shows. Each level must have at least one entry.
                picker3.setData(bean.getCate_list().get(picker2.getCurrentItemPosition()).getSub_list());
            }
        });
        picker2.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            // Changing the middle wheel refills only the last one; the top wheel stays as it is.
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                GoodsCateTag.CateListBean bean = (GoodsCateTag.CateListBean) data;
                picker3.setData(bean.getSub_list());
            }
        });
        // The starting data is the first entry at each level, matching the wheels' starting
        // positions.
        picker1.setData(cateData.getPro_cate_list());
        picker2.setData(cateData.getPro_cate_list().get(0).getCate_list());
        picker3.setData(cateData.getPro_cate_list().get(0).getCate_list().get(0).getSub_list());
        cateDialog.findViewById(R.id.select).setOnClickListener(new OnClickListener() {
            @Override
            protected void onclick(View v) {
                cateDialog.dismiss();
                Log.d("cyd", picker1.getCurrentItemPosition() + " " + picker2.getCurrentItemPosition() + " " + picker3.getCurrentItemPosition());
                // The choice is read from the wheels at confirm time rather than from the
                // selection callbacks, so a wheel that was never scrolled still yields its first
                // item. For example, positions 1, 0, 2 give the ids of the second top entry, its
                // first child and that child's third sub entry.
                GoodsCateTag.ProCateListBean bean1 = (GoodsCateTag.ProCateListBean) picker1.getData().get(picker1.getCurrentItemPosition());
                GoodsCateTag.CateListBean bean2 = (GoodsCateTag.CateListBean) picker2.getData().get(picker2.getCurrentItemPosition());
                GoodsCateTag.SubListBean bean3 = (GoodsCateTag.SubListBean) picker3.getData().get(picker3.getCurrentItemPosition());
                topclass = bean1.getId();
                category = bean2.getId();
                subclass = bean3.getId();
                String cateName = bean1.getCate_name() + " - " + bean2.getCate_name() + " - " + bean3.getCate_name();
                cateTx.setText(cateName);
            }
        });
        cateDialog.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
            @Override
            protected void onclick(View v) {
                cateDialog.dismiss();
            }
        });
        // Pins the dialog to the bottom edge at full width.
        Window dialogWindow = cateDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        cateDialog.show();

    }

    /**
     * Deletes a saved spec by its id and removes the row only when the server reports success; the
     * server's message is shown on any response.
     */
    public void delSpecs(GoodsDetail.TagListBean tagListBean) {
        String url = Url.API_URL + "/product/product_tag_del";
        paramMap.put("id", tagListBean.id);
        MyOkHttp.getInstance().post(url, paramMap, new GsonCallback<BaseResp>() {
            @Override
            public void onSuccess(BaseResp resp) {
                ToastUtil.show(context, resp.getMsg());
                if (resp.isSuccess()) {
                    specsAdapter.remove(tagListBean);
                }
            }

            @Override
            public void onFailure(int code) {

            }
        });
    }

    /**
     * Checks the form in order and stops at the first gap with a toast, then fills paramMap and
     * branches. Create mode adds the specs as tagJson and chains compressHeader, compressInfo and
     * upload. Edit mode sends only the fields, with fileMap emptied and pic_num removed, because
     * its images were already sent when picked.
     */
    public void save() {
        // The id marks the request as an edit of an existing product.
        if (detail != null) paramMap.put("id", detail.id);
        String title = titleTx.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            ToastUtil.show(context, "标题不能为空");
            return;
        }
        paramMap.put("title", title);
        String subtitle = subTitleTx.getText().toString().trim();
        if (TextUtils.isEmpty(subtitle)) {
            ToastUtil.show(context, "副标题不能为空");
            return;
        }

        if (TextUtils.isEmpty(topclass) || TextUtils.isEmpty(category) || TextUtils.isEmpty(subclass)) {
            ToastUtil.show(context, "请选择商品分类");
            return;
        }
        if (TextUtils.isEmpty(cate_tag_id)) {
            ToastUtil.show(context, "请选择商品标签");
            return;
        }
        if (isKangyangGroup.getCheckedRadioButtonId() == -1) {
            ToastUtil.show(context, "请选择是否康养");
            return;
        }
        if (isRealGroup.getCheckedRadioButtonId() == -1) {
            ToastUtil.show(context, "请选择是否实物");
            return;
        }
        // A service type is required only while kangyang_on is checked.
        if (isKangyangGroup.getCheckedRadioButtonId() == R.id.kangyang_on&&pensionBean==null) {
            ToastUtil.show(context, "服务类型不能为空");
            return;
        }
        if (specsAdapter.isEmpty()) {
            ToastUtil.show(context, "商品规格不能为空");
            return;
        }


        paramMap.put("description", subtitle);
        paramMap.put("topclass", topclass);
        paramMap.put("category", category);
        paramMap.put("subclass", subclass);
        paramMap.put("cate_tag_id", cate_tag_id);
        // "2" means kangyang_on and "1" means off, matching how setData reads pension_display.
        paramMap.put("pension_display", isKangyangGroup.getCheckedRadioButtonId() == R.id.kangyang_on ? "2" : "1");
        if (isKangyangGroup.getCheckedRadioButtonId() == R.id.kangyang_on)
            paramMap.put("pension_category", pensionBean.getId());
        paramMap.put("is_object", isRealGroup.getCheckedRadioButtonId() == R.id.real_on ? "1" : "2");
        // Specs travel with the create request only; in edit mode they go through
        // GoodsSpecsActivity with the product id, and through delSpecs.
        if (detail==null)paramMap.put("tagJson", new Gson().toJson(specsAdapter.getDataList()));
        if(detail==null){
            compressHeader();
        }else {
            fileMap.clear();
            paramMap.remove("pic_num");
            upload();
        }

    }

    /**
     * Compresses the header image into the cache dir, leaving files under 100 KB as they are, and
     * adds it as title_img. In create mode it then moves on to the detail images; in edit mode it
     * uploads the header alone. With no header path it skips straight to compressInfo.
     */
    public void compressHeader() {
        if (!TextUtils.isEmpty(headerImgPath)) {
            Luban.with(context)
                    .load(headerImgPath)
                    .setTargetDir(getCacheDir().getPath())
                    .ignoreBy(100)
                    .setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(File file) {
                            fileMap.put("title_img", file);
                            if(detail!=null){
                                headerImgSubmit(file);
                                return;
                            }
                            compressInfo(selImgs);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // On failure the chain stops here, so nothing further is compressed or
                            // uploaded.
                            ToastUtil.show(context, "图片压缩失败");
                        }
                    }).launch();
        } else {
            compressInfo(selImgs);
        }
    }

    /**
     * Compresses a list of image paths and stores each result as product_img0, product_img1 and so
     * on, in callback order. Only when the counter reaches the list size is pic_num set and the
     * next step run: for 3 paths, keys 0 to 2 and pic_num "3". An empty list goes straight to
     * upload.
     */
    public void compressInfo(List<String> list) {
        if (!list.isEmpty()) {
            count = 0;
            Luban.with(context)
                    .load(list)
                    .ignoreBy(100)
                    .setTargetDir(getCacheDir().getPath())
                    .setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(File file) {

                            fileMap.put("product_img" + count, file);
                            count++;
                            if (count == list.size()) {
                                paramMap.put("pic_num", String.valueOf(list.size()));
                                // Edit mode adds the images to the existing product instead of
                                // saving the whole form.
                                if(detail!=null){
                                    infoImgSubmit();
                                    return;
                                }
                                upload();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            ToastUtil.show(context, "图片压缩失败");
                        }
                    }).launch();
        } else {
            upload();
        }

    }

    /**
     * Sends paramMap and fileMap as one multipart request to product_save. On success it posts a
     * GoodsEvent, type 1 for a new product and 0 for an edit, returns RESULT_OK and closes; a
     * failed response keeps the form open for another try.
     */
    public void upload() {
        loadDialog.show();
        String url = Url.API_URL + "/product/product_save";
        MyOkHttp.getInstance().upload(url, paramMap, fileMap, new GsonCallback<BaseResp<GoodsDetail>>() {

            @Override
            public void onSuccess(BaseResp<GoodsDetail> resp) {
                loadDialog.dismiss();
                ToastUtil.show(context, resp.getMsg());
                if (resp.isSuccess()) {
                    GoodsEvent goodsEvent=new GoodsEvent();
                    goodsEvent.type = detail==null?1:0;
                    EventBus.getDefault().post(goodsEvent);
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onFailure(int code) {
                loadDialog.dismiss();
                ToastUtil.show(context, "网络异常,请稍后再试");
            }
        });
    }

    /**
     * Replaces the header of the saved product. The view already shows the local image, so success
     * only shows the server's message.
     */
    public void headerImgSubmit(File file) {
        String url = Url.API_URL + "/product/product_title_img";
        paramMap.put("id", detail.id);
        fileMap.put("title_img", file);
        loadDialog.show();
        MyOkHttp.getInstance().upload(url, paramMap, fileMap, new GsonCallback<BaseResp>() {

            @Override
            public void onSuccess(BaseResp resp) {
                loadDialog.dismiss();
                ToastUtil.show(context, resp.getMsg());
                if (resp.isSuccess()) {
                }
            }

            @Override
            public void onFailure(int code) {
                loadDialog.dismiss();
            }
        });
    }

    /**
     * Removes the same position from detail.imgs and from selImgs only after the server confirms,
     * which keeps the two lists aligned.
     */
    public void infoImgDel(String id, final int pos) {
        String url = Url.API_URL + "/product/product_img_del";
        paramMap.put("id", id);
        MyOkHttp.getInstance().post(url, paramMap, new GsonCallback<BaseResp>() {

            @Override
            public void onSuccess(BaseResp resp) {
                ToastUtil.show(context, resp.getMsg());
                if (resp.isSuccess()) {
                    detail.imgs.remove(pos);
                    selImgs.remove(pos);
                    imgAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int code) {
            }
        });
    }

    /**
     * Adds the compressed images to the saved product, together with pic_num and the product_img
     * keys set by compressInfo. The returned image records are appended to detail.imgs and, as
     * URLs, to selImgs, so both lists grow in the same order.
     */
    public void infoImgSubmit() {
        String url = Url.API_URL + "/product/product_img_add";
        paramMap.put("product_id", detail.id);
        loadDialog.show();
        MyOkHttp.getInstance().upload(url, paramMap, fileMap, new GsonCallback<BaseResp<GoodsImgs>>() {

            @Override
            public void onSuccess(BaseResp<GoodsImgs> resp) {
                loadDialog.dismiss();
                ToastUtil.show(context, resp.getMsg());
                if (resp.isSuccess()) {
                    detail.imgs.addAll(resp.getData().getImgs());
                    for (ImgBean bean : resp.getData().getImgs()) {
                        selImgs.add(Url.IMG_URL + bean.getImg());
                    }
                    imgAdapter.notifyDataSetChanged();

                }
            }

            @Override
            public void onFailure(int code) {
                loadDialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("cyd", "onActivityResult:" + resultCode);
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS && data != null && requestCode == ACT_SELECT_PHOTO_HEADER) {//主图
            ArrayList<ImageItem> imageItems = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
            // Single mode returns one item; in create mode the path only waits for save.
            headerImgPath = imageItems.get(0).path;
            Glide.with(context).load(headerImgPath).centerCrop().into(headerImg);
            if(detail!=null){
                // Edit mode uploads at once, starting from empty maps so that no form fields or
                // older files go along.
                fileMap.clear();
                paramMap.clear();
                compressHeader();
            }

        }
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS && data != null && requestCode == ACT_SELECT_PHOTO_INFO) {//详情图
            ArrayList<ImageItem> imageItems = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
            List<String> list = new ArrayList<>();
            for (ImageItem item : imageItems) {
                list.add(item.path);
            }
            if(detail!=null){
                fileMap.clear();
                paramMap.clear();
                compressInfo(list);
            }else {
                // In create mode the paths join the grid and are compressed at save.
                selImgs.addAll(list);
                imgAdapter.notifyDataSetChanged();
            }
        }
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_TAG) {//选择商品标签
                // Kept so the tag screen can preselect the same positions next time.
                selTagPList = data.getIntegerArrayListExtra("sel");
                String tags = data.getStringExtra("tags");
                // An empty tags extra leaves the previous tags and cate_tag_id unchanged.
                if(TextUtils.isEmpty(tags))return;
                selTags = new Gson().fromJson(tags, new TypeToken<List<GoodsDetail.ServiceTagBean>>() {
                }.getType());
                String cateTagId = "";
                for (GoodsDetail.ServiceTagBean bean : selTags) {
                    cateTagId += bean.id + ",";
                }
                // Drops the trailing comma: ids 3 and 7 give "3,7,", whose last comma is at index
                // 3, so the result is "3,7". With no tags the string is empty, lastIndexOf gives
                // -1, the max turns it into 0, and cate_tag_id becomes empty, which save refuses.
                cate_tag_id = cateTagId.substring(0, Math.max(cateTagId.lastIndexOf(","), 0));
                setTag(selTags);
            }
            if (requestCode == REQUEST_SPECS) {//商品规格
                GoodsDetail.TagListBean specs = (GoodsDetail.TagListBean) data.getSerializableExtra("specs");
                int pos = data.getIntExtra("position", -1);
                // No position means a new spec, added at the top of the list; otherwise the edited
                // spec replaces its row.
                if (pos == -1) {
                    specsAdapter.addItem(specs, 0);
                } else {
                    specsAdapter.setItem(pos, specs);
                }
            }
        }

    }

}
