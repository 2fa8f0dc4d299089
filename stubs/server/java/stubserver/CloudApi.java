// Stand-in for the app's backend servers (school-bus cloud, sync API, crisis API, employee attendance, seating chart,
// events, app versions, Google Directions): the endpoints of every host but the crisis API.
package stubserver;

import static stubserver.Store.*;
import static stubserver.StubServer.fail;

import com.google.gson.*;
import java.util.*;
import java.util.regex.*;

/** School-bus cloud, sync, attendance, seating chart, app version and events endpoints, each working on the store. */
final class CloudApi {
    private static final JsonArray NONE = new JsonArray();
    private final Store st;
    /** Message of the answer being built (calls are serialised on the store). */
    String message;

    CloudApi(Store st) { this.st = st; }

    /** Answers the POST whose path ends in key ("Controller/action"); null when the key is not one of these. */
    JsonArray handle(String key, JsonObject p) {
        String action = key.substring(key.indexOf('/') + 1);
        JsonObject b = in(p, key.startsWith("Device/save") ? (action.contains("Device") ? "Device" : "UserAccess") : ns(key));
        switch (key) {
            case "UserAccess/validateAccessInDevice": return login(b);
            case "Device/config":
                JsonObject device = need(st.deviceByImei(s(b, "device_imei")), 2, "Device not found in system");
                if (l(device, "status_id") != 1) throw fail(1, "Device is not active");
                return list(st.deviceJson(device));
            case "ReaXiumDevice/downloadDeviceConfiguration": // configures the device of that id for the sending IMEI
                device = device(l(b, "device_id"));
                String imei = str(s(b, "device_imei"));
                if (!imei.isEmpty()) {
                    st.all("devices", d -> imei.equals(s(d, "imei"))).forEach(d -> d.addProperty("imei", ""));
                    device.addProperty("imei", imei);
                }
                return list(st.deviceJson(device));
            case "Device/downloadRoute": return downloadRoute(b);
            case "Routes/getRouteInformationById": return list(st.routeJson(route(l(b, "routeId"))));
            case "Bus/changeNumber":
                device = device(l(b, "deviceId"));
                long district = st.district(l(device, "business_id"));
                JsonObject bus = need(st.first("buses", x -> str(s(b, "busNumber")).equalsIgnoreCase(s(x, "number")) && st.inDistrict(x, district)), 2, "Bus not found");
                device.addProperty("bus_id", l(bus, "id"));
                st.add("bus_changes", obj("device_id", l(device, "id"), "bus_number", s(bus, "number"), "user_id", l(b, "userId"), "date", now()));
                return NONE;
            case "DeviceStatus/update":
                device = deviceByImei(b);
                device.add("last_status", b.deepCopy());
                if (o(b, "device_location") != null) location(device, o(b, "device_location"));
                return NONE;
            case "DeviceStatus/reportOffLineDeviceLocations":
                device = deviceByImei(b);
                for (JsonObject loc : objs(a(b, "locations"))) location(device, loc);
                return NONE;
            case "DeviceStatus/updateDeviceStatus":
                device(l(b, "device_id")).add("last_status", p.deepCopy());
                return NONE;
            case "UserAccess/executeAnAccessOfAUserInABus": return accesses(inList(p, "UserAccess"), 2);
            case "DeviceAccess/bulkUserAccess": return accesses(inList(p, "BulkUserAccess"), 1);
            case "DeviceAccess/bulkOutOfSyncData": return outOfSync(b);
            case "DeviceTraffic/beginARoute": case "DeviceTraffic/endARoute": case "DeviceTraffic/interruptARoute": case "DeviceTraffic/sendTraffic":
                device(l(b, "device_id"));
                route(l(b, "route_id"));
                record(b, action.startsWith("begin") ? 3 : action.startsWith("end") ? 4 : action.startsWith("interrupt") ? 14 : (int) l(b, "traffic_type_id"));
                return NONE;
            case "Alarm/sendNextStopNotification": case "Alarm/sendNotification": case "Alarm/sendManualSkippedStopNotification":
            case "Alarm/sendSkippedStopNotification": case "Alarm/changeBusNotification": // kept with its recipients, nothing is delivered
                device(l(b, "device_id"));
                if (!action.equals("changeBusNotification")) route(l(b, "route_id"));
                JsonArray recipients = new JsonArray();
                a(b, "users_id").forEach(u -> st.contactsOf(u.getAsLong()).forEach(recipients::add));
                st.add("notifications", put(b.deepCopy(), false, "action", action, "recipients", recipients, "received", now()));
                return NONE;
            case "Inspection/register": return inspection(b);
            case "EmployeeAttendance/save": return employeeAttendance(inList(p, "EmployeeAttendance"));
            case "SeatingChart/sync": return seats(b);
            case "Device/saveTrafficAttendance":
                user(l(b, "user_id"));
                activityAndPlace(b);
                st.keep("attendance", put(b.deepCopy(), false, "received", now()), "trace_id", "user_id", "traffic_type");
                return NONE;
            case "Device/saveDeviceTrafficAttendance": // closes the attendance session of the trace
                activityAndPlace(b);
                put(st.keep("attendance_sessions", obj("trace_id", s(b, "trace_id")), "trace_id"), false, "activity_id", l(b, "activity_id"),
                        "place_id", l(b, "place_id"), "device_id", s(b, "device_id"), "user_id", l(b, "user_id"),
                        "traffic_type_id", l(b, "traffic_type_id"), "date", s(b, "traffic_attendance_date"), "status", "CLOSED");
                message = "Attendance Event Registered.";
                return NONE;
            case "RFID/validateRFIDCard": return list(st.userJson(card(b)));
            case "RFID/resetAnRfidCardFromSystem":
                JsonObject u = card(b);
                message = "Card " + s(u, "rfid") + " removed from " + fullName(u);
                u.remove("rfid");
                return NONE;
            case "RecoveryPassword/sendEmailRecoverPass": // a reset token is recorded, no mail is sent
                String email = str(s(b, "email"));
                u = need(email.isEmpty() ? null : st.first("users", x -> email.equalsIgnoreCase(s(x, "email"))), 2, "Email not registered");
                st.add("password_resets", obj("to", email, "user_id", l(u, "id"), "token", UUID.randomUUID().toString(), "date", now()));
                message = "Password recovery instructions sent to " + email;
                return NONE;
            case "Business/allBusinessWorkers": // schools of the requester's district, the requester included
                long id = l(need(st.byId("businesses", l(b, "businessId")), 2, "Business not found"), "id");
                JsonArray out = new JsonArray();
                st.all("businesses", x -> st.district(l(x, "id")) == st.district(id) && (l(x, "id") == id || Boolean.parseBoolean(s(x, "school"))))
                        .forEach(x -> out.add(st.business(l(x, "id"))));
                return out;
            case "Users/createStakeholderUser": return stakeholder(b);
            case "ApplicationsVersion/getLatestReleasedApplicationByName": return version(b);
            case "Events/registerEvents":
                objs(a(b, "listEvents")).forEach(e -> st.add("events", put(e.deepCopy(), false, "received", now())));
                return NONE;
            default: return null;
        }
    }

