// Stand-in for the app's backend servers (school-bus cloud, sync API, crisis API, employee attendance, seating chart,
// events, app versions, Google Directions): the SYNC_DATA file, a SQL script of the device's data.
package stubserver;

import static stubserver.Store.*;

import com.google.gson.*;
import java.util.*;

/**
 * Full snapshot of the server-owned tables for one device: per table a DELETE, then an INSERT per row, one complete
 * statement per line (the app runs each line by itself inside one transaction).
 */
final class SyncScript {
    private static final String USER_COLUMNS = "user_id,user_access_type,user_access_type_id,user_name,user_second_name,user_last_name,"
            + "user_second_last_name,nickname,user_document_id,user_status,user_type,user_type_id,user_birth_date,user_photo,user_login_name,"
            + "user_login_name_password,user_business_name,user_business_id,user_biometric_code,user_fingerprint,user_document_code,"
            + "user_department_id,user_department_name,user_department_type_id,user_rfid_code";

    private final Store st;
    private final StringBuilder sql = new StringBuilder();

    private SyncScript(Store st) { this.st = st; }

    static String build(Store st, JsonObject device) {
        SyncScript script = new SyncScript(st);
        script.write(device, st.district(l(device, "business_id")));
        return script.sql.toString();
    }

    private void write(JsonObject device, long district) {
        users(district);
        routes(st.deviceRoutes(device));
        JsonObject bus = st.byId("buses", l(device, "bus_id"));
        clear("device", "device_settings", "business_dictionary_table", "plugin", "inspection_item", "inspections_business_relationship");
        if (bus != null) insert("device", "bus_number,bus_id", s(bus, "number"), l(bus, "id"));
        for (JsonObject set : objs(a(device, "settings"))) insert("device_settings", "setting_name,setting_value", s(set, "name"), s(set, "value"));
        for (JsonObject w : st.all("dictionary", w -> st.inDistrict(w, district))) {
            insert("business_dictionary_table", "business_dictionary_id,dictionary_id,word,meaning", l(w, "business_id"), l(w, "id"), s(w, "word"), s(w, "meaning"));
        }
        line("DELETE FROM reaxium_dataset WHERE name IN ('BUSTAG','ROUTEGROUPTAG')");
        for (JsonObject b : st.all("buses", b -> st.inDistrict(b, district))) insert("reaxium_dataset", "name,value", "BUSTAG", s(b, "number"));
        for (JsonElement g : st.arr("route_groups")) insert("reaxium_dataset", "name,value", "ROUTEGROUPTAG", g.getAsString());
        for (JsonObject p : st.all("plugins", p -> st.inDistrict(p, district))) insert("plugin", "service_description,business_id", s(p, "name"), l(p, "business_id"));
        for (JsonObject i : st.all("inspection_items", x -> true)) {
            insert("inspection_item", "_id,inspection_item_id,description,inspection_type,shift,priority,severity", l(i, "id"), l(i, "id"),
                    s(i, "description"), s(i, "type"), s(i, "shift"), l(i, "priority"), l(i, "severity"));
            for (JsonElement b : a(i, "business_ids")) insert("inspections_business_relationship", "_id,inspection_item_id,business_id", l(i, "id"), l(i, "id"), b.getAsString());
        }
        attendance();
        crisis(district);
        seats(device);
        for (JsonObject m : st.all("messages", x -> true)) {
            line("INSERT INTO messages (value,title,topic,message_viewed,message_date) SELECT " + join(s(m, "value"), s(m, "title"), l(m, "topic"), "0",
                    s(m, "date")) + " WHERE NOT EXISTS (SELECT 1 FROM messages WHERE title=" + lit(s(m, "title")) + " AND message_date=" + lit(s(m, "date")) + ")");
        }
    }

