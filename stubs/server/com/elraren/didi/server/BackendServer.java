package com.elraren.didi.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Stand-in for the app's own backend server, which can't be had here. An HTTP server on 127.0.0.1 at the
 * port and base path of HomeConfig.BASE_URL, holding its state in memory (seeded from seed.json beside it).
 * "api/<name>" goes to the endpoint of that name (registered by one handler class per area),
 * "h5/<name>" answers the page an area registered under that key (one that shows a job's result), else a plain page,
 * "img/..." answers an uploaded picture of that name (table uploads: name, bytes),
 * else one small solid PNG for any name.
 */
public class BackendServer {

    public static final int PORT = Integer.getInteger("didi.server.port", 18090);
    public static final String BASE = "/dddb/";
    /** The stand-in's own address, as the app's HomeConfig.BASE_URL has it. */
    public static final String BASE_URL = "http://127.0.0.1:" + PORT + BASE;

    private static BackendServer running;

    public final State state;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final HttpServer http;
    final Gson gson = new GsonBuilder().serializeNulls().create();

    /** Starts the stand-in once per process and answers the running one after that. */
    public static synchronized BackendServer start() {
        if (running == null) {
            try {
                running = new BackendServer();
            } catch (IOException e) {
                throw new IllegalStateException("backend stand-in could not start", e);
            }
        }
        return running;
    }

    /** Seeds the state anew: each test starts from the same data. */
    public static synchronized BackendServer restart() {
        BackendServer s = start();
        s.state.reset();
        return s;
    }

    private BackendServer() throws IOException {
        state = new State();
        for (Area area : new Area[]{new HomeArea(), new GoodsArea(), new UserArea(), new CartArea(), new MoneyArea(),
                new RecordArea(), new AddressArea(), new ProfileArea(), new ShareArea(), new InviteArea(), new FreeBuyArea()}) {
            area.register(endpoints, state);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        http.createContext(BASE, this::serve);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            Req req = Req.parse(ex);
            String path = ex.getRequestURI().getPath().substring(BASE.length());
            if (path.startsWith("img/")) {
                Map<String, Object> upload;
                synchronized (state) {
                    upload = state.find("uploads", "name", path.substring(path.lastIndexOf('/') + 1));
                }
                send(ex, 200, "image/png", upload != null ? (byte[]) upload.get("bytes") : png(path));
            } else if (path.startsWith("h5/")) {
                // a page that carries a job's result is its area's (registered as "h5/<name>"); the others are plain
                Endpoint shown = endpoints.get(path);
                String body;
                synchronized (state) {
                    body = shown != null ? (String) shown.answer(req) : page(path.substring(3), req);
                }
                send(ex, 200, "text/html; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("api/") && endpoints.containsKey(path.substring(4))) {
                Object answer;
                synchronized (state) {
                    answer = endpoints.get(path.substring(4)).answer(req);
                }
                String body = answer instanceof String ? (String) answer : gson.toJson(answer);
                send(ex, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** A plain page naming what it stands for; links in it are the ones the app's web screens route. */
    private String page(String name, Req req) {
        List<String> lines = new ArrayList<>();
        for (Map.Entry<String, String> p : req.params.entrySet()) lines.add(p.getKey() + '=' + p.getValue());
        return html(name, lines);
    }

    /** A page with a heading and one paragraph a line (a line may hold markup, such as a picture). */
    static String html(String title, List<String> lines) {
        StringBuilder sb = new StringBuilder("<html><head><title>").append(title).append("</title></head><body><h3>")
                .append(title).append("</h3>");
        for (String line : lines) sb.append("<p>").append(line).append("</p>");
        return sb.append("</body></html>").toString();
    }

    /** A 16x16 solid PNG whose colour follows the name, so that pictures are told apart. */
    static byte[] png(String name) {
        int c = name.hashCode();
        byte r = (byte) (0x40 + (c & 0x7f)), g = (byte) (0x40 + ((c >> 8) & 0x7f)), b = (byte) (0x40 + ((c >> 16) & 0x7f));
        int size = 16;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) {
                raw.write(r);
                raw.write(g);
                raw.write(b);
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw.toByteArray());
        d.finish();
        byte[] buf = new byte[4096];
        int n = d.deflate(buf);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
        byte[] idat = new byte[n];
        System.arraycopy(buf, 0, idat, 0, n);
        chunk(out, "IDAT", idat);
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        int len = data.length;
        out.writeBytes(new byte[]{(byte) (len >>> 24), (byte) (len >>> 16), (byte) (len >>> 8), (byte) len});
        out.writeBytes(t);
        out.writeBytes(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long v = crc.getValue();
        out.writeBytes(new byte[]{(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v});
    }

    static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }
}