    /** Namespace of the request payload: the controller name, except where the app uses another. */
    private static String ns(String key) {
        String controller = key.substring(0, key.indexOf('/'));
        return controller.equals("Alarm") ? "Notification" : controller.equals("RFID") ? "RFIDValidation" : controller.equals("DeviceAccess")
                ? "OutOfSyncData" : key.startsWith("Device/") ? "Device" : controller;
    }

    /** User of the device's district by login name + password (1), card (3) or document id (4); contacts cannot log in. */
    private JsonArray login(JsonObject b) {
        long district = st.district(l(need(st.deviceByImei(s(b, "device_serial")), 2, "Device not registered"), "business_id"));
        long type = l(b, "access_type_id");
        String card = str(s(b, "card_code")), doc = str(s(b, "document_id"));
        JsonObject u = need(st.first("users", x -> l(x, "status_id") == 1 && l(x, "type_id") != 3 && st.inDistrict(x, district)
                && (type == 1 ? eq(s(b, "username"), s(x, "login")) && eq(s(b, "password"), s(x, "password"))
                : type == 3 ? !card.isEmpty() && card.equals(str(s(x, "rfid")))
                : type == 4 && !doc.isEmpty() && doc.equalsIgnoreCase(str(s(x, "document_id"))))), 1, "Invalid credentials");
        JsonObject user = st.userJson(u);
        return list(obj("user", user, "User", user));
    }

