package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The back-end stand-in's log-in, log-out, password, app-version, agreement and message endpoints
 * (see StubServer).
 */
class SiteApi {
    static void register(StubServer s) {
        s.openRoute("/site/login", req -> {
            JsonObject m = s.db.getAsJsonObject("merchant");
            String user = req.param("username", "");
            if (!user.equals(StubServer.str(m, "username")) || !req.param("password", "").equals(StubServer.str(m, "password"))) {
                throw new StubServer.Fail(0, "账号或密码错误");
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            s.tokens.put(token, StubServer.str(m, "uid"));
            Map<String, String> data = new HashMap<>();
            data.put("token", token);
            data.put("tokenSecret", UUID.randomUUID().toString().replace("-", ""));
            data.put("uid", StubServer.str(m, "uid"));
            return new StubServer.Ok(data, "登录成功");
        });
        s.route("/site/logout", req -> {
            s.tokens.remove(req.param("token"));
            return new StubServer.Ok(null, "退出成功");
        });
        s.route("/userCenter/account", req -> {
            JsonObject m = s.db.getAsJsonObject("merchant");
            if (!req.need("old_password").equals(StubServer.str(m, "password"))) {
                throw new StubServer.Fail(0, "原密码错误");
            }
            String one = req.need("password_one");
            if (!one.equals(req.need("password_two"))) throw new StubServer.Fail(0, "两次输入的新密码不一致");
            m.addProperty("password", one);
            return new StubServer.Ok(null, "密码修改成功");
        });
        // The latest release is the seeded "version"; the app sends its own as version=v3.1.9.
        s.openRoute("/site/version", req -> {
            JsonObject v = s.db.getAsJsonObject("version");
            if (compare(StubServer.str(v, "version"), req.need("version")) <= 0) {
                throw new StubServer.Fail(0, "当前已是最新版本");
            }
            JsonObject out = v.deepCopy();
            for (String k : new String[]{"compel", "path", "msg", "secret_string", "mgs"}) {
                if (!out.has(k) || out.get(k).isJsonNull()) out.addProperty(k, k.equals("compel") ? "0" : "");
            }
            return out;
        });
        s.openRoute("/site/appHistory", req -> StubServer.page(s.array("versions"), req.intParam("p", 1), 10));
        s.openRoute("/site/aboutusRecord", req -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : s.array("agreements")) {
                String title = req.param("title");
                if (title == null || title.equals(StubServer.str(e.getAsJsonObject(), "title"))) out.add(e);
            }
            return StubServer.page(out, req.intParam("p", 1), 10);
        });
        s.route("/userCenter/app_message", req -> StubServer.page(s.array("messages"), req.intParam("p", 1), 10));
        s.route("/userCenter/app_message_details", req -> {
            JsonObject msg = StubServer.find(s.array("messages"), "id", req.need("id"));
            if (msg == null) throw new StubServer.Fail(0, "消息不存在");
            msg.addProperty("is_read", "1");
            return msg;
        });
    }

    /** Compares version names such as "v3.1.9" and "3.2.0" part by part. */
    static int compare(String a, String b) {
        String[] x = a.replaceAll("[^0-9.]", "").split("\\.");
        String[] y = b.replaceAll("[^0-9.]", "").split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }
}
