// Stand-in for the news content servers: the remote app config and site-service configs
// (/config/), the page-builder section fronts (/sections/, incl. the Your News "app/stories" feed
// filtered by ?topics=), native articles and live blogs (/articles/<path>), the search API
// (/search?q&page&per_page&key&website_id), the image origin (/images/) and Thumbor-style resizer
// (/thumbor/<signature>/fit-in/WxH/<host>/<path>), the Vimeo player config
// (/vimeo/video/<id>/config) and the settings web pages (/web/<name>.html).
package com.dorbeza.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class ContentServer {
    private static final String STORIES = "app/stories";

    void config(HttpExchange ex) throws IOException {
        String name = StubServers.subPath(ex);
        Object json = StubServers.jsonResource("config/" + name);
        if (json == null) {
            StubServers.notFound(ex);
            return;
        }
        // The remote app config is the bundled one announcing a newer version (the update prompt).
        if (name.equals("config.json")) {
            Json.obj(json).put("versionConfig", Json.of("versionCode", 2, "appStoreLink", "market://details?id=", "packageName", "com.dorbeza"));
        }
        StubServers.sendJson(ex, 200, json);
    }

    void section(HttpExchange ex) throws IOException {
        String path = StubServers.subPath(ex);
        if (path.equals(STORIES)) {
            String topics = StubServers.query(ex).getOrDefault("topics", "");
            StubServers.sendJson(ex, 200, storiesFeed(topics));
            return;
        }
        byte[] b = StubServers.resource("sections/" + (path.isEmpty() ? "index" : path) + ".json");
        // The page builder's error shape, which the app parses as a YourNewsError.
        if (b == null) StubServers.sendJson(ex, 404, Json.of("code", 404, "message", "No page at /" + path, "data", "no_page"));
        else {
            // The page builder's caching header: a front may be served from the cache for 5 minutes.
            ex.getResponseHeaders().set("Cache-Control", "max-age=300");
            StubServers.sendJsonBytes(ex, b);
        }
    }

    /**
     * Your News: the stories of every stored section front whose article path has one of the
     * followed topics as a segment, each story once, in front order.
     */
    private Map<String, Object> storiesFeed(String topicsParam) {
        Set<String> terms = new HashSet<>();
        for (String t : topicsParam.split(",")) if (!t.isBlank()) terms.add(t.trim().toLowerCase(Locale.US));
        List<Object> stories = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (Object child : Json.arr(Json.path(StubServers.jsonResource("config/section_menu_config.json"), "children"))) {
            String p = Json.str(Json.obj(child), "path").replaceAll("^/+|/+$", "");
            Object front = StubServers.jsonResource("sections/" + (p.isEmpty() ? "index" : p) + ".json");
            for (String region : new String[]{"top-content", "main-content"}) {
                for (Object item : Json.arr(Json.path(front, "regions", region, "items"))) {
                    String url = storyUrl(item);
                    if (url == null || seen.contains(url)) continue;
                    for (String segment : articlePath(url).split("/")) {
                        if (terms.contains(segment.toLowerCase(Locale.US))) {
                            seen.add(url);
                            stories.add(item);
                            break;
                        }
                    }
                }
            }
        }
        Map<String, Object> regions = Json.of(
                "top-content", Json.of("location", "top-content", "items", new ArrayList<>()),
                "main-content", Json.of("location", "main-content", "items", stories),
                "right-rail", Json.of("location", "right-rail", "items", new ArrayList<>()),
                "bottom-content", Json.of("location", "bottom-content", "items", new ArrayList<>()));
        return Json.of("name", "Your News", "layout", "one-column", "checksum", sha1(Json.write(stories)),
                "last_modified", java.time.Instant.now().toString(),
                "tracking", Json.of("page_name", "your-news", "content_type", "section", "section", "your-news"),
                "regions", regions, "trending_stories", Json.of("items", new ArrayList<>()));
    }

    private static String storyUrl(Object item) {
        Object first = Json.arr(Json.path(item, "items")).stream().findFirst().orElse(null);
        return Json.str(Json.obj(Json.path(first, "link")), "url");
    }

    /** "https://news.example.com/local/x" or "/local/x" -> "local/x". */
    static String articlePath(String url) {
        String p = url.contains("://") ? URI.create(url).getPath() : url;
        return p.replaceAll("/+", "/").replaceAll("^/|/$", "");
    }

    static List<Object> articles() {
        return Json.arr(StubServers.jsonResource("articles.json"));
    }

    static Map<String, Object> findArticle(String path) {
        for (Object a : articles()) {
            Map<String, Object> m = Json.obj(a);
            if (articlePath(Json.str(m, "sourceurl")).equals(path) || path.equals(Json.str(m, "slug"))) return m;
        }
        return null;
    }

    void article(HttpExchange ex) throws IOException {
        Map<String, String> q = StubServers.query(ex);
        String path = q.containsKey("url") ? articlePath(q.get("url"))
                : q.containsKey("slug") ? q.get("slug") : StubServers.subPath(ex);
        Map<String, Object> a = findArticle(path);
        if (a == null) StubServers.notFound(ex);
        else StubServers.sendJson(ex, 200, a);
    }

    void search(HttpExchange ex) throws IOException {
        Map<String, String> q = StubServers.query(ex);
        Map<String, Object> config = Json.obj(StubServers.jsonResource("config/config.json"));
        String siteId = Json.str(config, "searchId");
        if (!String.valueOf(Json.str(config, "searchKey")).equals(q.get("key")) || !String.valueOf(siteId).equals(q.get("website_id"))) {
            StubServers.sendJson(ex, 401, Json.of("returnCode", "401", "errMsg", "unknown search key or website id"));
            return;
        }
        String[] words = q.getOrDefault("q", "").toLowerCase(Locale.US).trim().split("\\s+");
        int perPage = Math.max(1, parseInt(q.get("per_page"), 10));
        int page = Math.max(1, parseInt(q.get("page"), 1));
        List<Object[]> hits = new ArrayList<>();
        for (Object o : articles()) {
            Map<String, Object> a = Json.obj(o);
            String title = String.valueOf(Json.str(a, "title")).toLowerCase(Locale.US);
            String text = (title + " " + Json.str(a, "blurb") + " " + bodyText(a)).toLowerCase(Locale.US);
            int score = 0;
            for (String w : words) {
                if (w.isEmpty()) continue;
                if (!text.contains(w)) { score = -1; break; }
                score += (title.contains(w) ? 3 : 0) + text.split(java.util.regex.Pattern.quote(w), -1).length - 1;
            }
            if (score > 0) hits.add(new Object[]{score, a});
        }
        hits.sort((x, y) -> {
            int c = Integer.compare((Integer) y[0], (Integer) x[0]);
            return c != 0 ? c : String.valueOf(Json.str(Json.obj(y[1]), "published")).compareTo(String.valueOf(Json.str(Json.obj(x[1]), "published")));
        });
        List<Object> data = new ArrayList<>();
        for (int k = (page - 1) * perPage; k < Math.min(hits.size(), page * perPage); k++) {
            data.add(searchItem(Json.obj(hits.get(k)[1]), siteId));
        }
        StubServers.sendJson(ex, 200, Json.of(
                "metadata", Json.of("total_hits", hits.size(), "per_page", perPage, "page", page),
                "data", data));
    }

    private static Map<String, Object> searchItem(Map<String, Object> a, String siteId) {
        String path = "/" + articlePath(Json.str(a, "sourceurl"));
        List<Object> by = new ArrayList<>();
        for (Object au : Json.arr(a.get("authors"))) by.add(Json.of("name", Json.str(Json.obj(au), "name")));
        Object firstImage = Json.arr(a.get("images")).stream().findFirst().orElse(null);
        return Json.of(
                "type", "story",
                "headlines", Json.of("basic", a.get("title")),
                "description", Json.of("basic", a.get("blurb")),
                "credits", Json.of("by", by),
                "promo_items", firstImage == null ? null : Json.of("basic", Json.of("url", Json.str(Json.obj(firstImage), "imageURL"))),
                "canonical_url", path,
                "websites", Json.of(siteId, Json.of("website_url", path)),
                "display_date", a.get("published"));
    }

    /** The plain text of an article's html, title and list items, live-blog entries included. */
    private static String bodyText(Object node) {
        StringBuilder b = new StringBuilder();
        for (Object item : Json.arr(Json.path(node, "items"))) {
            Object content = Json.path(item, "content");
            if (content instanceof String) b.append(' ').append(((String) content).replaceAll("<[^>]*>", " "));
            for (Object entry : Json.arr(Json.path(item, "entries"))) b.append(bodyText(entry));
        }
        return b.toString();
    }

    void image(HttpExchange ex) throws IOException {
        sendImage(ex, StubServers.subPath(ex));
    }

    /**
     * Thumbor-style URL: /thumbor/<signature or unsafe>/[fit-in/]<W>x<H>/<host>/<image path>. The
     * host is the image origin (this server) and the path is one of the stored images; the stored
     * image is returned as it is.
     */
    void resizedImage(HttpExchange ex) throws IOException {
        String raw = ex.getRequestURI().getRawPath().replaceFirst("^/thumbor/+", "");
        List<String> parts = new ArrayList<>(Arrays.asList(raw.split("/")));
        // The first segment is the signature, or "unsafe". It is dropped without any check,
        // whereas Thumbor itself rejects a request whose HMAC signature does not match its
        // security key, unless unsafe URLs are allowed.
        if (parts.size() > 0) parts.remove(0);
        if (parts.size() > 0 && parts.get(0).equals("fit-in")) parts.remove(0);
        if (parts.size() > 0 && parts.get(0).matches("-?\\d*x-?\\d*")) parts.remove(0);
        String image = URLDecoder.decode(String.join("/", parts), StandardCharsets.UTF_8);
        int slash = image.indexOf('/');
        String path = slash < 0 ? "" : image.substring(slash + 1).replaceFirst("\\?.*$", "");
        sendImage(ex, path.startsWith("images/") ? path.substring("images/".length()) : path);
    }

    private void sendImage(HttpExchange ex, String name) throws IOException {
        byte[] b = StubServers.resource("images/" + name);
        if (b == null) StubServers.notFound(ex);
        else StubServers.send(ex, 200, StubServers.contentType(name), b);
    }

    /** /vimeo/video/<id>/config: the player config listing the stored renditions of that video. */
    void vimeo(HttpExchange ex) throws IOException {
        String[] p = StubServers.subPath(ex).split("/");
        Object video = p.length == 3 && p[0].equals("video") && p[2].equals("config")
                ? Json.path(StubServers.jsonResource("vimeo.json"), p[1]) : null;
        if (video == null) {
            StubServers.notFound(ex);
            return;
        }
        // Vimeo's own player config carries many more fields, such as the HLS and DASH entries
        // under request.files. This one sends only the video id, its title and the stored
        // progressive renditions.
        StubServers.sendJson(ex, 200, Json.of("video", Json.of("id", p[1], "title", Json.path(video, "title")),
                "request", Json.of("files", Json.of("progressive", Json.path(video, "progressive")))));
    }

    /** The settings screen's pages (contact, FAQ, privacy...), from web/pages.json. */
    void webPage(HttpExchange ex) throws IOException {
        String name = StubServers.subPath(ex).replaceFirst("\\.html$", "");
        Map<String, Object> page = Json.obj(Json.path(StubServers.jsonResource("web/pages.json"), name));
        if (page == null) {
            StubServers.send(ex, 404, "text/html; charset=utf-8", "<html><body><h1>Not found</h1></body></html>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String title = escape(Json.str(page, "title"));
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\"><title>")
                .append(title).append("</title></head><body><h1>").append(title).append("</h1>");
        for (Object para : Json.arr(page.get("paragraphs"))) html.append("<p>").append(escape(String.valueOf(para))).append("</p>");
        StubServers.send(ex, 200, "text/html; charset=utf-8", html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (RuntimeException e) {
            return def;
        }
    }

    static String sha1(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
