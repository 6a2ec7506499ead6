package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * The back-end stand-in's merchant-centre endpoints: the shop (key shop) with its summary, its
 * intro, the order statistics counted from the order area's orders and refunds (orders: id, uid,
 * order_type 0 mall / 1 elder card, status, send_type, order_number, addtime, settle_amount;
 * refunds: id, order_id or order_number, cancel_number, cancel_amount or settle_amount, status),
 * the agreement and about-us pages, and the elder-card check password (shop.card_pass).
 */
class CenterApi {
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("y-M-d");

    static void register(StubServer s) {
        s.route("/userCenter/index", req -> {
            JsonObject d = s.db.getAsJsonObject("shop").deepCopy();
            d.remove("card_pass");
            d.remove("pages");
            LocalDate first = LocalDate.now().withDayOfMonth(1);
            LocalDate last = first.plusMonths(1).minusDays(1);
            for (String type : new String[]{"0", "1"}) {
                String prefix = type.equals("0") ? "" : "card_";
                d.addProperty(prefix + "month_order", String.valueOf(orders(s, req, type, first, last).size()));
                d.addProperty(prefix + "total_order", String.valueOf(orders(s, req, type, null, null).size()));
            }
            List<JsonObject> mall = orders(s, req, "0", null, null);
            double refunded = 0;
            for (JsonObject o : mall) {
                for (JsonObject r : refunds(s, o)) if ("4".equals(StubServer.str(r, "status"))) refunded += amount(r);
            }
            d.addProperty("refund_amount", money(refunded));
            d.addProperty("total_amount", money(sum(done(mall))));
            return d;
        });
        s.route("/userCenter/contentSave", req -> {
            JsonObject shop = s.db.getAsJsonObject("shop");
            if (!req.need("id").equals(StubServer.str(shop, "id"))) throw new StubServer.Fail(0, "店铺不存在");
            String content = req.need("content");
            if (content.length() > 100) throw new StubServer.Fail(0, "店铺简介不能超过100字");
            shop.addProperty("content", content);
            return new StubServer.Ok(null, "保存成功");
        });
        s.route("/userCenter/order_count", req -> {
            LocalDate[] range = range(req);
            List<JsonObject> in = orders(s, req, "0", range[0], range[1]);
            JsonObject d = statics(s, in, req);
            d.addProperty("over_order", String.valueOf(done(in).size()));
            int refund = 0;
            for (JsonObject o : in) if (!refunds(s, o).isEmpty()) refund++;
            d.addProperty("refund_order", String.valueOf(refund));
            d.addProperty("total_order", String.valueOf(in.size()));
            d.addProperty("cancel_order", String.valueOf(withStatus(in, "51").size()));
            return d;
        });
        s.route("/userCenter/card_order_count", req -> {
            LocalDate[] range = range(req);
            List<JsonObject> in = orders(s, req, "1", range[0], range[1]);
            List<JsonObject> all = orders(s, req, "1", null, null);
            JsonObject d = statics(s, in, req);
            d.addProperty("done_order", String.valueOf(done(all).size()));
            d.addProperty("done_total_order", String.valueOf(all.size()));
            d.addProperty("done_over_money", money(sum(done(all))));
            d.addProperty("over_order", String.valueOf(done(in).size()));
            d.addProperty("total_order", String.valueOf(in.size()));
            d.addProperty("pay_order", String.valueOf(withStatus(in, "1").size()));
            d.addProperty("over_money", money(sum(done(in))));
            return d;
        });
        s.openRoute("/Agreement/consensus", req -> page(s, "consensus", "服务协议"));
        s.openRoute("/Agreement/agreement", req -> page(s, "agreement", "隐私政策"));
        s.openRoute("/userCenter/about_us", req -> page(s, "about_us", "关于我们"));
        s.route("/submitOrder/get_card_pass", req -> {
            if (!req.need("passcode").equals(StubServer.str(s.db.getAsJsonObject("shop"), "card_pass"))) {
                throw new StubServer.Fail(0, "核验密码错误");
            }
            return new StubServer.Ok(null, "验证成功");
        });
    }

    static byte[] page(StubServer s, String key, String title) {
        String body = StubServer.str(s.db.getAsJsonObject("shop").getAsJsonObject("pages"), key);
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }

