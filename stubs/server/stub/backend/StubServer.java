package stub.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the app's back end (which can't be had): a loopback HTTP server on a free port.
 * Requests are POST &lt;base&gt;/&lt;action&gt; with form parameters; replies are the JSON envelope
 * {"errorCode", "errorMessage", "errorMessge" (the same text), "data"}; an action that answers bytes
 * (a file at an address the stub handed out, such as an uploaded image) is sent as they are. Data lives in memory, in
 * named tables that the actions fill from what is posted and answer from. user.login takes the
 * accounts of table "user" ({@link #USER}, the joining merchant and the 4S search account), each with {@link #PASSWORD}.
 * <p>
 * {@link #start()} sets the system property car273.server to the server's address, which the app
 * and the framework read in place of the real back end. Areas add their actions in their own files
 * (see {@link Area}).
 */
public class StubServer {
    public static final String USER = "test01";
    public static final String PASSWORD = "123456";

    /** A reply with a non-zero errorCode. */
    public static class Refusal extends Exception {
        public final int code;

        public Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** An action's answer whose entries are also put at the top of the reply (for replies the app reads beside the envelope). */
    public static class Raw extends LinkedHashMap<String, Object> {
    }

    private static StubServer sInstance = null;

    private final HttpServer mHttp;
    private final Map<String, Action> mActions = new HashMap<String, Action>();
    private final Map<String, List<Map<String, Object>>> mTables = new HashMap<String, List<Map<String, Object>>>();
    private final Map<String, String> mPassports = new HashMap<String, String>();
    private final Gson mGson = new GsonBuilder().serializeNulls().create();
    private int mNextId = 1;

    /** Starts the server once (later calls return it) and points car273.server at it. */
    public static synchronized StubServer start() throws IOException {
        if (sInstance == null) {
            sInstance = new StubServer();
        }
        System.setProperty("car273.server", sInstance.getAddress());
        return sInstance;
    }

    public static void main(String[] args) throws Exception {
        StubServer server = start();
        System.out.println("stub back end at " + server.getAddress() + " (account " + USER + " / " + PASSWORD + ")");
        Thread.currentThread().join();
    }

    private StubServer() throws IOException {
        mHttp = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mHttp.createContext("/", this::handle);
        registerCore();
        loadAreas();
        mHttp.start();
    }

    public String getAddress() {
        return "http://127.0.0.1:" + mHttp.getAddress().getPort();
    }

    /** Adds an action; an action registered twice is a mistake and stops the server's start. */
    public synchronized void action(String name, Action action) {
        if (mActions.put(name, action) != null) {
            throw new IllegalStateException("action registered twice: " + name);
        }
    }

    /** The named table (made empty on first use); hold the server's lock while using it. */
    public synchronized List<Map<String, Object>> table(String name) {
        List<Map<String, Object>> t = mTables.get(name);
        if (t == null) {
            t = new ArrayList<Map<String, Object>>();
            mTables.put(name, t);
        }
        return t;
    }

    /** Adds a row to a table, giving it a new "id" (a string) if it has none; returns the row. */
    public synchronized Map<String, Object> insert(String table, Map<String, ?> row) {
        Map<String, Object> r = new LinkedHashMap<String, Object>(row);
        if (!r.containsKey("id")) r.put("id", String.valueOf(mNextId++));
        table(table).add(r);
        return r;
    }

    /** Rows of a table whose key equals value (compared as strings). */
    public synchronized List<Map<String, Object>> select(String table, String key, Object value) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> r : table(table)) {
            if (String.valueOf(r.get(key)).equals(String.valueOf(value))) rows.add(r);
        }
        return rows;
    }

    /** The account a passport (from user.login) belongs to, or null. */
    public synchronized String accountOf(String passport) {
        return passport == null ? null : mPassports.get(passport);
    }

    /** One page of rows: limit rows from offset (clamped to the list). */
    public static <T> List<T> page(List<T> rows, int offset, int limit) {
        int from = Math.max(0, Math.min(offset, rows.size()));
        return new ArrayList<T>(rows.subList(from, Math.max(from, Math.min(rows.size(), from + limit))));
    }

    /** An integer parameter, or the default when it is missing. */
    public static int intParam(Map<String, String> params, String key, int def) throws Refusal {
        String v = params.get(key);
        if (v == null || v.isEmpty()) return def;
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw new Refusal(1, "参数 " + key + " 不是整数");
        }
    }

    /** A parameter that must be present and not empty. */
    public static String required(Map<String, String> params, String key) throws Refusal {
        String v = params.get(key);
        if (v == null || v.trim().isEmpty()) throw new Refusal(1, "缺少参数 " + key);
        return v;
    }

    public static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void registerCore() {
        // The app sends the password as its MD5 hex digest (passwd); the passport is the reply's data.
        action("user.login", params -> {
            String account = required(params, "account_id");
            String passwd = required(params, "passwd");
            if (select("user", "account", account).isEmpty() || !md5(PASSWORD).equalsIgnoreCase(passwd)) {
                throw new Refusal(1, "用户名或密码错误");
            }
            String passport = UUID.randomUUID().toString().replace("-", "");
            mPassports.put(passport, account);
            return passport;
        });
    }

    /** Registers every Area class named *Actions found beside this class. */
    private void loadAreas() {
        String pkg = getClass().getPackage().getName();
        File dir;
        try {
            dir = new File(getClass().getResource("StubServer.class").toURI()).getParentFile();
        } catch (Exception e) {
            throw new IllegalStateException("stub areas must be on the class path as files", e);
        }
        String[] names = dir.list();
        java.util.Arrays.sort(names);
        for (String f : names) {
            if (!f.endsWith("Actions.class") || f.contains("$")) continue;
            try {
                Class<?> c = Class.forName(pkg + "." + f.substring(0, f.length() - 6));
                if (Area.class.isAssignableFrom(c)) {
                    ((Area) c.getDeclaredConstructor().newInstance()).register(this);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("can't load stub area " + f, e);
            }
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String action = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        Map<String, String> params = new HashMap<String, String>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(ex.getRequestBody(), type.replaceAll(".*boundary=\"?([^\";]+).*", "$1"), params);
        } else {
            parseForm(readBody(ex.getRequestBody()), params);
        }
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        int code = 0;
        String message = "";
        Object data = null;
        Action a;
        synchronized (this) {
            a = mActions.get(action);
            if (a == null) {
                code = 404;
                message = "未知接口 " + action;
            } else {
                try {
                    data = a.run(params);
                } catch (Refusal r) {
                    code = r.code;
                    message = r.getMessage();
                } catch (RuntimeException e) {
                    code = 500;
                    message = action + ": " + e;
                }
            }
        }
        if (data instanceof byte[]) {
            // a file at an address the stub handed out (an uploaded image), or an action's picture (PNG)
            String fileType = java.net.URLConnection.guessContentTypeFromName(action);
            ex.getResponseHeaders().set("Content-Type", fileType == null ? "image/png" : fileType);
            ex.sendResponseHeaders(200, ((byte[]) data).length);
            OutputStream out = ex.getResponseBody();
            out.write((byte[]) data);
            out.close();
            return;
        }
        reply.put("errorCode", code);
        reply.put("errorMessage", message);
        reply.put("errorMessge", message);
        reply.put("data", data);
        if (data instanceof Raw) reply.putAll((Raw) data);
        byte[] body = mGson.toJson(reply).getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) > 0) buf.write(b, 0, n);
        return buf.toString("UTF-8");
    }

    /**
     * A multipart body: text parts become parameters; a file part gives its file name under its
     * field name, and its bytes (Base64) under the field name + "_data".
     */
    private static void parseMultipart(InputStream in, String boundary, Map<String, String> params) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) > 0) buf.write(b, 0, n);
        String body = new String(buf.toByteArray(), "ISO-8859-1");
        for (String part : body.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = part.substring(0, head);
            String content = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) continue;
            java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (file.find()) {
                params.put(name.group(1), file.group(1));
                params.put(name.group(1) + "_data",
                        java.util.Base64.getEncoder().encodeToString(content.getBytes("ISO-8859-1")));
            } else {
                params.put(name.group(1), new String(content.getBytes("ISO-8859-1"), "UTF-8"));
            }
        }
    }

    private static void parseForm(String form, Map<String, String> params) throws IOException {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            params.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
    }
}
