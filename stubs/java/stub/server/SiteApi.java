package stub.server;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** The back-end stand-in's log-in, log-out and app-version endpoints (see StubServer). */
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
    }
}
