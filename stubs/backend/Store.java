/*
 * Store.open reads the saved state with Gson when the file exists, and falls back to an empty
 * store if that read fails. It then reloads data.json on every open, from the backend.data system
 * property path or else the classpath, and seeds groups from it only when none were saved. Gson
 * skips transient fields, so file and data are rebuilt on each open while every other field is
 * what save writes back. Ids come from the single lastId counter, which is saved with the rest.
 */
package backend;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What the backend stand-in keeps: users, readings, bindings, collections, groups and their members,
 * likes, orders, reports, the users' plans and feedback (records are string maps), saved as JSON when a
 * file is given. The read-only content (news, recipes, categories, seeded groups and plans, doctors,
 * pages) comes from stubs/backend/data.json; seeded groups' members and leaders are named there by
 * mobile number.
 */
class Store {

    int lastId;
    Map<String, Map<String, String>> users = new LinkedHashMap<>();
    Map<String, String> smsCodes = new LinkedHashMap<>();
    List<Map<String, String>> records = new ArrayList<>();
    List<Map<String, String>> bindings = new ArrayList<>();
    Set<String> collects = new LinkedHashSet<>();
    Map<String, Map<String, String>> groups = new LinkedHashMap<>();
    List<Map<String, String>> members = new ArrayList<>();
    Set<String> likes = new LinkedHashSet<>();
    List<Map<String, String>> orders = new ArrayList<>();
    List<Map<String, String>> reports = new ArrayList<>();
    List<Map<String, String>> plans = new ArrayList<>();
    List<Map<String, String>> feedbacks = new ArrayList<>();

    transient File file;
    transient Map<String, Object> data;

    static Store open(File file) {
        Store s = null;
        try {
            if (file != null && file.exists()) {
                s = BackendServer.GSON.fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), Store.class);
            }
        } catch (Exception e) {
            System.out.println("backend: store not read, starting empty: " + e);
        }
        if (s == null) {
            s = new Store();
        }
        s.file = file;
        s.data = loadData();
        if (s.groups.isEmpty()) {
            for (Map<String, String> g : s.list("groups")) {
                Map<String, String> group = new LinkedHashMap<>(g);
                group.put("isAllowed", "0");
                group.put("masterId", "");
                s.groups.put(group.get("id"), group);
            }
        }
        return s;
    }

    private static Map<String, Object> loadData() {
        try {
            String path = System.getProperty("backend.data", "stubs/backend/data.json");
            File f = new File(path);
            InputStream in = f.exists() ? Files.newInputStream(f.toPath())
                    : Store.class.getResourceAsStream("/backend/data.json");
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return BackendServer.GSON.fromJson(reader, new TypeToken<Map<String, Object>>() {
                }.getType());
            }
        } catch (Exception e) {
            throw new IllegalStateException("backend: data.json not found (run from the project directory)", e);
        }
    }

    void save() {
        if (file == null) {
            return;
        }
        try {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), BackendServer.GSON.toJson(this).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            System.out.println("backend: store not saved: " + e);
        }
    }

    /** A user whose mobile a group's seed lists ("members", comma-joined) joins it at sign-in, once. */
    void joinSeededGroups(Map<String, String> user) {
        String mobile = user.get("mobile");
        for (Map<String, String> g : groups.values()) {
            List<String> pending = new ArrayList<>(Arrays.asList(g.getOrDefault("members", "").split(",")));
            if (mobile.isEmpty() || !pending.remove(mobile)) {
                continue;
            }
            g.put("members", String.join(",", pending));
            Map<String, String> m = new LinkedHashMap<>();
            m.put("groupId", g.get("id"));
            m.put("userId", user.get("id"));
            m.put("top", "1");
            members.add(m);
            if (mobile.equals(g.get("leader"))) {
                g.put("masterId", user.get("id"));
            }
        }
    }

    String newId() {
        return String.valueOf(++lastId);
    }

    /** A list from data.json (each item a JSON object with string values). */
    @SuppressWarnings("unchecked")
    List<Map<String, String>> list(String name) {
        Object v = data.get(name);
        return v == null ? new ArrayList<>() : (List<Map<String, String>>) v;
    }

    @SuppressWarnings("unchecked")
    Map<String, String> map(String name) {
        return (Map<String, String>) data.get(name);
    }

    /** A fixed page of data.json ("pages", keyed by path). */
    @SuppressWarnings("unchecked")
    Map<String, String> page(String path) {
        return ((Map<String, Map<String, String>>) data.get("pages")).get(path);
    }

    Map<String, String> find(List<Map<String, String>> list, String key, String value) {
        for (Map<String, String> m : list) {
            if (value.equals(m.get(key))) {
                return m;
            }
        }
        return null;
    }

    Map<String, String> userBy(String key, String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        return find(new ArrayList<>(users.values()), key, value);
    }

    /** Readings of one kind for a user, oldest first. */
    List<Map<String, String>> records(String kind, String userId) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> m : records) {
            if (kind.equals(m.get("kind")) && userId.equals(m.get("userId"))) {
                out.add(m);
            }
        }
        out.sort((a, b) -> a.get("recordDate").compareTo(b.get("recordDate")));
        return out;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String today() {
        return now().substring(0, 10);
    }
}
