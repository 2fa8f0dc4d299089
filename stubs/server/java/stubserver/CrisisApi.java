// Stand-in for the app's backend servers (school-bus cloud, sync API, crisis API, employee attendance, seating chart,
// events, app versions, Google Directions): the crisis API (crises, identifications, reunifications, history).
package stubserver;

import static stubserver.Store.*;
import static stubserver.StubServer.fail;

import com.google.gson.*;
import java.util.*;

/** Crisis endpoints; person status ids as the app's CrisisConstants (1 identified ... 7 released, 12 at reunification). */
final class CrisisApi {
    private final Store st;

    CrisisApi(Store st) { this.st = st; }

    /** Answers the POST whose path ends in key; null when the key is not a crisis one. */
    JsonArray handle(String key, JsonObject p) {
        switch (key) {
            case "Crisis/getOpenAllCrisis": return open(l(in(p, "Crisis"), "business_id"));
            case "Crisis/saveCrisis": return save(in(p, "Crisis"));
            case "Identification/addIdentifications": case "Identification/bulkIdentifications":
                boolean skipped = false;
                for (JsonObject b : inList(p, "Identification")) skipped |= identify(b);
                if (skipped) throw fail(1, "Unknown persons were skipped");
                return new JsonArray();
            case "Identification/updateIdentification": return update(in(p, "Identification"));
            case "Identification/getIdentificationsNotReunified": return persons(crisisId(in(p, "Identification")), false);
            case "Identification/getIdentificationsMatched": return persons(crisisId(in(p, "Identification")), true);
            case "Reunification/addReunification": case "Reunification/bulkReunification":
                inList(p, "Reunification").forEach(this::reunify);
                return new JsonArray();
            case "TrafficHistory/getByStudentId": return history(in(p, "TrafficHistory"));
            default: return null;
        }
    }

    /** Open crises (status 1) of a business, or of all when none is given. */
    private JsonArray open(long business) {
        JsonArray out = new JsonArray();
        for (JsonObject c : st.all("crises", c -> l(c, "status_id") == 1 && (business == 0 || ids(a(c, "business_ids")).contains(business)))) {
            JsonArray businesses = new JsonArray();
            a(c, "business_ids").forEach(b -> businesses.add(st.business(b.getAsLong())));
            out.add(obj("id", l(c, "id"), "crisis_id", l(c, "id"), "crisis_name", s(c, "name"), "crisis_description", s(c, "description"),
                    "crisis_status_id", l(c, "status_id"), "created_at", s(c, "created_at"), "closed_at", s(c, "closed_at"),
                    "business_id", a(c, "business_ids").get(0), "business_ids", a(c, "business_ids"), "business", businesses));
        }
        return out;
    }

    /** Opens a crisis unless one of its schools already has an open one. */
    private JsonArray save(JsonObject b) {
        JsonArray schools = a(b, "business_ids");
        if (schools.isEmpty() || str(s(b, "crisis_name")).isEmpty()) throw fail(3, "Crisis name and schools are required");
        for (JsonElement id : schools) {
            JsonObject school = st.byId("businesses", id.getAsLong());
            if (school == null) throw fail(2, "Business not found: " + id);
            if (open(id.getAsLong()).size() > 0) throw fail(3, "Other Open crisis already exist for " + s(school, "name"));
        }
        long id = st.nextId();
        st.add("crises", obj("id", id, "name", s(b, "crisis_name"), "description", s(b, "crisis_description"), "status_id", 1, "created_at", now(),
                "business_ids", schools));
        return open(schools.get(0).getAsLong()).asList().stream().filter(c -> l(c.getAsJsonObject(), "id") == id)
                .collect(JsonArray::new, JsonArray::add, JsonArray::addAll);
    }

    private static long crisisId(JsonObject b) { return l(b, "crisis_id") != 0 ? l(b, "crisis_id") : l(b, "id"); }

