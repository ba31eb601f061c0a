/* Stand-in for the cloud REST server (/v1/user/...) and the weather server (/v1/get_sunforecast) that
   com.eltera.cloud.OkhttpServiceManager calls, and for the page TLVCommand.CHECK_SERVER probes: a small JDK HTTP server on 127.0.0.1 (ephemeral port) answering
   from the accounts and devices the CloudAgent stand-in keeps in com.cloudAgent.CloudState. Sunrise and sunset
   are computed for the zip code's place (own small table) with the standard sunrise equation. Start it and point
   TLVCommand.PRODUCT_SERVER, DEV_SERVER, WEATHER_PRODUCT_SERVER and WEATHER_DEVELOPER_SERVER at start()'s URL
   before the first TLVCommand or OkhttpServiceManager use. */
package com.cloudAgent.server;

import com.cloudAgent.CloudState;
import com.cloudAgent.SimDevice;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Runs a loopback HTTP server that start() creates once and whose base URL it caches for later
 * calls. Each request's form-encoded body is decoded into a map and answered while holding
 * CloudState.LOCK, by a switch on the path that reads and changes the shared CloudState accounts
 * and SimDevice records, finding the account by the token field. Replies are JSON carrying a
 * status code and message; a path the switch does not know gets a 404 with an empty body, and a
 * RuntimeException while answering gets status 1400. The sun forecast looks up the zip code in
 * PLACES, takes sunrise and sunset in UTC hours from sunEvent for three days, and clock turns each
 * into local 12-hour time using that day's offset at noon.
 */
public final class CloudServer {

    private static String sBaseUrl;

    /** Zip code -> city, latitude, longitude, time zone. */
    private static final String[][] PLACES = {
            {"10001", "New York", "40.7506", "-73.9971", "America/New_York"},
            {"02108", "Boston", "42.3576", "-71.0637", "America/New_York"},
            {"60601", "Chicago", "41.8858", "-87.6181", "America/Chicago"},
            {"77002", "Houston", "29.7569", "-95.3625", "America/Chicago"},
            {"80202", "Denver", "39.7527", "-104.9992", "America/Denver"},
            {"85004", "Phoenix", "33.4510", "-112.0686", "America/Phoenix"},
            {"94103", "San Francisco", "37.7726", "-122.4099", "America/Los_Angeles"},
            {"98101", "Seattle", "47.6114", "-122.3305", "America/Los_Angeles"},
            {"99501", "Anchorage", "61.2166", "-149.8766", "America/Anchorage"},
            {"96813", "Honolulu", "21.3089", "-157.8575", "Pacific/Honolulu"},
    };

    private CloudServer() {
    }

