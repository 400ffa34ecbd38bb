// Stand-in for the ad SDK's server: which source serves a position, the server's own ads, hits and trackers, and the task server.
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Paths under /ad/. Answers are {"code","msg","data"} (code 0 = success), computed from the request and
 * the in-memory state of the user named by the userKey header. Hits, events and tracker calls are
 * recorded for tests (hits()).
 */
public class AdServer implements HttpHandler {
    private static final String HITS_KEY = "standin.adHits";
    private static final String ROUTE_KEY = "standin.adRoute.";
    private static final String CLOCK_KEY = "standin.adClock";
    private static final Gson GSON = new Gson();

    // The server's configuration. Positions: id, source, what a click on an API ad does.
    private static final String[][] POSITIONS = {
            {"1000510", "api", "lp"}, {"1000618", "api", "download"}, {"1000619", "api", "deeplink"},
            {"1000512", "video", ""}, {"1000620", "video", ""}, {"1000513", "gdt", ""}, {"1000514", "jh", ""}};
    // Task wall: red-envelope stages (active value needed, reward in fen), withdrawals a day, lucky range.
    // Reachable with READ_TASKS: all three tasks give at least 30 (the lucky one at least LUCKY_MIN).
    private static final int[] STAGE_LIMITS = {10, 20, 30};
    private static final int[] STAGE_REWARDS = {30, 50, 100};
    private static final int WITHDRAWALS_A_DAY = 2;
    private static final int LUCKY_MIN = 5;
    private static final int LUCKY_MAX = 20;
    // Reading tasks: adId, seconds to read, reward.
    private static final int[][] READ_TASKS = {{1, 60, 10}, {2, 30, 5}, {3, 90, 20}};
    // Download tasks: package, app name; rewards for a download, an expired one, a launch, a wake-up.
    private static final String[][] DOWNLOAD_APPS = {{"com.standin.app1", "App 1"}, {"com.standin.app2", "App 2"}};
    private static final int DOWNLOADS_A_DAY = 5;
    private static final int GOLD_DOWNLOAD = 100;
    private static final int GOLD_EXPIRED = 10;
    private static final int GOLD_LAUNCH = 50;
    private static final int GOLD_WAKE_UP = 50;
    private static final int PLAY_SECONDS = 30;
    private static final int TASK_TIMEOUT_SECONDS = 1800;

    private final Map<String, User> users = new HashMap<>();
    /** Every withdrawal: masked user, yuan. */
    private final List<String[]> withdrawals = new ArrayList<>();

    private static class User {
        final long created = now();
        int activeNum;
        final Map<Integer, Long> opened = new HashMap<>();
        final Set<Integer> rewarded = new HashSet<>();
        final boolean[] claimed = new boolean[STAGE_LIMITS.length];
        final Map<String, Integer> withdrawalsByDay = new HashMap<>();
        final Map<String, Integer> downloadsByDay = new HashMap<>();
        final Set<String> rewardedPkgs = new HashSet<>();
        /** pkgName, appName, date (yyyyMMdd), adType. */
        final List<String[]> wakeUps = new ArrayList<>();
    }

    private static class Answer {
        final int code;
        final String msg;
        final Object data;

        Answer(int code, String msg, Object data) {
            this.code = code;
            this.msg = msg;
            this.data = data;
        }
    }

