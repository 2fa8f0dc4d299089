// Stand-in for the app's backend servers (school-bus cloud, sync API, crisis API, employee attendance, seating chart,
// events, app versions, Google Directions): the store, seeded from seed.json, and the JSON shapes the app parses.
package stubserver;

import com.google.gson.*;
import java.text.*;
import java.util.*;
import java.util.function.Predicate;

/** The seed plus everything the app posts, kept as JSON; the store itself is the lock of every call. */
class Store {
    static final TimeZone TZ = TimeZone.getTimeZone("America/New_York");
    static final long DAY = 86_400_000L;

    final JsonObject db;
    /** Bytes served by path: "downloads/<apk>", "user_images/<id>.jpg". */
    final Map<String, byte[]> files = new HashMap<>();
    /** Base URL of this server, for the URLs it hands out. */
    String url = "";
    private long seq = 10_000;

    Store(JsonObject seed) {
        db = seed;
        for (JsonObject v : all("app_versions", x -> true)) files.put("downloads/" + s(v, "file"), Base64.getDecoder().decode(s(v, "apk_base64")));
        for (JsonObject u : all("users", x -> true)) seq = Math.max(seq, l(u, "id") + 1);
    }

    JsonArray arr(String name) {
        if (!db.has(name)) db.add(name, new JsonArray());
        return db.getAsJsonArray(name);
    }