    /** startime..endtime ("2024-3-1"), both days included. */
    static LocalDate[] range(StubServer.Req req) {
        try {
            LocalDate from = LocalDate.parse(req.need("startime"), DAY), to = LocalDate.parse(req.need("endtime"), DAY);
            if (from.isAfter(to)) throw new StubServer.Fail(0, "开始时间不能大于结束时间");
            return new LocalDate[]{from, to};
        } catch (DateTimeParseException e) {
            throw new StubServer.Fail(0, "日期格式错误");
        }
    }

    /** The counters' common part: all rows of the range on page 1 (the app loads no more), each with its refunds. */
    static JsonObject statics(StubServer s, List<JsonObject> in, StubServer.Req req) {
        JsonArray list = new JsonArray();
        if (req.intParam("p", 1) <= 1) {
            for (JsonObject o : in) {
                JsonObject row = GoodsApi.pick(o, "id", "status", "order_number", "addtime", "send_type");
                row.addProperty("settle_amount", money(amount(o)));
                JsonArray rl = new JsonArray();
                for (JsonObject r : refunds(s, o)) {
                    JsonObject rr = GoodsApi.pick(r, "id", "cancel_number", "status");
                    rr.addProperty("cancel_amount", money(amount(r)));
                    rl.add(rr);
                }
                row.add("refund_list", rl);
                list.add(row);
            }
        }
        JsonObject d = new JsonObject();
        d.add("list", list);
        return d;
    }

    /** The merchant's orders of one type (missing order_type counts as mall), placed within from..to when given, newest first. */
    static List<JsonObject> orders(StubServer s, StubServer.Req req, String type, LocalDate from, LocalDate to) {
        List<JsonObject> out = new ArrayList<>();
        JsonArray all = s.db.has("orders") ? s.array("orders") : new JsonArray();
        for (JsonElement e : all) {
            JsonObject o = e.getAsJsonObject();
            String t = StubServer.str(o, "order_type");
            if (!type.equals(t == null ? "0" : t) || o.has("uid") && !req.uid.equals(StubServer.str(o, "uid"))) continue;
            LocalDate day = day(StubServer.str(o, "addtime"));
            if (from != null && (day == null || day.isBefore(from) || day.isAfter(to))) continue;
            out.add(o);
        }
        out.sort((a, b) -> String.valueOf(day(StubServer.str(b, "addtime"))).compareTo(String.valueOf(day(StubServer.str(a, "addtime")))));
        return out;
    }

    static List<JsonObject> refunds(StubServer s, JsonObject order) {
        List<JsonObject> out = new ArrayList<>();
        if (!s.db.has("refunds")) return out;
        for (JsonElement e : s.array("refunds")) {
            JsonObject r = e.getAsJsonObject();
            String oid = StubServer.str(r, "order_id"), no = StubServer.str(r, "order_number");
            if (oid != null ? oid.equals(StubServer.str(order, "id")) : no != null && no.equals(StubServer.str(order, "order_number"))) out.add(r);
        }
        return out;
    }

    static List<JsonObject> withStatus(List<JsonObject> in, String status) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : in) if (status.equals(StubServer.str(o, "status"))) out.add(o);
        return out;
    }

    static List<JsonObject> done(List<JsonObject> in) {
        return withStatus(in, "7");
    }

    static double sum(List<JsonObject> in) {
        double t = 0;
        for (JsonObject o : in) t += amount(o);
        return t;
    }

    /** An order's settle_amount, a refund's cancel_amount (or settle_amount). */
    static double amount(JsonObject o) {
        String a = StubServer.str(o, o.has("cancel_amount") ? "cancel_amount" : "settle_amount");
        try {
            return a == null ? 0 : Double.parseDouble(a);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String money(double v) {
        return String.format("%.2f", v);
    }

    /** The day of an addtime given as "2024-05-01 10:00[:00]" or as epoch seconds. */
    static LocalDate day(String addtime) {
        if (addtime == null || addtime.isEmpty()) return null;
        try {
            if (addtime.matches("\\d+")) return Instant.ofEpochSecond(Long.parseLong(addtime)).atZone(ZoneId.systemDefault()).toLocalDate();
            return LocalDate.parse(addtime.trim().split(" ")[0], DAY);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
