package com.rd.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the live-stream API server at http://live.example (called by com.rd.auth.LiveUtils),
 * which can't be had: a small working HTTP server on 127.0.0.1, port http.proxyPort (18931). The
 * JVM's standard proxy setting (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=18931) sends the
 * requests for live.example here; they are served by path. It answers only from what earlier calls
 * stored: getuserinfo lists a uid's streams; setliveid sets the status that getinfo and getliveuser
 * (the first stream not ended, status 4) report; getuploadpath hands out a path for a live id that
 * takes one multipart upload (file field upfile, field liveid), which is kept and served back on
 * GET. Live ids are handed out by the licence server's RTMP address request, which is native and
 * hands out nothing here, so the host opens streams with openLive. Replies are JSON
 * {code, message, data}; an unknown id gets code 404 (also the HTTP status).
 */
public class LiveApiServer {
    private static final String HOST = "http://live.example";
    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");

    private final HttpServer server;
    /** liveid -> {liveid, uid, status, uploads} */
    private final Map<String, JSONObject> lives = new LinkedHashMap<>();
    /** upload path handed out -> liveid */
    private final Map<String, String> uploadPaths = new HashMap<>();
    /** upload path -> the file uploaded there, served back on GET */
    private final Map<String, byte[]> uploads = new HashMap<>();
    private int calls;
    private int lastId;

    private LiveApiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("http.proxyPort", 18931)), 0);
        server.createContext("/", this::handle);
    }

    public static LiveApiServer start() throws IOException {
        LiveApiServer s = new LiveApiServer();
        s.server.start();
        return s;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * A new stream for uid, as the RTMP address request would open it (status 1: live).
     */
    public synchronized String openLive(String uid) throws JSONException {
        String liveid = "live" + (++lastId);
        lives.put(liveid, new JSONObject().put("liveid", liveid).put("uid", uid).put("status", "1")
                .put("uploads", new JSONArray()));
        return liveid;
    }

    /** Number of requests served. */
    public synchronized int calls() {
        return calls;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        calls++;
        byte[] file = uploads.get(HOST + ex.getRequestURI().getPath());
        if ("GET".equals(ex.getRequestMethod()) && file != null) {
            send(ex, 200, "application/octet-stream", file);
            return;
        }
        int code = 200;
        JSONObject reply = new JSONObject();
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, Object> in = read(ex);
            JSONObject live = lives.get(String.valueOf(in.get("liveid")));
            Object data = null;
            if (path.equals("/api/live/getuserinfo")) {
                JSONArray own = new JSONArray();
                for (JSONObject l : lives.values()) {
                    if (l.getString("uid").equals(in.get("uid"))) {
                        own.put(l);
                    }
                }
                data = own.length() == 0 ? null : new JSONObject().put("uid", in.get("uid")).put("lives", own);
            } else if (path.equals("/api/live/getuploadpath")) {
                if (live != null) {
                    String upload = HOST + "/api/live/upload/" + live.getString("liveid") + "/" + calls;
                    uploadPaths.put(upload, live.getString("liveid"));
                    data = new JSONObject().put("path", upload);
                }
            } else if (path.equals("/api/live/getinfo")) {
                data = live;
            } else if (path.equals("/api/live/getliveuser")) {
                for (JSONObject l : lives.values()) {
                    if (data == null && !"4".equals(l.getString("status"))) {
                        data = l;
                    }
                }
            } else if (path.equals("/api/live/setliveid")) {
                if (live != null && in.get("status") != null) {
                    data = live.put("status", in.get("status"));
                }
            } else if (live != null && live.getString("liveid").equals(uploadPaths.get(HOST + path))
                    && in.get("upfile") instanceof byte[]) {
                uploadPaths.remove(HOST + path);
                uploads.put(HOST + path, (byte[]) in.get("upfile"));
                live.getJSONArray("uploads").put(HOST + path);
                data = new JSONObject().put("url", HOST + path).put("size", ((byte[]) in.get("upfile")).length);
            }
            if (data == null) {
                code = 404;
            }
            reply.put("code", code).put("message", code == 200 ? "ok" : "not found").put("data", data);
        } catch (JSONException e) {
            code = 400;
            reply = new JSONObject();
        }
        send(ex, code, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * The request's fields from a form, JSON or multipart body; a multipart file field is a byte[].
     */
    private static Map<String, Object> read(HttpExchange ex) throws IOException, JSONException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream is = ex.getRequestBody()) {
            is.transferTo(buf);
        }
        String body = buf.toString(StandardCharsets.ISO_8859_1);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Map<String, Object> fields = new HashMap<>();
        if (type.startsWith("application/json")) {
            JSONObject json = new JSONObject(new String(buf.toByteArray(), StandardCharsets.UTF_8));
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                fields.put(key, json.getString(key));
            }
        } else if (type.startsWith("multipart/form-data")) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
            for (String part : body.split(Pattern.quote(boundary))) {
                int head = part.indexOf("\r\n\r\n");
                Matcher name = NAME.matcher(part);
                if (head < 0 || !name.find() || name.start() > head) {
                    continue;
                }
                byte[] value = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
                fields.put(name.group(1), part.substring(0, head).contains("filename=")
                        ? value : new String(value, StandardCharsets.UTF_8));
            }
        } else if (!body.isEmpty()) {
            for (String pair : body.split("&")) {
                String[] kv = pair.split("=", 2);
                fields.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return fields;
    }
}
