/*
 * Edits one goods specification (name, unit, weight, prices, stock and VIP flag) and hands the
 * result back to the calling screen. onCreate reads the spec, product id, list position and
 * pension flag from the intent. It fills the fields when a spec is given and fetches the unit list
 * in the background. save checks the fields in a fixed order and stops with a toast at the first
 * missing one. With no product id, the spec goes straight back through setResult. With one, it is
 * first posted to the server and returned only after the server accepts it and supplies its id.
 */
package com.telrelix.huiboss.goods;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.telrelix.huiboss.BaseActivity;
import com.telrelix.huiboss.R;
import com.telrelix.huiboss.bean.GoodsDetail;
import com.telrelix.huiboss.bean.SpecsUnit;
import com.telrelix.huiboss.contant.Url;
import com.telrelix.huiboss.net.GsonCallback;
import com.telrelix.huiboss.net.MyOkHttp;
import com.telrelix.huiboss.util.DeviceUtils;
import com.telrelix.huiboss.util.ToastUtil;
import com.net.myokhttp.BaseResp;

import java.util.List;

public class GoodsSpecsActivity extends BaseActivity {


    TextView specsTitleTx;//规格标题
    TextView unitTx;//单位
    TextView weightTx;//重量
    TextView salePriceTx;//售价
    TextView orignalPriceTx;//原价
    TextView inventoryTx;//库存
    TextView vipPriceTx;//vip特价
    TextView pensionPriceTx;//康养价格
    View pensionV;
    Switch vipSwitch;
    AlertDialog unitDialog;

    /**
     * Present only when an existing spec is passed in; its id is then sent with the save.
     */
    GoodsDetail.TagListBean specsBean;
    String productId;//编辑时会有产品id
    /**
     * The chosen unit, set from the spec being edited or from the unit dialog, and required by
     * save.
     */
    SpecsUnit unit;
    //单位
    List<SpecsUnit> unitList;
    /**
     * Row index given by the caller, -1 when absent, and returned unchanged with the result so the
     * caller can place the spec.
     */
    int position;

