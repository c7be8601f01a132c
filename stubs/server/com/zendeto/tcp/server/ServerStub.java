// Stands in for the app's backend (register/OTP, emergency contacts, panic sessions) and the public places nearby-search API.
package com.zendeto.tcp.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServerStub {

    public static final String PLACES_FILE = "stubs/server/places.json";

    /** "METHOD path" of every call, in order. */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private final Map<String, String> otps = new HashMap<>();
    private final Map<String, JSONObject> contacts = new HashMap<>();
    private final Map<String, JSONObject> sessionStarts = new HashMap<>();
    private final Map<String, List<JSONObject>> locations = new HashMap<>();
    private final Map<String, Boolean> active = new HashMap<>();
    private final Random random = new Random();
    private int nextUser = 1001;
    private int nextSession = 5001;
    private String lastUserId;
    private String lastSessionId;
    private HttpServer server;

    public static ServerStub start(int port) throws IOException {
        final ServerStub stub = new ServerStub();
        stub.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        stub.server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                stub.handle(exchange);
            }
        });
        stub.server.start();
        return stub;
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized String otpFor(String userId) {
        return otps.get(userId);
    }

    public synchronized JSONObject contactsOf(String userId) {
        return contacts.get(userId);
    }

    public synchronized JSONObject sessionStart(String sessionId) {
        return sessionStarts.get(sessionId);
    }

    public synchronized List<JSONObject> locationsOf(String sessionId) {
        List<JSONObject> list = locations.get(sessionId);
        return list == null ? null : new ArrayList<>(list);
    }

    public synchronized boolean isActive(String sessionId) {
        return Boolean.TRUE.equals(active.get(sessionId));
    }

    public synchronized String lastUserId() {
        return lastUserId;
    }

    public synchronized String lastSessionId() {
        return lastSessionId;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        calls.add(method + " " + path);
        JSONObject reply;
        int status = 200;
        try {
            JSONObject in = body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
            reply = answer(path, in, query);
            if (reply == null) {
                status = 404;
                reply = new JSONObject().put("result", "ERROR");
            }
        } catch (Exception e) {
            status = 400;
            reply = new JSONObject();
            try {
                reply.put("result", "ERROR");
            } catch (Exception ignored) {
            }
        }
        System.out.println(method + " " + path + (query == null ? "" : "?" + query)
                + (body.isEmpty() ? "" : " " + body) + " -> " + status + " " + reply);
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    private synchronized JSONObject answer(String path, JSONObject in, String query) throws Exception {
        JSONObject reply = new JSONObject();
        if (path.equals("/isafe/register")) {
            String id = String.valueOf(nextUser++);
            String otp = String.format("%04d", random.nextInt(10000));
            otps.put(id, otp);
            lastUserId = id;
            System.out.println("SMS to " + in.optString("number") + ": Your TCP OTP is " + otp);
            return reply.put("result", "OK").put("id", id);
        }
        if (path.equals("/isafe/otp")) {
            String otp = otps.get(in.optString("id"));
            boolean match = otp != null && otp.equals(in.optString("otpValue"));
            return reply.put("result", "OK").put("status", match ? "1" : "0");
        }
        if (path.equals("/isafe/contacts")) {
            String id = in.optString("iSafeUserId");
            if (!otps.containsKey(id) || in.optJSONObject("contacts") == null) {
                return reply.put("result", "ERROR");
            }
            contacts.put(id, in.getJSONObject("contacts"));
            return reply.put("result", "OK");
        }
        if (path.equals("/panic/startsession")) {
            String id = "S" + nextSession++;
            sessionStarts.put(id, in);
            locations.put(id, new ArrayList<JSONObject>());
            active.put(id, true);
            lastSessionId = id;
            return reply.put("sessionId", id);
        }
        if (path.equals("/panic/addlocation")) {
            String id = in.optString("sessionId");
            if (!Boolean.TRUE.equals(active.get(id))) {
                return reply.put("result", "ERROR");
            }
            locations.get(id).add(in);
            return reply.put("sessionId", id);
        }
        if (path.startsWith("/panic/stopsession/")) {
            String id = path.substring("/panic/stopsession/".length());
            if (!active.containsKey(id)) {
                return reply.put("result", "ERROR");
            }
            active.put(id, false);
            return reply.put("result", "OK");
        }
        // Unlike the public nearby-search API, this answers without checking a key, so it never
        // returns REQUEST_DENIED, and it ignores parameters such as type or keyword.
        if (path.equals("/maps/api/place/nearbysearch/json")) {
            return nearby(query);
        }
        return null;
    }

    private JSONObject nearby(String query) throws Exception {
        Map<String, String> params = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        String[] location = params.containsKey("location") ? params.get("location").split(",") : new String[0];
        JSONArray results = new JSONArray();
        // A missing radius always gives INVALID_REQUEST here, while the public API accepts
        // rankby=distance in its place.
        if (location.length != 2 || !params.containsKey("radius")) {
            return new JSONObject().put("results", results).put("status", "INVALID_REQUEST");
        }
        double lat = Double.parseDouble(location[0].trim());
        double lng = Double.parseDouble(location[1].trim());
        double radius = Double.parseDouble(params.get("radius"));
        // Places come from the local PLACES_FILE, read again on each request. Results keep the
        // file's order and are filtered only by radius, whereas the public API ranks them by
        // prominence and pages them with next_page_token.
        String text = new String(Files.readAllBytes(Paths.get(PLACES_FILE)), StandardCharsets.UTF_8);
        JSONArray places = new JSONArray(text);
        for (int i = 0; i < places.length(); i++) {
            JSONObject p = places.getJSONObject(i);
            if (distance(lat, lng, p.getDouble("lat"), p.getDouble("lng")) <= radius) {
                JSONObject loc = new JSONObject().put("lat", p.getDouble("lat")).put("lng", p.getDouble("lng"));
                // Each result carries only name, vicinity, a fixed icon and geometry.location, far
                // fewer fields than the public API returns, for example no place_id, types or
                // rating.
                results.put(new JSONObject()
                        .put("name", p.getString("name"))
                        .put("vicinity", p.getString("vicinity"))
                        .put("icon", "https://maps.example/mapfiles/place_api/icons/police-71.png")
                        .put("geometry", new JSONObject().put("location", loc)));
            }
        }
        return new JSONObject().put("results", results).put("status", results.length() > 0 ? "OK" : "ZERO_RESULTS");
    }

    /** Haversine distance in metres. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    public static void main(String[] args) throws Exception {
        int port = 8642;
        try {
            String strings = new String(Files.readAllBytes(Paths.get("src/main/res/values/strings.xml")), StandardCharsets.UTF_8);
            Matcher m = Pattern.compile("name=\"Build_URL\">\\s*http://127\\.0\\.0\\.1:(\\d+)/").matcher(strings);
            if (m.find()) {
                port = Integer.parseInt(m.group(1));
            }
        } catch (IOException e) {
            // no strings.xml yet: keep the default port
        }
        start(port);
        System.out.println("Server stand-in on http://127.0.0.1:" + port + "/");
    }
}
