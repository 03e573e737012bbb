package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import static backend.BackendServer.fail;
import static backend.BackendServer.obj;
import static backend.BackendServer.ok;

/**
 * Health data: measurement uploads, band sync, the daily and home summaries built from the stored
 * readings, histories and deletes, goals and device bindings. Classifications, points and health
 * scores were the vendor's own rules: they are not invented here (see UNRATED and the README).
 */
class Health {

    /** type/state of a reading: no classification (not one of the app's "0".."3" codes, not empty). */
    static final String UNRATED = "-1";

    private static final String[] WEIGHT_STATES = {"bfState", "bmiState", "bodyAgeState", "boneState",
            "muscleState", "waterState", "infatState", "sfatState", "bmrState"};

    /** Reading kind -> EveryDayEntity key. */
    private static final String[][] DAILY = {{"bloodPressure", "bloodPress"}, {"weight", "weight"},
            {"bloodSugar", "bloodSugar"}, {"hbA1c", "hbA1c"}, {"bloodOxygen", "bloodOxygen"},
            {"uricAcid", "uricAcid"}, {"waistline", "waistLine"}, {"temperature", "temperature"},
            {"heartRate", "heartRate"}, {"ecg", "ecgBean"}};

    private final Store st;

    Health(BackendServer s) {
        st = s.store;
        s.on("/weight/(manual|device)", r -> upload(r, "weight"));
        s.on("/bloodOxygen/(manual|device)", r -> upload(r, "bloodOxygen"));
        s.on("/(uricAcid|waistline|temperature)/manual", r -> upload(r, r.seg[0]));
        s.on("/bloodPressure/(manual|device)", r -> upload(r, "bloodPressure"));
        s.on("/bloodSugar/(manual|device)", r -> upload(r, "bloodSugar"));
        s.on("/hbA1c", r -> upload(r, "hbA1c"));
        s.on("/ecg/device", r -> upload(r, "ecg"));
        s.on("/device/wristband", this::wristband);
        s.on("/everyDay/{}", r -> user(r.seg[0]) == null ? fail("用户不存在") : ok(everyDay(r.seg[0])));
        s.on("/home/newFromST/{}", this::home);
        s.on("/home/detection/{}", r -> ok(obj("tizhiTest", page(r, st.map("tizhiTest")))));
        s.on("/home/mentalTest/{}", this::mentalTests);
        s.on("/home/evaluation/{}", this::evaluations);
        s.on("/(\\w+)/history", this::history);
        s.on("/(\\w+)/history/delete/{}", this::delete);
        s.on("/sport/goal", r -> goal(r, "sportGoal"));
        s.on("/sleep/goal", r -> goal(r, "sleepGoal"));
        s.on("/device/bound/{}", this::bound);
        s.on("/device/binding/{}", r -> {
            if (user(r.seg[0]) == null) {
                return fail("用户不存在");
            }
            st.bindings.add(new LinkedHashMap<>(obj2("userId", r.seg[0], "brand", r.p("brand"),
                    "model", r.p("model"), "deviceId", r.p("deviceId"), "type", r.p("type"))));
            return ok("");
        });
    }

