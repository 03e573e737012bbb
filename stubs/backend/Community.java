package backend;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.BackendServer.fail;
import static backend.BackendServer.obj;
import static backend.BackendServer.ok;
import static backend.BackendServer.restOk;

/**
 * Discovery (news, recipes, collections), groups with their rankings and likes, health plans,
 * physical reports, and the doctor / follow-up / medical-record routes under /rest.
 */
class Community {

    private static final int PAGE_SIZE = 10;

    private final BackendServer s;
    private final Store st;
    private final Health health;

    Community(BackendServer server) {
        s = server;
        st = server.store;
        health = server.health;
        s.on("/discovery", r -> ok(obj("topic", pages(r, st.list("topics")),
                "knowledge", r.origin + "/pages/knowledge.html")));
        s.on("/discovery/news/type", r -> ok(st.list("newsTypes")));
        s.on("/discovery/news/isCollected", r -> isCollected(r, "news"));
        s.on("/discovery/news/collect", r -> collectedList(r, "news"));
        s.on("/discovery/news/collect/{}", r -> collect(r, "news", r.seg[0]));
        s.on("/discovery/news/collect/cancel/{}", r -> cancel(r, "news", r.seg[0]));
        s.on("/discovery/news/{}", r -> newsList(r, r.seg[0]));
        s.on("/discovery/news/?", r -> newsList(r, r.p("typeId")));
        s.on("/discovery/recipe/category", r -> ok(st.list("recipeCategories")));
        s.on("/discovery/recipe/isCollected", r -> isCollected(r, "recipe"));
        s.on("/discovery/recipe/collect/{}", r -> collect(r, "recipe", r.seg[0]));
        s.on("/discovery/recipe/collect/cancel/{}", r -> cancel(r, "recipe", r.seg[0]));
        s.on("/recipe/collect", r -> collectedList(r, "recipe"));
        s.on("/recipe/collect/cancel/{}", r -> cancel(r, "recipe", r.seg[0]));
        s.on("/discovery/recipe", r -> recipes(r, r.p("categoryId"), ""));
        s.on("/discovery/recipe/search", r -> recipes(r, "", r.p("keywords")));
        s.on("/discovery/recipe/suggest", r -> {
            r.params.put("sortType", "1");
            return recipes(r, "", "");
        });
        s.on("/group/list", this::groupList);
        s.on("/group/create", this::createGroup);
        s.on("/group/join", this::joinGroup);
        s.on("/group/avatar/{}", this::groupAvatar);
        s.on("/group/delete/{}", this::deleteGroup);
        s.on("/group/quit/{}", r -> {
            Map<String, String> m = member(r.seg[0], r.p("userId"));
            if (m == null) {
                return fail("您不在该群组中");
            }
            st.members.remove(m);
            return ok("");
        });
        s.on("/group/update/{}", this::updateGroup);
        s.on("/group/kick/{}", this::kick);
        s.on("/group/rank/sport/(day|week|month)/like", this::like);
        s.on("/group/rank/sport/(day|week|month)/{}", this::sportRank);
        s.on("/group/rank/health/{}", this::healthRank);
        s.on("/group/{}", this::groupInfo);
        s.on("/sport/group", this::sportGroup);
        s.on("/plan", this::plans);
        s.on("/plan/add", this::addPlan);
        s.on("/report/physical", this::addReport);
        s.on("/report/physical/delete/{}", r -> {
            Map<String, String> m = st.find(st.reports, "id", r.seg[0]);
            if (m == null) {
                return fail("报告不存在");
            }
            st.reports.remove(m);
            return ok("");
        });
        s.on("/report/physical/{}", this::reports);
        s.on("/rest/vip/getUserGuidenceNew", r -> restOk(new ArrayList<>()));
        s.on("/rest/followup/listFilled", r -> restOk(records(r, st.list("followUps"))));
        s.on("/rest/medicalRecord/list", r -> restOk(records(r, st.list("medicalRecords"))));
        s.on("/rest/doctor/tenantDoctorList", r -> restOk(obj("doctorList", pages(r, st.list("doctors")),
                "org", Health.page(r, st.map("org")))));
    }

