package com.telrelix.huiboss;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.net.myokhttp.BaseResp;
import com.telrelix.huiboss.bean.LoginUser;
import com.telrelix.huiboss.contant.Url;
import com.telrelix.huiboss.net.GsonCallback;
import com.telrelix.huiboss.net.MyOkHttp;
import com.telrelix.huiboss.util.ClickUtil;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import stub.server.StubServer;

/** Test helper: the stub back-end, log-in, and waiting for HTTP calls and the main looper. */
public class Backend {
    private static StubServer server;

    /** Starts the stub server (once), points the app at it, and resets its data. */
    public static StubServer start() {
        try {
            if (server == null) {
                server = StubServer.start("127.0.0.1", 0);
                System.setProperty("huiboss.server", server.baseUrl());
            }
            // Url may have been loaded in this sandbox before the property was set.
            Url.BASE_URL = server.baseUrl();
            Url.API_URL = Url.BASE_URL + "/api";
            Url.IMG_URL = Url.BASE_URL;
            Url.APP_HISTORY = Url.API_URL + "/site/appHistory";
            Url.APP_VERSION = Url.API_URL + "/site/version";
            // Calls and EventBus subscribers left by an earlier test's screens must not reach this one
            // (a stale call answered with status 2 would log this test out).
            Dispatcher d = calls();
            d.cancelAll();
            for (int i = 0; i < 1000 && d.runningCallsCount() > 0; i++) Thread.sleep(10);
            setField(EventBus.class, null, "defaultInstance", null);
            server.reset();
            // The fake clock restarts each test; a click time from an earlier test would debounce.
            setField(ClickUtil.class, null, "lastClick", 0L);
            return server;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Waits (up to ~30 s) until no OkHttp call is running or queued, no image is being compressed and the
     * main looper is idle, then lets 600 ms of fake time pass (so a debounced click works next).
     */
    public static void settle() {
        Dispatcher d = calls();
        for (int i = 0, quiet = 0; quiet < 3 && i < 3000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean idle = d.runningCallsCount() + d.queuedCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle() && !compressing();
            quiet = idle ? quiet + 1 : 0;
            if (quiet == 3) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
                if (d.runningCallsCount() + d.queuedCallsCount() > 0) quiet = 0;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The Luban stand-in compresses on a thread of its own, in real time, and posts its result to the main looper. */
    private static boolean compressing() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement e : stack) if (e.getClassName().startsWith("top.zibin.luban.")) return true;
        }
        return false;
    }

    /** Logs in with the seeded account and sets MyApp.mUser. */
    public static void login() {
        Map<String, String> params = new HashMap<>();
        params.put("username", "13800000001");
        params.put("password", "123456");
        params.put("phone_name", "test");
        params.put("phone_type", "1");
        MyOkHttp.getInstance().post(Url.API_URL + "/site/login", params, new GsonCallback<BaseResp<LoginUser>>() {
            @Override
            public void onSuccess(BaseResp<LoginUser> response) {
                MyApp.mUser = response.getData();
            }

            @Override
            public void onFailure(int statusCode) {
            }
        });
        settle();
        if (MyApp.mUser == null) throw new IllegalStateException("log-in failed");
    }

    /** The dispatcher of the app's one OkHttp client: its running and queued calls. */
    public static Dispatcher calls() {
        return ((OkHttpClient) getField(MyOkHttp.getInstance(), "client")).dispatcher();
    }

    private static Object getField(Object target, String name) {
        try {
            Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static void setField(Class<?> c, Object target, String name, Object value) throws ReflectiveOperationException {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }
}