    /** Upserts the identification (trace, person) of each known person; true when an unknown one was skipped. */
    private boolean identify(JsonObject b) {
        String trace = s(b, "trace_id");
        long status = l(b, "person_status_id"), crisis = l(b, "crisis_id");
        JsonObject admin = st.user(l(b, "admin_id"));
        if (crisis == 0 && admin != null) { // bulk rows: the open crisis of the admin's school
            JsonObject open = st.first("crises", c -> l(c, "status_id") == 1 && ids(a(c, "business_ids")).contains(l(admin, "business_id")));
            crisis = l(open, "id");
        }
        boolean skipped = false;
        for (JsonObject person : objs(a(b, "persons"))) {
            long id = l(person, "personId") != 0 ? l(person, "personId") : l(person, "userId");
            if (st.user(id) == null) {
                skipped = true;
                continue;
            }
            JsonObject rec = identification(trace, id);
            if (rec == null) rec = st.add("identifications", obj("trace_id", trace, "person_id", id, "crisis_id", crisis, "person_status_id", status == 0 ? 1 : status));
            else put(rec, false, "crisis_id", crisis == 0 ? null : crisis, "person_status_id", status == 0 ? null : status); // 0 = keep (bulk rows)
            put(rec, false, "admin_id", s(b, "admin_id"), "traffic_date", s(b, "traffic_date"), "latitude", s(b, "latitude"),
                    "longitude", s(b, "longitude"), "crisis_destination", o(b, "crisis_destination"));
        }
        return skipped;
    }

    private JsonObject identification(String trace, long person) {
        return st.first("identifications", x -> eq(trace, s(x, "trace_id")) && l(x, "person_id") == person);
    }

    private JsonArray update(JsonObject b) {
        int updated = 0;
        for (JsonObject person : objs(a(b, "persons"))) {
            JsonObject rec = identification(s(b, "trace_id"), l(person, "personId"));
            if (rec == null) continue;
            put(rec, false, "person_status_id", l(b, "person_status_id"), "traffic_date", s(b, "traffic_date"));
            updated++;
        }
        if (updated == 0) throw fail(2, "Identification not found");
        return new JsonArray();
    }

    /** Latest identification per person in the crisis. */
    private Map<Long, JsonObject> latest(long crisis) {
        Map<Long, JsonObject> out = new LinkedHashMap<>();
        for (JsonObject rec : st.all("identifications", x -> l(x, "crisis_id") == crisis)) {
            JsonObject old = out.get(l(rec, "person_id"));
            if (old == null || parseDate(s(rec, "traffic_date")) >= parseDate(s(old, "traffic_date"))) out.put(l(rec, "person_id"), rec);
        }
        return out;
    }

    /** Identified persons not released; matched = only students/employees with an identified contact. */
    private JsonArray persons(long crisis, boolean matched) {
        Map<Long, JsonObject> latest = latest(crisis);
        JsonArray out = new JsonArray();
        for (JsonObject rec : latest.values()) {
            long id = l(rec, "person_id");
            JsonObject u = st.user(id);
            if (l(rec, "person_status_id") == 7 || st.first("reunifications", x -> l(x, "person_id") == id && l(x, "crisis_id") == crisis) != null
                    || (matched && (l(u, "type_id") == 3 || st.contactsOf(id).stream().noneMatch(latest::containsKey)))) continue;
            out.add(personJson(rec, u, latest));
        }
        return out;
    }

    /** A PersonToReunification, its contacts carrying their own identification status in the crisis. */
    private JsonObject personJson(JsonObject rec, JsonObject u, Map<Long, JsonObject> latest) {
        JsonObject dep = st.byId("departments", l(u, "department_id")), admin = st.user(l(rec, "admin_id"));
        long status = l(rec, "person_status_id");
        JsonArray contacts = new JsonArray();
        for (long cid : st.contactsOf(l(u, "id"))) {
            JsonObject c = st.user(cid), ident = latest.get(cid);
            if (c == null) continue;
            contacts.add(obj("contact_id", "" + cid, "contact_first_name", s(c, "first_name"), "contact_last_name", s(c, "last_name"),
                    "contact_email", s(c, "email"), "contact_phone_name", s(c, "phone_name"), "contact_phone_number", s(c, "phone"),
                    "contact_document_id", s(c, "document_id"), "contact_photo", st.photo(c), "contact_identification_trace_id", s(ident, "trace_id"),
                    "user_access_type_id", str(s(c, "rfid")).isEmpty() ? 4 : 3, "contact_status_id", l(ident, "person_status_id"),
                    "contact_status_name", statusName(l(ident, "person_status_id")), "person_status_name", statusName(status), "grade", s(dep, "name")));
        }
        return obj("trace_id", s(rec, "trace_id"), "traffic_date", s(rec, "traffic_date"), "crisis_id", l(rec, "crisis_id"),
                "department_id", l(dep, "id"), "department_name", s(dep, "name"), "destination", destination(rec, false),
                "person_first_name", s(u, "first_name"), "person_last_name", s(u, "last_name"), "person_id", s(u, "document_id"),
                "person_user_id", s(u, "id"), "person_photo", st.photo(u), "person_status_id", status, "person_status_name", statusName(status),
                "school_id", s(u, "business_id"), "school_name", s(st.byId("businesses", l(u, "business_id")), "name"), "user_email", s(u, "email"),
                "user_phone_number", s(u, "phone"), "user_type_id", l(u, "type_id"), "administrator_id", s(rec, "admin_id"),
                "administrator_name", fullName(admin), "contacts", contacts);
    }

