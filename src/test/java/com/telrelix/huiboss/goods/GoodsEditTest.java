package com.telrelix.huiboss.goods;

import static com.telrelix.huiboss.goods.GccUi.click;
import static com.telrelix.huiboss.goods.GccUi.find;
import static com.telrelix.huiboss.goods.GccUi.row;
import static com.telrelix.huiboss.goods.GccUi.str;
import static com.telrelix.huiboss.goods.GccUi.text;
import static com.telrelix.huiboss.goods.GccUi.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.telrelix.huiboss.Backend;
import com.telrelix.huiboss.R;
import com.telrelix.huiboss.bean.GoodsDetail;
import com.zhy.view.flowlayout.TagFlowLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

/** Issue 6, jobs 5 to 7: adding and editing a product, its specs and its service tags. */
@RunWith(RobolectricTestRunner.class)
public class GoodsEditTest {

    @Before
    public void setUp() throws Exception {
        GccUi.login();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        for (int i = 1; i <= 3; i++) {
            Files.copy(new File("stubs/files/goods/" + i + ".png").toPath(), new File(dir, "p" + i + ".png").toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** Answers the picker the screen just opened by ticking the given images. */
    static void pickImages(Activity a, int... positions) {
        ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(ImageGridActivity.class.getName(), req.intent.getComponent().getClassName());
        ImageGridActivity picker = GccUi.open(ImageGridActivity.class, req.intent);
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        GridView grid = (GridView) root.getChildAt(2);
        for (int p : positions) grid.performItemClick(null, p, p);
        if (ImagePicker.getInstance().isMultiMode()) ((ViewGroup) root.getChildAt(0)).getChildAt(2).performClick();
        shadowOf(a).receiveResult(req.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Backend.settle();
        Backend.settle();
    }

    static int request;

    /** The screen a opened for a result; returnTo hands its result back. */
    static <T extends Activity> T forResult(Activity a, Class<T> cls) {
        ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(cls.getName(), req.intent.getComponent().getClassName());
        request = req.requestCode;
        return GccUi.open(cls, req.intent);
    }

    static void returnTo(Activity a, Activity from) {
        assertTrue(from.isFinishing());
        shadowOf(a).callOnActivityResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        Backend.settle();
    }

    static void pickCategory(GoodsEditActivity a, int top, int cate, int sub) {
        click(a, R.id.tv_goods_cate);
        ((WheelPicker) a.d.findViewById(R.id.wp1)).setSelectedItemPosition(top);
        ((WheelPicker) a.d.findViewById(R.id.wp2)).setSelectedItemPosition(cate);
        ((WheelPicker) a.d.findViewById(R.id.wp3)).setSelectedItemPosition(sub);
        click(a.d.findViewById(R.id.select));
    }

    static void fill(Activity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }

    static GoodsSpecsActivity fillSpec(GoodsSpecsActivity s, String name, String price) {
        fill(s, R.id.specs_title, name);
        click(s, R.id.unit);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        fill(s, R.id.weight, "1");
        fill(s, R.id.sale_price, price);
        fill(s, R.id.primary_price, "30");
        fill(s, R.id.pension_price, "20");
        fill(s, R.id.inventory, "9");
        return s;
    }

    @Test
    public void addsAProductWithCategoryTagsPensionSpecAndImages() {
        GoodsEditActivity a = GccUi.open(GoodsEditActivity.class, new Intent());
        assertEquals("添加商品", text(a, R.id.title));
        fill(a, R.id.tv_goods_title, "鲜橙");
        fill(a, R.id.tv_sub_title, "现摘现发");
        pickCategory(a, 1, 1, 1);
        assertEquals("康养服务 - 康复理疗 - 针灸", text(a, R.id.tv_goods_cate));

        click(a, R.id.tv_goods_tag);
        GoodsTagActivity tags = forResult(a, GoodsTagActivity.class);
        TagFlowLayout flow = tags.findViewById(R.id.flowlayout);
        click(flow.getChildAt(0));
        click(flow.getChildAt(3));
        click(tags, R.id.right);
        returnTo(a, tags);
        assertEquals(2, ((TagFlowLayout) a.findViewById(R.id.goods_tag_flow)).getChildCount());

        click(a, R.id.kangyang_on);
        assertEquals(View.VISIBLE, a.findViewById(R.id.pensionv).getVisibility());
        click(a, R.id.pensionv);
        ListView list = findList((ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView());
        list.performItemClick(null, 1, 1);
        Backend.settle();
        assertEquals("社区养老", text(a, R.id.pension_type));
        click(a, R.id.real_on);

        click(a, R.id.add_specs);
        GoodsSpecsActivity spec = forResult(a, GoodsSpecsActivity.class);
        assertEquals(View.VISIBLE, spec.findViewById(R.id.pensionv).getVisibility());
        click(fillSpec(spec, "一箱", "25"), R.id.save);
        returnTo(a, spec);
        assertEquals(1, a.specsAdapter.getCount());

        click(a, R.id.img_top);
        pickImages(a, 0);
        a.imgInfoGrid.performItemClick(null, 0, 0);
        Backend.settle();
        assertTrue("detail images are picked several at a time", ImagePicker.getInstance().isMultiMode());
        pickImages(a, 1, 2);
        assertEquals(2, a.selImgs.size());

        click(a, R.id.save);
        for (int i = 0; i < 5 && !a.isFinishing(); i++) Backend.settle();
        assertEquals("提交成功，等待审核", toast());
        assertTrue(a.isFinishing());
        JsonObject g = find("goods", "6");
        assertEquals("鲜橙", str(g, "title"));
        assertEquals("22", str(g, "category"));
        assertEquals("222", str(g, "subclass"));
        assertEquals("2", str(g, "pension_display"));
        assertEquals("52", str(g, "pension_category"));
        assertEquals("2", str(g, "audit"));
        assertEquals(2, g.getAsJsonArray("imgs").size());
        assertTrue(str(g, "title_img").startsWith("/files/up/"));
        JsonObject s = g.getAsJsonArray("tag_list").get(0).getAsJsonObject();
        assertEquals("一箱", str(s, "tagname"));
        assertEquals("20", str(s, "pension_price"));
        assertEquals("个", str(s, "unit"));
    }

    static ListView findList(ViewGroup v) {
        for (int i = 0; i < v.getChildCount(); i++) {
            View c = v.getChildAt(i);
            if (c instanceof ListView) return (ListView) c;
            if (c instanceof ViewGroup) {
                ListView l = findList((ViewGroup) c);
                if (l != null) return l;
            }
        }
        return null;
    }

    @Test
    public void editingSavesImagesAndSpecsAtOnceAndTheFields() {
        GoodsEditActivity a = GccUi.open(GoodsEditActivity.class, new Intent().putExtra("goodsId", "1"));
        assertEquals("编辑商品", text(a, R.id.title));
        assertEquals("红富士苹果", text(a, R.id.tv_goods_title));
        assertEquals(2, a.selImgs.size());

        click(row(a.imgInfoGrid, 0).findViewById(R.id.img_del));
        assertEquals(1, find("goods", "1").getAsJsonArray("imgs").size());
        a.imgInfoGrid.performItemClick(null, 1, 1);
        Backend.settle();
        pickImages(a, 0, 1);
        assertEquals(3, find("goods", "1").getAsJsonArray("imgs").size());
        assertEquals(3, a.selImgs.size());

        // The same spec edited twice: both edits reach the server.
        for (String price : new String[]{"28.80", "27.70"}) {
            click(row(a.specsList, 0).findViewById(R.id.edit));
            GoodsSpecsActivity s = forResult(a, GoodsSpecsActivity.class);
            fill(s, R.id.sale_price, price);
            click(s, R.id.save);
            returnTo(a, s);
            assertEquals(price, str(find("goods", "1").getAsJsonArray("tag_list").get(0).getAsJsonObject(), "price"));
        }
        click(row(a.specsList, 1).findViewById(R.id.del));
        assertEquals(1, find("goods", "1").getAsJsonArray("tag_list").size());

        fill(a, R.id.tv_goods_title, "红富士苹果 特级");
        click(a, R.id.save);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("红富士苹果 特级", str(find("goods", "1"), "title"));
    }

    @Test
    public void validationToastsFireInOrderAndNoTagsDoNotCrash() {
        GoodsEditActivity a = GccUi.open(GoodsEditActivity.class, new Intent());
        String[] expected = {"标题不能为空", "副标题不能为空", "请选择商品分类", "请选择商品标签", "请选择是否康养", "请选择是否实物",
                "服务类型不能为空", "商品规格不能为空"};
        for (int step = 0; step < expected.length; step++) {
            click(a, R.id.save);
            assertEquals(expected[step], toast());
            if (step == 0) fill(a, R.id.tv_goods_title, "t");
            if (step == 1) fill(a, R.id.tv_sub_title, "s");
            if (step == 2) pickCategory(a, 0, 0, 0);
            if (step == 3) {
                click(a, R.id.tv_goods_tag);
                GoodsTagActivity none = forResult(a, GoodsTagActivity.class);
                click(none, R.id.right);
                returnTo(a, none);
                click(a, R.id.save);
                assertEquals("请选择商品标签", toast());
                click(a, R.id.tv_goods_tag);
                GoodsTagActivity one = forResult(a, GoodsTagActivity.class);
                click(((TagFlowLayout) one.findViewById(R.id.flowlayout)).getChildAt(0));
                click(one, R.id.right);
                returnTo(a, one);
            }
            if (step == 4) click(a, R.id.kangyang_on);
            if (step == 5) click(a, R.id.real_off);
            if (step == 6) {
                click(a, R.id.pensionv);
                findList((ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, 0, 0);
            }
        }
    }

    @Test
    public void theSubclassAlwaysBelongsToTheChosenCategory() {
        GoodsEditActivity a = GccUi.open(GoodsEditActivity.class, new Intent());
        click(a, R.id.tv_goods_cate);
        ((WheelPicker) a.d.findViewById(R.id.wp2)).setSelectedItemPosition(1);
        ((WheelPicker) a.d.findViewById(R.id.wp1)).setSelectedItemPosition(1);
        assertEquals("[推拿, 针灸]", ((WheelPicker) a.d.findViewById(R.id.wp3)).getData().toString());
        click(a.d.findViewById(R.id.select));
        assertEquals("22", a.category);
        assertEquals("221", a.subclass);
    }

    @Test
    public void specScreenPicksAUnitValidatesAndSavesLocallyOrToTheServer() {
        GoodsSpecsActivity s = GccUi.open(GoodsSpecsActivity.class, new Intent().putExtra("is_pension", 2));
        String[] expected = {"规格名称不能为空", "单位不能为空", "重量不能为空", "售价不能为空", "原价不能为空", "康养价格不能为空", "库存不能为空"};
        int[] fields = {R.id.specs_title, 0, R.id.weight, R.id.sale_price, R.id.primary_price, R.id.pension_price, R.id.inventory};
        for (int i = 0; i < expected.length; i++) {
            click(s, R.id.save);
            assertEquals(expected[i], toast());
            if (fields[i] != 0) {
                fill(s, fields[i], "5");
            } else {
                click(s, R.id.unit);
                AlertDialog units = ShadowAlertDialog.getLatestAlertDialog();
                assertEquals(4, shadowOf(units).getItems().length);
                shadowOf(units).clickOnItem(3);
                assertEquals("次", text(s, R.id.unit));
            }
        }
        ((android.widget.Switch) s.findViewById(R.id.is_vip)).setChecked(true);
        click(s, R.id.save);
        assertEquals("vip特价不能为空", toast());
        fill(s, R.id.vip_price, "4");
        click(s, R.id.save);
        assertTrue(s.isFinishing());
        GoodsDetail.TagListBean local = (GoodsDetail.TagListBean) shadowOf(s).getResultIntent().getSerializableExtra("specs");
        assertEquals("次", local.unit);
        assertEquals(null, local.id);

        GoodsSpecsActivity edit = GccUi.open(GoodsSpecsActivity.class, new Intent().putExtra("product_id", "5"));
        assertEquals(View.GONE, edit.findViewById(R.id.pensionv).getVisibility());
        click(fillSpec(edit, "5kg桶装", "99"), R.id.save);
        assertEquals("规格已保存", toast());
        JsonArray specs = find("goods", "5").getAsJsonArray("tag_list");
        assertEquals("5kg桶装", str(specs.get(1).getAsJsonObject(), "tagname"));
        GoodsDetail.TagListBean saved = (GoodsDetail.TagListBean) shadowOf(edit).getResultIntent().getSerializableExtra("specs");
        assertEquals(str(specs.get(1).getAsJsonObject(), "id"), saved.id);
    }

    @Test
    public void tagScreenPicksAtMostFourAndReturnsThem() {
        Intent in = new Intent().putExtra("tags", "[{\"id\":\"1\",\"c_name\":\"包邮\"},{\"id\":\"2\",\"c_name\":\"正品保障\"},"
                + "{\"id\":\"3\",\"c_name\":\"七天无理由\"},{\"id\":\"4\",\"c_name\":\"送货上门\"},{\"id\":\"5\",\"c_name\":\"老年优惠\"}]")
                .putIntegerArrayListExtra("sel", new ArrayList<>(java.util.Collections.singletonList(1)));
        GoodsTagActivity t = GccUi.open(GoodsTagActivity.class, in);
        assertEquals("1/4", text(t, R.id.count));
        TagFlowLayout flow = t.findViewById(R.id.flowlayout);
        for (int i : new int[]{0, 2, 3, 4}) click(flow.getChildAt(i));
        assertEquals("4/4", text(t, R.id.count));
        assertEquals(4, flow.getSelectedList().size());
        assertFalse(flow.getSelectedList().contains(4));
        click(t, R.id.right);
        Intent out = shadowOf(t).getResultIntent();
        assertEquals(4, out.getIntegerArrayListExtra("sel").size());
        assertTrue(out.getStringExtra("tags").contains("正品保障"));
        assertFalse(out.getStringExtra("tags").contains("老年优惠"));
    }
}