    /** Starts the server once; returns its base URL, e.g. "http://127.0.0.1:40123". */
    public static synchronized String start() throws IOException {
        if (sBaseUrl == null) {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
            server.createContext("/", CloudServer::handle);
            server.start();
            sBaseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        }
        return sBaseUrl;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> form = new HashMap<>();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
            JsonObject answer;
            synchronized (CloudState.LOCK) {
                try {
                    answer = answer(exchange.getRequestURI().getPath(), form);
                } catch (RuntimeException e) {
                    answer = status("1400", "Bad request");
                }
            }
            byte[] bytes = answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } finally {
            exchange.close();
        }
    }

    private static JsonObject answer(String path, Map<String, String> form) {
        CloudState.Account account = CloudState.accountByToken(form.get("token"));
        switch (path) {
            case "/": // the page TLVCommand.CHECK_SERVER probes for the internet
                return new JsonObject();
            case "/v1/user/get_device_list": {
                if (account == null) return status("1402", "Invalid token");
                JsonArray list = new JsonArray();
                for (SimDevice d : CloudState.devicesOf(account.uid)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("gid", d.gid);
                    o.addProperty("time", String.valueOf(d.boundAt));
                    o.addProperty("mac", d.mac);
                    o.addProperty("type", "BUZZI");
                    o.addProperty("isOnline", d.online());
                    list.add(o);
                }
                JsonObject out = status("1232", "Device list");
                out.add("device_list", list);
                return out;
            }
            case "/v1/user/edit_device": {
                if (account == null) return status("1402", "Invalid token");
                SimDevice d = CloudState.device(form.get("device_id"));
                if (d == null || !d.boundTo(account.uid)) return status("1404", "No such device");
                d.cloudInfo = JsonParser.parseString(form.get("device_info")).getAsJsonObject();
                return status("1233", "Device edited");
            }
            case "/v1/user/rm_device": {
                if (account == null) return status("1402", "Invalid token");
                SimDevice d = CloudState.deviceByMac(form.get("device_id"));
                if (d == null || !d.boundTo(account.uid)) return status("1404", "No such device");
                CloudState.unbindFromCloud(d, account.uid);
                return status("1234", "Device removed");
            }
            case "/v1/user/add_device": {
                if (account == null) return status("1402", "Invalid token");
                SimDevice d = CloudState.deviceByMac(form.get("device_id"));
                if (d == null) return status("1404", "No such device");
                if (d.boundTo(account.uid)) return status("1458", "Device already added");
                if (d.owner != null) return status("1459", "Device belongs to another account");
                CloudState.bindFromCloud(d, account.uid);
                return status("1231", "Device added");
            }
            case "/v1/user/request_email_validation": {
                CloudState.Account a = CloudState.account(form.get("email"));
                if (a == null || !a.email.equalsIgnoreCase(form.get("email"))) return status("1404", "No such e-mail address");
                if (a.emailValidated) return status("1239", "E-mail address already validated");
                a.emailValidated = true;
                return status("1238", "Validation mail sent");
            }
            case "/v1/user/check_identifier": {
                CloudState.Account a = CloudState.account(form.get("identifier"));
                if (a == null) return status("1404", "No such account");
                JsonObject value = new JsonObject();
                if ("true".equals(form.get("get_id"))) value.addProperty("uid", a.uid);
                value.addProperty("username", a.username);
                value.addProperty("email", a.email);
                value.addProperty("email_vd", String.valueOf(a.emailValidated));
                JsonObject out = status("1200", "OK");
                out.add("value", value);
                return out;
            }
            case "/v1/get_sunforecast":
                if (account == null) return status("1402", "Invalid token");
                for (String[] place : PLACES) {
                    if (place[0].equals(form.get("zipcode"))) return sunForecast(place);
                }
                return status("1404", "Unknown zip code");
            default:
                return null;
        }
    }

    private static JsonObject status(String code, String message) {
        JsonObject status = new JsonObject();
        status.addProperty("code", code);
        status.addProperty("message", message);
        JsonObject out = new JsonObject();
        out.add("status", status);
        return out;
    }

    /** Today and the next two days at the place, in SunForecastBean's shape; times as "hh:mm a". */
    private static JsonObject sunForecast(String[] place) {
        ZoneId zone = ZoneId.of(place[4]);
        double latitude = Double.parseDouble(place[2]), longitude = Double.parseDouble(place[3]);
        LocalDate today = LocalDate.now(zone);
        JsonArray days = new JsonArray();
        for (int i = 0; i < 3; i++) {
            LocalDate date = today.plusDays(i);
            ZoneOffset offset = zone.getRules().getOffset(date.atTime(12, 0));
            JsonObject day = new JsonObject();
            day.addProperty("date", date.toString());
            day.addProperty("sunrise", clock(sunEvent(date, latitude, longitude, true), offset));
            day.addProperty("sunset", clock(sunEvent(date, latitude, longitude, false), offset));
            days.add(day);
        }
        JsonObject out = status("1200", "OK");
        out.addProperty("city", place[1]);
        out.addProperty("zipCode", place[0]);
        out.addProperty("timeZone", ZonedDateTime.now(zone).getOffset().getId().replace("Z", "+00:00"));
        out.addProperty("dateIndex", 0);
        out.add("sunTimeBean", days);
        return out;
    }

    private static String clock(double utcHours, ZoneOffset offset) {
        double local = ((utcHours + offset.getTotalSeconds() / 3600.0) % 24 + 24) % 24;
        int minutes = (int) Math.round(local * 60) % (24 * 60);
        int hour = minutes / 60, minute = minutes % 60;
        return String.format(Locale.US, "%02d:%02d %s", hour % 12 == 0 ? 12 : hour % 12, minute, hour < 12 ? "AM" : "PM");
    }

    /**
     * Sunrise or sunset in hours UTC on that date (the sunrise equation of the Almanac for Computers, zenith
     * 90°50' for refraction and the sun's radius). Places of the table never have polar day or night.
     */
    private static double sunEvent(LocalDate date, double latitude, double longitude, boolean rising) {
        double lngHour = longitude / 15;
        double t = date.getDayOfYear() + ((rising ? 6 : 18) - lngHour) / 24;
        double m = 0.9856 * t - 3.289;
        double l = norm(m + 1.916 * sin(m) + 0.020 * sin(2 * m) + 282.634, 360);
        double ra = norm(Math.toDegrees(Math.atan(0.91764 * Math.tan(Math.toRadians(l)))), 360);
        ra = (ra + Math.floor(l / 90) * 90 - Math.floor(ra / 90) * 90) / 15;
        double sinDec = 0.39782 * sin(l);
        double cosDec = Math.cos(Math.asin(sinDec));
        double cosH = (cos(90.833) - sinDec * sin(latitude)) / (cosDec * cos(latitude));
        double h = Math.toDegrees(Math.acos(cosH));
        h = (rising ? 360 - h : h) / 15;
        double localMeanTime = h + ra - 0.06571 * t - 6.622;
        return norm(localMeanTime - lngHour, 24);
    }

    private static double sin(double degrees) {
        return Math.sin(Math.toRadians(degrees));
    }

    private static double cos(double degrees) {
        return Math.cos(Math.toRadians(degrees));
    }

    private static double norm(double value, double range) {
        return (value % range + range) % range;
    }
}
