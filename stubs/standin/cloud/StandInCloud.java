/*
 * Stand-in for the servers the app talks to (not the real services): one HTTP server on 127.0.0.1 (JDK
 * com.sun.net.httpserver) serving, from the in-process cloud state (Cloud) that the SDK stand-in
 * com.aylanetworks.aylasdk also uses:
 *   - the device cloud's REST paths the app calls itself (/apiv1/groups..., /apiv1/properties/{key}/datapoints.json),
 *     authorised by "Authorization: auth_token <cloud access token>" (AylaSessionManager.getAuthHeaderValue());
 *   - the maker's REST API /api/v1/... ({code,msg,message,data}, code 200 = ok; header Access-Token);
 *   - the phone-account service /phone/v1/... that PhoneServiceAuthProvider calls ({code:"0",message,data});
 *   - generated files: /files/res/{pid}.zip (product H5 bundle), /files/icons/{pid}.png, /files/avatars/{id},
 *     /files/app/{name}.apk (app update package).
 * start() sets system property lark.cloud.url to the base URL; mails/SMS go to lark.cloud.messages (Cloud.message).
 *
 * State file (JSON; every key optional):
 * {
 *   "accounts": [ {"email":"a@example.com","password":"Passw0rd1","firstname":"A","lastname":"Nick","confirmed":true,
 *                  "unreadFeedback":2 (unread replies to the user's feedback)},
 *                 {"phone":"13800000000","nationcode":"86","password":"Passw0rd1","lastname":"Nick"} ],
 *   "wifi":     [ {"ssid":"HomeNet","password":"secret123"} ],      // home networks: in Wi-Fi scans; password checked at AP setup
 *   "devices":  [ {"dsn":"AC000W000000001","kind":"wifi"|"gateway"|"node","gateway":"<gateway dsn, nodes only>",
 *                  "owner":"<account e-mail or phone; absent = not registered>","model":"..","oemModel":"<pid for gateways/nodes>",
 *                  "productName":"..","productClass":"..","swVersion":"..","mac":"..","ip":"..","lat":"..","lng":"..",
 *                  "online":true, "apName":"Ayla-0123456789ab" (unregistered + apName = waiting for AP-mode setup),
 *                  "features":["rsa-ke"],
 *                  "properties":[ {"name":"Switch_Control","baseType":"boolean"|"integer"|"string"|"decimal","value":0,
 *                                  "direction":"input"|"output","displayName":".."} ] } ],
 *              // an unregistered node waits on its gateway: it is offered while the gateway's zb_join_enable window is open
 *   "shares":   [ {"dsn":"..","to":"<e-mail>"} ],
 *   "groups":   [ {"owner":"<account e-mail>","name":{"groupName":"Bedroom","groupType":2,"groupTime":1,"param":{}},
 *                  "devices":["<dsn>",..]} ],   // name: the app's group JSON (type 1 scene, 2 room, 3 smart, 4 device group)
 *   "products": [ {"pid":"SN1-PLUG","name":"Plug","typeOne":"Sockets","typeId":1,"connectType":1,"connectMode":2} ],
 *              // connectType 1 Wi-Fi (connectMode 1/3 AirKiss, else AP), 4 gateway sub-device, 5 share code
 *   "appUpdate": {"versionCode":200,"versionName":"2.0.0","downloadUrl":"/files/app/lark-2.0.0.apk","forceUpdate":false,"updateInfos":[".."]},
 *              // a downloadUrl that is a path is served by this server
 *              // absent: the version check answers "no update" (code 204)
 *   "weather":  {"city":"..","weather":"1","temperature":"20","humidity":"40","windpower":"2"}
 * }
 */