    private static List<Map<String, String>> pages(BackendServer.Req r, List<Map<String, String>> items) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> m : items) {
            out.add(Health.page(r, m));
        }
        return out;
    }

    /** Follow-up / medical-record years: each entry's page URL on this origin. */
    @SuppressWarnings("unchecked")
    private static List<Object> records(BackendServer.Req r, List<Map<String, String>> years) {
        List<Object> out = new ArrayList<>();
        for (Object y : years) {
            Map<String, Object> year = new LinkedHashMap<>((Map<String, Object>) y);
            year.put("dtos", pages(r, (List<Map<String, String>>) year.get("dtos")));
            out.add(year);
        }
        return out;
    }

    // ---- discovery

    /** RecommendEntity; articleUrl carries a query already, as the app appends "&tenant=...". */
    static Map<String, String> news(BackendServer.Req r, Map<String, String> item) {
        String page = r.origin + "/pages/news/" + item.get("id") + ".html";
        Map<String, String> m = new LinkedHashMap<>();
        for (String k : new String[]{"id", "title", "summary", "pageView", "imageUrl"}) {
            m.put(k, item.get(k));
        }
        m.put("articleUrl", page + "?id=" + item.get("id"));
        m.put("shareUrl", page);
        return m;
    }

    private Map<String, Object> recipe(BackendServer.Req r, Map<String, String> item) {
        String page = r.origin + "/pages/recipe/" + item.get("id") + ".html";
        int favorites = Integer.parseInt(item.get("favorites"));
        for (String c : st.collects) {
            if (c.startsWith("recipe|") && c.endsWith("|" + item.get("id"))) {
                favorites++;
            }
        }
        return obj("id", item.get("id"), "name", item.get("name"), "icon", item.get("icon"),
                "steps", item.get("steps"), "favorites", String.valueOf(favorites), "url", page, "shareUrl", page,
                "isCollected", st.collects.contains("recipe|" + r.p("userId") + "|" + item.get("id")) ? "1" : "0");
    }

    private static <T> List<T> page(BackendServer.Req r, List<T> all) {
        int pageNo = r.p("pageNo").matches("\\d+") ? Math.max(1, Integer.parseInt(r.p("pageNo"))) : 1;
        int from = Math.min(all.size(), (pageNo - 1) * PAGE_SIZE);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
    }

    private Object newsList(BackendServer.Req r, String typeId) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> n : st.list("news")) {
            if (typeId.isEmpty() || typeId.equals(n.get("typeId"))) {
                out.add(news(r, n));
            }
        }
        return ok(page(r, out));
    }

    /** Recipes of a category, or matching the keywords; sortType "1" = most collected first. */
    private Object recipes(BackendServer.Req r, String categoryId, String keywords) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, String> item : st.list("recipes")) {
            if ((categoryId.isEmpty() || categoryId.equals(item.get("categoryId")))
                    && item.get("name").contains(keywords)) {
                out.add(recipe(r, item));
            }
        }
        if ("1".equals(r.p("sortType"))) {
            out.sort((a, b) -> Integer.parseInt((String) b.get("favorites")) - Integer.parseInt((String) a.get("favorites")));
        }
        return ok(page(r, out));
    }

    private Map<String, String> item(String type, String id) {
        return st.find(st.list("news".equals(type) ? "news" : "recipes"), "id", id);
    }

    private Object collect(BackendServer.Req r, String type, String id) {
        if (st.users.get(r.p("userId")) == null || item(type, id) == null) {
            return fail("收藏失败");
        }
        st.collects.add(type + "|" + r.p("userId") + "|" + id);
        return ok("");
    }

    private Object cancel(BackendServer.Req r, String type, String id) {
        return st.collects.remove(type + "|" + r.p("userId") + "|" + id) ? ok("") : fail("尚未收藏");
    }

    private Object isCollected(BackendServer.Req r, String type) {
        String id = "";
        for (String k : new String[]{"id", "recipeId", "articleId", "newsId", "itemId"}) {
            id = id.isEmpty() ? r.p(k) : id;
        }
        return ok(st.collects.contains(type + "|" + r.p("userId") + "|" + id) ? "1" : "0");
    }

    private Object collectedList(BackendServer.Req r, String type) {
        List<Object> out = new ArrayList<>();
        for (String c : st.collects) {
            String[] k = c.split("\\|");
            Map<String, String> item = item(type, k[2]);
            if (k[0].equals(type) && k[1].equals(r.p("userId")) && item != null) {
                out.add("news".equals(type) ? news(r, item) : recipe(r, item));
            }
        }
        return ok(page(r, out));
    }

    // ---- groups

    private Map<String, String> member(String groupId, String userId) {
        for (Map<String, String> m : st.members) {
            if (groupId.equals(m.get("groupId")) && userId.equals(m.get("userId"))) {
                return m;
            }
        }
        return null;
    }

    private List<Map<String, String>> members(String groupId) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> m : st.members) {
            if (groupId.equals(m.get("groupId"))) {
                out.add(m);
            }
        }
        return out;
    }

    private boolean isMaster(Map<String, String> group, String userId) {
        return !userId.isEmpty() && userId.equals(group.get("masterId"));
    }

    private String name(String userId) {
        Map<String, String> u = st.users.get(userId);
        if (u == null) {
            return "";
        }
        String mobile = u.get("mobile").replaceAll("(\\d{3})\\d{4}(\\d+)", "$1****$2");
        return !u.get("nickName").isEmpty() ? u.get("nickName") : !u.get("realName").isEmpty() ? u.get("realName") : mobile;
    }

    private String avatar(String userId) {
        Map<String, String> u = st.users.get(userId);
        return u == null ? "" : u.get("avatar");
    }

    private Object groupList(BackendServer.Req r) {
        List<Map<String, Object>> pinned = new ArrayList<>();
        List<Map<String, Object>> rest = new ArrayList<>();
        for (Map<String, String> m : st.members) {
            Map<String, String> g = st.groups.get(m.get("groupId"));
            if (g != null && m.get("userId").equals(r.p("userId"))) {
                (("0".equals(m.get("top"))) ? pinned : rest).add(obj("id", g.get("id"), "groupId", g.get("id"),
                        "groupName", g.get("groupName"), "avatar", g.get("avatar"), "groupDesc", g.get("groupDesc"),
                        "memberNumber", String.valueOf(members(g.get("id")).size()),
                        "isMaster", isMaster(g, r.p("userId")) ? "0" : "1", "top", m.get("top")));
            }
        }
        pinned.addAll(rest);
        return ok(pinned);
    }

    private Object groupInfo(BackendServer.Req r) {
        Map<String, String> g = st.groups.get(r.seg[0]);
        if (g == null) {
            return fail("群组不存在");
        }
        Map<String, String> me = member(g.get("id"), r.p("userId"));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, String> m : members(g.get("id"))) {
            list.add(obj("id", m.get("userId"), "name", name(m.get("userId")), "avatar", avatar(m.get("userId")),
                    "isMaster", isMaster(g, m.get("userId")) ? "0" : "1"));
        }
        return ok(obj("id", g.get("id"), "avatar", g.get("avatar"), "groupName", g.get("groupName"),
                "groupDesc", g.get("groupDesc"), "isMaster", isMaster(g, r.p("userId")) ? "0" : "1",
                "isAllowed", g.get("isAllowed"), "top", me == null ? "1" : me.get("top"),
                "masterName", name(g.get("masterId")), "invitationCode", g.get("invitationCode"),
                "memberNumber", String.valueOf(list.size()), "memberList", list));
    }

    /** A new group led by its creator; its invitation code is 100000 + id, as the seeded groups'. */
    private Object createGroup(BackendServer.Req r) {
        if (st.users.get(r.p("userId")) == null || r.p("groupName").isEmpty()) {
            return fail("请输入群名称");
        }
        String id = st.newId();
        while (st.groups.containsKey(id)) {
            id = st.newId();
        }
        Map<String, String> g = new LinkedHashMap<>();
        g.put("id", id);
        g.put("groupName", r.p("groupName"));
        g.put("groupDesc", r.p("groupDesc"));
        g.put("avatar", "");
        g.put("invitationCode", String.valueOf(100000 + Integer.parseInt(id)));
        g.put("isAllowed", "0");
        g.put("masterId", r.p("userId"));
        st.groups.put(id, g);
        addMember(id, r.p("userId"));
        return ok(obj("groupId", id));
    }

    /** Joins the group of an invitation code, where its isAllowed is "0". */
    private Object joinGroup(BackendServer.Req r) {
        Map<String, String> g = st.find(new ArrayList<>(st.groups.values()), "invitationCode", r.p("invitationCode"));
        if (g == null || st.users.get(r.p("userId")) == null) {
            return fail("邀请码错误");
        }
        if (!"0".equals(g.get("isAllowed"))) {
            return fail("该群组不允许加入");
        }
        if (member(g.get("id"), r.p("userId")) != null) {
            return fail("您已在该群组中");
        }
        addMember(g.get("id"), r.p("userId"));
        return ok(obj("groupId", g.get("id")));
    }

    private void addMember(String groupId, String userId) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("groupId", groupId);
        m.put("userId", userId);
        m.put("top", "1");
        st.members.add(m);
    }

    private Object groupAvatar(BackendServer.Req r) throws Exception {
        Map<String, String> g = st.groups.get(r.seg[0]);
        if (g == null || !isMaster(g, r.p("userId")) || !r.files.containsKey("avatar")) {
            return fail("只有群主可以修改群头像");
        }
        g.put("avatar", s.saveFile(r, r.files.get("avatar"), "head_photo.jpg"));
        return ok(obj("avatar", g.get("avatar")));
    }

    private Object deleteGroup(BackendServer.Req r) {
        Map<String, String> g = st.groups.get(r.seg[0]);
        if (g == null || !isMaster(g, r.p("userId"))) {
            return fail("只有群主可以解散群组");
        }
        st.groups.remove(r.seg[0]);
        st.members.removeAll(members(r.seg[0]));
        return ok("");
    }

    /** isAllowed ("0" = allowed, leader only) or top ("0" = pinned, per member). */
    private Object updateGroup(BackendServer.Req r) {
        Map<String, String> g = st.groups.get(r.seg[0]);
        Map<String, String> me = g == null ? null : member(g.get("id"), r.p("userId"));
        if (me == null) {
            return fail("您不在该群组中");
        }
        for (String key : new String[]{"isAllowed", "groupName", "groupDesc"}) {
            if (r.params.containsKey(key)) {
                if (!isMaster(g, r.p("userId"))) {
                    return fail("只有群主可以修改");
                }
                g.put(key, r.p(key));
            }
        }
        if (r.params.containsKey("top")) {
            me.put("top", r.p("top"));
        }
        return ok("");
    }

    private Object kick(BackendServer.Req r) {
        Map<String, String> g = st.groups.get(r.seg[0]);
        if (g == null || !isMaster(g, r.p("currentUserId"))) {
            return fail("只有群主可以移除成员");
        }
        for (String id : r.p("deletedUserIds").split(",")) {
            Map<String, String> m = member(g.get("id"), id.trim());
            if (m != null && !isMaster(g, id.trim())) {
                st.members.remove(m);
            }
        }
        return ok("");
    }

    // ---- rankings

    /** The days of a period: a day, the week from its Monday, or a month ("yyyy-MM" or "yyyy-M"). */
    private static List<String> days(String period, String date) {
        LocalDate start;
        int n;
        if ("month".equals(period)) {
            String[] ym = date.isEmpty() ? Store.today().split("-") : date.split("-");
            start = LocalDate.of(Integer.parseInt(ym[0]), Integer.parseInt(ym[1]), 1);
            n = start.lengthOfMonth();
        } else {
            start = date.isEmpty() ? LocalDate.now() : LocalDate.parse(date);
            if ("week".equals(period)) {
                start = start.minusDays(start.getDayOfWeek().getValue() - 1);
            }
            n = "week".equals(period) ? 7 : 1;
        }
        List<String> out = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            out.add(start.plusDays(i).toString());
        }
        return out;
    }

    /** The key of the period shown: the day, the Monday, or "yyyy-MM". */
    private static String periodKey(String period, List<String> days) {
        return "month".equals(period) ? days.get(0).substring(0, 7) : days.get(0);
    }

    private String date(BackendServer.Req r, String period) {
        return "week".equals(period) ? r.p("startDate") : r.p("date");
    }

    /** Members ordered by their uploaded steps in the period; members without steps are unranked. */
    private List<Map<String, Object>> ranking(String groupId, String period, List<String> days, String userId) {
        List<Map<String, Object>> rows = new ArrayList<>();
        String key = period + ":" + periodKey(period, days);
        for (Map<String, String> m : members(groupId)) {
            String id = m.get("userId");
            int steps = 0;
            for (String d : days) {
                steps += health.stepsOn(id, d);
            }
            int likes = 0;
            for (String l : st.likes) {
                if (l.startsWith(key + "|" + id + "|")) {
                    likes++;
                }
            }
            rows.add(obj("groupUserId", id, "userName", name(id), "avatar", avatar(id), "runSteps", String.valueOf(steps),
                    "likeNum", String.valueOf(likes),
                    "isLiked", st.likes.contains(key + "|" + id + "|" + userId) ? "0" : "1"));
        }
        rows.sort((a, b) -> Integer.parseInt((String) b.get("runSteps")) - Integer.parseInt((String) a.get("runSteps")));
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).put("rank", "0".equals(rows.get(i).get("runSteps")) ? "0" : String.valueOf(i + 1));
        }
        return rows;
    }

    private Object sportRank(BackendServer.Req r) {
        String period = r.seg[0];
        if (!st.groups.containsKey(r.seg[1])) {
            return fail("群组不存在");
        }
        List<String> days;
        try {
            days = days(period, date(r, period));
        } catch (RuntimeException e) {
            return fail("日期格式错误");
        }
        List<Map<String, Object>> list = ranking(r.seg[1], period, days, r.p("userId"));
        Map<String, Object> out = obj("runSteps", "0", "rank", "0");
        for (Map<String, Object> row : list) {
            if (r.p("userId").equals(row.get("groupUserId"))) {
                out.put("runSteps", row.get("runSteps"));
                out.put("rank", row.get("rank"));
            }
        }
        if ("week".equals(period)) {
            out.put("startDate", days.get(0));
        } else {
            out.put("date", periodKey(period, days));
        }
        out.put("list", list);
        return ok(out);
    }

    private Object like(BackendServer.Req r) {
        String period = r.seg[0];
        List<String> days;
        try {
            days = days(period, date(r, period));
        } catch (RuntimeException e) {
            return fail("日期格式错误");
        }
        String key = period + ":" + periodKey(period, days) + "|" + r.p("groupUserId") + "|";
        if (st.users.get(r.p("userId")) == null || st.users.get(r.p("groupUserId")) == null) {
            return fail("点赞失败");
        }
        st.likes.add(key + r.p("userId"));
        int n = 0;
        for (String l : st.likes) {
            if (l.startsWith(key)) {
                n++;
            }
        }
        return ok(obj("likeNum", String.valueOf(n)));
    }

    /** Health ranking: the health score was the vendor's, so every member stands at "0" (unranked). */
    private Object healthRank(BackendServer.Req r) {
        if (!st.groups.containsKey(r.seg[0])) {
            return fail("群组不存在");
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, String> m : members(r.seg[0])) {
            list.add(obj("groupUserId", m.get("userId"), "userName", name(m.get("userId")),
                    "avatar", avatar(m.get("userId")), "score", "0", "rank", "0"));
        }
        return ok(obj("score", "0", "rank", "0", "list", list));
    }

    /** SportGroupEntity: the user's first group (pinned first) with today's ranking; null without one. */
    private Object sportGroup(BackendServer.Req r) {
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> groups = (List<Map<String, Object>>) ((Map<String, Object>) groupList(r)).get("detail");
        if (groups.isEmpty()) {
            return ok(null);
        }
        String id = (String) groups.get(0).get("id");
        return ok(obj("groupId", id, "groupName", groups.get(0).get("groupName"),
                "groupRank", ranking(id, "day", days("day", ""), r.p("userId"))));
    }

    // ---- plans

    /** The seeded plans, then the user's own. */
    private Object plans(BackendServer.Req r) {
        List<Map<String, String>> out = new ArrayList<>(st.list("plans"));
        for (Map<String, String> p : st.plans) {
            if (p.get("userId").equals(r.p("userId"))) {
                out.add(p);
            }
        }
        return ok(out);
    }

    private Object addPlan(BackendServer.Req r) {
        if (st.users.get(r.p("userId")) == null || r.p("title").isEmpty()) {
            return fail("请输入计划名称");
        }
        Map<String, String> p = new LinkedHashMap<>();
        p.put("id", st.newId());
        p.put("userId", r.p("userId"));
        p.put("title", r.p("title"));
        p.put("content", "");
        p.put("startDate", r.p("startDate"));
        p.put("endDate", r.p("endDate"));
        st.plans.add(p);
        return ok(p);
    }

    // ---- physical reports

    private Object addReport(BackendServer.Req r) throws Exception {
        if (st.users.get(r.p("userId")) == null || r.files.isEmpty()) {
            return fail("请选择报告照片");
        }
        List<String> urls = new ArrayList<>();
        for (Map.Entry<String, byte[]> f : r.files.entrySet()) {
            urls.add(s.saveFile(r, f.getValue(), "report.jpg"));
        }
        Map<String, String> m = new LinkedHashMap<>();
        m.put("id", st.newId());
        m.put("userId", r.p("userId"));
        m.put("title", r.p("title").isEmpty() ? "体检报告" : r.p("title"));
        m.put("flag", "0");
        m.put("url", "");
        m.put("photos", String.join(",", urls));
        m.put("reportDate", Store.now());
        st.reports.add(m);
        return ok(m);
    }

    /** ReportEntity lists grouped by year, newest first. */
    private Object reports(BackendServer.Req r) {
        List<Map<String, Object>> groups = new ArrayList<>();
        for (int i = st.reports.size() - 1; i >= 0; i--) {
            Map<String, String> m = st.reports.get(i);
            if (!r.seg[0].equals(m.get("userId"))) {
                continue;
            }
            String year = m.get("reportDate").substring(0, 4);
            Map<String, Object> last = groups.isEmpty() ? null : groups.get(groups.size() - 1);
            if (last == null || !year.equals(last.get("date"))) {
                last = obj("date", year, "data", new ArrayList<>());
                groups.add(last);
            }
            @SuppressWarnings("unchecked")
            List<Object> data = (List<Object>) last.get("data");
            data.add(m);
        }
        return ok(groups);
    }
}
