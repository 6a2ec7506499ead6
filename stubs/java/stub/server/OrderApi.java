/*
 * orders[]: id, uid (merchant), order_type 0 shop / 1 elder card, status, send_type (1 courier, 2 pick-up, 3 express, 4 shop delivery),
 *   order_number, addtime "yyyy-MM-dd HH:mm:ss", contact, mobile, address, latitude, longitude, nickname, username (buyer), note,
 *   pro_list[{p_id, title_img, p_title, tagname, price, number}], amount, dis_fee, coupon_amount, points_amount, rule_list[{name, rule_amount}],
 *   pay_amount, settle_amount, pay_type, pay_time, merant_number (pick-up code), express, mer_address, rider_name, rider_mobile, rider_photo,
 *   auto_complete ("1" user confirmed), automatic_receive_order (minutes), remove_reason, dfk_countdown / con_countdown (deadlines, epoch s;
 *   set when absent), track_list[{note, addtime (unix s)}] newest first; elder card: help_elderly_card, oid, old_card_amount, other_amount.
 * Order status: 1 unpaid, 11 paid (merchant to confirm), 21 confirmed (waiting for a courier), 2 to dispatch, 3 on the way / ready for pick-up,
 *   31 delivered, 7 done, 51 cancelled. Tabs: dfk {1}, dfh {11, 21, 2}, dsh {3, 31}, ywc {7}, yqx {51}.
 * refunds[]: id, order_id, status (1 未申请, 2 applied, 3 refunding, 4 done, 5 refused, 6 cancelled; tkz = 2, 3; tko = the rest), cancel_number,
 *   cancel_addtime, cancel_reason, cancel_img[{img}], cancel_amount, refund_rejust. classifies[]: cn, sign, order_type (absent: every order).
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static stub.server.StubServer.str;

/**
 * The back-end stand-in's order, refund and points-order endpoints (see StubServer); points orders
 * (point_orders[]: id, uid, title, img, points, number, nickname, mobile, addtime, qrcode, status "0" | "1")
 * are listed by /integralMarket/order_list, an endpoint the app's code does not name.
 */
class OrderApi {
    static final int PAGE = 10;
    static final Map<String, List<String>> TYPES = new HashMap<>();
    static final String[] ROW = {"send_type", "auto_complete", "automatic_receive_order", "remove_reason", "settle_amount", "amount",
            "addtime", "contact", "address", "mobile", "rider_mobile"};

    static {
        TYPES.put("dfk", Arrays.asList("1"));
        TYPES.put("dfh", Arrays.asList("11", "21", "2"));
        TYPES.put("dsh", Arrays.asList("3", "31"));
        TYPES.put("ywc", Arrays.asList("7"));
        TYPES.put("yqx", Arrays.asList("51"));
    }

