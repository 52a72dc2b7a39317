// Stand-in for the app's API server: serves the template list, details and files from stubserver/ on 127.0.0.1.
package com.obvevex.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

/**
 * Routes: GET /template/list -> {"code":0,"records":[...]}; GET /template/detail?id=X ->
 * {"code":0,"data":{...}}, or {"code":1,"data":null} for an unknown id; GET /files/name -> the file
 * stubserver/name. "{host}" in list.json becomes "http://127.0.0.1:port/".
 */
public class StubServer {
    private static HttpServer server;

    public static synchronized void start(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        String list = new String(read("list.json"), StandardCharsets.UTF_8)
                .replace("{host}", "http://127.0.0.1:" + port + "/");
        server.createContext("/template/list", ex -> send(ex, 200, "application/json", list.getBytes(StandardCharsets.UTF_8)));
        server.createContext("/template/detail", ex -> {
            String query = ex.getRequestURI().getQuery();
            String id = query == null ? "" : query.replaceAll("^(.*&)?id=([^&]*).*$", "$2");
            JsonObject answer = new JsonObject();
            answer.addProperty("code", 1);
            answer.add("data", null);
            for (JsonElement t : JsonParser.parseString(list).getAsJsonObject().getAsJsonArray("records")) {
                if (t.getAsJsonObject().get("id").getAsString().equals(id)) {
                    answer.addProperty("code", 0);
                    answer.add("data", t);
                }
            }
            send(ex, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/files/", ex -> {
            String name = ex.getRequestURI().getPath().substring("/files/".length());
            byte[] data = read(name);
            if (data == null) send(ex, 404, "text/plain", new byte[0]);
            else send(ex, 200, URLConnection.guessContentTypeFromName(name), data);
        });
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** A data file from stubserver/ on the class path, or null when there is none. */
    private static byte[] read(String name) {
        try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/" + name)) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