    private JsonObject deviceByImei(JsonObject b) { return need(st.deviceByImei(s(b, "device_imei")), 2, "Device not registered"); }

    private JsonObject device(long id) { return need(st.byId("devices", id), 2, "Device not found in system"); }

    private JsonObject route(long id) { return need(st.byId("routes", id), 2, "Route not found"); }

    private JsonObject user(long id) { return need(st.user(id), 2, "User not found"); }

    private JsonObject card(JsonObject b) {
        String code = str(s(b, "rfid_code"));
        return need(code.isEmpty() ? null : st.first("users", x -> code.equals(str(s(x, "rfid")))), 2, "Card not assigned");
    }

    /** District routes the device lacks whose number is the filter or whose name contains it; remembered as downloaded. */
    private JsonArray downloadRoute(JsonObject b) {
        JsonObject device = device(l(b, "deviceId"));
        long district = st.district(l(b, "business_id"));
        String filter = str(s(b, "route_filter")).toLowerCase();
        Set<Long> have = new HashSet<>();
        st.deviceRoutes(device).forEach(r -> have.add(l(r, "id")));
        JsonArray out = new JsonArray();
        for (JsonObject r : st.all("routes", r -> st.inDistrict(r, district) && !have.contains(l(r, "id")) && !filter.isEmpty()
                && (filter.equalsIgnoreCase(str(s(r, "number"))) || str(s(r, "name")).toLowerCase().contains(filter)))) {
            a(device, "downloaded_routes").add(l(r, "id"));
            out.add(st.routeJson(r));
        }
        return out;
    }

    /** Appends a location to the device's history, once per dateTimestamp. */
    private void location(JsonObject device, JsonObject loc) {
        st.keep("locations", put(loc.deepCopy(), false, "device_id", l(device, "id")), "device_id", "dateTimestamp");
    }

    /** Stores bus accesses once per (trace, user, IN/OUT, date); an unknown user refuses the whole batch. */
    private JsonArray accesses(List<JsonObject> rows, int unknownUserCode) {
        for (JsonObject row : rows) need(st.user(l(row, "user_id")), unknownUserCode, "User not found: " + s(row, "user_id"));
        for (JsonObject row : rows) st.keep("accesses", row.deepCopy(), "trace_id", "user_id", "traffic_type", "accessDate");
        return NONE;
    }

    /** Keeps a traffic event once per (trace, route, type, stop) and follows its trip, one per route of the trace (merged runs share a trace): 3 begin, 15/16 at a stop, 4 end, 14 interrupted. */
    private void record(JsonObject b, int type) {
        JsonObject event = put(b.deepCopy(), false, "traffic_type_id", type);
        if (st.keep("traffic", event, "trace_id", "route_id", "traffic_type_id", "stop_id") != event) return;
        JsonObject trip = st.keep("trips", obj("trace_id", s(b, "trace_id"), "device_id", l(b, "device_id"), "route_id", l(b, "route_id"),
                "driver_id", s(b, "driver_id"), "driver_name", s(b, "driver_name"), "bus_info", s(b, "bus_info"), "status", "STARTED", "stops", new JsonArray()), "trace_id", "route_id");
        if (type == 3) trip.addProperty("start", s(b, "traffic_date"));
        else if (type == 4 || type == 14) put(trip, false, "end", s(b, "traffic_date"), "status", type == 4 ? "ENDED" : "INTERRUPTED", "traffic_situation_id", l(b, "traffic_situation_id"));
        else a(trip, "stops").add(obj("stop_id", l(b, "stop_id"), "traffic_type_id", type, "date", s(b, "traffic_date")));
    }