    /** Every hit, event and tracker call so far (its parameters plus "path" and "userKey"), in arrival order. */
    @SuppressWarnings("unchecked")
    public static List<Map<String, String>> hits() {
        synchronized (System.getProperties()) {
            Object list = System.getProperties().get(HITS_KEY);
            if (list == null) {
                list = Collections.synchronizedList(new ArrayList<Map<String, String>>());
                System.getProperties().put(HITS_KEY, list);
            }
            return (List<Map<String, String>>) list;
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/ad/".length());
        Map<String, String> p = StandInServer.query(ex.getRequestURI().getRawQuery());
        p.putAll(StandInServer.query(new String(read(ex.getRequestBody()), StandardCharsets.UTF_8)));
        String key = ex.getRequestHeaders().getFirst("userKey");
        if (key == null) {
            key = p.containsKey("userKey") ? p.get("userKey") : "";
        }
        String host = "http://" + ex.getRequestHeaders().getFirst("Host");
        if (path.equals("task/read")) {
            StandInServer.send(ex, 200, "text/html; charset=utf-8", readPage(key, p).getBytes(StandardCharsets.UTF_8));
            return;
        }
        Answer answer;
        synchronized (this) {
            answer = answer(path, p, key, host);
        }
        if (answer == null) {
            StandInServer.send(ex, 404, "text/plain", ("no such path: /ad/" + path).getBytes(StandardCharsets.UTF_8));
        } else {
            StandInServer.send(ex, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Answer answer(String path, Map<String, String> p, String key, String host) throws IOException {
        User user = users.computeIfAbsent(key, k -> new User());
        switch (path) {
            case "load":
                return load(Integer.parseInt(p.get("posId")), host);
            case "hit":
            case "event":
            case "track":
                Map<String, String> hit = new HashMap<>(p);
                hit.put("path", path);
                hit.put("userKey", key);
                hits().add(hit);
                return ok(null);
            case "task/wall/redState":
                return ok(wallConfig(user));
            case "task/wall/list":
                return ok(wall(user, key, host));
            case "task/wall/reward":
                return wallReward(user, Integer.parseInt(p.get("adId")), Integer.parseInt(p.get("rewardGold")),
                        Boolean.parseBoolean(p.get("isLucky")));
            case "task/wall/redEnvelope":
                return redEnvelope(user, key, Integer.parseInt(p.get("rewardNum")));
            case "config/byName":
                return "taskWallMsg".equals(p.get("name")) ? ok(withdrawalMessages()) : new Answer(404, "no config " + p.get("name"), null);
            case "task/download/config":
                return ok(downloadConfig(user));
            case "task/download/wakeUp":
                return ok(Collections.singletonMap("result", wakeUps(user)));
            case "task/download/wakeUp/remove":
                user.wakeUps.removeIf(w -> w[0].equals(p.get("pkgName")));
                return ok(null);
            case "task/download/reward":
                return downloadReward(user, p);
            case "task/download/wakeUp/reward":
                return wakeUpReward(user, p.get("pkgName"));
            default:
                return null;
        }
    }

    private static Answer ok(Object data) {
        return new Answer(0, "ok", data);
    }

    // ---- ads

    /**
     * The server's console: from now on position posId is served by source (api, video, gdt, jh; "" for no ad), an
     * API ad's click doing click (lp, download, deeplink); a null source restores the configuration above.
     */
    public static void route(int posId, String source, String click) {
        if (source == null) {
            System.getProperties().remove(ROUTE_KEY + posId);
        } else {
            System.getProperties().put(ROUTE_KEY + posId, new String[]{String.valueOf(posId), source, click});
        }
    }

    private Answer load(int posId, String host) {
        String[] routed = (String[]) System.getProperties().get(ROUTE_KEY + posId);
        for (String[] position : routed != null ? new String[][]{routed} : POSITIONS) {
            if (Integer.parseInt(position[0]) != posId || position[1].isEmpty()) {
                continue;
            }
            Map<String, Object> ad = new LinkedHashMap<>();
            ad.put("source", position[1]);
            ad.put("codeId", position[1] + "_" + posId);
            if (position[1].equals("api") || position[1].equals("video")) {
                ad.put("ext", ext(posId, position[2], host));
            }
            return ok(ad);
        }
        return new Answer(404, "no ad for position " + posId, null);
    }

    private static Map<String, Object> ext(int posId, String click, String host) {
        Map<String, Object> ext = new LinkedHashMap<>();
        boolean three = click.equals("download");
        ext.put("style", three ? 301 : 101);
        ext.put("title", "Ad " + posId);
        ext.put("content", "Stand-in ad of position " + posId);
        ext.put("adSource", "standin");
        List<String> imgs = new ArrayList<>();
        for (int i = 1; i <= (three ? 3 : 1); i++) {
            imgs.add(host + "/files/ad_" + posId + "_" + i + ".png");
        }
        ext.put("imgs", imgs);
        String track = host + "/ad/track?posId=" + posId + "&type=";
        ext.put("pvUrls", Collections.singletonList(track + "pv&w=__WIDTH__&h=__HEIGHT__"));
        ext.put("clkUrls", Collections.singletonList(track + "click&dx=__DOWN_X__&dy=__DOWN_Y__&ux=__UP_X__&uy=__UP_Y__"
                + "&dt=__DOWN_TIME__&ut=__UP_TIME__&w=__WIDTH__&h=__HEIGHT__"));
        if (click.equals("lp") || click.equals("deeplink")) {
            ext.put("lpUrl", host + "/files/landing_" + posId + ".html?size=512");
        }
        if (click.equals("deeplink")) {
            ext.put("dplurl", host + "/files/deeplink_" + posId + ".html?size=512");
        }
        if (click.equals("download")) {
            ext.put("downloadUrl", host + "/files/app_" + posId + ".apk?size=204800");
        }
        if (click.isEmpty()) {
            ext.put("videoUrl", host + "/files/video_" + posId + ".mp4?size=204800");
        }
        return ext;
    }

    // ---- task wall

    private static Map<String, Object> wallConfig(User user) {
        List<Map<String, Object>> stages = new ArrayList<>();
        for (int i = 0; i < STAGE_LIMITS.length; i++) {
            Map<String, Object> stage = new LinkedHashMap<>();
            stage.put("state", user.claimed[i] ? 3 : user.activeNum >= STAGE_LIMITS[i] ? 2 : 1);
            stage.put("activeLimit", STAGE_LIMITS[i]);
            stage.put("rewardNum", STAGE_REWARDS[i]);
            stages.add(stage);
        }
        Map<String, Object> sdkRewardMap = new LinkedHashMap<>();
        sdkRewardMap.put("left", Collections.singletonMap("type", 1036));
        sdkRewardMap.put("right", Collections.singletonMap("type", 1037));
        Map<String, Object> lucky = new LinkedHashMap<>();
        lucky.put("luckyMax", LUCKY_MAX);
        lucky.put("luckyMin", LUCKY_MIN);
        Map<String, Object> adReward = new LinkedHashMap<>();
        adReward.put("sdkRewardMap", sdkRewardMap);
        adReward.put("customRewardDomain", lucky);
        Map<String, Object> config = new LinkedHashMap<>();
        config.put("redEnvelopeDTOList", stages);
        config.put("activeNum", user.activeNum);
        config.put("creditName", "活跃值");
        config.put("adRewardDTO", adReward);
        return config;
    }

    /** 0 to do, 1 read long enough (since its page was first opened), 2 rewarded. */
    private static int taskState(User user, int[] task) {
        if (user.rewarded.contains(task[0])) {
            return 2;
        }
        Long opened = user.opened.get(task[0]);
        return opened != null && now() - opened >= task[1] * 1000L ? 1 : 0;
    }

    private static Map<String, Object> wall(User user, String key, String host) throws IOException {
        List<Map<String, Object>> tasks = new ArrayList<>();
        for (int[] task : READ_TASKS) {
            Map<String, Object> t = new LinkedHashMap<>();
            t.put("adId", task[0]);
            t.put("title", "阅读" + task[1] + "秒");
            t.put("detail", "在页面认真阅读" + task[1] + "秒，即可完成任务");
            t.put("state", taskState(user, task));
            t.put("rewardGold", task[2]);
            t.put("openType", 2);
            t.put("clkUrl", host + "/ad/task/read?adId=" + task[0] + "&userKey=" + URLEncoder.encode(key, "UTF-8"));
            t.put("readTime", task[1]);
            tasks.add(t);
        }
        Map<String, Object> cache = new LinkedHashMap<>();
        cache.put("adCaches", tasks);
        cache.put("invalidAds", new ArrayList<>());
        return Collections.singletonMap("read60Cache", cache);
    }

    /** A task's page: the first visit starts its reading time. */
    private synchronized String readPage(String key, Map<String, String> p) {
        int adId = Integer.parseInt(p.get("adId"));
        users.computeIfAbsent(key, k -> new User()).opened.putIfAbsent(adId, now());
        return "<html><body><h1>" + adId + "</h1></body></html>";
    }

    private static int[] readTask(int adId) {
        for (int[] task : READ_TASKS) {
            if (task[0] == adId) {
                return task;
            }
        }
        return null;
    }

    private static Answer wallReward(User user, int adId, int gold, boolean lucky) {
        int[] task = readTask(adId);
        if (task == null) {
            return new Answer(404, "no task " + adId, null);
        }
        if (taskState(user, task) != 1) {
            return new Answer(1, "task " + adId + " is not claimable", null);
        }
        if (lucky ? gold < LUCKY_MIN || gold > LUCKY_MAX : gold != task[2]) {
            return new Answer(2, "reward " + gold + " does not match task " + adId, null);
        }
        user.rewarded.add(adId);
        user.activeNum += gold;
        return ok(Collections.singletonMap("gold", gold));
    }

    private Answer redEnvelope(User user, String key, int rewardNum) {
        String today = day(0);
        int count = user.withdrawalsByDay.getOrDefault(today, 0);
        if (count >= WITHDRAWALS_A_DAY) {
            return new Answer(1, "daily withdrawal limit reached", null);
        }
        for (int i = 0; i < STAGE_LIMITS.length; i++) {
            if (!user.claimed[i] && user.activeNum >= STAGE_LIMITS[i] && STAGE_REWARDS[i] == rewardNum) {
                user.claimed[i] = true;
                user.withdrawalsByDay.put(today, count + 1);
                String name = key.length() > 4 ? key.substring(0, 2) + "****" + key.substring(key.length() - 2) : key + "****";
                withdrawals.add(new String[]{name, String.valueOf(rewardNum / 100.0)});
                return ok(Collections.singletonMap("rewardNum", rewardNum));
            }
        }
        return new Answer(2, "no claimable red envelope of " + rewardNum, null);
    }

    /** The latest withdrawals of all users, newest first. */
    private Map<String, Object> withdrawalMessages() {
        List<String> names = new ArrayList<>();
        List<String> values = new ArrayList<>();
        for (int i = withdrawals.size() - 1; i >= 0 && names.size() < 20; i--) {
            names.add(withdrawals.get(i)[0]);
            values.add(withdrawals.get(i)[1]);
        }
        Map<String, Object> msg = new LinkedHashMap<>();
        msg.put("nameList", names);
        msg.put("valueList", values);
        return msg;
    }

    // ---- download and wake-up tasks

    /**
     * The server's console: from now on its clock (the users' start, the days that date downloads and wake-up
     * rows, the time a task's page has been read) runs offsetMs ahead of the machine's, behind when negative; 0
     * puts it right again.
     */
    public static void clock(long offsetMs) {
        System.getProperties().put(CLOCK_KEY, offsetMs);
    }

    private static long now() {
        Object offset = System.getProperties().get(CLOCK_KEY);
        return System.currentTimeMillis() + (offset != null ? (Long) offset : 0L);
    }

    private static String day(int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now());
        calendar.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyyMMdd").format(calendar.getTime());
    }

    private static Map<String, Object> task(String pkg, String appName, int adType, int gold, long createTime) {
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("adType", adType);
        t.put("pkgName", pkg);
        t.put("appName", appName);
        t.put("title", appName);
        t.put("time", PLAY_SECONDS);
        t.put("gold", gold);
        t.put("createTime", createTime);
        Map<String, Object> config = new LinkedHashMap<>();
        config.put("timeout", TASK_TIMEOUT_SECONDS);
        config.put("gold", gold);
        t.put("config", config);
        return t;
    }

    private static Map<String, Object> downloadConfig(User user) {
        List<Map<String, Object>> tasks = new ArrayList<>();
        for (String[] app : DOWNLOAD_APPS) {
            if (!user.rewardedPkgs.contains(app[0])) {
                Map<String, Object> t = task(app[0], app[1], 1009, GOLD_DOWNLOAD, user.created);
                t.put("state", 1);
                t.put("taskState", 0);
                t.put("pos", tasks.size());
                tasks.add(t);
            }
        }
        Map<String, Object> config = new LinkedHashMap<>();
        config.put("rewardName", "金币");
        config.put("playTime", PLAY_SECONDS);
        config.put("adTypeConfig", Collections.singletonMap("ad_tbs",
                Collections.singletonMap("downloadRemain", DOWNLOADS_A_DAY - user.downloadsByDay.getOrDefault(day(0), 0))));
        config.put("tasks", tasks);
        return config;
    }

    /** Rows dated today (state 1: can be done) and tomorrow (state 0), today's first. */
    private static List<Map<String, Object>> wakeUps(User user) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String date : Arrays.asList(day(0), day(1))) {
            for (String[] w : user.wakeUps) {
                if (w[2].equals(date)) {
                    Map<String, Object> t = task(w[0], w[1], Integer.parseInt(w[3]), GOLD_WAKE_UP, user.created);
                    t.put("date", date);
                    t.put("state", date.equals(day(0)) ? 1 : 0);
                    t.put("taskState", 2);
                    t.put("pos", rows.size());
                    rows.add(t);
                }
            }
        }
        return rows;
    }

    private static Map<String, Object> reward(User user, int gold) {
        Map<String, Object> reward = new LinkedHashMap<>();
        reward.put("gold", gold);
        reward.put("buildRemain", DOWNLOADS_A_DAY - user.downloadsByDay.getOrDefault(day(0), 0));
        return reward;
    }

    /** A task's reward, once per package; a download (not expired) schedules wake-up rows for the next two days. */
    private static Answer downloadReward(User user, Map<String, String> p) {
        String pkg = p.get("pkgName");
        boolean expired = Boolean.parseBoolean(p.get("expired"));
        boolean launchOnly = Boolean.parseBoolean(p.get("launchOnly"));
        if (user.rewardedPkgs.contains(pkg)) {
            return new Answer(1, pkg + " already rewarded", null);
        }
        String today = day(0);
        int count = user.downloadsByDay.getOrDefault(today, 0);
        if (count >= DOWNLOADS_A_DAY) {
            return new Answer(2, "daily download limit reached", null);
        }
        user.rewardedPkgs.add(pkg);
        user.downloadsByDay.put(today, count + 1);
        if (!expired && !launchOnly) {
            String appName = p.containsKey("title") ? p.get("title") : pkg;
            user.wakeUps.add(new String[]{pkg, appName, day(1), p.get("adType")});
            user.wakeUps.add(new String[]{pkg, appName, day(2), p.get("adType")});
        }
        return ok(reward(user, expired ? GOLD_EXPIRED : launchOnly ? GOLD_LAUNCH : GOLD_DOWNLOAD));
    }

    private static Answer wakeUpReward(User user, String pkg) {
        String today = day(0);
        for (String[] w : user.wakeUps) {
            if (w[0].equals(pkg) && w[2].equals(today)) {
                user.wakeUps.remove(w);
                return ok(reward(user, GOLD_WAKE_UP));
            }
        }
        return new Answer(1, "no wake-up task of " + pkg + " today", null);
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
