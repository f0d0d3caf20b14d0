// Stand-in for the e-edition (SollaRio) service: the reader SDK's remote config
// (@string/ps_urls_endpoint_config, urls_sdk_*_config), its cache key, the edition lists
// (urls_sdk_listEditions, ps_urls_latest_editions), the files of each edition and each edition as
// one zip archive to download, and the same editions as published (feed) editions: their list
// (urls_sdk_listPublishedEditions*), file list, template edition.json and page templates; and the content
// server's covers, page thumbnails and shared pages (@string/ps_urls_content_base).
// Publications, editions and pages come from eedition/editions.json; the config from
// eedition/config.json. Replica pages are served as one-page PDFs (the reader draws PDF pages).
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
     *                                                (exampletoday, app-example-today: the account's app of published editions)
     * /eedition/sdk/app/<short code>/config.json     the same
     * /eedition/sdk/<application guid>/config.json   the same (also .../sdk/<account guid>/<application guid>/config.json)
     * /eedition/sdk/app/<short code>/cachekey.json   {"applicationCache": ...} (also .../<guid>/cachekey.json)
     * /eedition/editions/<publication guid>?count=N  newest N editions of a publication
     * /eedition/latest                               newest edition of every publication
     * /eedition/files/<edition guid>/<file>          one file (page image, or page-N.pdf) of an edition
     * /eedition/download/<edition guid>.zip          the whole edition: edition.json + its files
     * /eedition/published/<domain>.json, /eedition/published/<account>/<application>.json
     *                                                the published editions (one "today-" edition per edition)
     * /eedition/published/files/<guid>/hashmaps.json the published edition's file list
     * /eedition/published/files/<guid>/edition.json  the template edition: a section front and an article page per article
     * /eedition/published/templates/<name>.html      the page templates
     * /eedition/content/...                          covers, page thumbnails and shared pages (@string/ps_urls_content_base, see content)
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
        } else if (p[0].equals("published")) {
            published(ex, p);
        } else if (p[0].equals("content")) {
            content(ex, p);
        } else if (p.length == 3 && p[0].equals("files") && edition(p[1]) != null) {
            byte[] b = p[2].endsWith(".pdf") ? pagePdf(edition(p[1]), p[2].replaceFirst("\\.pdf$", ".png"))
                    : StubServers.resource("eedition/" + p[1] + "/" + p[2]);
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
        if (a != null && (app.equals("exampletoday") || app.equals("app-example-today"))) { // the account's app of published (feed) editions
            a.put("shortname", "exampletoday");
            a.put("guid", "app-example-today");
            Json.obj(cfg).put("archive", List.of(Json.arr(Json.path(cfg, "archive")).get(1))); // only the published (feed) editions
        }
        if (a != null) Json.obj(cfg).put("settings", StubServers.jsonResource("eedition/settings.json")); // the reader's settings menu
        return a != null && (app.equals(Json.str(a, "shortname")) || app.equals(Json.str(a, "guid"))) ? cfg : null;
    }

    /*
     * The page image of (on the paths PSEndpointManager builds; a feed edition "today-<date>" is edition "ed-<date>"):
     * /eedition/content/editions/<edition guid>/image.jpg                the edition's cover, its first page
     * /eedition/content/editions/<edition guid>/pages/<page>/image.jpg   a page by number, name or "first"
     * /eedition/content/pages/<edition guid>-p<number>/page.jpg          a page by its id
     * /eedition/content/share/<edition guid>/<page number>               the shared page
     */
    private void content(HttpExchange ex, String[] p) throws IOException {
        String guid = null, page = null;
        if (p.length == 4 && p[1].equals("editions")) { guid = p[2]; page = "first"; }
        else if (p.length == 6 && p[1].equals("editions") && p[3].equals("pages")) { guid = p[2]; page = p[4]; }
        else if (p.length == 4 && p[1].equals("pages") && p[2].matches(".+-p\\d+")) { guid = p[2].replaceFirst("-p\\d+$", ""); page = p[2].replaceFirst(".*-p", ""); }
        else if (p.length == 4 && p[1].equals("share")) { guid = p[2]; page = p[3]; }
        Map<String, Object> e = guid == null ? null : edition(guid.replaceFirst("^today-", "ed-"));
        byte[] b = null;
        List<Object> pages = e == null ? List.of() : Json.arr(e.get("pages"));
        for (Object o : pages) {
            Map<String, Object> pg = Json.obj(o);
            if (b == null && (page.equals("first") && o == pages.get(0) || page.equals(String.valueOf(pg.get("number"))) || page.equals(Json.str(pg, "name"))))
                b = StubServers.resource("eedition/" + Json.str(e, "guid") + "/" + Json.str(pg, "image"));
        }
        if (b == null) StubServers.notFound(ex);
        else StubServers.send(ex, 200, "image/png", b);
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
            pageList.add(Json.of("number", pg.get("number"), "name", pg.get("name"), "imageUrl", base + "files/" + guid + "/" + Json.str(pg, "image").replaceFirst("\\.png$", ".pdf")));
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
                zip.putNextEntry(new ZipEntry(guid + "-p" + Json.path(page, "number") + ".pdf"));
                zip.write(pagePdf(e, file));
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    /** A one-page PDF of the page's size naming the page (as PdfRenderer reads it: objects, xref table, trailer). */
    private static byte[] pagePdf(Map<String, Object> e, String image) {
        Map<String, Object> page = null;
        for (Object pg : Json.arr(e.get("pages"))) if (image.equals(Json.str(Json.obj(pg), "image"))) page = Json.obj(pg);
        if (page == null) return null;
        String text = "BT /F1 16 Tf 20 40 Td (" + Json.str(e, "name") + " " + Json.str(page, "name") + ") Tj ET";
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + Json.path(page, "width") + " " + Json.path(page, "height")
                        + "] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** The published (feed) editions: the replica editions' articles laid out as template pages. */
    private void published(HttpExchange ex, String[] p) throws IOException {
        String base = StubServers.baseUrl() + "eedition/published/";
        String last = p[p.length - 1];
        if ((p.length == 2 || p.length == 3) && !p[1].equals("files") && !p[1].equals("templates")) {
            List<Object> list = new ArrayList<>();
            for (Object pub : publications()) {
                for (Object o : Json.arr(Json.path(pub, "editions"))) {
                    Map<String, Object> e = Json.obj(o);
                    String guid = "today-" + Json.str(e, "date");
                    list.add(Json.of("accountGUID", "account-example", "editionGUID", guid, "publishedGUID", guid + "-1",
                            "publicationGUID", "pub-example-today", "name", e.get("name"), "editionDate", e.get("date"),
                            "isLive", list.isEmpty(), "isSupplement", false, "order", list.size(),
                            "hashmapsLink", base + "files/" + guid + "/hashmaps.json",
                            "image", StubServers.baseUrl() + "eedition/files/" + e.get("guid") + "/page-1.png"));
                }
            }
            StubServers.sendJson(ex, 200, List.of(Json.of("name", "Today", "publicationGUID", "pub-example-today", "editions", list)));
        } else if (p.length == 3 && p[1].equals("templates")) {
            String name = last.replaceFirst("\\.html$", "");
            StubServers.send(ex, 200, "text/html", ("<html><head><title>{{{Edition.Name}}}</title></head><body class=\"" + name
                    + " {{{DARKMODE}}}\" style=\"font-size:{{fontsize}}em\"><h1>{{{Articles.Headline.1}}}</h1><p>{{{Articles.Byline.1}}}</p>"
                    + "<div>{{{Articles.Description.1}}}</div></body></html>").getBytes(StandardCharsets.UTF_8));
        } else if (p.length == 4 && p[1].equals("files") && p[2].startsWith("today-") && edition("ed-" + p[2].substring(6)) != null) {
            Map<String, Object> e = edition("ed-" + p[2].substring(6));
            if (last.equals("hashmaps.json")) {
                StubServers.sendJson(ex, 200, List.of(
                        Json.of("hash", "edition.json", "url", base + "files/" + p[2] + "/edition.json", "zip", 0, "order", 0),
                        Json.of("hash", "templateSection.html", "url", base + "templates/templateSection.html", "zip", 0, "order", 1),
                        Json.of("hash", "templateArticle.html", "url", base + "templates/templateArticle.html", "zip", 0, "order", 2),
                        Json.of("hash", "cover.png", "url", StubServers.baseUrl() + "eedition/files/" + e.get("guid") + "/page-1.png", "zip", 0, "order", 3)));
            } else if (last.equals("edition.json")) {
                List<Object> sections = new ArrayList<>();
                List<Object> pages = new ArrayList<>();
                for (Object o : Json.arr(e.get("articles"))) {
                    Map<String, Object> a = Json.obj(o);
                    String section = "section-" + a.get("page");
                    Map<String, Object> article = Json.of("guid", a.get("id"), "headline", a.get("title"), "byline", a.get("byline"),
                            "description", "<p>" + String.join("</p><p>", Json.arr(a.get("text")).stream().map(String::valueOf).toArray(String[]::new)) + "</p>",
                            "section", a.get("title"));
                    String image = StubServers.baseUrl() + "eedition/files/" + e.get("guid") + "/" + a.get("image");
                    article.put("images", List.of(Json.of("image", image, "caption", a.get("imageCaption"), "copyright", a.get("imageCopyright"))));
                    sections.add(Json.of("guid", section, "name", a.get("title"), "startPage", pages.size() + 1));
                    for (String template : new String[]{"templateSection", "templateArticle"}) {
                        pages.add(Json.of("guid", p[2] + "-p" + (pages.size() + 1), "pnum", pages.size() + 1, "templateName", template,
                                "level", template.equals("templateSection") ? "section" : "article", "url", template + ".html",
                                "section", section, "thumbnail", image, "articles", List.of(article)));
                    }
                }
                StubServers.sendJson(ex, 200, Json.of("guid", p[2], "name", e.get("name"), "date", e.get("date"),
                        "publicationGuid", "pub-example-today", "sections", sections, "pages", pages));
            } else {
                StubServers.notFound(ex);
            }
        } else {
            StubServers.notFound(ex);
        }
    }
}