    /** Offline backlog (SynchronizeController): accesses, anonymous accesses, traffic (types 3, 4, 14, 15, 16) and alarms. */
    private JsonArray outOfSync(JsonObject b) {
        accesses(objs(a(b, "accesses")), 1);
        objs(a(b, "anonymous_accesses")).forEach(row -> st.keep("anonymous_accesses", row.deepCopy(), "trace_id", "rfid_number", "access_date"));
        for (JsonObject row : objs(a(b, "device_traffic"))) {
            int type = (int) l(row, "traffic_type_id");
            JsonObject event = put(row.deepCopy(), false, "device_id", l(b, "device_id"), "driver_id", s(row, "user_driver_id"),
                    "traffic_situation_id", l(row, "traffic_situation"));
            if (List.of(3, 4, 14, 15, 16).contains(type)) record(event, type);
            else st.add("notifications", put(event, false, "notification_type", type, "action", "offline", "received", now()));
        }
        return NONE;
    }

    /** Stores inspections once per (device, date, type, shift); unknown items refuse them. */
    private JsonArray inspection(JsonObject b) {
        List<JsonObject> all = objs(a(b, "inspections"));
        for (JsonObject i : all) {
            for (JsonObject item : objs(a(i, "inspection_form"))) {
                need(st.byId("inspection_items", l(item, "inspection_item_id")), 3, "Unknown inspection item " + s(item, "inspection_item_id"));
            }
        }
        all.forEach(i -> st.keep("inspections", put(i.deepCopy(), false, "device_id", s(b, "device_id")), "device_id", "inspection_date", "inspection_type", "shift"));
        return NONE;
    }

    /** Clock-ins/outs, once per (user, datetime, type); an unknown user refuses the batch. */
    private JsonArray employeeAttendance(List<JsonObject> rows) {
        rows.forEach(r -> user(l(r, "userId")));
        for (JsonObject r : rows) {
            st.keep("employee_attendance", obj("user_id", l(r, "userId"), "device_id", l(r, "deviceId"), "business_name", s(r, "businessName"),
                    "access_type_id", l(r, "accessTypeId"), "traffic_type_id", l(r, "trafficTypeId"), "datetime", s(r, "datetime"),
                    "latitude", s(r, "latitude"), "longitude", s(r, "longitude"), "attendance_type", s(r, "attendanceType")),
                    "user_id", "datetime", "traffic_type_id");
        }
        return NONE;
    }

    private void activityAndPlace(JsonObject b) {
        need(st.byId("activities", l(b, "activity_id")), 2, "Activity not found");
        need(st.byId("places", l(b, "place_id")), 2, "Place not found");
    }

