package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The back-end stand-in's review endpoints (/GoodsEvaluate/*), on the key comments: reviews of the
 * merchant's goods (goods_id), addtime in epoch seconds, imgs as paths, is_anonymous "2" shows the
 * reviewer. The appeal number is the shop's service_phone. Each image goes out with both img and
 * imgs, as the list reads one and the detail the other.
 */
class CommentApi {
    static void register(StubServer s) {
        s.route("/GoodsEvaluate/GoodsEvaluateList", req -> {
            checkUid(req);
            List<JsonObject> all = new ArrayList<>();
            for (JsonElement e : s.array("comments")) all.add(e.getAsJsonObject());
            all.sort((a, b) -> Long.compare(Long.parseLong(StubServer.str(b, "addtime")), Long.parseLong(StubServer.str(a, "addtime"))));
            JsonArray rows = new JsonArray();
            for (JsonObject c : all) {
                JsonObject goods = StubServer.find(s.array("goods"), "id", StubServer.str(c, "goods_id"));
                JsonObject o = GoodsApi.pick(c, "id", "description", "addtime", "score");
                o.addProperty("goodsName", goods == null ? "" : StubServer.str(goods, "title"));
                o.addProperty("goodsImg", goods == null ? "" : StubServer.str(goods, "title_img"));
                o.add("scoreImg", imgs(c));
                o.addProperty("mobile", StubServer.str(s.db.getAsJsonObject("shop"), "service_phone"));
                rows.add(o);
            }
            JsonObject data = new JsonObject();
            data.add("orderScore", StubServer.page(rows, req.intParam("p", 1), 10));
            return data;
        });
        s.route("/GoodsEvaluate/GoodsEvaluateDetail", req -> {
            checkUid(req);
            JsonObject c = StubServer.find(s.array("comments"), "id", req.need("scoreId"));
            if (c == null) throw new StubServer.Fail(0, "评价不存在");
            JsonObject goods = StubServer.find(s.array("goods"), "id", StubServer.str(c, "goods_id"));
            JsonObject d = GoodsApi.pick(c, "tagname", "price", "goodsNum", "addtime", "description", "score", "is_anonymous");
            d.addProperty("goodsName", goods == null ? "" : StubServer.str(goods, "title"));
            d.addProperty("goodsImg", goods == null ? "" : StubServer.str(goods, "title_img"));
            d.add("scoreImg", imgs(c));
            d.addProperty("mobile", StubServer.str(s.db.getAsJsonObject("shop"), "service_phone"));
            boolean shown = "2".equals(StubServer.str(c, "is_anonymous"));
            for (String k : new String[]{"nickname", "username", "order_number", "avatars"}) {
                d.addProperty(k, shown ? StubServer.str(c, k) : "");
            }
            return d;
        });
    }

    static void checkUid(StubServer.Req req) {
        if (!req.need("uid").equals(req.uid)) throw new StubServer.Fail(0, "无权查看该商家的评价");
    }

    static JsonArray imgs(JsonObject c) {
        JsonArray out = new JsonArray();
        for (JsonElement e : c.getAsJsonArray("imgs")) {
            JsonObject img = new JsonObject();
            img.addProperty("img", e.getAsString());
            img.addProperty("imgs", e.getAsString());
            out.add(img);
        }
        return out;
    }
}
