// Stand-in for the app's backend servers (school-bus cloud, sync API, crisis API, employee attendance, seating chart,
// events, app versions, Google Directions): Directions answers computed from coordinates.
package stubserver;

import static stubserver.Store.obj;

import com.google.gson.*;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;

/** Straight segments between the points at a fixed bus speed, in the Google Directions JSON shape. */
final class Directions {
    private static final double SPEED = 30 / 3.6; // metres per second
    private static final String[] HEADINGS = {"north", "northeast", "east", "southeast", "south", "southwest", "west", "northwest"};

    private Directions() {
    }

    /** Answer to GET .../directions/json?origin=lat,lng&destination=lat,lng[&waypoints=lat,lng|...]. */
    static JsonObject answer(String query) {
        Map<String, String> q = new HashMap<>();
        // No key parameter is read, so a request without one still gets an answer, whereas Google
        // Directions answers REQUEST_DENIED.
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        List<double[]> pts = new ArrayList<>();
        try {
            // Points must be lat,lng text; Google Directions also takes addresses and place names,
            // which give INVALID_REQUEST here.
            pts.add(point(q.get("origin")));
            for (String w : q.getOrDefault("waypoints", "").split("\\|")) {
                // An optimize: entry is skipped, so waypoints keep their order and no
                // waypoint_order is returned, and via: points still start their own leg; Google
                // Directions reorders for optimize:true and makes no stopover leg for via: points.
                if (!w.trim().isEmpty() && !w.startsWith("optimize:")) pts.add(point(w.replace("via:", "")));
            }
            pts.add(point(q.get("destination")));
        } catch (RuntimeException e) {
            return obj("status", "INVALID_REQUEST", "error_message", "origin, destination and waypoints must be lat,lng", "routes", new JsonArray());
        }
        return directions(pts, null);
    }

    private static double[] point(String text) {
        String[] ll = text.split(",");
        double lat = Double.parseDouble(ll[0].trim()), lng = Double.parseDouble(ll[1].trim());
        if (ll.length != 2 || !(Math.abs(lat) <= 90) || !(Math.abs(lng) <= 180)) throw new IllegalArgumentException(text);
        return new double[]{lat, lng};
    }

    /** One leg of one step per pair of consecutive points; names (or null) label the targets. */
    static JsonObject directions(List<double[]> pts, List<String> names) {
        JsonArray legs = new JsonArray();
        for (int i = 0; i + 1 < pts.size(); i++) {
            double[] a = pts.get(i), b = pts.get(i + 1);
            double m = meters(a, b);
            JsonObject distance = obj("text", String.format(Locale.US, "%.1f km", m / 1000), "value", Math.round(m));
            // Always "mins", even for one minute, where Google writes "1 min".
            JsonObject duration = obj("text", Math.max(1, Math.round(m / SPEED / 60)) + " mins", "value", Math.round(m / SPEED));
            String target = names == null ? String.format(Locale.US, "%.5f,%.5f", b[0], b[1]) : names.get(i + 1);
            JsonArray steps = new JsonArray();
            steps.add(obj("distance", distance, "duration", duration, "start_location", location(a), "end_location", location(b),
                    "html_instructions", "Head <b>" + heading(a, b) + "</b> toward <b>" + target + "</b>",
                    "polyline", obj("points", encode(List.of(a, b))), "travel_mode", "DRIVING"));
            legs.add(obj("distance", distance, "duration", duration, "start_location", location(a), "end_location", location(b),
                    "end_address", target, "steps", steps));
        }
        JsonArray routes = new JsonArray();
        routes.add(obj("summary", "Direct", "legs", legs, "overview_polyline", obj("points", encode(road(pts))), "warnings", new JsonArray()));
        return obj("status", "OK", "routes", routes);
    }

    private static JsonObject location(double[] p) { return obj("lat", p[0], "lng", p[1]); }

    private static String heading(double[] a, double[] b) {
        double deg = Math.toDegrees(Math.atan2(b[1] - a[1], b[0] - a[0]));
        return HEADINGS[(int) Math.round((deg + 360) % 360 / 45) % 8];
    }

    /** Great-circle distance in metres. */
    static double meters(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6_371_000 * Math.asin(Math.sqrt(h));
    }

    /** The points with others about every 200 m along the straight segment between each two, as a road path has vertices along it. */
    static List<double[]> road(List<double[]> pts) {
        List<double[]> out = new ArrayList<>();
        for (int i = 0; i < pts.size(); i++) {
            double[] a = pts.get(i);
            out.add(a);
            if (i + 1 == pts.size()) break;
            double[] b = pts.get(i + 1);
            long n = Math.max(1, Math.round(meters(a, b) / 200));
            for (long k = 1; k < n; k++) out.add(new double[]{a[0] + (b[0] - a[0]) * k / n, a[1] + (b[1] - a[1]) * k / n});
        }
        return out;
    }

    /** Google's encoded polyline of the points. */
    static String encode(List<double[]> pts) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : pts) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            for (long v : new long[]{lat - lastLat, lng - lastLng}) {
                v = v < 0 ? ~(v << 1) : v << 1;
                for (; v >= 0x20; v >>= 5) out.append((char) ((0x20 | (v & 0x1f)) + 63));
                out.append((char) (v + 63));
            }
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }
}