    /** Active staff and students of the district (other rows, e.g. voting enrolments, stay); contacts and their students. */
    private void users(long district) {
        List<Object> ids = new ArrayList<>();
        for (JsonObject u : st.all("users", u -> l(u, "type_id") != 3)) ids.add(l(u, "id"));
        line("DELETE FROM reaxium_users WHERE user_id IN (" + join(ids.toArray()) + ")");
        clear("reaxium_contacts", "reaxium_contact_student");
        Set<Long> contacts = new HashSet<>();
        for (JsonObject u : st.all("users", u -> st.inDistrict(u, district) && l(u, "status_id") == 1)) {
            JsonObject user = st.userJson(u), dep = o(user, "department");
            List<Object> v = new ArrayList<>(Arrays.asList(l(u, "id"), s(user, "accessTypeName"), l(user, "accessTypeId"), s(u, "first_name"),
                    s(u, "second_name"), s(u, "last_name"), s(u, "second_last_name"), s(u, "nickname"), s(u, "document_id"), "Active",
                    st.typeName(l(u, "type_id")), l(u, "type_id"), str(s(u, "birth_date")), st.photo(u), s(u, "login"), s(u, "password"),
                    s(o(user, "business"), "businessName"), l(u, "business_id"), s(u, "biometric_code"), s(u, "fingerprint"), s(u, "document_id"),
                    dep == null ? null : l(dep, "departmentId"), s(dep, "departmentName"), s(dep, "departmentTypeId"), s(u, "rfid")));
            if (l(u, "type_id") != 3) {
                insert("reaxium_users", USER_COLUMNS, v.toArray());
                continue;
            }
            v.addAll(List.of(str(s(u, "email")), str(s(u, "phone_name")), str(s(u, "phone"))));
            insert("reaxium_contacts", USER_COLUMNS + ",user_email,user_phone_name,user_phone_number", v.toArray());
            contacts.add(l(u, "id"));
        }
        for (JsonObject r : st.all("contact_students", r -> contacts.contains(l(r, "contact_id")))) {
            insert("reaxium_contact_student", "contact_id,student_id", l(r, "contact_id"), l(r, "student_id"));
        }
    }

    /** Routes with stops, riders and turn-by-turn; dates as epoch ms (TEXT in reaxium_user_at_route). */
    private void routes(List<JsonObject> routes) {
        clear("reaxium_routes", "reaxium_stop", "reaxium_user_at_route", "reaxium_user_at_stop");
        List<Object> ids = new ArrayList<>();
        for (JsonObject r : routes) {
            long id = l(r, "id"), start = st.routeStart(r), end = st.routeEnd(r);
            List<JsonObject> stops = objs(a(r, "stops"));
            ids.add(id);
            insert("reaxium_routes", "id_route,route_number,route_name,route_address,route_polyline,routes_stops_count,route_type,route_start_date,"
                    + "route_end_date,route_favorite", id, s(r, "number"), s(r, "name"), s(r, "address"), Directions.encode(Directions.road(points(r))), stops.size(),
                    l(r, "type"), start, end, 0);
            for (int i = 0; i < stops.size(); i++) {
                JsonObject stop = stops.get(i);
                insert("reaxium_stop", "id_stop,stop_order,stop_ratio,stop_time,stop_number,stop_name,stop_address,stop_latitude,stop_longitude,"
                        + "stop_type_id,business_id,id_route", l(stop, "id"), i + 1, l(stop, "ratio"), s(stop, "time"), s(stop, "number"),
                        s(stop, "name"), s(stop, "address"), s(stop, "lat"), s(stop, "lng"), l(stop, "type"), l(r, "business_id"), id);
            }
            Set<Long> riders = new HashSet<>();
            for (JsonObject rd : objs(a(r, "riders"))) {
                if (riders.add(l(rd, "user_id"))) {
                    insert("reaxium_user_at_route", "user_id,date_init,date_end,id_route", l(rd, "user_id"), "" + start, "" + end, id);
                }
                insert("reaxium_user_at_stop", "user_id,date_init,date_end,id_route,in_out,id_stop", l(rd, "user_id"), start, end, id, l(rd, "in_out"), l(rd, "stop_id"));
            }
        }
        if (!ids.isEmpty()) line("DELETE FROM turn_by_turn WHERE route_id IN (" + join(ids.toArray()) + ")");
        for (JsonObject r : routes) insert("turn_by_turn", "route_id,provider,data,created_date", l(r, "id"), "google", turnByTurn(r), now());
    }

