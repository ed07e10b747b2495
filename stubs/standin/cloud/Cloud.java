/*
 * Stand-in for the device cloud's and the maker's server-side state (not the real service).
 * One in-memory world shared by the SDK stand-in (com.aylanetworks.aylasdk, in-process) and by
 * StandInCloud's HTTP server: accounts, tokens, devices with properties and history, shares,
 * groups, devices waiting for setup. Every method runs under the instance lock.
 */
package standin.cloud;

import com.aylanetworks.aylasdk.AylaSchedule;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Cloud {

    /** Thrown by cloud operations: HTTP-like status plus the body the server would send. */
    public static class Fail extends Exception {
        public final int status;
        public final boolean auth;

        public Fail(int status, String body) {
            this(status, body, false);
        }

        public Fail(int status, String body, boolean auth) {
            super(body);
            this.status = status;
            this.auth = auth;
        }
    }

    public static class User {
        public String id, email, password, firstname = "", lastname = "", phone, nationcode;
        public boolean confirmed = true, phoneAccount;
        public String confirmToken, resetToken, avatarUrl, homeTitle;
    }

    public static class Prop {
        public int key;
        public String name, baseType, direction = "input", displayName;
        public Object value;
        public Date updatedAt;
        public final List<Object[]> history = new ArrayList<>();   // {Date, value}
    }

    public static class Dev {
        public String dsn, kind = "wifi", gateway, model, oemModel, productName, productClass, swVersion, mac, ip, ssid,
                lat, lng, apName, owner, regType = "AP-Mode", timeZone, setupToken, joinedToken;
        public int key;
        public boolean online = true;
        public Date connectedAt = new Date();
        public long joinOpenUntil;
        public final List<String> features = new ArrayList<>();
        public final LinkedHashMap<String, Prop> props = new LinkedHashMap<>();
        public final List<AylaSchedule> schedules = new ArrayList<>();
    }

    public static class Share {
        public String id, dsn, ownerId, targetId, operation;
        public Date createdAt = new Date();
    }

    public static class Group {
        public int key;
        public String ownerId, name;
        public final List<Integer> deviceKeys = new ArrayList<>();
    }

    /** Told about changes; the SDK stand-in's device managers implement it. */
    public interface Watcher {
        void deviceChanged(String dsn);

        void listChanged(String userId);
    }

    private static final Cloud INSTANCE = new Cloud();

    public static Cloud get() {
        return INSTANCE;
    }

    public final Map<String, User> users = new LinkedHashMap<>();          // id -> user
    public final Map<String, Dev> devices = new LinkedHashMap<>();         // dsn -> device
    public final Map<String, Share> shares = new LinkedHashMap<>();
    public final Map<Integer, Group> groups = new LinkedHashMap<>();
    public final Map<String, String> aylaTokens = new HashMap<>();         // access token -> user id
    public final Map<String, String> makerTokens = new HashMap<>();        // maker access-token -> user id
    public final Map<String, String> phoneTokens = new HashMap<>();        // phone-service token -> user id
    public final Map<String, String> smsCodes = new HashMap<>();           // type + ":" + phone -> code
    public final Map<String, String> lastCodes = new HashMap<>();          // mail/phone address -> last token or code
    public final Map<String, String> wifiNetworks = new LinkedHashMap<>(); // home Wi-Fi ssid -> password
    public JsonArray products = new JsonArray();
    public JsonObject appUpdate;                                            // null: no update
    public final List<Watcher> watchers = new CopyOnWriteArrayList<>();
    private int nextKey = 1000;
    private final SecureRandom random = new SecureRandom();

    private Cloud() {
    }

    /** Empties the world (a new StandInCloud.start). */
    public synchronized void reset() {
        users.clear();
        devices.clear();
        shares.clear();
        groups.clear();
        aylaTokens.clear();
        makerTokens.clear();
        phoneTokens.clear();
        smsCodes.clear();
        lastCodes.clear();
        wifiNetworks.clear();
        products = new JsonArray();
        appUpdate = null;
        watchers.clear();
    }

    public synchronized int newKey() {
        return ++nextKey;
    }

    public synchronized String token(int length) {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
        return sb.toString();
    }

    public static String iso(Date d) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(d);
    }

    /** Mails and SMS: one line each to the messages log and stdout, and kept for test hooks. */
    public synchronized void message(String address, String code, String text) {
        lastCodes.put(address.toLowerCase(Locale.US), code);
        String line = iso(new Date()) + " to " + address + ": " + text;
        System.out.println("[standin] " + line);
        try (FileWriter w = new FileWriter(System.getProperty("lark.cloud.messages", "standin-messages.log"), true)) {
            w.write(line + "\n");
        } catch (Exception ignored) {
            // the stdout line above still carries the message
        }
    }

    // ---------------------------------------------------------------- users and tokens

    public synchronized User userByEmail(String email) {
        if (email == null) return null;
        for (User u : users.values()) if (email.equalsIgnoreCase(u.email)) return u;
        return null;
    }

    public synchronized User userByPhone(String phone) {
        for (User u : users.values()) if (u.phoneAccount && phone != null && phone.equals(u.phone)) return u;
        return null;
    }

    public synchronized User addUser(String email, String password, String firstname, String lastname) {
        User u = new User();
        u.id = java.util.UUID.randomUUID().toString();
        u.email = email;
        u.password = password;
        u.firstname = firstname == null ? "" : firstname;
        u.lastname = lastname == null ? "" : lastname;
        users.put(u.id, u);
        return u;
    }

    /** Gives a fresh cloud access token for the user. */
    public synchronized String issueToken(User u) {
        String t = token(32);
        aylaTokens.put(t, u.id);
        return t;
    }

    public synchronized User userForToken(String token) {
        String id = token == null ? null : aylaTokens.get(token);
        return id == null ? null : users.get(id);
    }

    /** The user named by an "Authorization: auth_token X" header, or a 401. */
    public synchronized User userForHeader(String header) throws Fail {
        String t = header == null ? null : header.replaceFirst("^auth_token\\s+", "").trim();
        User u = userForToken(t);
        if (u == null) throw new Fail(401, "{\"error\":\"Your access token is invalid\"}", true);
        return u;
    }

    public synchronized void deleteUser(User u) {
        for (Dev d : devices.values()) if (u.id.equals(d.owner)) unregister(d);
        shares.values().removeIf(s -> u.id.equals(s.ownerId) || u.id.equals(s.targetId));
        groups.values().removeIf(g -> u.id.equals(g.ownerId));
        aylaTokens.values().removeIf(u.id::equals);
        makerTokens.values().removeIf(u.id::equals);
        phoneTokens.values().removeIf(u.id::equals);
        users.remove(u.id);
    }

    // ---------------------------------------------------------------- devices

    /** Devices the user sees: registered to them, or shared with them. */
    public synchronized List<Dev> devicesOf(String userId) {
        List<Dev> list = new ArrayList<>();
        for (Dev d : devices.values()) {
            if (d.owner == null) continue;
            if (d.owner.equals(userId) || shareOf(d.dsn, userId) != null) list.add(d);
        }
        return list;
    }

    public synchronized Share shareOf(String dsn, String targetId) {
        for (Share s : shares.values()) if (s.dsn.equals(dsn) && s.targetId.equals(targetId)) return s;
        return null;
    }

    public synchronized Dev deviceByKey(int key) {
        for (Dev d : devices.values()) if (d.key == key) return d;
        return null;
    }

    public synchronized Object[] propByKey(int key) {
        for (Dev d : devices.values())
            for (Prop p : d.props.values()) if (p.key == key) return new Object[]{d, p};
        return null;
    }

    public static Object coerce(String baseType, Object v) {
        if (v == null) return null;
        String s = v instanceof Double && ((Double) v) == Math.rint((Double) v) ? String.valueOf(((Double) v).longValue()) : String.valueOf(v);
        try {
            switch (baseType == null ? "string" : baseType) {
                case "boolean":
                    return "true".equalsIgnoreCase(s) || (!"false".equalsIgnoreCase(s) && Double.parseDouble(s) != 0) ? 1 : 0;
                case "integer":
                    return (int) Double.parseDouble(s);
                case "decimal":
                case "float":
                    return Double.parseDouble(s);
                default:
                    return s;
            }
        } catch (NumberFormatException e) {
            return s;
        }
    }

    /** A datapoint from any writer: stores it, keeps the history, tells the watchers. */
    public void setProperty(Dev d, Prop p, Object value) {
        synchronized (this) {
            p.value = coerce(p.baseType, value);
            p.updatedAt = new Date();
            p.history.add(new Object[]{p.updatedAt, p.value});
            if ("zb_join_enable".equals(p.name) && p.value instanceof Integer && (Integer) p.value > 0) {
                d.joinOpenUntil = System.currentTimeMillis() + 100_000L;
            }
        }
        for (Watcher w : watchers) w.deviceChanged(d.dsn);
    }

    public void listChanged(String... userIds) {
        for (String id : userIds) for (Watcher w : watchers) w.listChanged(id);
    }

    /** The user ids that see the device (owner and share targets). */
    public synchronized List<String> viewers(Dev d) {
        List<String> ids = new ArrayList<>();
        if (d.owner != null) ids.add(d.owner);
        for (Share s : shares.values()) if (s.dsn.equals(d.dsn)) ids.add(s.targetId);
        return ids;
    }

    /** Takes the device off its account: shares go, it waits for setup again. */
    public synchronized void unregister(Dev d) {
        List<String> ids = viewers(d);
        shares.values().removeIf(s -> s.dsn.equals(d.dsn));
        for (Group g : groups.values()) g.deviceKeys.remove((Integer) d.key);
        d.owner = null;
        d.setupToken = null;
        d.joinedToken = null;
        if (d.apName != null) d.online = false;
        for (Dev n : devices.values()) if (d.dsn.equals(n.gateway) && n.owner != null) unregister(n);
        listChanged(ids.toArray(new String[0]));
    }

    /** The AP-mode device reachable at that hotspot name, if one waits there. */
    public synchronized Dev deviceAtHotspot(String ssid) {
        if (ssid == null) return null;
        String s = ssid.replace("\"", "");
        for (Dev d : devices.values()) if (d.owner == null && s.equalsIgnoreCase(d.apName)) return d;
        return null;
    }

    /** A device given home Wi-Fi and a setup token: joins the cloud if the network takes the password. */
    public synchronized boolean joinWifi(Dev d, String ssid, String password, String setupToken) {
        String known = wifiNetworks.get(ssid);
        if (known != null && !known.equals(password == null ? "" : password)) return false;
        d.online = true;
        d.ssid = ssid;
        d.joinedToken = setupToken;
        d.connectedAt = new Date();
        return true;
    }

    public synchronized Group group(int key, String userId) throws Fail {
        Group g = groups.get(key);
        if (g == null || !g.ownerId.equals(userId)) throw new Fail(404, "{\"error\":\"group not found\"}");
        return g;
    }

    // ---------------------------------------------------------------- starting state

    public synchronized void load(String json) {
        JsonObject root = new JsonParser().parse(json).getAsJsonObject();
        for (JsonElement e : arr(root, "accounts")) {
            JsonObject a = e.getAsJsonObject();
            String phone = str(a, "phone", null);
            String email = str(a, "email", phone == null ? null : phone + "@phone.iot-platform.example");
            User u = addUser(email, str(a, "password", ""), str(a, "firstname", phone != null ? phone : email),
                    str(a, "lastname", phone != null ? phone : email));
            u.confirmed = !a.has("confirmed") || a.get("confirmed").getAsBoolean();
            if (phone != null) {
                u.phoneAccount = true;
                u.phone = phone;
                u.nationcode = str(a, "nationcode", "86");
            }
        }
        for (JsonElement e : arr(root, "wifi")) {
            JsonObject w = e.getAsJsonObject();
            wifiNetworks.put(str(w, "ssid", ""), str(w, "password", ""));
        }
        for (JsonElement e : arr(root, "devices")) {
            JsonObject o = e.getAsJsonObject();
            Dev d = new Dev();
            d.dsn = str(o, "dsn", "AC000W" + newKey());
            d.key = newKey();
            d.kind = str(o, "kind", "wifi");
            d.gateway = str(o, "gateway", null);
            d.model = str(o, "model", "AY001MUS1");
            d.oemModel = str(o, "oemModel", d.model);
            d.productName = str(o, "productName", d.dsn);
            d.productClass = str(o, "productClass", d.kind);
            d.swVersion = str(o, "swVersion", "1.0");
            d.mac = str(o, "mac", "");
            d.ip = str(o, "ip", "");
            d.lat = str(o, "lat", "");
            d.lng = str(o, "lng", "");
            d.apName = str(o, "apName", null);
            d.online = !o.has("online") || o.get("online").getAsBoolean();
            d.regType = "gateway".equals(d.kind) || "node".equals(d.kind) ? "Dsn" : "AP-Mode";
            String owner = str(o, "owner", null);
            if (owner != null) {
                User u = owner.contains("@") ? userByEmail(owner) : userByPhone(owner);
                d.owner = u == null ? null : u.id;
            }
            if (d.owner == null && d.apName != null) d.online = false;
            for (JsonElement f : arr(o, "features")) d.features.add(f.getAsString());
            for (JsonElement pe : arr(o, "properties")) {
                JsonObject po = pe.getAsJsonObject();
                Prop p = new Prop();
                p.key = newKey();
                p.name = str(po, "name", "p" + p.key);
                p.displayName = str(po, "displayName", p.name);
                p.baseType = str(po, "baseType", "string");
                p.direction = str(po, "direction", "input");
                JsonElement v = po.get("value");
                p.value = coerce(p.baseType, v == null || v.isJsonNull() ? null : v.getAsString());
                p.updatedAt = new Date();
                p.history.add(new Object[]{p.updatedAt, p.value});
                d.props.put(p.name, p);
            }
            devices.put(d.dsn, d);
        }
        for (JsonElement e : arr(root, "shares")) {
            JsonObject o = e.getAsJsonObject();
            Dev d = devices.get(str(o, "dsn", ""));
            User to = userByEmail(str(o, "to", ""));
            if (d == null || to == null || d.owner == null) continue;
            Share s = new Share();
            s.id = String.valueOf(newKey());
            s.dsn = d.dsn;
            s.ownerId = d.owner;
            s.targetId = to.id;
            s.operation = "write";
            shares.put(s.id, s);
        }
        for (JsonElement e : arr(root, "groups")) {
            JsonObject o = e.getAsJsonObject();
            User u = userByEmail(str(o, "owner", ""));
            if (u == null) continue;
            Group g = new Group();
            g.key = newKey();
            g.ownerId = u.id;
            // the app keeps its group fields as JSON text in the name; an object here is stored as that text
            g.name = o.has("name") && o.get("name").isJsonObject() ? o.get("name").toString() : str(o, "name", "");
            for (JsonElement de : arr(o, "devices")) {
                Dev d = devices.get(de.getAsString());
                if (d != null) g.deviceKeys.add(d.key);
            }
            groups.put(g.key, g);
        }
        if (root.has("products")) products = root.getAsJsonArray("products");
        if (root.has("appUpdate") && root.get("appUpdate").isJsonObject()) appUpdate = root.getAsJsonObject("appUpdate");
    }

    public void loadFile(String path) throws Exception {
        load(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
    }

    static JsonArray arr(JsonObject o, String k) {
        return o.has(k) && o.get(k).isJsonArray() ? o.getAsJsonArray(k) : new JsonArray();
    }

    static String str(JsonObject o, String k, String def) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : def;
    }
}