    private String statusName(long id) {
        JsonObject cs = st.byId("crisis_statuses", id);
        return cs == null ? "Unknown" : s(cs, "name");
    }

    /** The record's crisis destination as a CrisisDestination; the school (location 1) when required and none is known. */
    private JsonObject destination(JsonObject rec, boolean required) {
        JsonObject sent = o(rec, "crisis_destination"), loc = st.byId("crisis_locations", l(sent, "id") == 0 && required ? 1 : l(sent, "id"));
        if (loc != null) return bean("id", l(loc, "id"), "destinationName", s(loc, "name"), "destinationType", s(loc, "type"));
        return sent == null ? null : bean("destinationName", s(sent, "destinationName"), "destinationType", s(sent, "destinationType"));
    }

    /** Releases the person of an identification: stored once per (trace, person), status 7 on the person's identifications. */
    private void reunify(JsonObject b) {
        String trace = s(b, "trace_id");
        long person = l(user(l(b, "person_id")), "id");
        long crisis = l(b, "crisis_id") != 0 ? l(b, "crisis_id") : l(identification(trace, person), "crisis_id");
        if (st.first("reunifications", x -> eq(trace, s(x, "trace_id")) && l(x, "person_id") == person) == null) {
            st.add("reunifications", put(b.deepCopy(), false, "person_id", person, "crisis_id", crisis));
        }
        st.all("identifications", x -> l(x, "person_id") == person && l(x, "crisis_id") == crisis).forEach(x -> x.addProperty("person_status_id", 7));
    }

    private JsonObject user(long id) {
        JsonObject u = st.user(id);
        if (u == null) throw fail(2, "Person not found");
        return u;
    }

    /** Identifications and reunifications of a student since the date (kept when a date cannot be read), oldest first, all devices. */
    private JsonArray history(JsonObject b) {
        long student = l(b, "studentId"), since = parseDate(s(b, "sinceDate"));
        List<JsonObject> events = new ArrayList<>();
        for (String kind : new String[]{"identifications", "reunifications"}) {
            for (JsonObject rec : st.all(kind, x -> l(x, "person_id") == student && parseDate(s(x, "traffic_date")) >= since
                    || l(x, "person_id") == student && parseDate(s(x, "traffic_date")) == Long.MIN_VALUE)) {
                JsonObject contact = st.user(l(rec, "contact_id"));
                boolean reunion = kind.startsWith("re");
                String unknown = (str(s(rec, "unknown_contact_first_name")) + " " + str(s(rec, "unknown_contact_last_name"))).trim();
                events.add(put(bean("type", reunion ? "Reunification" : "Identification", "dateTime", s(rec, "traffic_date"),
                        "administratorId", l(rec, "admin_id"), "administratorFullName", fullName(st.user(l(rec, "admin_id"))),
                        "contactId", contact == null ? null : l(contact, "id"), "contactFullName", !reunion ? null : contact != null ? fullName(contact) : unknown,
                        "contactPhoneNumber", contact != null ? s(contact, "phone") : s(rec, "unknown_contact_phone_number"),
                        "crisisDestination", destination(rec, true), "studentId", student), false, "trace_id", s(rec, "trace_id")));
            }
        }
        events.sort(Comparator.comparingLong(e -> parseDate(s(e, "dateTime"))));
        return events.stream().collect(JsonArray::new, JsonArray::add, JsonArray::addAll);
    }
}
