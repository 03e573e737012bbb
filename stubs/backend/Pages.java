/*
 * The constructor registers one handler per URL pattern on the shared server. Each handler reads
 * the Store's data.json content or the user's stored readings and wraps it as escaped HTML through
 * Raw.html. The news, recipe, fixed-page and file handlers return null when no record, page or
 * file matches.
 */
package backend;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static backend.BackendServer.Raw;
import static backend.BackendServer.esc;

/**
 * The web pages the app shows in WebViews, on this origin at the vendor's paths: chart pages
 * listing the user's stored readings, help articles, fixed pages from data.json, news and recipe
 * pages, and the uploaded files.
 */
class Pages {

    private static final List<String> HIDDEN = Arrays.asList("kind", "id", "userId", "type", "description", "recordDate", "uploadType");

    private final BackendServer s;
    private final Store st;

    Pages(BackendServer server) {
        s = server;
        st = server.store;
        s.on("/charts/([a-zA-Z]+?)(Day|Week|Month)?\\d?\\.html", this::chart);
        s.on("/pages/news/(\\d+)\\.html", r -> article(st.find(st.list("news"), "id", r.seg[0])));
        s.on("/pages/recipe/(\\d+)\\.html", r -> {
            Map<String, String> m = st.find(st.list("recipes"), "id", r.seg[0]);
            return m == null ? null : Raw.html(m.get("name"), "<p>" + esc(m.get("steps")) + "</p><p>" + esc(m.get("content")) + "</p>");
        });
        s.on("/(front|pages|survey|reservation|sys)/.*", r -> article(st.page(r.path)));
        s.on("/files/([^/]+)", r -> {
            File f = new File(s.fileDir, r.seg[0]);
            return f.isFile() ? new Raw("application/octet-stream", Files.readAllBytes(f.toPath())) : null;
        });
    }

    private static Raw article(Map<String, String> m) {
        return m == null ? null : Raw.html(m.get("title"), "<p>" + esc(m.get("content")) + "</p>");
    }

    /** Chart page: the user's readings of that kind for today, the last 7 or the last 30 days. */
    private Object chart(BackendServer.Req r) {
        String name = r.seg[0];
        String kind = name.startsWith("bloodPress") ? "bloodPressure" : name.toLowerCase().contains("heartrate") ? "heartRate" : name;
        int days = "Week".equals(r.seg[1]) ? 7 : "Month".equals(r.seg[1]) ? 30 : 1;
        String from = LocalDate.now().minusDays(days - 1).toString();
        StringBuilder rows = new StringBuilder();
        for (Map<String, String> m : st.records(kind, r.p("userId"))) {
            if (m.get("recordDate").compareTo(from) >= 0) {
                rows.append("<tr><td>").append(esc(m.get("recordDate"))).append("</td><td>");
                for (Map.Entry<String, String> e : m.entrySet()) {
                    if (!HIDDEN.contains(e.getKey()) && !e.getKey().endsWith("State")) {
                        rows.append(esc(e.getKey())).append(": ").append(esc(e.getValue())).append(" ");
                    }
                }
                rows.append("</td></tr>");
            }
        }
        String body = rows.length() == 0 ? "<p>暂无数据</p>" : "<table border=\"1\">" + rows + "</table>";
        return Raw.html(name + (r.seg[1] == null ? "" : r.seg[1]), body);
    }
}
