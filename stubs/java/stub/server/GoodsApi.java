package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * The back-end stand-in's goods endpoints (/product/*), on the keys categories (three levels: top
 * class, category, subclass), goods (with imgs and tag_list specs), goods_tags (kind "service" or
 * "pension") and units. display "0" on shelf, "1" off; audit "2" waits for audit, "1" passed; a
 * spec's display "1" shown, "0" hidden.
 */
class GoodsApi {
    static final int PAGE = 10;

    static void register(StubServer s) {
        s.route("/product/product_category", req -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : s.array("categories")) {
                JsonObject top = e.getAsJsonObject();
                JsonObject o = pick(top, "id", "cate_name");
                JsonArray subs = new JsonArray();
                for (JsonElement c : top.getAsJsonArray("list")) subs.add(pick(c.getAsJsonObject(), "id", "cate_name"));
                o.add("list", subs);
                out.add(o);
            }
            return out;
        });
        s.route("/product/product_list", req -> {
            String topclass = req.param("topclass", null), category = req.param("category", null), key = req.param("key", null);
            JsonArray rows = new JsonArray();
            for (int i = s.array("goods").size() - 1; i >= 0; i--) {
                JsonObject g = s.array("goods").get(i).getAsJsonObject();
                if (topclass != null && !topclass.equals(StubServer.str(g, "topclass"))) continue;
                if (category != null && !category.equals(StubServer.str(g, "category"))) continue;
                if (key != null && !StubServer.str(g, "title").contains(key.trim())) continue;
                rows.add(pick(g, "id", "title", "addtime", "all_sale_num", "title_img", "display", "audit"));
            }
            JsonObject data = new JsonObject();
            data.add("list", StubServer.page(rows, req.intParam("p", 1), PAGE));
            return data;
        });
        s.route("/product/set_product_display", req -> {
            JsonObject g = goods(s, req.need("id"));
            String display = req.need("display");
            if (!display.equals("0") && !display.equals("1")) throw new StubServer.Fail(0, "参数错误");
            if ("2".equals(StubServer.str(g, "audit"))) throw new StubServer.Fail(0, "商品审核中，暂不能操作");
            g.addProperty("display", display);
            return new StubServer.Ok(null, display.equals("0") ? "上架成功" : "下架成功");
        });
        s.route("/product/product_details", req -> detail(s, goods(s, req.need("id"))));
        s.route("/product/product_tag_display", req -> {
            JsonObject spec = spec(s, req.need("id"));
            String display = req.need("display");
            if (!display.equals("0") && !display.equals("1")) throw new StubServer.Fail(0, "参数错误");
            spec.addProperty("display", display);
            return new StubServer.Ok(null, display.equals("1") ? "已取消隐藏" : "已隐藏");
        });
        s.route("/product/product_save_category", req -> {
            JsonObject data = new JsonObject();
            JsonArray tops = new JsonArray();
            for (JsonElement e : s.array("categories")) {
                JsonObject top = pick(e.getAsJsonObject(), "id", "cate_name");
                JsonArray cates = new JsonArray();
                for (JsonElement c : e.getAsJsonObject().getAsJsonArray("list")) {
                    JsonObject cate = pick(c.getAsJsonObject(), "id", "cate_name");
                    cate.add("sub_list", c.getAsJsonObject().getAsJsonArray("list").deepCopy());
                    cates.add(cate);
                }
                top.add("cate_list", cates);
                tops.add(top);
            }
            data.add("pro_cate_list", tops);
            data.add("service_tag_list", tags(s, "service"));
            data.add("pension_category_list", tags(s, "pension"));
            return data;
        });
        s.route("/product/product_save", req -> save(s, req));
        s.route("/product/product_title_img", req -> {
            JsonObject g = goods(s, req.need("id"));
            if (!req.files.containsKey("title_img")) throw new StubServer.Fail(0, "请上传商品主图");
            String path = s.saveUpload(req.fileNames.get("title_img"), req.files.get("title_img"));
            g.addProperty("title_img", path);
            g.addProperty("title_thumb_img", path);
            return new StubServer.Ok(null, "主图已更新");
        });
        s.route("/product/product_img_add", req -> {
            JsonObject g = goods(s, req.need("product_id"));
            JsonArray added = addImgs(s, req, g);
            if (added.size() == 0) throw new StubServer.Fail(0, "请上传商品详情图");
            JsonObject data = new JsonObject();
            data.add("imgs", added);
            return new StubServer.Ok(data, "上传成功");
        });
        s.route("/product/product_img_del", req -> {
            if (!removeFromGoods(s, "imgs", req.need("id"))) throw new StubServer.Fail(0, "图片不存在");
            return new StubServer.Ok(null, "删除成功");
        });
        s.route("/product/product_tag_unit_list", req -> s.array("units"));
        s.route("/product/product_tag_save", req -> {
            JsonObject g = goods(s, req.need("product_id"));
            String id = req.param("id", null);
            JsonObject spec = id == null ? null : StubServer.find(g.getAsJsonArray("tag_list"), "id", id);
            if (id != null && spec == null) throw new StubServer.Fail(0, "规格不存在");
            JsonObject in = new JsonObject();
            for (String k : new String[]{"tagname", "unit_id", "weight", "original", "price", "inventory"}) in.addProperty(k, req.need(k));
            for (String k : new String[]{"unit", "pension_price", "is_vip", "vip_price"}) in.addProperty(k, req.param(k, ""));
            if (spec == null) {
                spec = newSpec(s, in, StubServer.str(g, "id"));
                g.getAsJsonArray("tag_list").add(spec);
            } else {
                for (Map.Entry<String, JsonElement> e : in.entrySet()) spec.add(e.getKey(), e.getValue());
            }
            JsonObject data = new JsonObject();
            data.addProperty("id", StubServer.str(spec, "id"));
            return new StubServer.Ok(data, "规格已保存");
        });
        s.route("/product/product_tag_del", req -> {
            if (!removeFromGoods(s, "tag_list", req.need("id"))) throw new StubServer.Fail(0, "规格不存在");
            return new StubServer.Ok(null, "删除成功");
        });
    }

    /** Removes the entry with this id from whichever product's list under key holds it. */
    private static boolean removeFromGoods(StubServer s, String key, String id) {
        for (JsonElement e : s.array("goods")) {
            JsonArray list = e.getAsJsonObject().getAsJsonArray(key);
            JsonObject item = StubServer.find(list, "id", id);
            if (item != null) return list.remove(item);
        }
        return false;
    }

    /** New product (no id): all fields, specs in tagJson and images; it waits for audit. With id: the fields only. */
    static Object save(StubServer s, StubServer.Req req) {
        String id = req.param("id", null);
        JsonObject g = id == null ? new JsonObject() : goods(s, id);
        String title = req.need("title"), description = req.need("description");
        String top = req.need("topclass"), cate = req.need("category"), sub = req.need("subclass");
        JsonObject topO = StubServer.find(s.array("categories"), "id", top);
        JsonObject cateO = topO == null ? null : StubServer.find(topO.getAsJsonArray("list"), "id", cate);
        if (cateO == null || StubServer.find(cateO.getAsJsonArray("list"), "id", sub) == null) {
            throw new StubServer.Fail(0, "商品分类不匹配");
        }
        String tagIds = req.need("cate_tag_id");
        for (String t : tagIds.split(",")) {
            JsonObject tag = StubServer.find(s.array("goods_tags"), "id", t);
            if (tag == null || !"service".equals(StubServer.str(tag, "kind"))) throw new StubServer.Fail(0, "商品标签不存在");
        }
        if (tagIds.split(",").length > 4) throw new StubServer.Fail(0, "商品标签最多4个");
        String pension = req.need("pension_display");
        String pensionCate = "";
        if (pension.equals("2")) {
            pensionCate = req.need("pension_category");
            JsonObject pc = StubServer.find(s.array("goods_tags"), "id", pensionCate);
            if (pc == null || !"pension".equals(StubServer.str(pc, "kind"))) throw new StubServer.Fail(0, "服务类型不存在");
        }
        JsonArray specs = null;
        if (id == null) {
            specs = JsonParser.parseString(req.need("tagJson")).getAsJsonArray();
            if (specs.size() == 0) throw new StubServer.Fail(0, "商品规格不能为空");
        }
        g.addProperty("title", title);
        g.addProperty("description", description);
        g.addProperty("topclass", top);
        g.addProperty("category", cate);
        g.addProperty("subclass", sub);
        g.addProperty("cate_tag_id", tagIds);
        g.addProperty("pension_display", pension);
        g.addProperty("pension_category", pensionCate);
        g.addProperty("is_object", req.need("is_object"));
        if (id != null) return new StubServer.Ok(detail(s, g), "保存成功");
        String newId = String.valueOf(maxId(s.array("goods")) + 1);
        g.addProperty("id", newId);
        g.addProperty("alone_region", "");
        g.addProperty("top", "1");
        g.addProperty("display", "1");
        g.addProperty("audit", "2");
        g.addProperty("addtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        g.addProperty("all_sale_num", "0");
        g.addProperty("shop_cate_stime", "");
        String img = req.files.containsKey("title_img") ? s.saveUpload(req.fileNames.get("title_img"), req.files.get("title_img")) : "";
        g.addProperty("title_img", img);
        g.addProperty("title_thumb_img", img);
        g.add("imgs", new JsonArray());
        g.add("tag_list", new JsonArray());
        s.array("goods").add(g);
        addImgs(s, req, g);
        for (JsonElement e : specs) g.getAsJsonArray("tag_list").add(newSpec(s, e.getAsJsonObject(), newId));
        return new StubServer.Ok(detail(s, g), "提交成功，等待审核");
    }

    /** Files product_img0..product_img{pic_num-1} become detail images of g. */
    static JsonArray addImgs(StubServer s, StubServer.Req req, JsonObject g) {
        JsonArray added = new JsonArray();
        int n = req.intParam("pic_num", 0);
        for (int i = 0; i < n; i++) {
            String name = "product_img" + i;
            if (!req.files.containsKey(name)) throw new StubServer.Fail(0, "图片数量不符");
            int max = 0;
            for (JsonElement e : s.array("goods")) max = Math.max(max, maxId(e.getAsJsonObject().getAsJsonArray("imgs")));
            JsonObject img = new JsonObject();
            img.addProperty("id", String.valueOf(max + 1));
            img.addProperty("img", s.saveUpload(req.fileNames.get(name), req.files.get(name)));
            g.getAsJsonArray("imgs").add(img);
            added.add(img);
        }
        return added;
    }

    static JsonObject newSpec(StubServer s, JsonObject in, String productId) {
        int max = 0;
        for (JsonElement e : s.array("goods")) max = Math.max(max, maxId(e.getAsJsonObject().getAsJsonArray("tag_list")));
        JsonObject spec = new JsonObject();
        spec.addProperty("id", String.valueOf(max + 1));
        spec.addProperty("product_id", productId);
        for (String k : new String[]{"tagname", "unit", "unit_id", "weight", "original", "price", "pension_price", "inventory", "is_vip", "vip_price"}) {
            String v = StubServer.str(in, k);
            spec.addProperty(k, v == null ? (k.equals("is_vip") ? "0" : "") : v);
        }
        spec.addProperty("display", "1");
        spec.addProperty("sale_amount", "0");
        spec.addProperty("discount", "0");
        spec.addProperty("discount_price", "");
        return spec;
    }

    /** The product with its category names, service tags and pension category name. */
    static JsonObject detail(StubServer s, JsonObject g) {
        JsonObject d = g.deepCopy();
        JsonObject top = StubServer.find(s.array("categories"), "id", StubServer.str(g, "topclass"));
        JsonObject cate = top == null ? null : StubServer.find(top.getAsJsonArray("list"), "id", StubServer.str(g, "category"));
        JsonObject sub = cate == null ? null : StubServer.find(cate.getAsJsonArray("list"), "id", StubServer.str(g, "subclass"));
        d.addProperty("topclass_cn", top == null ? "" : StubServer.str(top, "cate_name"));
        d.addProperty("category_cn", cate == null ? "" : StubServer.str(cate, "cate_name"));
        d.addProperty("subclass_cn", sub == null ? "" : StubServer.str(sub, "cate_name"));
        JsonArray service = new JsonArray();
        for (String t : StubServer.str(g, "cate_tag_id").split(",")) {
            JsonObject tag = StubServer.find(s.array("goods_tags"), "id", t);
            if (tag != null) service.add(pick(tag, "id", "c_name"));
        }
        d.add("service_tag", service);
        d.add("all_service_tag", tags(s, "service"));
        JsonObject pc = StubServer.find(s.array("goods_tags"), "id", StubServer.str(g, "pension_category"));
        d.addProperty("pension_category_cn", pc == null ? "" : StubServer.str(pc, "c_name"));
        return d;
    }

    static JsonArray tags(StubServer s, String kind) {
        JsonArray out = new JsonArray();
        for (JsonElement e : s.array("goods_tags")) {
            if (kind.equals(StubServer.str(e.getAsJsonObject(), "kind"))) out.add(pick(e.getAsJsonObject(), "id", "c_name"));
        }
        return out;
    }

    static JsonObject goods(StubServer s, String id) {
        JsonObject g = StubServer.find(s.array("goods"), "id", id);
        if (g == null) throw new StubServer.Fail(0, "商品不存在");
        return g;
    }

    static JsonObject spec(StubServer s, String id) {
        for (JsonElement e : s.array("goods")) {
            JsonObject spec = StubServer.find(e.getAsJsonObject().getAsJsonArray("tag_list"), "id", id);
            if (spec != null) return spec;
        }
        throw new StubServer.Fail(0, "规格不存在");
    }

    static int maxId(JsonArray list) {
        int max = 0;
        for (JsonElement e : list) max = Math.max(max, Integer.parseInt(StubServer.str(e.getAsJsonObject(), "id")));
        return max;
    }

    static JsonObject pick(JsonObject o, String... keys) {
        JsonObject out = new JsonObject();
        for (String k : keys) out.add(k, o.get(k));
        return out;
    }
}
