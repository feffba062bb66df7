/*
 * Stand-in for the two weather servers that the data sources call (Yahoo's and OpenWeatherMap's),
 * which can't be reached here. It serves both on 127.0.0.1, answering from its data files:
 * cities.tsv (the cities) and weather.tsv (each city's days in Fahrenheit, day 0 today, with each
 * server's condition code). Every answer is computed from those files and the request.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WeatherServer implements HttpHandler {
    private final List<String[]> cities;
    private final List<String[]> days;
    private HttpServer server;

    public WeatherServer(File dataDir) throws IOException {
        cities = read(new File(dataDir, "cities.tsv"));
        days = read(new File(dataDir, "weather.tsv"));
    }

    private static List<String[]> read(File file) throws IOException {
        List<String[]> rows = new ArrayList<String[]>();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && !line.trim().isEmpty()) {
                rows.add(line.split("\t", -1));
            }
        }
        return rows;
    }

    /** Starts on a free port of 127.0.0.1 and gives the base address. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        String body;
        // No path checks an appid or any other key, whereas OpenWeatherMap answers a request
        // without a valid appid with status 401.
        if (path.equals("/v1/cities")) {
            body = "{\"cities\":" + searchCities(query.get("q"), false) + "}";
        } else if (path.equals("/data/2.5/find")) {
            body = "{\"list\":" + searchCities(query.get("q"), true) + "}";
        } else if (path.equals("/forecastrss")) {
            body = yahooWeather(query.get("woeid"), "c".equals(query.get("u")));
        } else if (path.equals("/data/2.5/onecall")) {
            // Finds the city by an id parameter; OpenWeatherMap's public One Call endpoint takes
            // lat and lon instead.
            body = openWeather(query.get("id"), "metric".equals(query.get("units")));
        } else {
            body = null;
        }
        int status = body == null ? 404 : 200;
        byte[] bytes = (body == null ? "{\"error\":\"not found\"}" : body)
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static Map<String, String> parse(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    /** The cities whose name holds q, whatever its case, in each server's fields. */
    private String searchCities(String q, boolean openWeather) {
        StringBuilder json = new StringBuilder("[");
        String needle = q == null ? "" : q.trim().toLowerCase(Locale.ROOT);
        for (String[] c : cities) {
            if (needle.isEmpty() || !c[1].toLowerCase(Locale.ROOT).contains(needle)) {
                continue;
            }
            if (json.length() > 1) {
                json.append(',');
            }
            if (openWeather) {
                json.append("{\"id\":").append(c[0]).append(",\"name\":").append(quote(c[1]))
                        .append(",\"state\":").append(quote(c[2]))
                        .append(",\"timezone\":").append(quote(c[6]))
                        .append(",\"sys\":{\"country\":").append(quote(c[3]))
                        .append("},\"coord\":{\"lat\":").append(c[4]).append(",\"lon\":").append(c[5])
                        .append("}}");
            } else {
                json.append("{\"woeid\":").append(quote(c[0])).append(",\"city\":").append(quote(c[1]))
                        .append(",\"region\":").append(quote(c[2])).append(",\"country\":")
                        .append(quote(c[3])).append(",\"lat\":").append(c[4]).append(",\"long\":")
                        .append(c[5]).append(",\"timezone_id\":").append(quote(c[6])).append('}');
            }
        }
        return json.append(']').toString();
    }

    private String[] city(String id) {
        for (String[] c : cities) {
            if (c[0].equals(id)) {
                return c;
            }
        }
        return null;
    }

    /** The days of the city in order, day 0 first; empty for a city with no weather. */
    private List<String[]> daysOf(String id) {
        List<String[]> list = new ArrayList<String[]>();
        for (String[] d : days) {
            if (d[0].equals(id)) {
                list.add(d);
            }
        }
        return list;
    }

    /** Calendar's day of the week (1 Sunday to 7 Saturday) of today plus offset days. */
    private static int dayOfWeek(String offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, Integer.parseInt(offset));
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    private static String temp(String fahrenheit, boolean celsius) {
        double value = Double.parseDouble(fahrenheit);
        return String.valueOf(Math.round(celsius ? (value - 32) * 5 / 9 : value));
    }

    private String yahooWeather(String id, boolean celsius) {
        List<String[]> list = daysOf(id);
        if (city(id) == null || list.isEmpty()) {
            return null;
        }
        String[] now = list.get(0);
        StringBuilder json = new StringBuilder("{\"location\":{\"woeid\":").append(id)
                .append(",\"timezone_id\":").append(quote(city(id)[6]))
                .append("},\"link\":").append(quote("https://weather.yahoo.com/?woeid=" + id))
                .append(",\"current_observation\":{\"condition\":{\"day\":").append(dayOfWeek(now[1]))
                .append(",\"code\":").append(now[2]).append(",\"temperature\":")
                .append(temp(now[4], celsius)).append(",\"high\":").append(temp(now[5], celsius))
                .append(",\"low\":").append(temp(now[6], celsius))
                .append("},\"wind\":{\"direction\":").append(now[7]).append(",\"speed\":").append(now[8])
                .append("},\"atmosphere\":{\"humidity\":").append(now[9])
                .append("},\"astronomy\":{\"sunrise\":").append(quote(now[10]))
                .append(",\"sunset\":").append(quote(now[11])).append("}},\"forecasts\":[");
        for (int i = 0; i < list.size(); i++) {
            String[] d = list.get(i);
            json.append(i == 0 ? "" : ",").append("{\"day\":").append(dayOfWeek(d[1]))
                    .append(",\"code\":").append(d[2]).append(",\"high\":").append(temp(d[5], celsius))
                    .append(",\"low\":").append(temp(d[6], celsius)).append('}');
        }
        return json.append("]}").toString();
    }

    private String openWeather(String id, boolean celsius) {
        List<String[]> list = daysOf(id);
        if (city(id) == null || list.isEmpty()) {
            return null;
        }
        String[] now = list.get(0);
        StringBuilder json = new StringBuilder("{\"id\":").append(id).append(",\"timezone\":")
                .append(quote(city(id)[6])).append(",\"current\":{\"day\":").append(dayOfWeek(now[1]))
                .append(",\"weather\":[{\"id\":").append(now[3]).append("}],\"main\":{\"temp\":")
                .append(temp(now[4], celsius)).append(",\"temp_max\":").append(temp(now[5], celsius))
                .append(",\"temp_min\":").append(temp(now[6], celsius)).append(",\"humidity\":")
                .append(now[9]).append("},\"wind\":{\"deg\":").append(now[7]).append(",\"speed\":")
                .append(now[8]).append("},\"sys\":{\"sunrise\":").append(quote(now[10]))
                .append(",\"sunset\":").append(quote(now[11])).append("}},\"daily\":[");
        for (int i = 0; i < list.size(); i++) {
            String[] d = list.get(i);
            json.append(i == 0 ? "" : ",").append("{\"day\":").append(dayOfWeek(d[1]))
                    .append(",\"temp\":{\"max\":").append(temp(d[5], celsius)).append(",\"min\":")
                    .append(temp(d[6], celsius)).append("},\"weather\":[{\"id\":").append(d[3])
                    .append("}]}");
        }
        return json.append("]}").toString();
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