package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class StandInCloud {

    private static HttpServer server;
    private static String baseUrl;
    private static JsonObject weather;
    private static final Map<String, byte[]> avatars = new HashMap<>();
    private static final Map<String, Integer> unreadFeedback = new HashMap<>();
    private static final byte[] ICON = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    private StandInCloud() {
    }

    /** Starts (or restarts) the server and loads the starting state; returns the base URL. */
    public static synchronized String start(int port, String stateFile) {
        try {
            return startServer(port, stateFile);
        } catch (Exception e) {
            throw new IllegalStateException("stand-in cloud did not start: " + e, e);
        }
    }

    private static String startServer(int port, String stateFile) throws Exception {
        stop();
        Cloud c = Cloud.get();
        c.reset();
        avatars.clear();
        unreadFeedback.clear();
        weather = null;
        if (stateFile != null) {
            c.loadFile(stateFile);
            JsonObject root = new JsonParser().parse(new String(java.nio.file.Files.readAllBytes(
                    new java.io.File(stateFile).toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            if (root.has("weather")) weather = root.getAsJsonObject("weather");
            if (root.has("accounts")) {
                for (JsonElement a : root.getAsJsonArray("accounts")) {
                    JsonObject o = a.getAsJsonObject();
                    if (o.has("unreadFeedback") && o.has("email")) setUnreadFeedback(o.get("email").getAsString(), o.get("unreadFeedback").getAsInt());
                }
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", StandInCloud::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-cloud");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("lark.cloud.url", baseUrl);
        return baseUrl;
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    // ---------------------------------------------------------------- test hooks

    /** The last confirmation/reset token mailed, or SMS code texted, to that e-mail or phone. */
    public static String lastCode(String address) {
        synchronized (Cloud.get()) {
            return Cloud.get().lastCodes.get(address.toLowerCase(Locale.US));
        }
    }

    /** The app-store answer of the version check: JSON like the state file's "appUpdate", or null for none. */
    public static void setAppUpdate(String json) {
        synchronized (Cloud.get()) {
            Cloud.get().appUpdate = json == null ? null : new JsonParser().parse(json).getAsJsonObject();
        }
    }

    /** A home network near the phone: shows in setup scans, and a device given it must get this password. */
    public static void addWifiNetwork(String ssid, String password) {
        synchronized (Cloud.get()) {
            Cloud.get().wifiNetworks.put(ssid, password);
        }
    }

    /** Device side: the device reports a new property value. */
    public static void setProperty(String dsn, String name, Object value) {
        Cloud c = Cloud.get();
        Cloud.Dev d;
        Cloud.Prop p;
        synchronized (c) {
            d = c.devices.get(dsn);
            p = d == null ? null : d.props.get(name);
        }
        if (p != null) c.setProperty(d, p, value);
    }

    /** Device side: the device goes on or off line. */
    public static void setOnline(String dsn, boolean online) {
        Cloud c = Cloud.get();
        synchronized (c) {
            Cloud.Dev d = c.devices.get(dsn);
            if (d == null) return;
            d.online = online;
        }
        for (Cloud.Watcher w : c.watchers) w.deviceChanged(dsn);
    }

    /** Device side (e.g. an AirKiss device stand-in): the device joined home Wi-Fi and reported this setup token. */
    public static boolean deviceJoined(String dsn, String ssid, String password, String setupToken) {
        Cloud c = Cloud.get();
        synchronized (c) {
            Cloud.Dev d = c.devices.get(dsn);
            return d != null && d.owner == null && c.joinWifi(d, ssid, password, setupToken);
        }
    }

    /** The unread feedback count shown in "Mine" for that account's e-mail. */
    public static void setUnreadFeedback(String email, int count) {
        synchronized (Cloud.get()) {
            Cloud.User u = Cloud.get().userByEmail(email);
            if (u != null) unreadFeedback.put(u.id, count);
        }
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private static final class Req {
        HttpExchange ex;
        String method, path;
        Map<String, String> params = new LinkedHashMap<>();
        byte[] body;

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        JsonObject json() {
            String s = new String(body, StandardCharsets.UTF_8).trim();
            return s.isEmpty() ? new JsonObject() : new JsonParser().parse(s).getAsJsonObject();
        }
    }

    private static final class Reply {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        Map<String, String> headers = new HashMap<>();

        Reply(int status, String text) {
            this.status = status;
            this.body = text.getBytes(StandardCharsets.UTF_8);
        }

        Reply(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    private static void parseQuery(String q, Map<String, String> into) throws Exception {
        if (q == null || q.isEmpty()) return;
        for (String pair : q.split("&")) {
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            into.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
    }

    private static void handle(HttpExchange ex) {
        Reply reply;
        try {
            Req r = new Req();
            r.ex = ex;
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getPath();
            parseQuery(ex.getRequestURI().getRawQuery(), r.params);
            try (InputStream in = ex.getRequestBody()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                r.body = out.toByteArray();
            }
            String type = r.header("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseQuery(new String(r.body, StandardCharsets.UTF_8), r.params);
            }
            if (r.path.startsWith("/apiv1/")) reply = Device.route(r);
            else if (r.path.startsWith("/api/v1/")) reply = Maker.route(r);
            else if (r.path.startsWith("/phone/v1/")) reply = Phone.route(r);
            else if (r.path.startsWith("/files/")) reply = files(r);
            else reply = null;
            if (reply == null) reply = new Reply(404, "{\"error\":\"Not found\"}");
        } catch (Cloud.Fail f) {
            reply = new Reply(f.status, f.getMessage());
        } catch (Exception e) {
            reply = new Reply(500, "{\"error\":\"" + String.valueOf(e).replace("\"", "'") + "\"}");
        }
        try {
            ex.getResponseHeaders().set("Content-Type", reply.type);
            for (Map.Entry<String, String> h : reply.headers.entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
            ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(reply.body);
            }
        } catch (Exception ignored) {
            // the client went away
        } finally {
            ex.close();
        }
    }

    static String[] parts(String path) {
        return path.replaceAll("^/+|/+$", "").split("/");
    }

    static JsonElement value(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        return new JsonPrimitive(String.valueOf(v));
    }

    // ---------------------------------------------------------------- generated files

    private static Reply files(Req r) throws Exception {
        String[] p = parts(r.path);
        if (p.length == 3 && p[1].equals("icons")) return new Reply("image/png", ICON);
        if (p.length == 3 && p[1].equals("avatars")) {
            byte[] img;
            synchronized (Cloud.get()) {
                img = avatars.get(p[2].replaceAll("\\..*$", ""));
            }
            return img == null ? null : new Reply("image/png", img);
        }
        if (p.length == 3 && p[1].equals("res") && p[2].endsWith(".zip")) {
            return new Reply("application/zip", productZip(p[2].substring(0, p[2].length() - 4)));
        }
        // The update package is a zip holding only version.txt, which contains the requested file
        // name, so unlike a real Android package it carries no manifest, code or signature and
        // cannot be installed; it only lets a download and file check run.
        if (p.length == 3 && p[1].equals("app") && p[2].endsWith(".apk")) {
            // an app update package (for "appUpdate"'s downloadUrl): a zip naming its file
            ByteArrayOutputStream apk = new ByteArrayOutputStream();
            try (java.util.zip.ZipOutputStream z = new java.util.zip.ZipOutputStream(apk)) {
                z.putNextEntry(new ZipEntry("version.txt"));
                z.write(p[2].getBytes(StandardCharsets.UTF_8));
            }
            return new Reply("application/vnd.android.package-archive", apk.toByteArray());
        }
        return null;
    }

    /** The product's H5 bundle: Lark_<pid>/detail.html (a plain control page) and device.json. */
    static byte[] productZip(String pid) throws Exception {
        String name = pid;
        String modes = "";
        for (JsonElement e : Cloud.get().products) {
            JsonObject o = e.getAsJsonObject();
            if (pid.equals(Cloud.str(o, "pid", ""))) name = Cloud.str(o, "name", pid);
            // lights (typeId 2) offer scene modes for their timers
            if (pid.equals(Cloud.str(o, "pid", "")) && o.has("typeId") && o.get("typeId").getAsInt() == 2) {
                modes = ",\"timer_bind_model_def\":[{\"id\":5,\"name\":{\"cn\":\"呼吸\",\"en\":\"Breath\"},\"imageUrl\":\"img/breath.png\"},"
                        + "{\"id\":7,\"name\":{\"cn\":\"闪烁\",\"en\":\"Flash\"},\"imageUrl\":\"img/flash.png\"}]";
            }
        }
        String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">\n"
                + "<title>" + name + "</title></head>\n<body>\n<h3 id=\"name\">" + name + "</h3>\n<p id=\"dsn\"></p>\n"
                + "<button id=\"on\" onclick=\"setSwitch(1)\">On</button> <button id=\"off\" onclick=\"setSwitch(0)\">Off</button>\n"
                + "<script>\n"
                + "var q = {}; location.search.substring(1).split('&').forEach(function (kv) { var a = kv.split('='); q[a[0]] = decodeURIComponent(a[1] || ''); });\n"
                + "document.getElementById('dsn').textContent = q.dsn || '';\n"
                + "function send(name, params) {\n"
                + "  var msg = JSON.stringify({name: name, jscallback: 'onLark', params: params});\n"
                + "  if (window.LarkNative) window.LarkNative.postMessage(msg);\n"
                + "}\n"
                + "function onLark(data) { document.getElementById('name').setAttribute('data-last', JSON.stringify(data)); }\n"
                + "function setSwitch(v) { send('larkjs.notify.device.set.property', {dsn: q.dsn, propertyName: 'Switch_Control', propertyValue: v}); }\n"
                + "send('larkjs.notify.device.get.properties', {dsn: q.dsn});\n"
                + "</script>\n</body></html>\n";
        String deviceJson = "{\"version\":\"1.0.0\",\"pid\":\"" + pid + "\",\"name\":\"" + name + "\"" + modes + "}\n";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            String dir = "Lark_" + pid + "/";
            zip.putNextEntry(new ZipEntry(dir));
            zip.closeEntry();
            zip.putNextEntry(new ZipEntry(dir + "detail.html"));
            zip.write(html.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.putNextEntry(new ZipEntry(dir + "device.json"));
            zip.write(deviceJson.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- device cloud REST (/apiv1)

    private static final class Device {
        static Reply route(Req r) throws Exception {
            Cloud c = Cloud.get();
            String[] p = parts(r.path);   // apiv1, groups|properties, ...
            synchronized (c) {
                Cloud.User u = c.userForHeader(r.header("Authorization"));
                if (p.length >= 2 && p[1].equals("groups")) return groups(c, u, r, p);
                if (p.length == 4 && p[1].equals("properties") && p[3].equals("datapoints.json")) return datapoints(c, u, r, Integer.parseInt(p[2]));
            }
            return null;
        }

        static JsonObject group(Cloud c, Cloud.User u, Cloud.Group g) {
            JsonArray devices = new JsonArray();
            for (Integer key : g.deviceKeys) {
                Cloud.Dev d = c.deviceByKey(key);
                if (d == null || !c.devicesOf(u.id).contains(d)) continue;
                JsonObject o = new JsonObject();
                o.addProperty("key", d.key);
                o.addProperty("dsn", d.dsn);
                o.addProperty("product_name", d.productName);
                o.addProperty("connection_status", d.online ? "Online" : "Offline");
                devices.add(o);
            }
            JsonObject o = new JsonObject();
            o.addProperty("key", g.key);
            o.addProperty("name", g.name);
            o.addProperty("device_count", devices.size());
            o.add("devices", devices);
            JsonObject wrap = new JsonObject();
            wrap.add("group", o);
            return wrap;
        }

        static int deviceKey(Cloud c, Cloud.User u, JsonElement e) throws Cloud.Fail {
            Cloud.Dev d = c.deviceByKey(e.getAsInt());
            if (d == null || !c.devicesOf(u.id).contains(d)) throw new Cloud.Fail(404, "{\"error\":\"Device not found\"}");
            return d.key;
        }

        static Reply groups(Cloud c, Cloud.User u, Req r, String[] p) throws Exception {
            if (p.length == 2 && r.method.equals("GET")) {
                JsonArray all = new JsonArray();
                for (Cloud.Group g : c.groups.values()) if (g.ownerId.equals(u.id)) all.add(group(c, u, g));
                return new Reply(200, all.toString());
            }
            if (p.length == 2 && r.method.equals("POST")) {
                JsonObject in = r.json().getAsJsonObject("group");
                Cloud.Group g = new Cloud.Group();
                g.key = c.newKey();
                g.ownerId = u.id;
                g.name = Cloud.str(in, "name", "");
                if (in.has("devices") && in.getAsJsonObject("devices").has("device_id")) {
                    for (JsonElement e : in.getAsJsonObject("devices").getAsJsonArray("device_id")) g.deviceKeys.add(deviceKey(c, u, e));
                }
                c.groups.put(g.key, g);
                return new Reply(201, group(c, u, g).toString());
            }
            Cloud.Group g = c.group(Integer.parseInt(p[2]), u.id);
            if (p.length == 3) {
                switch (r.method) {
                    case "GET":
                        return new Reply(200, group(c, u, g).toString());
                    case "PUT":
                        g.name = Cloud.str(r.json().getAsJsonObject("group"), "name", g.name);
                        return new Reply(200, group(c, u, g).toString());
                    case "DELETE":
                        c.groups.remove(g.key);
                        return new Reply(200, group(c, u, g).toString());
                    default:
                        return null;
                }
            }
            if (p.length == 4 && p[3].equals("devices") && r.method.equals("POST")) {
                int key = deviceKey(c, u, r.json().get("device_id"));
                if (!g.deviceKeys.contains(key)) g.deviceKeys.add(key);
                return new Reply(200, group(c, u, g).toString());
            }
            if (p.length == 5 && p[3].equals("devices") && r.method.equals("DELETE")) {
                g.deviceKeys.remove((Integer) Integer.parseInt(p[4]));
                return new Reply(200, group(c, u, g).toString());
            }
            if (p.length == 4 && p[3].equals("batched_datapoints") && r.method.equals("POST")) {
                JsonArray result = new JsonArray();
                JsonArray list = r.json().getAsJsonObject("devices").getAsJsonArray("device");
                for (JsonElement de : list) {
                    JsonObject dobj = de.getAsJsonObject();
                    Cloud.Dev d = c.deviceByKey(deviceKey(c, u, dobj.get("device_id")));
                    for (JsonElement pe : dobj.getAsJsonObject("properties").getAsJsonArray("property")) {
                        JsonObject po = pe.getAsJsonObject();
                        Object[] found = c.propByKey(po.get("prop_id").getAsInt());
                        if (found == null || found[0] != d) throw new Cloud.Fail(404, "{\"error\":\"Property not found\"}");
                        Cloud.Prop prop = (Cloud.Prop) found[1];
                        c.setProperty(d, prop, Cloud.str(po, "prop_value", null));
                        JsonObject dp = new JsonObject();
                        dp.addProperty("device_id", d.key);
                        dp.addProperty("prop_id", prop.key);
                        dp.add("value", value(prop.value));
                        dp.addProperty("created_at", Cloud.iso(prop.updatedAt));
                        result.add(dp);
                    }
                }
                return new Reply(201, result.toString());
            }
            return null;
        }

        static Reply datapoints(Cloud c, Cloud.User u, Req r, int propKey) throws Exception {
            Object[] found = c.propByKey(propKey);
            if (found == null || !c.devicesOf(u.id).contains(found[0])) throw new Cloud.Fail(404, "{\"error\":\"Property not found\"}");
            List<Object[]> history = ((Cloud.Prop) found[1]).history;
            int perPage = Math.max(1, Integer.parseInt(r.params.getOrDefault("per_page", "100")));
            List<Object[]> page = new ArrayList<>();
            String next = null;
            String since = r.params.get("filter[created_at_since_date]");
            if (since != null) {
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
                f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
                Date from = since.isEmpty() ? new Date(0) : f.parse(since);
                String endText = r.params.getOrDefault("filter[created_at_end_date]", "");
                Date end = endText.isEmpty() ? null : f.parse(endText);
                for (int i = history.size() - 1; i >= 0 && page.size() < perPage; i--) {
                    Date at = (Date) history.get(i)[0];
                    if (!at.before(from) && (end == null || at.before(end))) page.add(0, history.get(i));
                }
            } else {
                String cursor = r.params.getOrDefault("next", "");
                int start = cursor.isEmpty() ? 0 : Integer.parseInt(cursor);
                boolean asc = !"desc".equals(r.params.get("[filter][order]"));
                List<Object[]> ordered = new ArrayList<>(history);
                if (!asc) java.util.Collections.reverse(ordered);
                for (int i = start; i < ordered.size() && page.size() < perPage; i++) page.add(ordered.get(i));
                if (start + page.size() < ordered.size()) next = String.valueOf(start + page.size());
            }
            JsonArray items = new JsonArray();
            for (Object[] h : page) {
                JsonObject dp = new JsonObject();
                dp.add("value", value(h[1]));
                dp.addProperty("created_at", Cloud.iso((Date) h[0]));
                dp.addProperty("updated_at", Cloud.iso((Date) h[0]));
                JsonObject wrap = new JsonObject();
                wrap.add("datapoint", dp);
                items.add(wrap);
            }
            JsonObject meta = new JsonObject();
            meta.add("next_page", next == null ? JsonNull.INSTANCE : new JsonPrimitive(next));
            meta.addProperty("per_page", perPage);
            JsonObject out = new JsonObject();
            out.add("datapoints", items);
            out.add("meta", meta);
            return new Reply(200, out.toString());
        }
    }

    // ---------------------------------------------------------------- the maker's REST API (/api/v1)

    private static final class Maker {
        static Reply ok(JsonElement data) {
            JsonObject o = new JsonObject();
            o.addProperty("code", 200);
            o.addProperty("msg", "success");
            o.addProperty("message", "success");
            o.add("data", data == null ? JsonNull.INSTANCE : data);
            return new Reply(200, o.toString());
        }

        static Reply code(int code, String message) {
            JsonObject o = new JsonObject();
            o.addProperty("code", code);
            o.addProperty("msg", message);
            o.addProperty("message", message);
            return new Reply(200, o.toString());
        }

        static Reply route(Req r) throws Exception {
            Cloud c = Cloud.get();
            String path = r.path.substring("/api/v1/".length());
            synchronized (c) {
                if (path.equals("users/login")) {
                    Cloud.User u = c.userForToken(r.header("Access-Token"));
                    if (u == null) return code(401, "Your access token is invalid");
                    String token = c.token(40);
                    c.makerTokens.put(token, u.id);
                    JsonObject data = new JsonObject();
                    data.addProperty("uuid", u.id);
                    data.addProperty("email", u.email);
                    Reply reply = ok(data);
                    reply.headers.put("access-token", token);
                    return reply;
                }
                if (path.equals("app/update")) {
                    if (c.appUpdate == null) return code(204, "no update");
                    JsonObject update = c.appUpdate.deepCopy();
                    // a downloadUrl given as a path ("/files/app/x.apk") is served by this server
                    if (Cloud.str(update, "downloadUrl", "").startsWith("/")) {
                        update.addProperty("downloadUrl", baseUrl + Cloud.str(update, "downloadUrl", ""));
                    }
                    return ok(update);
                }
                if (path.equals("products/types")) return ok(productTypes(c, r.params.get("connectType"), "0".equals(r.params.get("lang"))));
                if (path.startsWith("products/icon/")) {
                    JsonObject data = new JsonObject();
                    data.addProperty("icon_url", baseUrl + "/files/icons/" + path.substring("products/icon/".length()) + ".png");
                    return ok(data);
                }
                if (path.startsWith("products/res/")) {
                    String pid = parts(path)[2];
                    return ok(new JsonPrimitive(baseUrl + "/files/res/" + pid + ".zip"));
                }
                String token = r.header("Access-Token");
                if (path.equals("users/logout") || path.equals("users/signout")) {
                    // also after the account itself was deleted: the token simply ends
                    if (token != null) c.makerTokens.remove(token);
                    return ok(null);
                }
                String userId = token == null ? null : c.makerTokens.get(token);
                Cloud.User u = userId == null ? null : c.users.get(userId);
                if (u == null) return code(401, "Access-Token is invalid");
                switch (path) {
                    case "users/title":
                        if (r.method.equals("POST")) {
                            u.homeTitle = r.params.get("title");
                            return ok(new JsonPrimitive(u.homeTitle == null ? "" : u.homeTitle));
                        }
                        return ok(new JsonPrimitive(u.homeTitle == null ? "" : u.homeTitle));
                    case "users/head":
                        if (r.method.equals("POST")) {
                            byte[] img = multipartFile(r, "head");
                            if (img == null) return code(400, "head is required");
                            avatars.put(u.id, img);
                            u.avatarUrl = baseUrl + "/files/avatars/" + u.id + ".png?t=" + System.currentTimeMillis();
                        }
                        return ok(new JsonPrimitive(u.avatarUrl == null ? "" : u.avatarUrl));
                    case "feedbacks/unread/total":
                        return ok(new JsonPrimitive(unreadFeedback.getOrDefault(u.id, 0)));
                    case "weather":
                        return ok(weather(r.params.get("lat"), r.params.get("lng")));
                    case "heads": {
                        JsonArray heads = new JsonArray();
                        Cloud.User owner = c.userByEmail(r.params.get("email"));
                        if (owner != null) {
                            for (Cloud.Share s : c.shares.values()) {
                                if (!s.ownerId.equals(owner.id)) continue;
                                Cloud.User t = c.users.get(s.targetId);
                                JsonObject h = new JsonObject();
                                h.addProperty("email", t == null ? "" : t.email);
                                h.addProperty("head", t == null || t.avatarUrl == null ? "" : t.avatarUrl);
                                heads.add(h);
                            }
                        }
                        return ok(heads);
                    }
                    default:
                        return null;
                }
            }
        }

        /**
         * Unless the state file fixed a "weather" object, which is then returned for every
         * location, the reply is computed from the coordinates and the UTC day number rather than
         * observed. For example, at lat 0 and lng 0 the temperature is always 30, and the weather
         * code (1 + day mod 17), humidity (40 + day mod 40) and wind (1 + day mod 5) change only
         * from one day to the next.
         */
        static JsonObject weather(String lat, String lng) {
            if (weather != null) return weather;
            double la = lat == null ? 0 : Double.parseDouble(lat), ln = lng == null ? 0 : Double.parseDouble(lng);
            int day = (int) (System.currentTimeMillis() / 86_400_000L);
            JsonObject w = new JsonObject();
            w.addProperty("city", String.format(Locale.US, "%.2f, %.2f", la, ln));
            w.addProperty("weather", String.valueOf(1 + Math.abs((int) (la * 7 + ln * 3) + day) % 17));
            w.addProperty("temperature", String.valueOf(30 - (int) Math.abs(la) / 3));
            w.addProperty("humidity", String.valueOf(40 + day % 40));
            w.addProperty("windpower", String.valueOf(1 + day % 5));
            return w;
        }

        static JsonArray productTypes(Cloud c, String connectType, boolean chinese) {
            Map<String, JsonObject> byType = new LinkedHashMap<>();
            for (JsonElement e : c.products) {
                JsonObject p = e.getAsJsonObject();
                int type = p.has("connectType") ? p.get("connectType").getAsInt() : 1;
                if (connectType != null && !connectType.isEmpty() && !connectType.equals(String.valueOf(type))) continue;
                String typeOne = Cloud.str(p, chinese && p.has("typeOneZh") ? "typeOneZh" : "typeOne", "Devices");
                JsonObject group = byType.get(typeOne);
                if (group == null) {
                    group = new JsonObject();
                    group.addProperty("typeOne", typeOne);
                    group.addProperty("typeId", p.has("typeId") ? p.get("typeId").getAsInt() : byType.size() + 1);
                    group.add("typeTwo", new JsonArray());
                    byType.put(typeOne, group);
                }
                JsonObject item = new JsonObject();
                item.addProperty("typeName", Cloud.str(p, chinese && p.has("nameZh") ? "nameZh" : "name", Cloud.str(p, "pid", "")));
                item.addProperty("connectType", type);
                item.addProperty("connectMode", p.has("connectMode") ? p.get("connectMode").getAsInt() : 2);
                item.addProperty("icon", baseUrl + "/files/icons/" + Cloud.str(p, "pid", "") + ".png");
                item.addProperty("pid", Cloud.str(p, "pid", ""));
                group.getAsJsonArray("typeTwo").add(item);
            }
            JsonArray out = new JsonArray();
            for (JsonObject o : byType.values()) out.add(o);
            return out;
        }

        /** The bytes of the multipart part named {@code name}. */
        static byte[] multipartFile(Req r, String name) {
            String type = r.header("Content-Type");
            if (type == null || !type.contains("boundary=")) return null;
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            String text = new String(r.body, StandardCharsets.ISO_8859_1);
            for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0 || !part.substring(0, split).contains("name=\"" + name + "\"")) continue;
                String data = part.substring(split + 4);
                if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
                return data.getBytes(StandardCharsets.ISO_8859_1);
            }
            return null;
        }
    }

    // ---------------------------------------------------------------- the phone-account service (/phone/v1)

    private static final class Phone {
        static final String PASSWORD = "^(?=.*[0-9].*)(?=.*[A-Z].*)(?=.*[a-z].*).{8,16}$";

        static Reply ok(JsonElement data) {
            JsonObject o = new JsonObject();
            o.addProperty("code", "0");
            o.addProperty("message", "ok");
            o.add("data", data == null ? new JsonObject() : data);
            return new Reply(200, o.toString());
        }

        static Cloud.Fail fail(String code, String message) {
            JsonObject o = new JsonObject();
            o.addProperty("code", code);
            o.addProperty("message", message);
            return new Cloud.Fail(400, o.toString());
        }

        static JsonObject user(Cloud.User u) {
            JsonObject o = new JsonObject();
            o.addProperty("phone", u.phone);
            o.addProperty("firstname", u.firstname);
            o.addProperty("lastname", u.lastname);
            o.addProperty("email", u.email);
            o.addProperty("nationcode", u.nationcode);
            return o;
        }

        static Cloud.User me(Cloud c, Req r) throws Cloud.Fail {
            String h = r.header("Authorization");
            String id = h == null ? null : c.phoneTokens.get(h.replaceFirst("^Bearer\\s+", ""));
            Cloud.User u = id == null ? null : c.users.get(id);
            if (u == null) throw fail("5052", "token invalid");
            return u;
        }

        static String sms(Cloud c, String type, String phone, String code) throws Cloud.Fail {
            String want = c.smsCodes.get(type + ":" + phone);
            if (want == null || !want.equals(code)) throw fail("1011", "sms code wrong");
            c.smsCodes.remove(type + ":" + phone);
            return want;
        }

        static Reply route(Req r) throws Exception {
            Cloud c = Cloud.get();
            String path = r.path.substring("/phone/v1/".length());
            String m = r.method;
            Reply reply;
            synchronized (c) {
                JsonObject in = m.equals("GET") ? new JsonObject() : r.json();
                if (path.equals("sms_code") && m.equals("POST")) {
                    String phone = Cloud.str(in, "phone", "");
                    String type = Cloud.str(in, "type", "register");
                    if (!phone.matches("[0-9]{5,15}")) throw fail("1003", "phone invalid");
                    if (type.equals("register") && c.userByPhone(phone) != null) throw fail("1002", "phone already registered");
                    if (!type.equals("register") && c.userByPhone(phone) == null) throw fail("1022", "phone not exist!");
                    String code = String.format(Locale.US, "%06d", new java.security.SecureRandom().nextInt(1_000_000));
                    c.smsCodes.put(type + ":" + phone, code);
                    c.message(phone, code, "SMS (" + type + ", +" + Cloud.str(in, "nationcode", "") + ") code " + code);
                    reply = ok(null);
                } else if (path.equals("users") && m.equals("POST")) {
                    String phone = Cloud.str(in, "phone", "");
                    if (c.userByPhone(phone) != null) throw fail("1002", "phone already registered");
                    sms(c, "register", phone, Cloud.str(in, "smsCode", ""));
                    String password = Cloud.str(in, "password", "");
                    if (!password.matches(PASSWORD)) throw fail("1021", "password format wrong");
                    Cloud.User u = c.addUser(phone + "@phone.iot-platform.example", password, Cloud.str(in, "firstname", phone),
                            Cloud.str(in, "lastname", phone));
                    u.phoneAccount = true;
                    u.phone = phone;
                    u.nationcode = Cloud.str(in, "nationcode", "");
                    reply = ok(user(u));
                } else if (path.equals("users/sign_in") && m.equals("POST")) {
                    Cloud.User u = c.userByPhone(Cloud.str(in, "phone", ""));
                    if (u == null) throw fail("1022", "phone not exist!");
                    if (!u.password.equals(Cloud.str(in, "password", ""))) throw fail("1001", "phone or password wrong");
                    String token = c.token(32);
                    c.phoneTokens.put(token, u.id);
                    JsonObject data = new JsonObject();
                    data.addProperty("token", token);
                    data.addProperty("access_token", c.issueToken(u));
                    data.addProperty("refresh_token", c.token(32));
                    data.add("user", user(u));
                    reply = ok(data);
                } else if (path.equals("password/reset") && m.equals("POST")) {
                    String phone = Cloud.str(in, "phone", "");
                    Cloud.User u = c.userByPhone(phone);
                    if (u == null) throw fail("1022", "phone not exist!");
                    sms(c, "forgot-password", phone, Cloud.str(in, "code", ""));
                    String password = Cloud.str(in, "password", "");
                    if (!password.matches(PASSWORD)) throw fail("1021", "password format wrong");
                    u.password = password;
                    reply = ok(null);
                } else if (path.equals("users/lookup") && m.equals("GET")) {
                    Cloud.User u = c.userByPhone(r.params.get("phone"));
                    if (u == null) throw fail("1022", "phone not exist!");
                    reply = ok(user(u));
                } else {
                    Cloud.User u = me(c, r);
                    if (path.equals("users/sign_out") && m.equals("POST")) {
                        c.phoneTokens.remove(r.header("Authorization").replaceFirst("^Bearer\\s+", ""));
                        reply = ok(null);
                    } else if (path.equals("password") && m.equals("PUT")) {
                        if (!u.password.equals(Cloud.str(in, "old_password", ""))) throw fail("1001", "password wrong");
                        String password = Cloud.str(in, "new_password", "");
                        if (!password.matches(PASSWORD)) throw fail("1021", "password format wrong");
                        u.password = password;
                        reply = ok(null);
                    } else if (path.equals("profile") && m.equals("GET")) {
                        reply = ok(user(u));
                    } else if (path.equals("profile") && m.equals("PUT")) {
                        u.firstname = Cloud.str(in, "firstname", u.firstname);
                        u.lastname = Cloud.str(in, "lastname", u.lastname);
                        reply = ok(user(u));
                    } else if (path.equals("users") && m.equals("DELETE")) {
                        c.deleteUser(u);
                        reply = ok(null);
                    } else {
                        reply = null;
                    }
                }
            }
            return reply;
        }
    }
}
