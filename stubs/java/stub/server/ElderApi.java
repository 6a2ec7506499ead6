/*
 * elders[]: id, name, phone, idcard, card (card number, also the card's PAN), balance "0.00", password (card password), card_id
 *   (the card record that replace_people_card rewrites; the rewrite adds card_uid, replace_time, replace_count).
 * elder_categories[]: id, cate_name. elder_goods[]: id, c_id, title, title_img, tags[{id, tagname, price, inventory}].
 * cards[]: the physical cards in the reader stand-in (stub.reader): uid, pan, holder, expiry and the plain p_id / idcard / card
 *   values their sectors hold (sector 1 / 2 / 3 = StringUtil.stringToHex(DESUtil.encrypt(value)), zero-padded to 96 hex).
 * An elder-card order goes into orders[] (OrderApi's schema) with order_type 1, elder_id, oid = the order_id handed out.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telrelix.huiboss.util.DESUtil;
import com.telrelix.huiboss.util.StringUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import static stub.server.StubServer.str;

/** The back-end stand-in's elder-card shop and card endpoints (see StubServer). */
class ElderApi {
    static final int PAGE = 10;

    static void register(StubServer s) {
        s.route("/submitOrder/search_aged", req -> {
            String key = req.param("card", "").trim();
            JsonArray out = new JsonArray();
            for (JsonElement e : s.array("elders")) {
                JsonObject el = e.getAsJsonObject();
                if (!(str(el, "card") + str(el, "name") + str(el, "phone")).contains(key)) continue;
                JsonObject o = new JsonObject();
                for (String f : new String[]{"id", "name", "phone", "card", "balance"}) o.add(f, el.get(f));
                out.add(o);
            }
            return StubServer.page(out, req.intParam("p", 1), PAGE);
        });
        s.route("/submitOrder/pension_category", req -> s.array("elder_categories"));
        s.route("/submitOrder/pro_list", req -> goods(s, req, "c_id", req.param("c_id", ""), true));
        s.route("/submitOrder/goods_search", req -> goods(s, req, "title", req.need("key"), false));
        s.route("/submitOrder/goods_tags", req -> {
            JsonArray tags = goodsOf(s, req.need("id")).getAsJsonArray("tags");
            if (tags.size() == 0) throw new StubServer.Fail(0, "该商品暂无规格");
            return tags;
        });
        s.route("/submitOrder/submit_order", req -> submit(s, req));
        s.route("/submitOrder/checkPass", req -> {
            JsonObject order = order(s, req);
            JsonObject elder = cardOwner(s, req.need("p_id"));
            if (!str(elder, "id").equals(str(order, "elder_id"))) throw new StubServer.Fail(0, "该卡不是下单老人的助老卡");
            if (!str(elder, "password").equals(req.param("psword"))) throw new StubServer.Fail(0, "助老卡密码错误");
            return new StubServer.Ok(null, "密码正确");
        });
        s.route("/submitOrder/callback", req -> {
            JsonObject order = order(s, req);
            if (!"1".equals(str(order, "status"))) throw new StubServer.Fail(0, "订单已支付");
            JsonObject elder = cardOwner(s, req.need("p_id"));
            if (!str(elder, "id").equals(str(order, "elder_id")) || !str(elder, "idcard").equals(plain(req.need("idcard")))
                    || !str(elder, "card").equals(plain(req.need("card")))) throw new StubServer.Fail(0, "助老卡信息有误");
            BigDecimal balance = money(str(elder, "balance")), pay = money(str(order, "old_card_amount"));
            if (balance.compareTo(pay) < 0) throw new StubServer.Fail(0, "助老卡余额不足");
            elder.addProperty("balance", balance.subtract(pay).toPlainString());
            order.addProperty("status", "11");
            order.addProperty("pay_type", "ocardpay");
            order.addProperty("pay_time", now());
            order.addProperty("card_number", req.param("card_number"));
            track(order, "助老卡支付 ¥" + pay.toPlainString());
            return new StubServer.Ok(null, "支付成功");
        });
        s.route("/submitOrder/order_score", req -> {
            JsonObject order = order(s, req);
            String score = req.need("score"), text = req.param("description", "");
            if ("1".equals(str(order, "status"))) throw new StubServer.Fail(0, "订单未支付");
            if (order.has("score")) throw new StubServer.Fail(0, "该订单已评价");
            if (!"5".equals(score) && !"4".equals(score) && !"3".equals(score)) throw new StubServer.Fail(0, "评分有误");
            if (text.length() > 50) throw new StubServer.Fail(0, "评价不能超过50字");
            order.addProperty("score", score);
            order.addProperty("score_description", text);
            return new StubServer.Ok(null, "评价成功");
        });
        s.route("/submitOrder/verify_people_card", req -> {
            JsonObject elder = StubServer.find(s.array("elders"), "card", req.need("card_sn"));
            if (elder == null) throw new StubServer.Fail(0, "未查询到该卡的助老信息");
            JsonObject info = new JsonObject();
            info.add("id", elder.get("card_id"));
            info.add("p_id", elder.get("id"));
            for (String f : new String[]{"name", "idcard", "card"}) info.add(f, elder.get(f));
            Map<String, Object> out = new HashMap<>();
            out.put("card_info", info);
            return out;
        });
        s.route("/submitOrder/replace_people_card", req -> {
            JsonObject elder = StubServer.find(s.array("elders"), "card_id", req.need("id"));
            if (elder == null) throw new StubServer.Fail(0, "卡信息不存在");
            elder.addProperty("card_uid", req.need("card_number"));
            elder.addProperty("replace_time", now());
            elder.addProperty("replace_count", (elder.has("replace_count") ? elder.get("replace_count").getAsInt() : 0) + 1);
            return new StubServer.Ok(null, "写卡成功");
        });
    }