    /**
     * 1 hides the pension price field and any other value shows it, but save requires that price
     * only when the value is 2.
     */
    int isPension = 1;//是否开启了康养


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_specs);
        back();
        title("商品规格");
        specsTitleTx = (TextView) findViewById(R.id.specs_title);
        unitTx = (TextView) findViewById(R.id.unit);
        weightTx = (TextView) findViewById(R.id.weight);
        salePriceTx = (TextView) findViewById(R.id.sale_price);
        orignalPriceTx = (TextView) findViewById(R.id.primary_price);
        inventoryTx = (TextView) findViewById(R.id.inventory);
        vipPriceTx = (TextView) findViewById(R.id.vip_price);
        pensionV = findViewById(R.id.pensionv);
        pensionPriceTx = (TextView) findViewById(R.id.pension_price);
        vipSwitch = (Switch) findViewById(R.id.is_vip);

        specsBean = (GoodsDetail.TagListBean) getIntent().getSerializableExtra("specs");
        productId = getIntent().getStringExtra("product_id");
        position = getIntent().getIntExtra("position", -1);
        isPension = getIntent().getIntExtra("is_pension", 1);
        pensionV.setVisibility(isPension == 1 ? View.GONE : View.VISIBLE);
        if (specsBean != null) {
            // An edited spec's own product id replaces the one from the intent. That value decides
            // in save whether the server is called.
            productId = specsBean.product_id;
            setData(specsBean);
        }

        findViewById(R.id.save).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.unit).setOnClickListener(this);
        // The unit list is requested up front so the unit dialog can open without waiting.
        getUnit();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.save) {
            save();
        }
        if (v.getId() == R.id.cancel) {
            finish();
        }
        if (v.getId() == R.id.unit) {
            // The unit list arrives asynchronously from getUnit; a tap while it is missing asks
            // for it again.
            if (unitList != null) {
                showUnitDialog();
            } else {
                getUnit();
            }
        }
    }

    public void setData(GoodsDetail.TagListBean specsBean) {
        specsTitleTx.setText(specsBean.tagname);
        unit = new SpecsUnit(specsBean.unit_id, specsBean.unit);
        unitTx.setText(specsBean.unit);
        // Zero, null and unparsable values leave the field blank (the stock shows whenever it is
        // set, 0 included). For example, "0.00" parses to 0 and "abc" throws, so both show as
        // empty instead of text.
        if (isNumValid(specsBean.weight))
            weightTx.setText(specsBean.weight);
        if (isNumValid(specsBean.price)) {
            salePriceTx.setText(specsBean.price);
        }
        if (isNumValid(specsBean.original)) {
            orignalPriceTx.setText(specsBean.original);
        }
        if (isNumValid(specsBean.pension_price)) {
            pensionPriceTx.setText(specsBean.pension_price);
        }
        if (specsBean.inventory != null) {
            inventoryTx.setText(specsBean.inventory);
        }
        if (isNumValid(specsBean.vip_price)) {
            vipPriceTx.setText(specsBean.vip_price);
        }
        vipSwitch.setChecked(specsBean.is_vip.equals("1"));
    }

    private boolean isNumValid(String value) {
        if (value == null) {
            return false;
        }
        try {
            return Float.valueOf(value) != 0;
        } catch (Exception exception) {
            return false;
        }
    }

    public void getUnit() {
        String url = Url.API_URL + "/product/product_tag_unit_list";
        // A failed or unsuccessful response leaves unitList as it was.
        MyOkHttp.getInstance().post(url, paramMap, new GsonCallback<BaseResp<List<SpecsUnit>>>() {
            @Override
            public void onSuccess(BaseResp<List<SpecsUnit>> resp) {
                if (resp.isSuccess()) {
                    unitList = resp.getData();
                }
            }

            @Override
            public void onFailure(int errorCode) {

            }
        });
    }

    public void showUnitDialog() {
        // The dialog is built once from the unit list present at that time and then reused, so its
        // labels stay fixed even if unitList is later replaced.
        if (unitDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            String[] items = new String[unitList.size()];
            for (int i = 0; i < unitList.size(); i++) {
                items[i] = unitList.get(i).getC_name();
            }
            builder.setTitle("选择单位");
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // which is the tapped row index, matching the order in which the labels were
                    // built from unitList.
                    unit = unitList.get(which);
                    unitTx.setText(unit.getC_name());
                }
            });
            unitDialog = builder.create();
        }
        unitDialog.show();
        // After showing, the dialog window is sized to the full window width and half the window
        // height.
        int width = DeviceUtils.getWindowWidth(this);
        int height = DeviceUtils.getWindowHeight(this) / 2;
        unitDialog.getWindow().setLayout(width, height);
    }

    public void save() {
        // Checks run in this order and stop at the first problem: name, unit, weight, sale price,
        // original price, pension price (only when isPension is 2), stock, then VIP price (only
        // when the switch is on).
        String title = specsTitleTx.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            ToastUtil.show(context, "规格名称不能为空");
            return;
        }
        if (unit == null) {
            ToastUtil.show(context, "单位不能为空");
            return;
        }
        String weight = weightTx.getText().toString().trim();
        if (TextUtils.isEmpty(weight)) {
            ToastUtil.show(context, "重量不能为空");
            return;
        }
        String price = salePriceTx.getText().toString().trim();
        if (TextUtils.isEmpty(price)) {
            ToastUtil.show(context, "售价不能为空");
            return;
        }
        String orignal = orignalPriceTx.getText().toString().trim();
        if (TextUtils.isEmpty(orignal)) {
            ToastUtil.show(context, "原价不能为空");
            return;
        }
        final String pension_price = pensionPriceTx.getText().toString().trim();
        if (isPension == 2 && TextUtils.isEmpty(pension_price)) {
            ToastUtil.show(context, "康养价格不能为空");
            return;
        }

        String inventory = inventoryTx.getText().toString().trim();
        if (TextUtils.isEmpty(inventory)) {
            ToastUtil.show(context, "库存不能为空");
            return;
        }

        final String is_vip = vipSwitch.isChecked() ? "1" : "0";
        String vip_price = vipPriceTx.getText().toString().trim();
        if (TextUtils.isEmpty(vip_price)) {
            if (is_vip.equals("1")) {
                ToastUtil.show(context, "vip特价不能为空");
                return;
            }
        }
        // The spec handed back to the caller; its id is filled in only after a server save.
        final GoodsDetail.TagListBean specs = new GoodsDetail.TagListBean();
        specs.tagname = title;
        specs.weight = weight;
        specs.original = orignal;
        specs.price = price;
        specs.pension_price = pension_price;
        specs.inventory = inventory;
        specs.is_vip = vipSwitch.isChecked() ? "1" : "0";
        specs.vip_price = vip_price;
        specs.unit_id = unit.getId();
        specs.unit = unit.getC_name();
        specs.product_id = productId;

        // Without a product id nothing is sent. The spec goes back to the caller with its position
        // and this screen closes.
        if (productId == null) {
            Intent intent = new Intent();
            intent.putExtra("specs", specs);
            intent.putExtra("position", position);
            setResult(RESULT_OK, intent);
            finish();
            return;
        }

        paramMap.put("tagname", title);
        paramMap.put("unit_id", unit.getId());
        paramMap.put("unit", unit.getC_name());
        paramMap.put("weight", weight);
        paramMap.put("original", orignal);
        paramMap.put("price", price);
        paramMap.put("pension_price", pension_price);
        paramMap.put("inventory", inventory);
        paramMap.put("is_vip", is_vip);
        paramMap.put("vip_price", vip_price);
        // id is sent only when an existing spec was passed in.
        if (specsBean != null) {
            paramMap.put("id", specsBean.id);
        }
        if (productId != null) {
            paramMap.put("product_id", productId);
        }

        String url = Url.API_URL + "/product/product_tag_save";
        MyOkHttp.getInstance().post(url, paramMap, new GsonCallback<BaseResp<SpecsId>>() {
            @Override
            public void onSuccess(BaseResp<SpecsId> resp) {
                ToastUtil.show(context, resp.getMsg());
                // On a rejected save the screen stays open after showing the server message, so
                // the user can change the fields and try again.
                if (resp.isSuccess()) {
                    specs.id = resp.getData().id;
                    Intent intent = new Intent();
                    intent.putExtra("specs", specs);
                    intent.putExtra("position", position);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }

            @Override
            public void onFailure(int errorCode) {
                ToastUtil.show(context, "网络异常,请稍后再试");
            }
        });


    }

    /**
     * Shape of the save response data; only the id of the saved spec is read from it.
     */
    class SpecsId {
        String id;
    }
}
