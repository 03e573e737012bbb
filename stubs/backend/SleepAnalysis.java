package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static backend.BackendServer.obj;

/**
 * Stands in for the band maker's sleep-analysis server (POST /Service/companyDatas/sleepAnalyse,
 * JSON {sysdata, rqdata}), which can't be had. rqdata's baseSleep[] holds one entry a night: gtime
 * (the band's end-of-night mark) and acts[] {gt, gv} (the band's movement counts; times
 * yyyyMMddHHmm). Each night is answered by this rule of its own (heart rates are not used):
 * <ul>
 * <li>the night runs from its first act to gtime; an act stands for the 10 minutes from its gt (cut
 * short by the next act or gtime); minutes no act covers had no movement;</li>
 * <li>an act with gv of 20 or more is awake (stateCode 0), one below 20 light sleep (2), no movement
 * deep sleep (3); no dream stage (1) is told;</li>
 * <li>sleep runs from the first light or deep span (sleepTime) to the end of the last one
 * (wakeupTime); awake spans before it are falling asleep (4), awake spans inside it are wakes
 * (counted in wakeup), awake spans after it are left out;</li>
 * <li>gtime = light + deep minutes, quantity = deep minutes x 100 / gtime, gdate = wakeupTime's day.</li>
 * </ul>
 * Answer {stateCode, msg, data[]}: "001" with one entry per night that holds sleep, "002" when none
 * does, "003" (refused, msg says why) when rqdata is not such JSON.
 */
class SleepAnalysis {

    static final int ACT_MINUTES = 10;
    static final int AWAKE_MOVEMENT = 20;
    private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyyMMddHHmm");

    /** A stretch of one sleep state. */
    private static class Span {
        LocalDateTime from;
        LocalDateTime to;
        int state;

        long minutes() {
            return Duration.between(from, to).toMinutes();
        }
    }

    SleepAnalysis(BackendServer s) {
        s.on("/Service/companyDatas/sleepAnalyse", this::analyse);
    }

    private Object analyse(BackendServer.Req r) {
        List<Object> nights = new ArrayList<>();
        try {
            for (JsonElement night : new JsonParser().parse(r.p("rqdata")).getAsJsonObject().getAsJsonArray("baseSleep")) {
                Map<String, Object> m = night(night.getAsJsonObject());
                if (m != null) {
                    nights.add(m);
                }
            }
        } catch (RuntimeException e) {
            return obj("stateCode", "003", "msg", "睡眠数据格式错误", "data", new ArrayList<>());
        }
        return nights.isEmpty() ? obj("stateCode", "002", "msg", "没有可分析的睡眠数据", "data", nights)
                : obj("stateCode", "001", "msg", "success", "data", nights);
    }

    private static LocalDateTime time(JsonObject o, String key) {
        return LocalDateTime.parse(o.get(key).getAsString().substring(0, 12), MINUTE);
    }

    /** One night's analysis, or null when it holds no sleep. */
    private static Map<String, Object> night(JsonObject night) {
        LocalDateTime end = time(night, "gtime");
        List<JsonObject> acts = new ArrayList<>();
        if (night.has("acts")) {
            for (JsonElement a : night.getAsJsonArray("acts")) {
                acts.add(a.getAsJsonObject());
            }
        }
        acts.sort((a, b) -> time(a, "gt").compareTo(time(b, "gt")));
        List<Span> spans = new ArrayList<>();
        for (int i = 0; i < acts.size(); i++) {
            LocalDateTime from = time(acts.get(i), "gt");
            LocalDateTime next = i + 1 < acts.size() ? time(acts.get(i + 1), "gt") : end;
            LocalDateTime actEnd = from.plusMinutes(ACT_MINUTES).isBefore(next) ? from.plusMinutes(ACT_MINUTES) : next;
            add(spans, from, actEnd, acts.get(i).get("gv").getAsInt() >= AWAKE_MOVEMENT ? 0 : 2);
            add(spans, actEnd, next, 3);
        }
        int first = -1;
        int last = -1;
        for (int i = 0; i < spans.size(); i++) {
            if (spans.get(i).state != 0) {
                first = first < 0 ? i : first;
                last = i;
            }
        }
        if (first < 0) {
            return null;
        }
        List<Object> states = new ArrayList<>();
        long light = 0;
        long deep = 0;
        int wakes = 0;
        for (int i = 0; i <= last; i++) {
            Span s = spans.get(i);
            int state = i < first ? 4 : s.state;
            light += state == 2 ? s.minutes() : 0;
            deep += state == 3 ? s.minutes() : 0;
            wakes += i > first && state == 0 ? 1 : 0;
            states.add(obj("stateCode", String.valueOf(state), "startTime", MINUTE.format(s.from), "endTime", MINUTE.format(s.to)));
        }
        LocalDateTime wakeupTime = spans.get(last).to;
        return obj("sleepTime", MINUTE.format(spans.get(first).from), "gdate", wakeupTime.toLocalDate().toString(),
                "gtime", light + deep, "wakeupTime", MINUTE.format(wakeupTime), "wakeup", wakes,
                "quantity", Math.round(deep * 1000.0 / (light + deep)) / 10.0, "sleepState", states);
    }

    /** Appends a span, joining it to the one before when that has the same state. */
    private static void add(List<Span> spans, LocalDateTime from, LocalDateTime to, int state) {
        if (!from.isBefore(to)) {
            return;
        }
        Span last = spans.isEmpty() ? null : spans.get(spans.size() - 1);
        if (last != null && last.state == state && last.to.equals(from)) {
            last.to = to;
            return;
        }
        Span s = new Span();
        s.from = from;
        s.to = to;
        s.state = state;
        spans.add(s);
    }
}
