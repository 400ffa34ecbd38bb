// Stand-in for the app backend that UserApi calls (register, WeChat login, user message), in the BaseResponse envelope.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

class AppBackend implements HttpHandler {
    // The device headers that CommonParams sends and VmAccount carries under the same names.
    private static final String[] DEVICE_FIELDS = {"brand", "mac", "gps", "appVersion", "os", "channel",
            "osVersion", "deviceId", "oaid"};

    private static class User {
        String userId;
        String accessKey;
    }

    private final Map<String, User> byAccessKey = new HashMap<>();
    private final Map<String, User> byCode = new HashMap<>();
    private int lastUserId = 100000;

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = StandInServer.query(ex.getRequestURI().getRawQuery());
        String accessKey = ex.getRequestHeaders().getFirst("accessKey");
        JsonObject body;
        synchronized (this) {
            switch (path) {
                case "/bp/user/register":
                    body = ok(accessKeyOf(newUser()));
                    break;
                case "/bp/user/bindOrLoginByWechat":
                    body = loginByWechat(query.get("authCode"));
                    break;
                case "/g6-animal/user/message":
                    body = message(byAccessKey.get(accessKey), ex);
                    break;
                default:
                    StandInServer.send(ex, 404, "text/plain", ("no such path " + path).getBytes(StandardCharsets.UTF_8));
                    return;
            }
        }
        StandInServer.send(ex, 200, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    // The same user for a code seen before, a new user for a new code.
    private JsonObject loginByWechat(String authCode) {
        if (authCode == null || authCode.isEmpty()) {
            return error(400, "authCode is required");
        }
        User user = byCode.get(authCode);
        if (user == null) {
            user = newUser();
            byCode.put(authCode, user);
        }
        return ok(accessKeyOf(user));
    }

    private JsonObject message(User user, HttpExchange ex) {
        if (user == null) {
            return error(401, "unknown accessKey");
        }
        Headers headers = ex.getRequestHeaders();
        JsonObject account = new JsonObject();
        account.addProperty("userId", user.userId);
        account.addProperty("nickName", "user" + user.userId);
        account.addProperty("photoUrl", "http://" + headers.getFirst("Host") + "/files/avatar_" + user.userId + ".png");
        account.addProperty("accessKey", user.accessKey);
        for (String field : DEVICE_FIELDS) {
            account.addProperty(field, headers.getFirst(field));
        }
        JsonObject data = new JsonObject();
        data.add("userData", account);
        return ok(data);
    }

    private User newUser() {
        User user = new User();
        user.userId = String.valueOf(++lastUserId);
        user.accessKey = UUID.randomUUID().toString().replace("-", "");
        byAccessKey.put(user.accessKey, user);
        return user;
    }

    private static JsonObject accessKeyOf(User user) {
        JsonObject data = new JsonObject();
        data.addProperty("accessKey", user.accessKey);
        return data;
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject body = new JsonObject();
        body.addProperty("code", 0);
        body.addProperty("message", "success");
        body.add("data", data);
        return body;
    }

    private static JsonObject error(int code, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("message", message);
        return body;
    }
}