    /** One page of goods whose field is (or contains) the value, all goods for "", each with the page count. */
    static JsonArray goods(StubServer s, StubServer.Req req, String field, String value, boolean exact) {
        JsonArray all = new JsonArray();
        for (JsonElement e : s.array("elder_goods")) {
            JsonObject g = e.getAsJsonObject();
            if (!value.isEmpty() && !(exact ? value.equals(str(g, field)) : str(g, field).contains(value))) continue;
            JsonObject o = new JsonObject();
            for (String f : new String[]{"id", "title", "title_img"}) o.add(f, g.get(f));
            int inventory = 0;
            BigDecimal price = null;
            for (JsonElement t : g.getAsJsonArray("tags")) {
                inventory += Integer.parseInt(str(t.getAsJsonObject(), "inventory"));
                BigDecimal p = money(str(t.getAsJsonObject(), "price"));
                if (price == null || p.compareTo(price) < 0) price = p;
            }
            o.addProperty("inventory", String.valueOf(inventory));
            o.addProperty("price", price == null ? "0.00" : price.toPlainString());
            all.add(o);
        }
        JsonArray page = StubServer.page(all, req.intParam("p", 1), PAGE);
        for (JsonElement e : page) e.getAsJsonObject().addProperty("total_Pages", (all.size() + PAGE - 1) / PAGE);
        return page;
    }

