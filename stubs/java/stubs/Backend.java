// Stand-in backend for tests and local runs: replaces the app's dispatch, auth, apis and file servers, which cannot be had here.
// One JDK HttpServer on 127.0.0.1 serves dispatch at "/" (/app/dispatch), apis at "/apis", auth at "/auth" and
// files at "/file". Its data is a Store seeded from stubs/seed.json (system property stubs.seed); every answer
// is computed from the Store. JSON answers are HTTP 200 {"code":0,"description":"","data":{...}}; business
// errors keep HTTP 200 with another code. To add an endpoint, add a case (or a regex line) to route().
package stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Backend {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    /** Paths answered without a token (besides GET/HEAD of files). */
    private static final Set<String> OPEN = Set.of("/app/dispatch", "/apis/app/update/latest",
            "/auth/account/login/authorize", "/auth/account/login", "/auth/account/sms/findpass",
            "/auth/account/login/resetPassword");
    private static final Pattern FILE = Pattern.compile("/file/(files|videos)/([^/]+)");
    private static final Map<String, String> TYPES = Map.of("apk", "application/vnd.android.package-archive",
            "amr", "audio/amr", "mp3", "audio/mpeg", "mp4", "video/mp4", "webp", "image/webp", "json", "application/json");

    private final HttpServer server;
    private final Store store;
    private final int port;
    private final String base;

    private Backend(HttpServer server, Store store) {
        this.server = server;
        this.store = store;
        this.port = server.getAddress().getPort();
        this.base = "http://127.0.0.1:" + port;
    }

    /** Binds 127.0.0.1:port with a fresh copy of the seed and starts serving. */
    public static Backend start(int port) {
        Store store = Store.load(System.getProperty("stubs.seed", "stubs/seed.json"));
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            Backend b = new Backend(server, store);
            server.createContext("/", b::handle);
            server.start();
            return b;
        } catch (IOException e) {
            throw new UncheckedIOException("cannot bind 127.0.0.1:" + port, e);
        }
    }

    /** Stops at once, so the port can be bound again right away. */
    public void stop() { server.stop(0); }

    public Store store() { return store; }
    public int port() { return port; }
    public String baseUrl() { return base; }

    public static void main(String[] args) throws InterruptedException {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 20151);
        System.out.println("stubs.Backend serving " + b.base);
        Thread.currentThread().join();
    }

    // ---- request plumbing ----

    /** A business error: answered as HTTP 200 {"code":code,"description":message}. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        Fail(int code, String message) { super(message); this.code = code; }
    }

    record Upload(String filename, byte[] bytes) {}

    static final class Req {
        final String method, path;
        final Map<String, String> params = new HashMap<>();
        final Map<String, Upload> files = new HashMap<>();
        String token;  // the "token" header
        Integer me;    // the token's user, null on open paths

        Req(String method, String path) { this.method = method; this.path = path; }

        String p(String name) { return params.getOrDefault(name, ""); }

        int me() {
            if (me == null) throw new Fail(1006, "会话失效");
            return me;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            String path = ex.getRequestURI().getPath();
            while (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
            Matcher f = FILE.matcher(path);
            if (f.matches() && (method.equals("GET") || method.equals("HEAD"))) {
                sendFile(ex, f.group(2), method.equals("HEAD"));
                return;
            }
            JsonObject reply = new JsonObject();
            int status = 200;
            try {
                Req r = parse(ex, method, path);
                r.token = ex.getRequestHeaders().getFirst("token");
                JsonElement data;
                synchronized (store) {
                    if (!OPEN.contains(path)) {
                        r.me = store.userOfToken(r.token);
                        r.me();
                    }
                    data = route(r);
                }
                reply.addProperty("code", 0);
                reply.addProperty("description", "");
                reply.add("data", data == null ? JsonNull.INSTANCE : data);
            } catch (Fail e) {
                if (e.code == 404) status = 404;
                reply.addProperty("code", e.code);
                reply.addProperty("description", e.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                status = 500;
                reply.addProperty("code", 500);
                reply.addProperty("description", "服务器内部错误: " + e);
            }
            send(ex, status, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8), false);
        }
    }

    private static Req parse(HttpExchange ex, String method, String path) throws IOException {
        Req r = new Req(method, path);
        form(ex.getRequestURI().getRawQuery(), r.params);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase(Locale.ROOT);
        if (type.startsWith("multipart/form-data")) {
            Matcher b = Pattern.compile("boundary=(?:\"([^\"]+)\"|([^;\\s]+))", Pattern.CASE_INSENSITIVE)
                    .matcher(ex.getRequestHeaders().getFirst("Content-Type"));
            if (b.find()) multipart(body, b.group(1) != null ? b.group(1) : b.group(2), r);
        } else if (body.length > 0 && !type.startsWith("application/json")) {
            form(new String(body, StandardCharsets.UTF_8), r.params);
        }
        return r;
    }

    private static void form(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static final Pattern PART_NAME = Pattern.compile("(?:^|[;\\s])name=\"([^\"]*)\"");
    private static final Pattern PART_FILE = Pattern.compile("filename=\"([^\"]*)\"");

    /** Text parts go to params, file parts to files; bytes kept exact via ISO-8859-1. */
    private static void multipart(byte[] body, String boundary, Req r) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote("--" + boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = utf8(part.substring(0, h)), content = part.substring(h + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            Matcher name = PART_NAME.matcher(head), file = PART_FILE.matcher(head);
            if (!name.find()) continue;
            if (file.find()) r.files.put(name.group(1), new Upload(file.group(1), content.getBytes(StandardCharsets.ISO_8859_1)));
            else r.params.put(name.group(1), utf8(content));
        }
    }

    private static String utf8(String latin1) {
        return new String(latin1.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    private void sendFile(HttpExchange ex, String name, boolean head) throws IOException {
        byte[] bytes = store.file(name);
        if (bytes == null) {
            send(ex, 404, "text/plain; charset=utf-8", ("no such file: " + name).getBytes(StandardCharsets.UTF_8), head);
            return;
        }
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT) : "";
        String type = TYPES.getOrDefault(ext, URLConnection.guessContentTypeFromName(name));
        send(ex, 200, type != null ? type : "application/octet-stream", bytes, head);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body, boolean head) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (head) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    // ---- routing: "METHOD /path" exact cases first, then patterns with ids ----

    private JsonElement route(Req r) {
        switch (r.method + " " + r.path) {
            case "GET /app/dispatch": return dispatch();
            case "POST /auth/account/login/authorize": return authorize(r);
            case "POST /auth/account/login": return login(r);
            case "POST /auth/account/login/updatePassword": return updatePassword(r);
            case "POST /auth/account/sms/findpass": return findpass(r);
            case "POST /auth/account/login/resetPassword": return resetPassword(r);
            case "POST /auth/account/login/logout": return logout(r);
            case "GET /apis/app/update/latest": return latestVersion(r);
            default: break;
        }
        Matcher m;
        if ((m = match(r, "GET /apis/nsm/users/(\\d+)/babys")) != null) return babys(r, id(m, 1));
        if ((m = match(r, "GET /apis/nsm/schools/(\\d+)")) != null) return school(id(m, 1));
        if ((m = match(r, "GET /apis/coc/groups/(\\d+)/contacts")) != null) return contacts(r, id(m, 1));
        throw new Fail(404, "接口不存在: " + r.method + " " + r.path);
    }

    private static Matcher match(Req r, String regex) {
        Matcher m = Pattern.compile(regex).matcher(r.method + " " + r.path);
        return m.matches() ? m : null;
    }

    private static int id(Matcher m, int group) {
        try {
            return Integer.parseInt(m.group(group));
        } catch (NumberFormatException e) {
            throw new Fail(1009, "参数错误");
        }
    }

    // ---- dispatch and auth ----

    private JsonElement dispatch() {
        JsonObject d = new JsonObject();
        d.addProperty("apis", base + "/apis");
        d.addProperty("auth", base + "/auth");
        d.addProperty("file", base + "/file");
        d.addProperty("pushhost", "127.0.0.1");
        d.addProperty("pushport", port + 1);
        return d;
    }

    private JsonObject knownAccount(String account) {
        JsonObject u = store.userByAccount(account);
        if (u == null) throw new Fail(1002, "账号不存在");
        return u;
    }

    private JsonElement authorize(Req r) {
        knownAccount(r.p("account"));
        JsonObject d = new JsonObject();
        d.addProperty("nonce", store.newNonce(r.p("account")));
        return d;
    }

    private JsonElement login(Req r) {
        JsonObject u = knownAccount(r.p("account"));
        String nonce = store.takeNonce(r.p("account"));
        if (nonce == null || !nonce.equals(r.p("nonce"))) throw new Fail(1005, "随机码无效");
        if (!Store.md5hex(Store.str(u, "encpass") + nonce).equalsIgnoreCase(r.p("password")))
            throw new Fail(1001, "账号或密码错误");
        JsonObject d = new JsonObject();
        d.addProperty("userid", Store.num(u, "userid"));
        d.addProperty("token", store.issueToken(Store.num(u, "userid")));
        for (String k : List.of("account", "mobile", "realname", "nickname", "gender", "headfile")) d.addProperty(k, Store.str(u, k));
        d.addProperty("credits", u.has("credits") ? Store.num(u, "credits") : 0);
        d.addProperty("needchgpass", Store.bool(u, "needchgpass"));
        return d;
    }

    private JsonElement updatePassword(Req r) {
        JsonObject u = store.user(r.me());
        if (!Store.str(u, "account").equals(r.p("username")) || !Store.str(u, "encpass").equalsIgnoreCase(r.p("oldpassword")))
            throw new Fail(1004, "原密码错误");
        setPassword(u, r.p("newpassword"));
        return new JsonObject();
    }

    private JsonElement findpass(Req r) {
        if (store.userByMobile(r.p("mobile")) == null) throw new Fail(1002, "手机号未注册");
        JsonObject d = new JsonObject();
        d.addProperty("mobile", r.p("mobile"));
        d.addProperty("smscode", store.newSmsCode(r.p("mobile")));
        return d;
    }

    private JsonElement resetPassword(Req r) {
        String code = store.smsCode(r.p("mobile"));
        JsonObject u = store.userByMobile(r.p("mobile"));
        if (code == null || u == null || !code.equals(r.p("smscode"))) throw new Fail(1003, "验证码错误");
        setPassword(u, r.p("newpassword"));
        store.dropSmsCode(r.p("mobile"));
        return new JsonObject();
    }

    private static void setPassword(JsonObject u, String encpass) {
        if (!encpass.matches("[0-9a-fA-F]{32}")) throw new Fail(1010, "新密码格式错误");
        u.addProperty("encpass", encpass.toLowerCase(Locale.ROOT));
        u.addProperty("needchgpass", false);
    }

    private JsonElement logout(Req r) {
        store.dropToken(r.token);
        return new JsonObject();
    }

    // ---- apis ----

    private JsonElement latestVersion(Req r) {
        JsonObject v = store.latestVersion(r.p("apptype"), r.p("ostype"));
        if (v == null) return null;
        JsonObject d = new JsonObject();
        d.addProperty("appvercode", Store.num(v, "appvercode"));
        d.addProperty("appvername", Store.str(v, "appvername"));
        d.addProperty("description", Store.str(v, "description"));
        d.addProperty("appurl", base + "/file/files/" + Store.str(v, "file"));
        return d;
    }

    private JsonElement babys(Req r, int userId) {
        if (userId != r.me()) throw new Fail(1007, "无权访问");
        JsonArray list = new JsonArray();
        for (JsonObject rel : store.where("relations", "userid", userId)) {
            JsonObject baby = store.find("babys", "babyid", Store.num(rel, "babyid"));
            if (baby == null) continue;
            JsonObject cls = store.find("classes", "classid", Store.num(baby, "classid"));
            JsonObject school = store.find("schools", "schoolid", Store.num(cls, "schoolid"));
            JsonObject b = new JsonObject();
            b.addProperty("babyid", Store.num(baby, "babyid"));
            b.addProperty("babyname", Store.str(baby, "babyname"));
            b.addProperty("babygender", Store.str(baby, "babygender"));
            b.addProperty("relation", Store.str(rel, "relation"));
            b.addProperty("schoolid", Store.num(school, "schoolid"));
            b.addProperty("schoolname", Store.str(school, "schoolname"));
            b.addProperty("gradeid", Store.num(cls, "gradeid"));
            b.addProperty("gradename", Store.str(cls, "gradename"));
            b.addProperty("classid", Store.num(cls, "classid"));
            b.addProperty("classname", Store.str(cls, "classname"));
            b.addProperty("groupid", Store.num(cls, "groupid"));
            b.addProperty("studentid", Store.num(baby, "studentid"));
            b.addProperty("headfile", Store.str(baby, "headfile"));
            list.add(b);
        }
        JsonObject d = new JsonObject();
        d.add("babys", list);
        return d;
    }

    private JsonElement school(int schoolId) {
        JsonObject s = store.find("schools", "schoolid", schoolId);
        if (s == null) throw new Fail(1008, "学校不存在");
        JsonObject d = new JsonObject();
        d.addProperty("schoolid", schoolId);
        for (String k : List.of("schoolname", "address", "phone", "master", "site")) d.addProperty(k, Store.str(s, k));
        for (String k : List.of("wholegroupid", "teachergroupid", "parentgroupid")) d.addProperty(k, Store.num(s, k));
        // grades and classes: the school's grade names and class names, comma-joined in seed order
        List<String> grades = new ArrayList<>(), classes = new ArrayList<>();
        for (JsonObject c : store.where("classes", "schoolid", schoolId)) {
            if (!grades.contains(Store.str(c, "gradename"))) grades.add(Store.str(c, "gradename"));
            classes.add(Store.str(c, "classname"));
        }
        d.addProperty("grades", String.join(",", grades));
        d.addProperty("classes", String.join(",", classes));
        for (String k : List.of("showparentcontact", "showteachplan", "showcoccomment")) d.addProperty(k, Store.bool(s, k));
        return d;
    }

    private JsonElement contacts(Req r, int groupId) {
        List<JsonObject> members = store.where("members", "groupid", groupId);
        if (members.stream().noneMatch(m -> Store.num(m, "userid") == r.me())) throw new Fail(1007, "无权访问");
        JsonArray list = new JsonArray();
        for (JsonObject m : members) {
            int uid = Store.num(m, "userid");
            JsonObject u = store.user(uid);
            if (uid == r.me() || u == null) continue;
            JsonObject c = new JsonObject();
            c.addProperty("userid", uid);
            c.addProperty("account", Store.str(u, "account"));
            c.addProperty("displayname", Store.num(m, "role") == 1 ? parentName(u, groupId) : Store.str(u, "realname"));
            c.addProperty("headfile", Store.str(u, "headfile"));
            c.addProperty("mobile", Store.str(u, "mobile"));
            c.addProperty("role", Store.num(m, "role"));
            c.addProperty("letter", Store.str(m, "letter"));
            list.add(c);
        }
        JsonObject d = new JsonObject();
        d.add("contacts", list);
        return d;
    }

    /** "<baby>的<relation>" for the parent's baby in the group's class (or, for a school group, in that school). */
    private String parentName(JsonObject parent, int groupId) {
        JsonObject cls = store.find("classes", "groupid", groupId);
        JsonObject school = null;
        for (String k : List.of("wholegroupid", "teachergroupid", "parentgroupid"))
            if (school == null) school = store.find("schools", k, groupId);
        for (JsonObject rel : store.where("relations", "userid", Store.num(parent, "userid"))) {
            JsonObject baby = store.find("babys", "babyid", Store.num(rel, "babyid"));
            JsonObject bc = baby == null ? null : store.find("classes", "classid", Store.num(baby, "classid"));
            if (bc == null) continue;
            boolean fits = cls != null ? Store.num(bc, "classid") == Store.num(cls, "classid")
                    : school != null && Store.num(bc, "schoolid") == Store.num(school, "schoolid");
            if (fits) return Store.str(baby, "babyname") + "的" + Store.str(rel, "relation");
        }
        return Store.str(parent, "realname");
    }
}