    static void register(StubServer s) {
        s.route("/order/order_list_classify", req -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : s.array("classifies")) {
                JsonObject c = e.getAsJsonObject(), o = new JsonObject();
                int n = 0;
                for (JsonObject order : orders(s, req.uid)) if (inClassify(s, order, str(c, "sign"))) n++;
                o.add("cn", c.get("cn"));
                o.addProperty("num", n);
                o.add("sign", c.get("sign"));
                out.add(o);
            }
            return out;
        });
        s.route("/order/order_list", req -> {
            List<String> statuses = TYPES.get(req.param("type", ""));
            String key = req.param("key", "").trim(), classify = req.param("classify", "qb");
            JsonArray out = new JsonArray();
            for (JsonObject o : orders(s, req.uid)) {
                if (statuses != null && !statuses.contains(str(o, "status")) || !inClassify(s, o, classify)) continue;
                if (key.isEmpty() || matches(o, key)) out.add(row(o, str(o, "id"), str(o, "status")));
            }
            return list(StubServer.page(out, req.intParam("p", 1), PAGE));
        });
        s.route("/order/order_details", req -> {
            JsonObject o = order(s, req).deepCopy();
            o.remove("uid");
            o.remove("merant_number");
            return o;
        });
        s.route("/order/order_confirm", req -> {
            JsonObject o = state(order(s, req), "1234", "11", "确认订单");
            o.addProperty("status", "1".equals(str(o, "send_type")) ? "21" : "2");
            return done(o, "商家已确认订单", "订单已确认");
        });
        s.route("/order/order_ready", req -> done(move(order(s, req), "2", "2", "3", "备货完成"), "商家已备货，等待用户到店自提", "备货完成"));
        s.route("/order/order_give", req -> done(move(order(s, req), "4", "2", "3", "确认配送"), "商家已开始配送", "已确认配送"));
        s.route("/order/order_arrive", req -> done(move(order(s, req), "4", "3", "31", "确认送达"), "商家已送达", "已确认送达"));
        s.route("/order/order_send", req -> {
            JsonObject o = state(order(s, req), "3", "2", "发货");
            String express = req.need("express_number");
            o.addProperty("status", "3");
            o.addProperty("express", express);
            return done(o, "商家已发货，快递单号：" + express, "发货成功");
        });
        s.route("/order/order_check", req -> {
            JsonObject o = state(order(s, req), "2", "3", "自提验证");
            if (!req.need("merant_number").equals(str(o, "merant_number"))) throw new StubServer.Fail(0, "自提码错误");
            o.addProperty("status", "7");
            o.addProperty("auto_complete", "1");
            return done(o, "用户已到店自提，订单完成", "验证成功");
        });

        s.route("/order/order_refund_list", req -> {
            boolean going = "tkz".equals(req.param("type"));
            String classify = req.param("classify", "qb");
            List<JsonObject> refunds = sorted(s.array("refunds"), "cancel_addtime");
            JsonArray out = new JsonArray();
            for (JsonObject r : refunds) {
                JsonObject o = orderOf(s, r, req.uid);
                String st = str(r, "status");
                if (o != null && ("2".equals(st) || "3".equals(st)) == going && inClassify(s, o, classify)) out.add(row(o, str(r, "id"), st));
            }
            return list(StubServer.page(out, req.intParam("p", 1), PAGE));
        });
        s.route("/order/order_refund_details", req -> {
            JsonObject r = refund(s, req), out = orderOf(s, r, req.uid).deepCopy();
            out.remove("uid");
            out.remove("merant_number");
            for (Map.Entry<String, JsonElement> e : r.entrySet()) out.add(e.getKey(), e.getValue().deepCopy());
            if (!out.has("cancel_img")) out.add("cancel_img", new JsonArray());
            out.add("settle_amount", r.get("cancel_amount"));
            return out;
        });
        s.route("/order/order_agree", req -> {
            JsonObject r = refundIn(refund(s, req), "2", "审核");
            r.addProperty("status", "3");
            return new StubServer.Ok(null, "已同意退款");
        });
        s.route("/order/order_refuse", req -> {
            JsonObject r = refundIn(refund(s, req), "2", "拒绝");
            String reason = req.need("refund_rejust");
            if (reason.length() > 50) throw new StubServer.Fail(0, "拒绝原因不能超过50个字");
            r.addProperty("status", "5");
            r.addProperty("refund_rejust", reason);
            return new StubServer.Ok(null, "已拒绝退款");
        });
        s.route("/order/order_del", req -> {
            JsonObject r = refund(s, req);
            if ("2".equals(str(r, "status")) || "3".equals(str(r, "status"))) throw new StubServer.Fail(0, "退款处理中，不能删除");
            s.array("refunds").remove(r);
            return new StubServer.Ok(null, "删除成功");
        });

        s.route("/integralMarket/order_list", req -> {
            JsonArray out = new JsonArray();
            for (JsonObject p : sorted(s.array("point_orders"), "addtime")) {
                if (!req.uid.equals(str(p, "uid"))) continue;
                JsonObject row = p.deepCopy();
                row.remove("qrcode");
                out.add(row);
            }
            return list(StubServer.page(out, req.intParam("p", 1), PAGE));
        });
        s.route("/integralMarket/order_check", req -> {
            JsonObject p = StubServer.find(s.array("point_orders"), "id", req.need("id"));
            if (p == null || !req.uid.equals(str(p, "uid"))) throw new StubServer.Fail(0, "兑换订单不存在");
            if ("1".equals(str(p, "status"))) throw new StubServer.Fail(0, "该订单已核销");
            if (!req.need("qrcode").equals(str(p, "qrcode"))) throw new StubServer.Fail(0, "核销码错误");
            p.addProperty("status", "1");
            p.addProperty("check_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            return new StubServer.Ok(null, "核销成功");
        });
    }

    /** The merchant's orders, newest first, with deadlines and lists that the app reads set. */
    static List<JsonObject> orders(StubServer s, String uid) {
        List<JsonObject> out = new ArrayList<>();
        long now = System.currentTimeMillis() / 1000;
        for (JsonObject o : sorted(s.array("orders"), "addtime")) {
            if (!uid.equals(str(o, "uid"))) continue;
            if (!o.has("track_list")) o.add("track_list", new JsonArray());
            if (!o.has("pro_list")) o.add("pro_list", new JsonArray());
            if (!o.has("dfk_countdown")) o.addProperty("dfk_countdown", now + 15 * 60);
            if (!o.has("con_countdown")) {
                String min = str(o, "automatic_receive_order");
                o.addProperty("con_countdown", now + 60 * Long.parseLong(min == null ? "30" : min));
            }
            out.add(o);
        }
        return out;
    }

    static List<JsonObject> sorted(JsonArray a, String time) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : a) out.add(e.getAsJsonObject());
        out.sort((x, y) -> String.valueOf(str(y, time)).compareTo(String.valueOf(str(x, time))));
        return out;
    }

    static JsonObject order(StubServer s, StubServer.Req req) {
        String id = req.need("id");
        for (JsonObject o : orders(s, req.uid)) if (id.equals(str(o, "id"))) return o;
        throw new StubServer.Fail(0, "订单不存在");
    }

    static JsonObject orderOf(StubServer s, JsonObject refund, String uid) {
        for (JsonObject o : orders(s, uid)) if (str(o, "id").equals(str(refund, "order_id"))) return o;
        return null;
    }

    static JsonObject refund(StubServer s, StubServer.Req req) {
        JsonObject r = StubServer.find(s.array("refunds"), "id", req.need("id"));
        if (r == null || orderOf(s, r, req.uid) == null) throw new StubServer.Fail(0, "退款单不存在");
        return r;
    }

    static JsonObject refundIn(JsonObject r, String status, String action) {
        if (!status.equals(str(r, "status"))) throw new StubServer.Fail(0, "当前退款状态不能" + action);
        return r;
    }

    /** The order, when its send_type is one of sendTypes and its status is status; else a refusal. */
    static JsonObject state(JsonObject o, String sendTypes, String status, String action) {
        String t = str(o, "send_type");
        if (t == null || !sendTypes.contains(t) || !status.equals(str(o, "status"))) throw new StubServer.Fail(0, "当前订单状态不能" + action);
        return o;
    }

    static JsonObject move(JsonObject o, String sendType, String from, String to, String action) {
        state(o, sendType, from, action).addProperty("status", to);
        return o;
    }

    static StubServer.Ok done(JsonObject o, String note, String msg) {
        JsonObject t = new JsonObject();
        t.addProperty("note", note);
        t.addProperty("addtime", String.valueOf(System.currentTimeMillis() / 1000));
        JsonArray track = new JsonArray();
        track.add(t);
        track.addAll(o.getAsJsonArray("track_list"));
        o.add("track_list", track);
        return new StubServer.Ok(null, msg);
    }

    static boolean inClassify(StubServer s, JsonObject o, String sign) {
        JsonObject c = StubServer.find(s.array("classifies"), "sign", sign);
        return c == null || !c.has("order_type") || c.get("order_type").getAsInt() == (o.has("order_type") ? o.get("order_type").getAsInt() : 0);
    }

    static boolean matches(JsonObject o, String key) {
        for (String f : new String[]{"order_number", "contact", "mobile"}) if (String.valueOf(str(o, f)).contains(key)) return true;
        for (JsonElement g : o.getAsJsonArray("pro_list")) if (String.valueOf(str(g.getAsJsonObject(), "p_title")).contains(key)) return true;
        return false;
    }

    /** A list row (app's Order): goods images and count from pro_list, id and status as given. */
    static JsonObject row(JsonObject o, String id, String status) {
        JsonObject r = new JsonObject();
        r.addProperty("id", id);
        r.addProperty("order_type", o.has("order_type") ? o.get("order_type").getAsInt() : 0);
        JsonArray imgs = new JsonArray();
        int num = 0;
        for (JsonElement e : o.getAsJsonArray("pro_list")) {
            JsonObject g = e.getAsJsonObject(), img = new JsonObject();
            img.add("img", g.get("title_img"));
            for (String k : new String[]{"p_title", "tagname", "price", "number"}) img.add(k, g.get(k));
            num += g.get("number").getAsInt();
            imgs.add(img);
        }
        r.add("imgs", imgs);
        r.addProperty("status", status);
        r.addProperty("pro_num", String.valueOf(num));
        for (String k : ROW) r.add(k, o.get(k));
        return r;
    }

    static Map<String, Object> list(JsonArray items) {
        Map<String, Object> m = new HashMap<>();
        m.put("list", items);
        return m;
    }
}