    static Object submit(StubServer s, StubServer.Req req) {
        JsonObject elder = StubServer.find(s.array("elders"), "id", req.need("p_id"));
        if (elder == null) throw new StubServer.Fail(0, "助老人不存在");
        JsonArray products;
        try {
            products = JsonParser.parseString(req.need("products")).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new StubServer.Fail(0, "商品信息有误");
        }
        if (products.size() == 0) throw new StubServer.Fail(0, "请选择商品");
        BigDecimal total = BigDecimal.ZERO;
        JsonArray lines = new JsonArray();
        Map<JsonObject, Integer> take = new IdentityHashMap<>();
        for (JsonElement e : products) {
            JsonObject p = e.getAsJsonObject();
            JsonObject goods = goodsOf(s, str(p, "p_id"));
            JsonObject tag = StubServer.find(goods.getAsJsonArray("tags"), "id", str(p, "tagid"));
            if (tag == null) throw new StubServer.Fail(0, str(goods, "title") + "的规格不存在");
            int number = p.get("number").getAsInt();
            int left = Integer.parseInt(str(tag, "inventory")) - take.getOrDefault(tag, 0);
            if (number < 1 || number > left) throw new StubServer.Fail(0, str(goods, "title") + "库存不足");
            if (money(str(p, "price")).compareTo(money(str(tag, "price"))) != 0) throw new StubServer.Fail(0, str(goods, "title") + "价格已变动");
            take.put(tag, take.getOrDefault(tag, 0) + number);
            total = total.add(money(str(tag, "price")).multiply(BigDecimal.valueOf(number)));
            JsonObject line = new JsonObject();
            line.add("p_id", goods.get("id"));
            line.add("title_img", goods.get("title_img"));
            line.add("p_title", goods.get("title"));
            line.add("tagname", tag.get("tagname"));
            line.add("price", tag.get("price"));
            line.addProperty("number", String.valueOf(number));
            lines.add(line);
        }
        BigDecimal card = total.min(money(str(elder, "balance"))), other = total.subtract(card);
        if (!near(req.need("pro_amount"), total) || !near(req.need("order_amount"), total)
                || !near(req.need("card_amount"), card) || !near(req.need("other_amount"), other)) {
            throw new StubServer.Fail(0, "订单金额有误");
        }
        for (Map.Entry<JsonObject, Integer> t : take.entrySet()) {
            t.getKey().addProperty("inventory", String.valueOf(Integer.parseInt(str(t.getKey(), "inventory")) - t.getValue()));
        }
        JsonArray orders = s.array("orders");
        int id = 0;
        for (JsonElement e : orders) id = Math.max(id, Integer.parseInt(str(e.getAsJsonObject(), "id")));
        id++;
        String stamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(id));
        o.addProperty("uid", req.uid);
        o.addProperty("order_type", 1);
        o.addProperty("status", "1");
        o.addProperty("send_type", "2");
        o.addProperty("order_number", stamp + id);
        o.addProperty("oid", "ZL" + stamp + id);
        o.addProperty("addtime", now());
        o.add("elder_id", elder.get("id"));
        o.add("contact", elder.get("name"));
        o.add("mobile", elder.get("phone"));
        o.addProperty("address", "");
        o.add("nickname", elder.get("name"));
        o.add("username", elder.get("phone"));
        o.addProperty("note", "");
        o.add("help_elderly_card", elder.get("card"));
        o.add("pro_list", lines);
        for (String f : new String[]{"amount", "pay_amount", "settle_amount"}) o.addProperty(f, total.toPlainString());
        o.addProperty("old_card_amount", card.toPlainString());
        o.addProperty("other_amount", other.toPlainString());
        for (String f : new String[]{"dis_fee", "coupon_amount", "points_amount"}) o.addProperty(f, "0.00");
        o.add("rule_list", new JsonArray());
        o.addProperty("pay_type", "ocardpay");
        o.addProperty("merant_number", String.valueOf(100000 + (int) (Math.random() * 900000)));
        o.add("track_list", new JsonArray());
        track(o, "助老卡下单");
        orders.add(o);
        Map<String, Object> out = new HashMap<>();
        out.put("order_id", str(o, "oid"));
        return new StubServer.Ok(out, "下单成功");
    }

    static JsonObject goodsOf(StubServer s, String id) {
        JsonObject g = StubServer.find(s.array("elder_goods"), "id", id);
        if (g == null) throw new StubServer.Fail(0, "商品不存在");
        return g;
    }

    /** The merchant's elder-card order named by the oid parameter. */
    static JsonObject order(StubServer s, StubServer.Req req) {
        String oid = req.need("oid");
        for (JsonElement e : s.array("orders")) {
            JsonObject o = e.getAsJsonObject();
            if (oid.equals(str(o, "oid")) && req.uid.equals(str(o, "uid"))) return o;
        }
        throw new StubServer.Fail(0, "订单不存在");
    }

    /** The elder whose id is in card sector 1, as the reader returned it. */
    static JsonObject cardOwner(StubServer s, String sectorHex) {
        JsonObject elder = StubServer.find(s.array("elders"), "id", plain(sectorHex));
        if (elder == null) throw new StubServer.Fail(0, "无效的助老卡");
        return elder;
    }

    /** A card sector (hex of the DES-encrypted value, zero-padded) back to the value. */
    static String plain(String sectorHex) {
        return DESUtil.decrypt(StringUtil.hexToString(sectorHex));
    }

    static void track(JsonObject order, String note) {
        JsonObject t = new JsonObject();
        t.addProperty("note", note);
        t.addProperty("addtime", System.currentTimeMillis() / 1000);
        JsonArray list = new JsonArray();
        list.add(t);
        list.addAll(order.getAsJsonArray("track_list"));
        order.add("track_list", list);
    }

    static BigDecimal money(String v) {
        return new BigDecimal(v.trim()).setScale(2, RoundingMode.HALF_UP);
    }

    /** The client sums prices as floats, so a cent either way is accepted. */
    static boolean near(String sent, BigDecimal value) {
        try {
            return money(sent).subtract(value).abs().compareTo(new BigDecimal("0.01")) <= 0;
        } catch (RuntimeException e) {
            return false;
        }
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
