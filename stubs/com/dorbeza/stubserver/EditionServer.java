// Stand-in for the e-edition (SollaRio) service: the reader SDK's remote config
// (@string/ps_urls_endpoint_config, urls_sdk_*_config), its cache key, the edition lists
// (urls_sdk_listEditions, ps_urls_latest_editions), the files of each edition and each edition as
// one zip archive to download. Publications, editions and pages come from eedition/editions.json;
// the config from eedition/config.json.
package com.dorbeza.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class EditionServer {

    /*
     * /eedition/config/<app code>.json             config of the app whose shortname or guid is given
     * /eedition/sdk/app/<short code>/config.json     the same
     * /eedition/sdk/<application guid>/config.json   the same
     * /eedition/sdk/app/<short code>/cachekey.json   {"applicationCache": ...} (also .../<guid>/cachekey.json)
     * /eedition/editions/<publication guid>?count=N  newest N editions of a publication
     * /eedition/latest                               newest edition of every publication
     * /eedition/files/<edition guid>/<file>          one file (page image) of an edition
     * /eedition/download/<edition guid>.zip          the whole edition: edition.json + its files
     */
    void handle(HttpExchange ex) throws IOException {
        String[] p = StubServers.subPath(ex).split("/");
        String last = p[p.length - 1];
        if (p.length == 2 && p[0].equals("config")) {
            sendConfig(ex, last.replaceFirst("\\.json$", ""));
        } else if (p[0].equals("sdk") && p.length >= 3 && (last.equals("config.json") || last.equals("cachekey.json"))) {
            String app = p[p.length - 2];
            if (last.equals("config.json")) sendConfig(ex, app);
            else if (config(app) == null) StubServers.notFound(ex);
            else StubServers.sendJson(ex, 200, Json.of("applicationCache", cacheKey()));
        } else if (p.length == 2 && p[0].equals("editions")) {
            Map<String, Object> pub = publication(p[1]);
            if (pub == null) {
                StubServers.notFound(ex);
                return;
            }
            String count = StubServers.query(ex).get("count");
            List<Object> all = Json.arr(pub.get("editions"));
            int n = count != null && count.matches("\\d+") ? Math.min(all.size(), Integer.parseInt(count)) : all.size();
            List<Object> list = new ArrayList<>();
            for (Object e : all.subList(0, n)) list.add(summary(Json.obj(e)));
            StubServers.sendJson(ex, 200, Json.of("publicationGuid", pub.get("guid"), "name", pub.get("name"), "editions", list));
        } else if (p.length == 1 && p[0].equals("latest")) {
            List<Object> list = new ArrayList<>();
            for (Object pub : publications()) {
                List<Object> eds = Json.arr(Json.path(pub, "editions"));
                if (!eds.isEmpty()) list.add(summary(Json.obj(eds.get(0))));
            }
            StubServers.sendJson(ex, 200, Json.of("editions", list));
        } else if (p.length == 3 && p[0].equals("files") && edition(p[1]) != null) {
            byte[] b = StubServers.resource("eedition/" + p[1] + "/" + p[2]);
            if (b == null) StubServers.notFound(ex);
            else StubServers.send(ex, 200, StubServers.contentType(p[2]), b);
        } else if (p.length == 2 && p[0].equals("download") && last.endsWith(".zip") && edition(last.replaceFirst("\\.zip$", "")) != null) {
            StubServers.send(ex, 200, "application/zip", archive(edition(last.replaceFirst("\\.zip$", ""))));
        } else {
            StubServers.notFound(ex);
        }
    }

    private void sendConfig(HttpExchange ex, String app) throws IOException {
        Object cfg = config(app);
        if (cfg == null) StubServers.notFound(ex);
        else StubServers.sendJson(ex, 200, cfg);
    }

    /** The stored config when the code names its app (short name or guid), else null. */
    private static Object config(String app) {
        Object cfg = StubServers.jsonResource("eedition/config.json");
        Map<String, Object> a = Json.obj(Json.path(cfg, "app"));
        return a != null && (app.equals(Json.str(a, "shortname")) || app.equals(Json.str(a, "guid"))) ? cfg : null;
    }

    /** Changes whenever the config or the edition list changes. */
    private static String cacheKey() {
        byte[] c = StubServers.resource("eedition/config.json");
        byte[] e = StubServers.resource("eedition/editions.json");
        return ContentServer.sha1(new String(c, StandardCharsets.UTF_8) + new String(e, StandardCharsets.UTF_8)).substring(0, 16);
    }

    private static List<Object> publications() {
        return Json.arr(Json.path(StubServers.jsonResource("eedition/editions.json"), "publications"));
    }

    /** A publication by its guid; the app's guid (which the SDK may send instead) names the app's first archive publication. */
    private static Map<String, Object> publication(String guid) {
        if (config(guid) != null) {
            Object first = Json.arr(Json.path(Json.arr(Json.path(config(guid), "archive")).stream().findFirst().orElse(null), "items")).stream().findFirst().orElse(null);
            guid = String.valueOf(Json.str(Json.obj(first), "guid"));
        }
        for (Object pub : publications()) if (guid.equals(Json.str(Json.obj(pub), "guid"))) return Json.obj(pub);
        return null;
    }

    private static Map<String, Object> edition(String guid) {
        for (Object pub : publications())
            for (Object e : Json.arr(Json.path(pub, "editions")))
                if (guid.equals(Json.str(Json.obj(e), "guid"))) return Json.obj(e);
        return null;
    }

    private static Map<String, Object> summary(Map<String, Object> e) {
        String base = StubServers.baseUrl() + "eedition/";
        String guid = Json.str(e, "guid");
        List<Object> pages = Json.arr(e.get("pages"));
        String cover = pages.isEmpty() ? null : base + "files/" + guid + "/" + Json.str(Json.obj(pages.get(0)), "image");
        List<Object> pageList = new ArrayList<>();
        for (Object page : pages) {
            Map<String, Object> pg = Json.obj(page);
            pageList.add(Json.of("number", pg.get("number"), "name", pg.get("name"), "imageUrl", base + "files/" + guid + "/" + Json.str(pg, "image")));
        }
        return Json.of("guid", guid, "publicationGuid", e.get("publicationGuid"), "name", e.get("name"), "date", e.get("date"),
                "pageCount", pages.size(), "pages", pageList, "thumbnailUrl", cover, "downloadUrl", base + "download/" + guid + ".zip");
    }

    /** edition.json (the stored edition record) followed by every page file it names. */
    private static byte[] archive(Map<String, Object> e) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String guid = Json.str(e, "guid");
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("edition.json"));
            zip.write(Json.write(e).getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            for (Object page : Json.arr(e.get("pages"))) {
                String file = Json.str(Json.obj(page), "image");
                byte[] b = StubServers.resource("eedition/" + guid + "/" + file);
                if (b == null) continue;
                zip.putNextEntry(new ZipEntry(file));
                zip.write(b);
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }
}