    private static Map<String, String> obj2(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    private Map<String, String> user(String id) {
        return st.users.get(id);
    }

    /** Copies the URL fields of a data.json item onto this origin. */
    @SuppressWarnings("unchecked")
    static Map<String, String> page(BackendServer.Req r, Map<String, String> item) {
        Map<String, Object> m = new LinkedHashMap<>((Map<String, Object>) (Map<String, ?>) item);
        for (Map.Entry<String, Object> e : m.entrySet()) {
            if (e.getValue() instanceof String && ((String) e.getValue()).startsWith("/")) {
                e.setValue(r.origin + e.getValue());
            }
        }
        return (Map<String, String>) (Map<String, ?>) m;
    }

    /** Stores one reading: every posted field as sent, with its date and no rating. */
    private Map<String, String> add(String kind, String userId, String date, Map<String, String> fields) {
        Map<String, String> m = new LinkedHashMap<>(fields);
        m.remove("userId");
        m.put("kind", kind);
        m.put("id", st.newId());
        m.put("userId", userId);
        m.put("recordDate", date);
        m.put("type", UNRATED);
        m.put("description", "");
        st.records.add(m);
        return m;
    }

    private Object upload(BackendServer.Req r, String kind) {
        Map<String, String> u = user(r.p("userId"));
        if (u == null) {
            return fail("用户不存在");
        }
        Map<String, String> m = add(kind, u.get("id"), Store.now(), r.params);
        if ("weight".equals(kind)) {
            m.put("bmi", bmi(r.p("weight"), u.get("height")));
            for (String k : WEIGHT_STATES) {
                m.put(k, UNRATED);
            }
            u.put("weight", r.p("weight"));
        }
        Map<String, Object> out = new LinkedHashMap<>(m);
        out.put("point", "0");
        return ok(out);
    }

    /** BMI from the weight and the stored height (cm); empty when the height is unknown. */
    private static String bmi(String weight, String height) {
        try {
            double h = Double.parseDouble(height) / 100;
            return String.format("%.1f", Double.parseDouble(weight) / (h * h));
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** Band sync: steps per day (kept at the highest count), sleep sessions and heart rates. */
    private Object wristband(BackendServer.Req r) {
        Map<String, String> u = user(r.p("userId"));
        if (u == null) {
            return fail("用户不存在");
        }
        String userId = u.get("id");
        JsonObject data;
        try {
            data = r.p("data").isEmpty() ? new JsonObject() : new JsonParser().parse(r.p("data")).getAsJsonObject();
        } catch (RuntimeException e) {
            return fail("数据格式错误");
        }
        for (JsonElement e : array(data, "sport")) {
            String d = str(e, "dateTime");
            if (d.length() == 8) {
                steps(userId, d.substring(0, 4) + "-" + d.substring(4, 6) + "-" + d.substring(6), str(e, "steps"));
            }
        }
        if (r.p("realTimeSteps").matches("\\d+")) {
            steps(userId, Store.today(), r.p("realTimeSteps"));
        }
        for (JsonElement e : array(data, "sleep")) {
            add("sleep", userId, str(e, "gdate"), obj2("sleepTime", num(e, "gtime"),
                    "deepSleep", num(e, "deepSleepTime"), "lightSleep", num(e, "lightSleepTime"),
                    "dreamTime", num(e, "dreamTime"), "asleepTime", num(e, "fallAsleepTime"),
                    "awakeTime", num(e, "awakeTime")));
        }
        for (JsonElement e : array(data, "fullDayHeartRateData")) {
            String t = str(e, "gt");
            if (t.length() == 12) {
                String time = t.substring(0, 4) + "-" + t.substring(4, 6) + "-" + t.substring(6, 8) + " "
                        + t.substring(8, 10) + ":" + t.substring(10);
                add("heartRate", userId, time + ":00", obj2("heartRate", str(e, "gv"), "time", time));
            }
        }
        return ok(everyDay(userId));
    }

    private static JsonArray array(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static String str(JsonElement e, String key) {
        JsonElement v = e.getAsJsonObject().get(key);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    /** Integer text of a count field ("0" when missing). */
    private static String num(JsonElement e, String key) {
        String v = str(e, key);
        try {
            return String.valueOf((int) Double.parseDouble(v));
        } catch (RuntimeException ex) {
            return "0";
        }
    }

    private void steps(String userId, String day, String steps) {
        int n = (int) Double.parseDouble(steps.isEmpty() ? "0" : steps);
        Map<String, String> rec = daySport(userId, day);
        if (rec == null) {
            add("sport", userId, day, obj2("runSteps", String.valueOf(n)));
        } else if (n > Integer.parseInt(rec.get("runSteps"))) {
            rec.put("runSteps", String.valueOf(n));
        }
    }

    private Map<String, String> daySport(String userId, String day) {
        for (Map<String, String> m : st.records("sport", userId)) {
            if (day.equals(m.get("recordDate"))) {
                return m;
            }
        }
        return null;
    }

    /** Steps of a user on a day (0 when none were uploaded). */
    int stepsOn(String userId, String day) {
        Map<String, String> m = daySport(userId, day);
        return m == null ? 0 : Integer.parseInt(m.get("runSteps"));
    }

    private static String progress(String value, String goal) {
        try {
            int g = Integer.parseInt(goal);
            return g <= 0 ? "0" : String.valueOf(Integer.parseInt(value) * 100 / g);
        } catch (RuntimeException e) {
            return "0";
        }
    }

    private Map<String, Object> sportRow(Map<String, String> rec, Map<String, String> u) {
        String steps = rec == null ? "0" : rec.get("runSteps");
        return obj("runGoal", u.get("sportGoal"), "runSteps", steps, "progress", progress(steps, u.get("sportGoal")),
                "recordDate", rec == null ? Store.today() : rec.get("recordDate"), "type", UNRATED,
                "activeCalories", "0", "runDistance", "0", "point", "0");
    }

    private Map<String, Object> sleepRow(Map<String, String> rec, Map<String, String> u) {
        Map<String, Object> m = obj("sleepTime", "0", "deepSleep", "0", "lightSleep", "0", "dreamTime", "0",
                "asleepTime", "0", "awakeTime", "0", "recordDate", Store.today());
        if (rec != null) {
            m.putAll(rec);
        }
        m.put("sleepGoal", u.get("sleepGoal"));
        m.put("progress", progress((String) m.get("sleepTime"), u.get("sleepGoal")));
        m.put("type", UNRATED);
        m.put("point", "0");
        return m;
    }

    /** EveryDayEntity: the latest reading of each kind (absent when never measured). */
    Map<String, Object> everyDay(String userId) {
        Map<String, String> u = user(userId);
        Map<String, Object> out = new LinkedHashMap<>();
        for (String[] k : DAILY) {
            List<Map<String, String>> list = st.records(k[0], userId);
            if (!list.isEmpty()) {
                Map<String, Object> bean = new LinkedHashMap<>(list.get(list.size() - 1));
                bean.putIfAbsent("normalRange", "");
                out.put(k[1], bean);
            }
        }
        List<Map<String, String>> sleep = st.records("sleep", userId);
        out.put("sport", sportRow(daySport(userId, Store.today()), u));
        out.put("sleep", sleepRow(sleep.isEmpty() ? null : sleep.get(sleep.size() - 1), u));
        return out;
    }

    /** HomePageEntity: not assessed (the health score was the vendor's), with the latest news. */
    private Object home(BackendServer.Req r) {
        if (user(r.seg[0]) == null) {
            return fail("用户不存在");
        }
        List<Map<String, String>> news = st.list("news");
        Map<String, String> recommend = news.isEmpty() ? null : Community.news(r, news.get(news.size() - 1));
        return ok(obj("isAssessed", "1", "healthScore", "0", "beatUser", "0%",
                "healthDetection", new ArrayList<>(), "dailyRecommend", recommend, "activity", page(r, st.map("activity"))));
    }

    /** The seeded tests (TizhiTest with a title), their pages on this origin. */
    private Object mentalTests(BackendServer.Req r) {
        if (user(r.seg[0]) == null) {
            return fail("用户不存在");
        }
        List<Object> out = new ArrayList<>();
        for (Map<String, String> m : st.list("mentalTests")) {
            out.add(page(r, m));
        }
        return ok(out);
    }

    /** KyHealthEntity lists grouped by year, newest first: the reports data.json seeds for the user's mobile. */
    private Object evaluations(BackendServer.Req r) {
        Map<String, String> u = user(r.seg[0]);
        if (u == null) {
            return fail("用户不存在");
        }
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> m : st.list("evaluations")) {
            if (u.get("mobile").equals(m.get("mobile"))) {
                list.add(m);
            }
        }
        list.sort((a, b) -> b.get("startDate").compareTo(a.get("startDate")));
        return ok(grouped(list, m -> m.get("startDate").substring(0, 4)));
    }

    /** History lists: sleep and sport flat, the others grouped by day; newest first. */
    private Object history(BackendServer.Req r) {
        String kind = r.seg[0];
        Map<String, String> u = user(r.p("userId"));
        if (u == null) {
            return fail("用户不存在");
        }
        List<Map<String, String>> list = st.records(kind, u.get("id"));
        Collections.reverse(list);
        if ("sport".equals(kind) || "sleep".equals(kind)) {
            List<Object> flat = new ArrayList<>();
            for (Map<String, String> m : list) {
                flat.add("sport".equals(kind) ? sportRow(m, u) : sleepRow(m, u));
            }
            return ok(flat);
        }
        return ok(grouped(list, m -> m.get("recordDate").substring(0, 10)));
    }

    /** Consecutive rows with the same key as one {date: key, data: rows} group. */
    private static List<Map<String, Object>> grouped(List<Map<String, String>> rows, Function<Map<String, String>, String> key) {
        List<Map<String, Object>> groups = new ArrayList<>();
        for (Map<String, String> m : rows) {
            String k = key.apply(m);
            Map<String, Object> last = groups.isEmpty() ? null : groups.get(groups.size() - 1);
            if (last == null || !k.equals(last.get("date"))) {
                last = obj("date", k, "data", new ArrayList<>());
                groups.add(last);
            }
            @SuppressWarnings("unchecked")
            List<Object> data = (List<Object>) last.get("data");
            data.add(m);
        }
        return groups;
    }

    private Object delete(BackendServer.Req r) {
        Map<String, String> m = st.find(st.records, "id", r.seg[1]);
        if (m == null || !r.seg[0].equals(m.get("kind"))) {
            return fail("记录不存在");
        }
        st.records.remove(m);
        return ok("");
    }

    private Object goal(BackendServer.Req r, String key) {
        Map<String, String> u = user(r.p("userId"));
        if (u == null) {
            return fail("用户不存在");
        }
        if (!r.p(key).matches("\\d+")) {
            return fail("请输入正确的目标");
        }
        u.put(key, r.p(key));
        return ok("");
    }

    /** BandEntity: the latest binding (of the given type when one is asked for). */
    private Object bound(BackendServer.Req r) {
        Map<String, String> found = null;
        for (Map<String, String> b : st.bindings) {
            if (r.seg[0].equals(b.get("userId")) && (r.p("type").isEmpty() || r.p("type").equals(b.get("type")))) {
                found = b;
            }
        }
        return ok(obj("brand", found == null ? "" : found.get("brand"),
                "deviceId", found == null ? "" : found.get("deviceId")));
    }
}
