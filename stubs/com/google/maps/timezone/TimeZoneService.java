/*
 * Stand-in for the Google Time Zone web service (maps.googleapis.com, which can't be had here): a
 * small HTTP server on 127.0.0.1 answering GET /maps/api/timezone/json?location=LAT,LNG&timestamp=S
 * &key=K with the zone that timeshape finds for the point: {"status":"OK","timeZoneId":"..."},
 * {"status":"ZERO_RESULTS"} where no zone covers it, {"status":"INVALID_REQUEST"} on bad input.
 * Run it with the port to listen on (0: any free one); it prints its base address once it serves.
 */
package com.google.maps.timezone;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import net.iakovlev.timeshape.TimeZoneEngine;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class TimeZoneService {
    private final TimeZoneEngine engine;

    TimeZoneService(TimeZoneEngine engine) {
        this.engine = engine;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        TimeZoneService service = new TimeZoneService(TimeZoneEngine.initialize());
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/maps/api/timezone/json", service::handle);
        server.start();
        System.out.println("http://127.0.0.1:" + server.getAddress().getPort());
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = answer(exchange.getRequestMethod(), exchange.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    String answer(String method, String query) {
        Map<String, String> parameters = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) parameters.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        String[] location = parameters.getOrDefault("location", "").split(",");
        try {
            if (!"GET".equals(method) || location.length != 2 || !parameters.containsKey("timestamp")) throw new NumberFormatException();
            Long.parseLong(parameters.get("timestamp"));
            double latitude = Double.parseDouble(location[0]);
            double longitude = Double.parseDouble(location[1]);
            if (Math.abs(latitude) > 90 || Math.abs(longitude) > 180) throw new NumberFormatException();
            Optional<ZoneId> zone = engine.query(latitude, longitude);
            return zone.map(id -> "{\"status\":\"OK\",\"timeZoneId\":\"" + id.getId() + "\"}").orElse("{\"status\":\"ZERO_RESULTS\"}");
        } catch (NumberFormatException e) {
            return "{\"status\":\"INVALID_REQUEST\"}";
        }
    }
}
