// Stand-in for the account servers: the login API the paywall calls
// (paywall.paywallApiBaseUrl = /dss/: consumer/authenticate, swg/link, the social sign-on pages;
// the consumer lookup and subscription URLs are hidden in the app and not served), the Your News topics API
// (@string/your_news_get_topics = /topics/<userId>/<market>, @string/your_news_post_topics = /topics)
// and the Naviga entitlement service (auth0.cepHost = /naviga/). Accounts come from accounts.json;
// entitlements are whatever the account holds.
package com.dorbeza.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class AccountServer {
    private final Map<String, List<Object>> topicsByUser = new ConcurrentHashMap<>();

    private static Map<String, Object> accounts() {
        return Json.obj(StubServers.jsonResource("accounts.json"));
    }

    private static Map<String, Object> account(String key, String value) {
        if (value == null) return null;
        for (Object a : Json.arr(accounts().get("accounts"))) {
            Map<String, Object> m = Json.obj(a);
            if (value.equalsIgnoreCase(Json.str(m, key))) return m;
        }
        return null;
    }

    /** The LATUser shape of an account. */
    private static Map<String, Object> consumer(Map<String, Object> a) {
        return Json.of("consumerId", a.get("masterId"), "masterId", a.get("masterId"),
                "encryptedMasterId", a.get("encryptedMasterId"), "email", a.get("email"),
                "preferredEmail", a.get("email"), "userName", a.get("email"), "preferredUserName", a.get("email"),
                "firstName", a.get("firstName"), "lastName", a.get("lastName"),
                "fullName", a.get("firstName") + " " + a.get("lastName"), "displayName", a.get("displayName"),
                "zipCode", a.get("zipCode"), "status", "active", "tos", true, "hasTos", true, "returnCode", 200);
    }

    void dss(HttpExchange ex) throws IOException {
        String path = StubServers.subPath(ex);
        if (path.equals("consumer/authenticate") && "POST".equals(ex.getRequestMethod())) {
            authenticate(ex, StubServers.query(StubServers.body(ex)));
        } else if (path.equals("swg/link") && "POST".equals(ex.getRequestMethod())) {
            Map<String, Object> a = account("swgToken", StubServers.query(StubServers.body(ex)).get("id_token"));
            StubServers.sendJson(ex, 200, a == null
                    ? Json.of("consumer", null, "returnCode", 404, "returnMsg", "This Google account is not linked to a subscription account.")
                    : Json.of("consumer", consumer(a), "masterId", a.get("masterId"), "returnCode", 200, "returnMsg", ""));
        } else if (path.startsWith("registration/trbsecurity/social_signon_redirect") || path.equals("assets/modalClose.html")) {
            String msg = path.startsWith("assets") ? "You can close this window." : "Social sign-in is not offered by this server. Please sign in with your email and password.";
            StubServers.send(ex, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><body><p>" + ContentServer.escape(msg) + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
        } else {
            StubServers.notFound(ex);
        }
    }

    /** Checks the product's partner token, then email and password; the answer is a LoginResponse. */
    private void authenticate(HttpExchange ex, Map<String, String> form) throws IOException {
        String phrase = Json.str(Json.obj(accounts().get("products")), String.valueOf(form.get("product_code")));
        if (phrase == null || !md5Hex(phrase + form.get("date_time")).equals(form.get("partner_token"))) {
            StubServers.sendJson(ex, 403, Json.of("returnCode", "403", "errMsg", "Unknown product or bad partner token"));
            return;
        }
        Map<String, Object> a = account("email", form.get("email"));
        String password = form.getOrDefault("password", "");
        if (a == null || !sha256Hex(Json.str(a, "passwordSalt") + password).equals(Json.str(a, "passwordSha256"))) {
            StubServers.sendJson(ex, 200, Json.of("authed", false, "returnCode", 401, "verified", false,
                    "returnMsg", "The email or password you entered is incorrect.", "errMsg", "invalid credentials"));
            return;
        }
        // The app stores masterId of this answer as the encrypted master id it uses afterwards.
        StubServers.sendJson(ex, 200, Json.of("authed", true, "verified", true, "returnCode", 200, "returnMsg", "",
                "masterId", a.get("encryptedMasterId"), "encryptedMasterId", a.get("encryptedMasterId"),
                "loginToken", UUID.randomUUID().toString(), "consumer", consumer(a)));
    }

    void topics(HttpExchange ex) throws IOException {
        String path = StubServers.subPath(ex);
        if ("POST".equals(ex.getRequestMethod()) && path.isEmpty()) {
            Map<String, Object> body;
            try {
                body = Json.obj(Json.parse(StubServers.body(ex)));
            } catch (RuntimeException e) {
                body = null;
            }
            String user = body == null ? null : Json.str(body, "userId");
            if (user == null || user.isEmpty()) {
                StubServers.sendJson(ex, 400, Json.of("returnCode", "400", "errMsg", "a JSON body with userId is required"));
                return;
            }
            List<Object> topics = new ArrayList<>(new LinkedHashSet<>(Json.arr(body.get("topics"))));
            topicsByUser.put(user + "/" + Json.str(body, "market"), topics);
            StubServers.sendJson(ex, 200, Json.of("topics", topics));
        } else if ("GET".equals(ex.getRequestMethod()) && path.split("/").length == 2) {
            StubServers.sendJson(ex, 200, Json.of("topics", topicsByUser.getOrDefault(path, new ArrayList<>())));
        } else {
            StubServers.notFound(ex);
        }
    }

    /** entitlements?userId=&clientCode=&paperCode= answers the account's entitlement codes; subscriptions links a store receipt. */
    void naviga(HttpExchange ex) throws IOException {
        String path = StubServers.subPath(ex);
        if (path.equals("entitlements")) {
            Map<String, Object> a = account("encryptedMasterId", StubServers.query(ex).get("userId"));
            StubServers.sendJson(ex, 200, a == null
                    ? Json.of("success", false, "data", Json.of(), "error", "Unknown user")
                    : Json.of("success", true, "data", Json.of("entitlements", Json.arr(a.get("entitlements")), "jwt", ""), "error", ""));
        } else if (path.equals("subscriptions") && "POST".equals(ex.getRequestMethod())) {
            Map<String, Object> body = Json.obj(Json.parse(StubServers.body(ex)));
            boolean known = body != null && account("encryptedMasterId", Json.str(body, "userId")) != null;
            // This stand-in cannot verify store receipts, so it links none.
            StubServers.sendJson(ex, 200, Json.of("success", false, "data", Json.of(),
                    "error", known ? "The store receipt could not be verified" : "Unknown user"));
        } else {
            StubServers.notFound(ex);
        }
    }

    private static String md5Hex(String s) {
        return hex("MD5", s);
    }

    private static String sha256Hex(String s) {
        return hex("SHA-256", s);
    }

    private static String hex(String algorithm, String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance(algorithm).digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
