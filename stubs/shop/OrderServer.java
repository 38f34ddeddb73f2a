/*
 * Order server stub: stands in for the shop's server (https://shop.example), which can't be had
 * here. A small HTTP server on this machine's loopback address that answers POST /api/myorders (the
 * orders whose buyer is user_id) and /api/mysales (those whose seller is user_id), the slice
 * offset..offset+limit, as {"orders": [...]}, from a JSON array of orders. It serves the item
 * pictures too: an order's "image" names a file in the stub's folder, and its orderImage is that
 * file's URL on the stub.
 */
package shop;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class OrderServer {

    private final HttpServer server;
    private final JSONArray orders;
    private final Path folder;

    /** Serves the orders of the JSON array, and the pictures of the folder. */
    public OrderServer(String ordersJson, Path folder) throws IOException, JSONException {
        this.orders = new JSONArray(ordersJson);
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/myorders", exchange -> answer(exchange, "buyer"));
        server.createContext("/api/mysales", exchange -> answer(exchange, "seller"));
        server.createContext("/images/", this::image);
        server.start();
    }

    /** The address to set as shop.url. */
    public String url() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange, String role) throws IOException {
        try {
            Map<String, String> params = new HashMap<>();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                String[] nameValue = pair.split("=", 2);
                if (nameValue.length == 2)
                    params.put(URLDecoder.decode(nameValue[0], "UTF-8"), URLDecoder.decode(nameValue[1], "UTF-8"));
            }
            String user = params.getOrDefault("user_id", "");
            int offset = Integer.parseInt(params.get("offset"));
            int limit = Integer.parseInt(params.get("limit"));
            String images = url() + "/images/";
            JSONArray page = new JSONArray();
            int index = 0;
            for (int n = 0; n < orders.length(); n++) {
                JSONObject order = orders.getJSONObject(n);
                if (!order.getString(role).equals(user) || index++ < offset || page.length() >= limit)
                    continue;
                JSONObject row = new JSONObject(order.toString());
                row.put("orderImage", images + row.remove("image"));
                page.put(row);
            }
            send(exchange, 200, "application/json", new JSONObject().put("orders", page).toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException | RuntimeException e) {
            send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void image(HttpExchange exchange) throws IOException {
        Path file = folder.resolve(Path.of(exchange.getRequestURI().getPath()).getFileName());
        if (Files.isRegularFile(file))
            send(exchange, 200, "image/png", Files.readAllBytes(file));
        else
            send(exchange, 404, "text/plain", new byte[0]);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