    /** Places, activities, their users and departments; _id = server id so local and server ids agree. */
    private void attendance() {
        clear("place_table", "activities", "activities_users", "department", "department_activity");
        for (JsonObject p : st.all("places", x -> true)) insert("place_table", "_id,place_id,place_name", l(p, "id"), l(p, "id"), s(p, "name"));
        for (JsonObject v : st.all("activities", x -> true)) insert("activities", "_id,activity_id,activity_name", l(v, "id"), l(v, "id"), s(v, "name"));
        for (JsonObject au : st.all("activity_users", x -> true)) {
            StringJoiner users = new StringJoiner(",");
            a(au, "user_ids").forEach(e -> users.add(e.getAsString()));
            insert("activities_users", "activity_id,place_id,activity_users", l(au, "activity_id"), s(au, "place_id"), users.toString());
        }
        for (JsonObject dep : st.all("departments", x -> true)) {
            insert("department", "department_id,department_name,department_type_id", l(dep, "id"), s(dep, "name"), l(dep, "type_id"));
        }
        for (JsonObject da : st.all("department_activity", x -> true)) {
            insert("department_activity", "activity_id,department_id", l(da, "activity_id"), l(da, "department_id"));
        }
    }

    /** Open crises per school of the district, the person statuses per business, the crisis locations. */
    private void crisis(long district) {
        clear("reaxium_crisis", "reaxium_crisis_status", "crisis_locations");
        for (JsonObject c : st.all("crises", c -> l(c, "status_id") == 1)) {
            for (JsonElement b : a(c, "business_ids")) {
                if (st.district(b.getAsLong()) != district) continue;
                insert("reaxium_crisis", "crisis_id,business_id,crisis_name,crisis_description,crisis_status_id,created_at", l(c, "id"), b.getAsString(),
                        s(c, "name"), s(c, "description"), s(c, "status_id"), s(c, "created_at"));
            }
        }
        for (JsonObject b : st.all("businesses", b -> st.district(l(b, "id")) == district)) {
            for (JsonObject cs : st.all("crisis_statuses", x -> true)) {
                insert("reaxium_crisis_status", "crisis_status_id,business_id,crisis_status_name,status_description", l(cs, "id"), s(b, "id"),
                        s(cs, "name"), s(cs, "description"));
            }
        }
        for (JsonObject c : st.all("crisis_locations", x -> true)) {
            insert("crisis_locations", "location_id,location_name,location_type", l(c, "id"), s(c, "name"), s(c, "type"));
        }
    }

    /** The whole 84-seat chart (layout of the app's SeatingChartLoader) of each device route with seats on the server. */
    private void seats(JsonObject device) {
        long bus = l(device, "bus_id");
        for (JsonObject r : st.deviceRoutes(device)) {
            long route = l(r, "id");
            List<JsonObject> stored = st.all("seats", x -> l(x, "bus_id") == bus && l(x, "route_id") == route);
            if (stored.isEmpty()) continue;
            line("DELETE FROM seating_chart_table WHERE route_id=" + route);
            for (int n = 1; n <= 84; n++) {
                final int number = n;
                JsonObject seat = stored.stream().filter(x -> l(x, "number") == number).findFirst().orElse(null);
                JsonObject u = seat == null ? null : st.user(l(seat, "user_id"));
                int side = (n - 1) / 3 % 2 + 1, column = (n - 1) % 3 + 1;
                insert("seating_chart_table", "route_id,seat_number,seat_status,seat_column,seat_side,seat_row,seat_name,assigned_to_id,"
                        + "assigned_to_first_name,assigned_to_last_name,assigned_to_document_id,last_update,assigned_date", route, n, u == null ? 0 : 1,
                        column, side, (n - 1) / 6 + 1, (side == 1 ? "ABC" : "DEF").substring(column - 1, column), u == null ? null : l(u, "id"),
                        s(u, "first_name"), s(u, "last_name"), s(u, "document_id"), seat == null ? sqlDate(today()) : s(seat, "last_update"),
                        u == null ? null : s(seat, "assigned_date"));
            }
        }
    }

    private void clear(String... tables) {
        for (String t : tables) line("DELETE FROM " + t);
    }

    private void line(String statement) { sql.append(statement).append('\n'); }

    private void insert(String table, String columns, Object... values) {
        line("INSERT INTO " + table + " (" + columns + ") VALUES (" + join(values) + ")");
    }

    private static String join(Object... values) {
        StringJoiner j = new StringJoiner(",");
        for (Object v : values) j.add(lit(v));
        return j.toString();
    }

    /** SQL literal on one line: numbers bare, text quoted with ' doubled and line breaks as spaces. */
    private static String lit(Object v) {
        if (v == null) return "NULL";
        if (v instanceof Number) return v.toString();
        return "'" + v.toString().replace('\r', ' ').replace('\n', ' ').replace("'", "''") + "'";
    }
}