    /** Upserts seats by (bus, route, number); a user keeps one seat per route. */
    private JsonArray seats(JsonObject b) {
        long bus = l(need(st.first("buses", x -> str(s(b, "busNumber")).equalsIgnoreCase(s(x, "number"))), 3, "Unknown bus " + s(b, "busNumber")), "id");
        List<JsonObject> seats = objs(f(b, "seatsOutOfSync") != null ? a(b, "seatsOutOfSync") : a(b, "seats"));
        for (JsonObject seat : seats) {
            JsonObject to = o(seat, "assignedTo");
            if (st.byId("routes", l(seat, "routeId")) == null || (to != null && st.user(l(to, "userId")) == null)) {
                throw fail(3, "Unknown route or user in seat " + s(seat, "number"));
            }
        }
        for (JsonObject seat : seats) {
            long route = l(seat, "routeId"), user = l(o(seat, "assignedTo"), "userId");
            if (user != 0) st.all("seats", x -> l(x, "bus_id") == bus && l(x, "route_id") == route && l(x, "user_id") == user).forEach(x -> x.addProperty("user_id", 0));
            put(st.keep("seats", obj("bus_id", bus, "route_id", route, "number", l(seat, "number")), "bus_id", "route_id", "number"), false,
                    "user_id", user, "status", l(seat, "status"), "assigned_date", s(seat, "assignedDate"), "last_update", s(seat, "lastUpdate"));
        }
        return NONE;
    }

    /** Keeps an uploaded picture and points the user's photo at it. */
    JsonArray photo(long userId, byte[] bytes) {
        JsonObject u = user(userId);
        st.files.put("user_images/" + userId + ".jpg", bytes);
        u.addProperty("photo", st.url + "/user_images/" + userId + ".jpg");
        return list(st.userJson(u));
    }

    /** Creates a guest contact (unique e-mail) related to the given students. */
    private JsonArray stakeholder(JsonObject b) {
        JsonObject u = a(b, "users").size() > 0 ? objs(a(b, "users")).get(0) : o(b, "users");
        String email = str(s(u, "email"));
        if (email.isEmpty() || st.first("users", x -> email.equalsIgnoreCase(s(x, "email"))) != null) throw fail(3, "Email " + email + " already exists");
        JsonArray relations = new JsonArray();
        for (JsonObject r : objs(a(b, "relationship"))) relations.add(bean("userId", l(user(l(r, "userId")), "id")));
        if (relations.isEmpty()) throw fail(3, "A related student is required");
        JsonObject phone = objs(a(b, "phoneNumbers")).stream().findFirst().orElse(new JsonObject());
        long id = st.nextId(), business = l(u, "businessId");
        st.add("users", obj("id", id, "type_id", 3, "first_name", s(u, "firstName"), "last_name", s(u, "firstLastName"), "email", email,
                "phone", s(phone, "phoneNumber"), "phone_name", s(phone, "phoneName"), "photo", s(u, "photo"), "birth_date", s(u, "birthDate"),
                "business_id", business, "status_id", 1));
        relations.forEach(r -> st.add("contact_students", obj("contact_id", id, "student_id", l(r.getAsJsonObject(), "userId"))));
        return list(bean("userId", id, "firstName", s(u, "firstName"), "firstLastName", s(u, "firstLastName"), "birthdate", s(u, "birthDate"),
                "email", email, "userPhoto", s(u, "photo"), "businessId", business, "userTypeId", 3,
                "phoneNumbers", s(phone, "phoneNumber") == null ? List.of() : List.of(s(phone, "phoneNumber")), "relationship", relations));
    }

    /** Newest released version of the application on the channel sent as version_code. */
    private JsonArray version(JsonObject b) {
        JsonObject best = null;
        for (JsonObject v : st.all("app_versions", v -> Boolean.parseBoolean(s(v, "released")) && eq(s(b, "applications_name"), s(v, "name"))
                && eq(s(b, "version_code"), s(v, "channel")))) {
            if (best == null || Arrays.compare(semver(s(v, "version_code")), semver(s(best, "version_code"))) > 0) best = v;
        }
        if (best == null) message = "No released version";
        return best == null ? NONE : list(obj("version_code", s(best, "version_code"), "applications_name", s(best, "name"),
                "url", st.url + "/downloads/" + s(best, "file")));
    }

    private static int[] semver(String v) {
        Matcher m = Pattern.compile("(\\d+)\\.(\\d+)\\.(\\d+)").matcher(str(v));
        return m.find() ? new int[]{Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))} : new int[3];
    }
}
