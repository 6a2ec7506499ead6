/*
 * Exercises the product edit screen, its spec sub-screen and its tag sub-screen. setUp logs in,
 * grants storage and camera permissions, and copies three stub images into the public pictures
 * directory so the image picker has something to list. A sub-screen launched for a result is
 * opened with forResult, which stores its request code in the static request field; returnTo then
 * feeds that screen's result back to its launcher, so the two calls must pair up in order. After
 * that, the tests read the stub server's goods records to check what was saved.
 */
package com.telrelix.huiboss.goods;

import static com.telrelix.huiboss.goods.GccUi.*;
import static org.junit.Assert.*;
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
import android.widget.Switch;

import com.aigestudio.wheelpicker.WheelPicker;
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

import stub.server.StubServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;

/** Adding and editing a product, its specs and its service tags. */
@RunWith(RobolectricTestRunner.class)
public class GoodsEditTest {
    /**
     * Request code of the last screen opened by forResult. returnTo reuses it, so a second
     * forResult before the matching returnTo overwrites it.
     */
    static int request;

    @Before
    public void setUp() throws Exception {
        login();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // Copies 1.png to 3.png as p1.png to p3.png. REPLACE_EXISTING lets each test repeat the
        // copy without failing on files left by an earlier run.
        for (int i = 1; i <= 3; i++) {
            Files.copy(new File("stubs/files/goods/" + i + ".png").toPath(), new File(dir, "p" + i + ".png").toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** The screen a opened for a result; returnTo hands its result back. */
    static <T extends Activity> T forResult(Activity a, Class<T> cls) {
        ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        // Fails unless the screen started for a result is the expected class.
        assertEquals(cls.getName(), req.intent.getComponent().getClassName());
        request = req.requestCode;
        return open(cls, req.intent);
    }

    static void returnTo(Activity a, Activity from) {
        // The sub-screen must already have finished itself, so its result code and intent are
        // final.
        assertTrue(from.isFinishing());
        shadowOf(a).callOnActivityResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        // Settles twice, so work queued while the first round of results is handled also runs
        // before the caller asserts.
        Backend.settle();
        Backend.settle();
    }

    /** Ticks the given images in the picker a just opened (single mode returns at the first tick). */
    static void pickImages(Activity a, int... positions) {
        ImageGridActivity picker = forResult(a, ImageGridActivity.class);
        // The first child of the content view is the picker's layout root. Its child 2 is cast to
        // the image grid, and child 2 of its child 0 is clicked to confirm a multi selection.
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        for (int p : positions) ((GridView) root.getChildAt(2)).performItemClick(null, p, p);
        // In single mode the first tick already returns, so the confirm click is needed only in
        // multi mode.
        if (ImagePicker.getInstance().isMultiMode()) ((ViewGroup) root.getChildAt(0)).getChildAt(2).performClick();
        returnTo(a, picker);
    }

    static void pickCategory(GoodsEditActivity a, int top, int cate, int sub) {
        // Opens the category dialog; the three wheels are then set to top, cate and sub before
        // select applies them.
        click(a, R.id.tv_goods_cate);
        ((WheelPicker) a.cateDialog.findViewById(R.id.wp1)).setSelectedItemPosition(top);
        ((WheelPicker) a.cateDialog.findViewById(R.id.wp2)).setSelectedItemPosition(cate);
        ((WheelPicker) a.cateDialog.findViewById(R.id.wp3)).setSelectedItemPosition(sub);
        click(a.cateDialog.findViewById(R.id.select));
    }

    static void pickTags(GoodsEditActivity a, int... tags) {
        click(a, R.id.tv_goods_tag);
        GoodsTagActivity t = forResult(a, GoodsTagActivity.class);
        for (int i : tags) click(((TagFlowLayout) t.findViewById(R.id.flowlayout)).getChildAt(i));
        click(t, R.id.right);
        returnTo(a, t);
    }

    static void pickPensionType(GoodsEditActivity a, int i) {
        click(a, R.id.pensionv);
        ((ListView) ((ViewGroup) dialog().findViewById(android.R.id.content)).getChildAt(0)).performItemClick(null, i, i);
    }

    static GoodsSpecsActivity fillSpec(GoodsSpecsActivity s, String name, String price) {
        fill(s, R.id.specs_title, name);
        click(s, R.id.unit);
        // Picks item 1 of the unit dialog.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Weight, original price, pension price and stock are all filled with "9", which is why
        // the saved spec later reads pension price 9.
        for (int id : new int[]{R.id.weight, R.id.primary_price, R.id.pension_price, R.id.inventory}) fill(s, id, "9");
        fill(s, R.id.sale_price, price);
        return s;
    }

    @Test
    public void addsAProductWithCategoryTagsPensionSpecAndImages() {
        GoodsEditActivity a = open(GoodsEditActivity.class, new Intent());
        fill(a, R.id.tv_goods_title, "鲜橙");
        fill(a, R.id.tv_sub_title, "现摘现发");
        // Picks position 1 on each wheel. The label shows the three names, and the record saved
        // later holds their ids.
        pickCategory(a, 1, 1, 1);
        assertEquals("康养服务 - 康复理疗 - 针灸", text(a, R.id.tv_goods_cate));
        // Ticks tags 0 and 3, so exactly two tags appear back on the edit screen.
        pickTags(a, 0, 3);
        assertEquals(2, ((TagFlowLayout) a.findViewById(R.id.goods_tag_flow)).getChildCount());
        // Pension on, which is why the spec screen below shows its pension field and a pension
        // type can be picked.
        click(a, R.id.kangyang_on);
        pickPensionType(a, 1);
        assertEquals("社区养老", text(a, R.id.pension_type));
        click(a, R.id.real_on);

        click(a, R.id.add_specs);
        GoodsSpecsActivity spec = forResult(a, GoodsSpecsActivity.class);
        assertEquals(View.VISIBLE, spec.findViewById(R.id.pensionv).getVisibility());
        click(fillSpec(spec, "一箱", "25"), R.id.save);
        returnTo(a, spec);

        click(a, R.id.img_top);
        pickImages(a, 0);
        // Tapping the first detail-image cell opens the picker. The assertion below requires multi
        // mode here, while the top image is picked singly.
        a.imgInfoGrid.performItemClick(null, 0, 0);
        Backend.settle();
        assertTrue("detail images are picked several at a time", ImagePicker.getInstance().isMultiMode());
        pickImages(a, 1, 2);
        assertEquals(2, a.selImgs.size());

        click(a, R.id.save);
        // Allows up to five settles for the upload and save requests, and stops early once the
        // screen has finished.
        for (int i = 0; i < 5 && !a.isFinishing(); i++) Backend.settle();
        assertEquals("提交成功，等待审核", toast());
        // The new product is expected under id 6 in the server's goods array.
        JsonObject g = find("goods", "6");
        // Joining six stored fields into one string makes a single assertion report all of them
        // when any one differs.
        assertEquals("鲜橙|22|222|2|52|2", String.join("|", str(g, "title"), str(g, "category"), str(g, "subclass"),
                str(g, "pension_display"), str(g, "pension_category"), str(g, "audit")));
        assertEquals(2, g.getAsJsonArray("imgs").size());
        // The title image was uploaded first, and the stored path points at the server's upload
        // area.
        assertTrue(str(g, "title_img").startsWith("/files/up/"));
        JsonObject s = g.getAsJsonArray("tag_list").get(0).getAsJsonObject();
        // Spec name, pension price and unit come from fillSpec: "一箱", "9" and unit item 1.
        assertEquals("一箱 9 个", str(s, "tagname") + " " + str(s, "pension_price") + " " + str(s, "unit"));
    }

    @Test
    public void editingSavesImagesAndSpecsAtOnceAndThenTheFields() {
        GoodsEditActivity a = open(GoodsEditActivity.class, new Intent().putExtra("goodsId", "1"));
        assertEquals("编辑商品", text(a, R.id.title));
        assertEquals("红富士苹果", text(a, R.id.tv_goods_title));
        // In edit mode, deleting an image removes it on the server at once, leaving 1 of the 2.
        click(row(a.imgInfoGrid, 0).findViewById(R.id.img_del));
        assertEquals(1, find("goods", "1").getAsJsonArray("imgs").size());
        // Position 1 is the cell after the one remaining image. Picking two images there brings
        // the server count to 3 without pressing save.
        a.imgInfoGrid.performItemClick(null, 1, 1);
        Backend.settle();
        pickImages(a, 0, 1);
        assertEquals(3, find("goods", "1").getAsJsonArray("imgs").size());
        assertEquals(3, a.selImgs.size());

        for (String price : new String[]{"28.80", "27.70"}) { // the same spec twice: both edits are saved
            // Each pass edits spec row 0 and checks the server's price right after returnTo, so
            // each spec edit is saved on its own.
            click(row(a.specsList, 0).findViewById(R.id.edit));
            GoodsSpecsActivity s = forResult(a, GoodsSpecsActivity.class);
            fill(s, R.id.sale_price, price);
            click(s, R.id.save);
            returnTo(a, s);
            assertEquals(price, str(find("goods", "1").getAsJsonArray("tag_list").get(0).getAsJsonObject(), "price"));
        }
        // Deleting spec row 1 also takes effect on the server at once, leaving one spec.
        click(row(a.specsList, 1).findViewById(R.id.del));
        assertEquals(1, find("goods", "1").getAsJsonArray("tag_list").size());

        fill(a, R.id.tv_goods_title, "红富士苹果 特级");
        // Only the text fields wait for the main save, which finishes the screen with RESULT_OK.
        click(a, R.id.save);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("红富士苹果 特级", str(find("goods", "1"), "title"));
    }

    @Test
    public void aSpecRowBoundForEditingShowsTheShopFieldsWhenEditingEnds() {
        GoodsEditActivity a = open(GoodsEditActivity.class, new Intent().putExtra("goodsId", "1"));
        View r = row(a.specsList, 0);
        // A row bound while the adapter is editable shows the edit controls.
        assertEquals(View.VISIBLE, r.findViewById(R.id.oprate).getVisibility());
        a.specsAdapter.setEditable(false);
        // The same row view is passed back in as convertView, so the adapter must reset each
        // field's visibility itself rather than rely on a freshly inflated row.
        r = a.specsAdapter.getView(0, r, a.specsList);
        for (int id : new int[]{R.id.hide, R.id.sale_amount, R.id.rush_view, R.id.rush_time_view}) {
            assertEquals(View.VISIBLE, r.findViewById(id).getVisibility());
        }
        assertEquals(View.GONE, r.findViewById(R.id.oprate).getVisibility());
        a.specsAdapter.setEditable(true);
        // Switching back to editable hides the shop fields again on the same recycled view.
        assertEquals(View.GONE, a.specsAdapter.getView(0, r, a.specsList).findViewById(R.id.hide).getVisibility());
    }

    @Test
    public void aFailedOrRefusedCategoryListClosesTheLoadingDialog() throws Exception {
        String path = "/product/product_save_category";
        // Keeps the real handler so that finally can put it back for later tests on the same
        // server.
        StubServer.Handler lists = server.handler(path);
        server.route(path, req -> {
            throw new IllegalStateException("down");
        });
        try {
            GoodsEditActivity a = open(GoodsEditActivity.class, new Intent());
            // After the failed category request, the loading dialog must be closed.
            assertFalse(dialog().isShowing());
            // With no categories loaded, the category label and both pension controls must not
            // open the category dialog, so cateDialog stays null.
            click(a, R.id.tv_goods_cate);
            click(a, R.id.kangyang_on);
            click(a, R.id.pensionv);
            assertNull(a.cateDialog);
            server.route(path, req -> {
                // A refusal this time, with code 0 and a message; the loading dialog must close in
                // this case too.
                throw new StubServer.Fail(0, "暂无分类");
            });
            open(GoodsEditActivity.class, new Intent());
            assertFalse(dialog().isShowing());
        } finally {
            server.route(path, lists);
        }
    }

    @Test
    public void validationToastsFireInOrderAndNoTagsDoNotCrash() {
        GoodsEditActivity a = open(GoodsEditActivity.class, new Intent());
        // The order in which save reports missing fields; each step fills only the field just
        // reported.
        String[] expected = {"标题不能为空", "副标题不能为空", "请选择商品分类", "请选择商品标签", "请选择是否康养", "请选择是否实物",
                "服务类型不能为空", "商品规格不能为空"};
        for (int step = 0; step < expected.length; step++) {
            click(a, R.id.save);
            assertEquals(expected[step], toast());
            if (step == 0) fill(a, R.id.tv_goods_title, "t");
            if (step == 1) fill(a, R.id.tv_sub_title, "s");
            if (step == 2) pickCategory(a, 0, 0, 0);
            if (step == 3) {
                // Confirming the tag screen with nothing ticked keeps the tag check failing, and
                // it must not crash.
                pickTags(a);
                click(a, R.id.save);
                assertEquals("请选择商品标签", toast());
                pickTags(a, 0);
            }
            if (step == 4) click(a, R.id.kangyang_on);
            if (step == 5) click(a, R.id.real_off);
            // Nothing fills the spec list, so the last save stops at the spec check.
            if (step == 6) pickPensionType(a, 0);
        }
    }

    @Test
    public void theSubclassAlwaysBelongsToTheChosenCategory() {
        GoodsEditActivity a = open(GoodsEditActivity.class, new Intent());
        click(a, R.id.tv_goods_cate);
        ((WheelPicker) a.cateDialog.findViewById(R.id.wp2)).setSelectedItemPosition(1);
        ((WheelPicker) a.cateDialog.findViewById(R.id.wp1)).setSelectedItemPosition(1);
        assertEquals("[推拿, 针灸]", ((WheelPicker) a.cateDialog.findViewById(R.id.wp3)).getData().toString());
        click(a.cateDialog.findViewById(R.id.select));
        // The stored ids pair a category with a subclass of that same category.
        assertEquals("22/221", a.category + "/" + a.subclass);
    }

    @Test
    public void specScreenPicksAUnitValidatesAndSavesLocallyOrToTheServer() {
        // Passing is_pension 2 makes the pension price a required field, as the expected messages
        // show.
        GoodsSpecsActivity s = open(GoodsSpecsActivity.class, new Intent().putExtra("is_pension", 2));
        String[] expected = {"规格名称不能为空", "单位不能为空", "重量不能为空", "售价不能为空", "原价不能为空", "康养价格不能为空", "库存不能为空"};
        // 0 marks the unit, which is chosen from a dialog rather than typed.
        int[] fields = {R.id.specs_title, 0, R.id.weight, R.id.sale_price, R.id.primary_price, R.id.pension_price, R.id.inventory};
        for (int i = 0; i < expected.length; i++) {
            click(s, R.id.save);
            assertEquals(expected[i], toast());
            if (fields[i] != 0) fill(s, fields[i], "5");
            if (fields[i] != 0) continue;
            click(s, R.id.unit);
            AlertDialog units = ShadowAlertDialog.getLatestAlertDialog();
            // The unit dialog offers four items; item 3 becomes the unit text.
            assertEquals(4, shadowOf(units).getItems().length);
            shadowOf(units).clickOnItem(3);
            assertEquals("次", text(s, R.id.unit));
        }
        ((Switch) s.findViewById(R.id.is_vip)).setChecked(true);
        click(s, R.id.save);
        assertEquals("vip特价不能为空", toast());
        fill(s, R.id.vip_price, "4");
        click(s, R.id.save);
        // Without a product_id the spec only travels back in the result intent, so it has no
        // server id.
        GoodsDetail.TagListBean local = (GoodsDetail.TagListBean) shadowOf(s).getResultIntent().getSerializableExtra("specs");
        assertEquals("次", local.unit);
        assertNull(local.id);

        // With a product_id the spec is saved on the server, and the bean returned carries the
        // server's id. This screen hides the pension field.
        GoodsSpecsActivity edit = open(GoodsSpecsActivity.class, new Intent().putExtra("product_id", "5"));
        assertEquals(View.GONE, edit.findViewById(R.id.pensionv).getVisibility());
        click(fillSpec(edit, "5kg桶装", "99"), R.id.save);
        assertEquals("规格已保存", toast());
        // The new spec is expected at index 1 of product 5's spec list.
        JsonObject saved = find("goods", "5").getAsJsonArray("tag_list").get(1).getAsJsonObject();
        assertEquals("5kg桶装", str(saved, "tagname"));
        assertEquals(str(saved, "id"), ((GoodsDetail.TagListBean) shadowOf(edit).getResultIntent().getSerializableExtra("specs")).id);
    }

    @Test
    public void tagScreenPicksAtMostFourAndReturnsThem() {
        StringBuilder json = new StringBuilder("[");
        // Builds a JSON array of five tags, ids "1" to "5" named t1 to t5.
        for (int i = 1; i <= 5; i++) json.append(i > 1 ? "," : "").append("{\"id\":\"").append(i).append("\",\"c_name\":\"t").append(i).append("\"}");
        GoodsTagActivity t = open(GoodsTagActivity.class, new Intent().putExtra("tags", json + "]")
                .putIntegerArrayListExtra("sel", new ArrayList<>(Collections.singletonList(1))));
        assertEquals("1/4", text(t, R.id.count));
        TagFlowLayout flow = t.findViewById(R.id.flowlayout);
        // Positions 0, 2 and 3 reach the limit of four, so the tap on 4 is ignored and t5 stays
        // out.
        for (int i : new int[]{0, 2, 3, 4}) click(flow.getChildAt(i));
        assertEquals("4/4", text(t, R.id.count));
        click(t, R.id.right);
        Intent out = shadowOf(t).getResultIntent();
        assertEquals(4, out.getIntegerArrayListExtra("sel").size());
        assertTrue(out.getStringExtra("tags").contains("t2"));
        assertFalse(out.getStringExtra("tags").contains("t5"));
    }
}
