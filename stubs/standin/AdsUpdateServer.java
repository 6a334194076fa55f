// Stand-in for the maker's ads and update server: a small loopback HTTP server answering
// display_ads (ads from stubs/standin/ads.tsv), download_app and check_version_code.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AdsUpdateServer {

    private final int port;
    private final int latestVersionCode;
    /** Place id to its ads (name, package name), in the order of the data file. */
    private final Map<String, List<String[]>> places = new LinkedHashMap<>();
    private final byte[] icon;
    private final Map<String, Integer> counts = new HashMap<>();
    private HttpServer server;

    /**
     * Reads the ads and the icon from stubs/standin under the working directory (the project root).
     */
    public AdsUpdateServer(int port, int latestVersionCode) throws IOException {
        this.port = port;
        this.latestVersionCode = latestVersionCode;
        icon = Files.readAllBytes(Paths.get("stubs/standin/icon.png"));
        for (String line : Files.readAllLines(Paths.get("stubs/standin/ads.tsv"), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#")) {
                String[] fields = line.split("\t");
                places.computeIfAbsent(fields[0], k -> new ArrayList<>()).add(new String[]{fields[1], fields[2]});
            }
        }
    }

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    public synchronized void stop() {
        server.stop(0);
    }

    /**
     * How many requests reached the endpoint, such as "download_app".
     */
    public synchronized int requestCount(String endpoint) {
        return counts.getOrDefault(endpoint, 0);
    }

    private synchronized void count(String endpoint) {
        counts.put(endpoint, requestCount(endpoint) + 1);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String endpoint = exchange.getRequestURI().getPath().substring(1);
        count(endpoint);
        Map<String, String> form = readForm(exchange);
        String packageName = form.get("package_name");
        if (endpoint.equals("display_ads")) {
            send(exchange, "application/json", adsJson(exchange, packageName).getBytes(StandardCharsets.UTF_8));
        } else if (endpoint.equals("download_app")) {
            send(exchange, "text/plain", ("market://details?id=" + packageName).getBytes(StandardCharsets.UTF_8));
        } else if (endpoint.equals("check_version_code")) {
            boolean flag = latestVersionCode > Integer.parseInt(form.get("version_code"));
            send(exchange, "application/json", ("{\"flag\": " + flag + "}").getBytes(StandardCharsets.UTF_8));
        } else if (endpoint.startsWith("icon/")) {
            send(exchange, "image/png", icon);
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        }
    }

    /**
     * Every place with its ads, leaving out the ad of the asking app itself. Icons are served here.
     */
    private String adsJson(HttpExchange exchange, String askingPackage) {
        String iconBase = "http://127.0.0.1:" + exchange.getLocalAddress().getPort() + "/icon/";
        StringBuilder json = new StringBuilder("{\"places\":[");
        for (Map.Entry<String, List<String[]>> place : places.entrySet()) {
            json.append("{\"id\":\"").append(place.getKey()).append("\",\"ads\":[");
            for (String[] ad : place.getValue()) {
                if (!ad[1].equals(askingPackage)) {
                    json.append("{\"name\":\"").append(ad[0]).append("\",\"package_name\":\"").append(ad[1])
                            .append("\",\"icon\":\"").append(iconBase).append(ad[1]).append(".png\"},");
                }
            }
            trimComma(json).append("]},");
        }
        return trimComma(json).append("]}").toString();
    }

    private static StringBuilder trimComma(StringBuilder json) {
        if (json.charAt(json.length() - 1) == ',') {
            json.setLength(json.length() - 1);
        }
        return json;
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2) {
                form.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                        URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static int setting(String name, int defaultValue) {
        String value = System.getenv(name);
        return value == null ? defaultValue : Integer.parseInt(value);
    }

    /**
     * Runs the server on its own: port from ADS_SERVER_PORT (default 18765), latest version code
     * from ADS_LATEST_VERSION_CODE (default 3).
     */
    public static void main(String[] args) throws IOException {
        AdsUpdateServer ads = new AdsUpdateServer(setting("ADS_SERVER_PORT", 18765), setting("ADS_LATEST_VERSION_CODE", 3));
        ads.start();
        System.out.println("Ads/update stand-in server on http://127.0.0.1:" + ads.port + "/ (latest version code "
                + ads.latestVersionCode + ")");
    }
}
