/*
 * Downloads a Directions reply and turns it into drawable routes. downloadUrl fetches the raw
 * body, the caller builds a JSONObject from it, and parse walks routes, legs and steps, decoding
 * each step's polyline with decodePoly and appending its points in order, so that one list per
 * route holds the whole path.
 */
package centric.noteefied.com.centric.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads a Directions reply: one list of points ({"lat", "lng"}) per route, decoded from the
 * polylines of its steps.
 */
public class DirectionsJSONParser {

    /** The body of a GET of the URL. */
    public static String downloadUrl(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        // getInputStream throws IOException for an error status, and that exception reaches the
        // caller; the finally block disconnects in every case.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; )
                out.write(buffer, 0, n);
            // The bytes are decoded as UTF-8 whatever charset the reply declares.
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    public List<List<HashMap<String, String>>> parse(JSONObject reply) {
        List<List<HashMap<String, String>>> routes = new ArrayList<>();
        try {
            JSONArray jRoutes = reply.getJSONArray("routes");
            for (int i = 0; i < jRoutes.length(); i++) {
                List<HashMap<String, String>> path = new ArrayList<>();
                JSONArray legs = jRoutes.getJSONObject(i).getJSONArray("legs");
                for (int j = 0; j < legs.length(); j++) {
                    JSONArray steps = legs.getJSONObject(j).getJSONArray("steps");
                    for (int k = 0; k < steps.length(); k++) {
                        String encoded = steps.getJSONObject(k).getJSONObject("polyline").getString("points");
                        path.addAll(decodePoly(encoded));
                    }
                }
                // A route is added only after all its steps decode; a JSONException stops parsing
                // and returns the routes already completed, possibly none.
                routes.add(path);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return routes;
    }

    /** Decodes an encoded polyline (five bits a character, zig-zag signed, 1e-5 degrees). */
    private static List<HashMap<String, String>> decodePoly(String encoded) {
        List<HashMap<String, String>> points = new ArrayList<>();
        // lat and lng start at zero on every call, so each step's string begins with an absolute
        // point and the points after it are deltas.
        int index = 0, lat = 0, lng = 0;
        // A string cut off in the middle of a number makes charAt throw
        // StringIndexOutOfBoundsException, which the JSONException catch in parse does not stop.
        while (index < encoded.length()) {
            int[] delta = new int[2];
            for (int d = 0; d < 2; d++) {
                int shift = 0, result = 0, b;
                do {
                    // Each character carries five bits, lowest chunk first, and a set 0x20 bit
                    // means more chunks follow.
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                // Zig-zag decoding makes odd values negative. Example: "A@" gives 2 and then 1, so
                // a lat delta of 1 and a lng delta of -1, producing the point 1.0E-5 and -1.0E-5.
                delta[d] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            lat += delta[0];
            lng += delta[1];
            HashMap<String, String> point = new HashMap<>();
            point.put("lat", Double.toString(lat / 1E5));
            point.put("lng", Double.toString(lng / 1E5));
            points.add(point);
        }
        return points;
    }
}