    List<JsonObject> all(String name, Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : objs(arr(name))) if (p.test(o)) out.add(o);
        return out;
    }

    JsonObject first(String name, Predicate<JsonObject> p) {
        for (JsonObject o : objs(arr(name))) if (p.test(o)) return o;
        return null;
    }

    JsonObject byId(String name, long id) { return first(name, o -> l(o, "id") == id); }

    JsonObject add(String name, JsonObject o) { arr(name).add(o); return o; }

    long nextId() { return seq++; }

    JsonObject user(long id) { return byId("users", id); }

    /** The district (master business) of a business. */
    long district(long business) {
        JsonObject b = byId("businesses", business);
        return b == null || l(b, "master_id") == 0 ? business : l(b, "master_id");
    }

    boolean inDistrict(JsonObject o, long district) { return district(l(o, "business_id")) == district; }

    JsonObject deviceByImei(String imei) {
        return str(imei).isEmpty() ? null : first("devices", d -> imei.trim().equals(s(d, "imei")));
    }

    String typeName(long type) {
        JsonElement e = db.getAsJsonObject("user_types").get(String.valueOf(type));
        return e == null ? "User" : e.getAsString();
    }

    static String fullName(JsonObject u) { return u == null ? "" : (str(s(u, "first_name")) + " " + str(s(u, "last_name"))).trim(); }

    String photo(JsonObject u) { return str(s(u, "photo")); }

    List<Long> contactsOf(long student) {
        List<Long> ids = new ArrayList<>();
        for (JsonObject r : all("contact_students", r -> l(r, "student_id") == student)) ids.add(l(r, "contact_id"));
        return ids;
    }

    /** Routes on the device: those of its bus plus those it downloaded. */
    List<JsonObject> deviceRoutes(JsonObject device) {
        Set<Long> downloaded = ids(a(device, "downloaded_routes"));
        return all("routes", r -> (l(r, "bus_id") != 0 && l(r, "bus_id") == l(device, "bus_id")) || downloaded.contains(l(r, "id")));
    }

    static Set<Long> ids(JsonArray a) {
        Set<Long> out = new LinkedHashSet<>();
        for (JsonElement e : a) out.add(e.getAsLong());
        return out;
    }

    static List<double[]> points(JsonObject route) {
        List<double[]> pts = new ArrayList<>();
        for (JsonObject st : objs(a(route, "stops"))) pts.add(new double[]{d(st, "lat"), d(st, "lng")});
        return pts;
    }

    /** Active window of a route: its start/end days counted from today. */
    long routeStart(JsonObject r) { return today() + l(r, "start_days") * DAY; }

    long routeEnd(JsonObject r) { return today() + l(r, "end_days") * DAY; }

    // Beans whose JSON key spelling the app does not fix go out under camelCase and snake_case keys.

    JsonObject business(long id) { return bean("businessId", id, "businessName", s(byId("businesses", id), "name")); }

    JsonObject userJson(JsonObject u) {
        long type = l(u, "type_id");
        JsonObject dep = byId("departments", l(u, "department_id"));
        boolean card = !str(s(u, "rfid")).isEmpty();
        return bean("userId", l(u, "id"), "firstName", s(u, "first_name"), "secondName", s(u, "second_name"), "firstLastName", s(u, "last_name"),
                "secondLastName", s(u, "second_last_name"), "nickname", s(u, "nickname"), "documentId", s(u, "document_id"), "photo", photo(u),
                "rfid", s(u, "rfid"), "email", s(u, "email"), "birthDate", s(u, "birth_date"), "statusId", l(u, "status_id"),
                "business", business(l(u, "business_id")), "department", dep == null ? null
                        : bean("departmentId", l(dep, "id"), "departmentName", s(dep, "name"), "departmentTypeId", s(dep, "type_id")),
                "userType", bean("userTypeId", type, "userTypeName", typeName(type)), "accessTypeId", card ? 3 : 4,
                "accessTypeName", card ? "RFID" : "DOCUMENT_ID", "fullName", fullName(u));
    }

    JsonObject deviceJson(JsonObject d) {
        JsonArray settings = new JsonArray();
        for (JsonObject set : objs(a(d, "settings"))) settings.add(bean("settingName", s(set, "name"), "settingValue", s(set, "value")));
        return bean("deviceId", l(d, "id"), "imei", s(d, "imei"), "deviceImei", s(d, "imei"), "deviceName", s(d, "name"),
                "deviceDescription", s(d, "description"), "statusId", l(d, "status_id"), "deviceSettings", settings);
    }

    /** A route with its stops, their users, the route users and its turn-by-turn directions. */
    JsonObject routeJson(JsonObject r) {
        String start = iso(routeStart(r)), end = iso(routeEnd(r));
        long id = l(r, "id");
        JsonArray stops = new JsonArray(), users = new JsonArray();
        Set<Long> riders = new LinkedHashSet<>();
        for (JsonObject st : objs(a(r, "stops"))) {
            JsonArray stopUsers = new JsonArray();
            for (JsonObject rd : objs(a(r, "riders"))) {
                JsonObject u = user(l(rd, "user_id"));
                if (l(rd, "stop_id") != l(st, "id") || u == null) continue;
                stopUsers.add(put(userJson(u), true, "actionOnTheStop", l(rd, "in_out"), "userAtStopDateInit", start, "userAtStopDateEnd", end));
                riders.add(l(u, "id"));
            }
            stops.add(bean("stopId", l(st, "id"), "routeId", id, "stopOrder", stops.size() + 1, "stopRatio", l(st, "ratio"),
                    "stopTypeId", l(st, "type"), "stopName", s(st, "name"), "stopNumber", s(st, "number"), "stopAddress", s(st, "address"),
                    "stopTime", s(st, "time"), "stopLatitude", s(st, "lat"), "stopLongitude", s(st, "lng"),
                    "stopBusiness", business(l(r, "business_id")), "users", stopUsers));
        }
        for (long u : riders) users.add(bean("userId", u, "startTime", start, "endTime", end));
        String polyline = Directions.encode(Directions.road(points(r)));
        return put(bean("routeId", id, "routeName", s(r, "name"), "routeNumber", s(r, "number"), "routeAddress", s(r, "address"),
                "routePolyLine", polyline, "routeType", l(r, "type"), "stopCount", stops.size(), "routeDateInit", start, "routeDateEnd", end,
                "stops", stops, "users", users, "favorite", 0, "turnByTurn", List.of(bean("routeId", id, "provider", "google",
                        "data", turnByTurn(r), "createdDate", sqlDate(System.currentTimeMillis())))), false, "route_polyline", polyline);
    }

    /** One-line Directions JSON through the route's stops. */
    static String turnByTurn(JsonObject r) {
        List<String> names = new ArrayList<>();
        for (JsonObject st : objs(a(r, "stops"))) names.add(s(st, "name"));
        return Directions.directions(points(r), names).toString();
    }

    // JSON helpers

    /** Value under the key or its snake_case form; null when absent or JSON null. */
    static JsonElement f(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.has(key) ? o.get(key) : o.get(snake(key));
        return e == null || e.isJsonNull() ? null : e;
    }

    static String s(JsonObject o, String key) {
        JsonElement e = f(o, key);
        return e == null ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static String str(String v) { return v == null ? "" : v.trim(); }

    /** A number sent as number or numeric string (0 when absent or not a number). */
    static long l(JsonObject o, String key) {
        String v = str(s(o, key));
        try {
            return Long.parseLong(v);
        } catch (NumberFormatException x) {
            double d = d(o, key);
            return Double.isNaN(d) ? 0 : (long) d;
        }
    }

    static double d(JsonObject o, String key) {
        try {
            return Double.parseDouble(str(s(o, key)));
        } catch (NumberFormatException x) {
            return Double.NaN;
        }
    }

    static JsonObject o(JsonObject o, String key) {
        JsonElement e = f(o, key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    static JsonArray a(JsonObject o, String key) {
        JsonElement e = f(o, key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static List<JsonObject> objs(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : a) if (e.isJsonObject()) out.add(e.getAsJsonObject());
        return out;
    }

    /** Payload of a request under its namespace (or the only one sent), as a list: one object or an array of them. */
    static List<JsonObject> inList(JsonObject params, String ns) {
        JsonElement e = params.has(ns) || params.size() != 1 ? params.get(ns) : params.entrySet().iterator().next().getValue();
        return e == null ? new ArrayList<>() : e.isJsonArray() ? objs(e.getAsJsonArray()) : e.isJsonObject() ? List.of(e.getAsJsonObject()) : List.of();
    }

    static JsonObject in(JsonObject params, String ns) {
        List<JsonObject> all = inList(params, ns);
        return all.isEmpty() ? new JsonObject() : all.get(0);
    }

    static JsonArray list(JsonElement... items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) a.add(e);
        return a;
    }

    static boolean eq(String a, String b) { return a != null && a.equals(b); }

    /** True when both rows hold the same values (as text) under the keys. */
    static boolean same(JsonObject x, JsonObject y, String... keys) {
        for (String k : keys) if (!str(s(x, k)).equals(str(s(y, k)))) return false;
        return true;
    }

    /** The stored row with the same key values, else the row itself, stored. */
    JsonObject keep(String name, JsonObject row, String... keys) {
        JsonObject old = first(name, x -> same(x, row, keys));
        return old != null ? old : add(name, row);
    }

    /** The object, or a failure with the code and message when it is null. */
    static JsonObject need(JsonObject o, int code, String message) {
        if (o == null) throw StubServer.fail(code, message);
        return o;
    }

    static String snake(String k) { return k.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase(Locale.ROOT); }

    /** Object with exactly these keys (null values left out). */
    static JsonObject obj(Object... kv) { return put(new JsonObject(), false, kv); }

    /** Object of a bean whose key spelling the app does not fix: each value under its camelCase and snake_case key. */
    static JsonObject bean(Object... kv) { return put(new JsonObject(), true, kv); }

    static JsonObject put(JsonObject o, boolean both, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) {
            JsonElement v = json(kv[i + 1]);
            if (v == null) continue;
            o.add((String) kv[i], v);
            if (both) o.add(snake((String) kv[i]), v);
        }
        return o;
    }

    static JsonElement json(Object v) {
        if (v == null || v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (!(v instanceof Collection)) return new JsonPrimitive(v.toString());
        JsonArray a = new JsonArray();
        for (Object x : (Collection<?>) v) a.add(json(x));
        return a;
    }

    // Dates, in America/New_York

    static String fmt(String pattern, long ms) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TZ);
        return f.format(new Date(ms));
    }

    static String iso(long ms) { return fmt("yyyy-MM-dd'T'HH:mm:ssXXX", ms); }

    static String sqlDate(long ms) { return fmt("yyyy-MM-dd HH:mm:ss", ms); }

    static String now() { return sqlDate(System.currentTimeMillis()); }

    static long today() { return java.time.LocalDate.now(TZ.toZoneId()).atStartOfDay(TZ.toZoneId()).toInstant().toEpochMilli(); }

    /** Epoch ms of a date the app sent (epoch ms, ISO-8601, "yyyy-MM-dd[ HH:mm[:ss]]" ...); MIN_VALUE if unreadable. */
    static long parseDate(String v) {
        v = str(v);
        if (v.matches("\\d{10,}")) return Long.parseLong(v);
        for (String p : new String[]{"yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd hh:mm a",
                "yyyy-MM-dd HH:mm", "MM/dd/yyyy HH:mm:ss", "yyyy-MM-dd", "MM/dd/yyyy"}) {
            SimpleDateFormat f = new SimpleDateFormat(p, Locale.US);
            f.setTimeZone(TZ);
            try {
                return f.parse(v).getTime();
            } catch (ParseException ignored) {
                // try the next pattern
            }
        }
        return Long.MIN_VALUE;
    }
}
