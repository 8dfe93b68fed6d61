// Stand-in backend for tests and local runs: replaces the app's dispatch, auth, apis and file servers, which cannot be had here.
// One JDK HttpServer on 127.0.0.1 serves dispatch at "/" (/app/dispatch), apis at "/apis", auth at "/auth" and
// files at "/file". Its data is a Store seeded from stubs/seed.json (system property stubs.seed); every answer
// is computed from the Store. JSON answers are HTTP 200 {"code":0,"description":"","data":{...}}; business
// errors keep HTTP 200 with another code. To add an endpoint, add a case (or a regex line) to route().
// The push channel (the line protocol of the app's message service) listens on 127.0.0.1:(port+1) and
// delivers the Store's queued pushes.
package stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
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
    private final ServerSocket pushServer;
    private final List<PushLink> links = new CopyOnWriteArrayList<>();
    private final Store store;
    private final int port;
    private final String base;

    private Backend(HttpServer server, ServerSocket pushServer, Store store) {
        this.server = server;
        this.pushServer = pushServer;
        this.store = store;
        this.port = server.getAddress().getPort();
        this.base = "http://127.0.0.1:" + port;
    }

    /** Binds 127.0.0.1:port (HTTP) and port+1 (push channel) with a fresh copy of the seed and starts serving. */
    public static Backend start(int port) {
        Store store = Store.load(System.getProperty("stubs.seed", "stubs/seed.json"));
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot bind 127.0.0.1:" + port, e);
        }
        int pushPort = server.getAddress().getPort() + 1;
        ServerSocket push;
        try {
            push = new ServerSocket();
            push.setReuseAddress(true);
            push.bind(new InetSocketAddress("127.0.0.1", pushPort));
        } catch (IOException e) {
            server.stop(0);
            throw new UncheckedIOException("cannot bind 127.0.0.1:" + pushPort, e);
        }
        Backend b = new Backend(server, push, store);
        server.createContext("/", b::handle);
        server.start();
        store.onPush(b::deliver);
        Thread accept = new Thread(b::acceptPushLinks, "stubs-push-" + pushPort);
        accept.setDaemon(true);
        accept.start();
        return b;
    }

    /** Stops at once, closing the push channel and its connections, so both ports can be bound again right away. */
    public void stop() {
        server.stop(0);
        try {
            pushServer.close();
        } catch (IOException e) {
            // already closed
        }
        for (PushLink l : links) l.close();
    }

    public Store store() { return store; }
    public String baseUrl() { return base; }

    // ---- request log (Info tab tests): which params a screen sent ----
    /** One API request as received: method, path (without a trailing '/') and its params. */
    public record Seen(String method, String path, Map<String, String> params) {}

    private final List<Seen> seen = new CopyOnWriteArrayList<>();

    /** The API requests received so far, oldest first (file downloads not included). */
    public List<Seen> seen() { return seen; }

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

    /** One file part of a multipart body: its field name, its filename and its bytes. */
    record Upload(String name, String filename, byte[] bytes) {}

    static final class Req {
        final String method, path;
        final Map<String, String> params = new HashMap<>();
        final List<Upload> files = new ArrayList<>();  // every file part, in body order
        String token;  // the "token" header
        Integer me;    // the token's user, null on open paths

        Req(String method, String path) { this.method = method; this.path = path; }

        String p(String name) { return params.getOrDefault(name, ""); }

        /** A whole-number param; {@code dflt} when absent. */
        int n(String name, int dflt) {
            if (p(name).isEmpty()) return dflt;
            try {
                return Integer.parseInt(p(name));
            } catch (NumberFormatException e) {
                throw new Fail(1009, "参数错误");
            }
        }

        /** A whole-number param that may exceed an int (ms); {@code dflt} when absent. */
        long l(String name, long dflt) {
            if (p(name).isEmpty()) return dflt;
            try {
                return Long.parseLong(p(name));
            } catch (NumberFormatException e) {
                throw new Fail(1009, "参数错误");
            }
        }

        /** The file parts with that field name, in body order. */
        List<Upload> files(String name) {
            List<Upload> out = new ArrayList<>();
            for (Upload f : files) if (f.name().equals(name)) out.add(f);
            return out;
        }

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
                seen.add(new Seen(method, path, Map.copyOf(r.params)));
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

    /** Text parts go to params, file parts (all of them, in order) to files; bytes kept exact via ISO-8859-1. */
    private static void multipart(byte[] body, String boundary, Req r) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote("--" + boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = utf8(part.substring(0, h)), content = part.substring(h + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            Matcher name = PART_NAME.matcher(head), file = PART_FILE.matcher(head);
            if (!name.find()) continue;
            if (file.find()) r.files.add(new Upload(name.group(1), file.group(1), content.getBytes(StandardCharsets.ISO_8859_1)));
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
            case "GET /apis/coc/albums": return albums(r);
            case "POST /apis/coc/favorphotos": return favor(r);
            case "GET /apis/coc/favorphotos": return favorites(r);
            case "POST /apis/im/messages": return message(r);
            case "POST /file/files": return upload(r);
            // discover: posters, fairy tales
            case "GET /apis/mops/adposters/latest": return posters("adposters", "posters");
            case "GET /apis/mops/activitys/latest": return posters("activitys", "activitys");
            case "GET /apis/book/storys/posters/latest": return posters("storyposters", "posters");
            case "GET /apis/book/storys/series": return storySeries(r);
            case "GET /apis/book/storys/subseries": return storySubseries(r);
            case "GET /apis/book/storys/wares": return storyWares(r);
            default: break;
        }
        Matcher m;
        if ((m = match(r, "GET /apis/nsm/users/(\\d+)/babys")) != null) return babys(r, id(m, 1));
        if ((m = match(r, "GET /apis/nsm/schools/(\\d+)")) != null) return school(id(m, 1));
        if ((m = match(r, "GET /apis/nsm/users/(\\d+)/notices")) != null) return notices(r, id(m, 1));
        if ((m = match(r, "POST /apis/nsm/users/(\\d+)/notices/(\\d+)/receipts")) != null) return receipt(r, id(m, 1), id(m, 2));
        if ((m = match(r, "GET /apis/nsm/schools/(\\d+)/notices/(\\d+)")) != null) return notice(r, id(m, 1), id(m, 2));
        if ((m = match(r, "GET /apis/nsm/schools/(\\d+)/teachplans")) != null) return teachplans(id(m, 1), r.n("classid", 0), weekDate(r));
        if ((m = match(r, "GET /apis/nsm/schools/(\\d+)/teachplans/days")) != null) return teachplans(id(m, 1), r.n("classid", 0), dayOf(r));
        if ((m = match(r, "GET /apis/nsm/schools/(\\d+)/cookbooks")) != null) return dinings(id(m, 1), weekDate(r));
        if ((m = match(r, "GET /apis/nsm/schools/(\\d+)/cooks/days")) != null) return dinings(id(m, 1), dayOf(r));
        if ((m = match(r, "GET /apis/nsm/schools/(\\d+)/termweeks")) != null) return termweeks(id(m, 1), r.n("classid", 0));
        if ((m = match(r, "GET /apis/coc/groups/(\\d+)/contacts")) != null) return contacts(r, id(m, 1));
        if ((m = match(r, "GET /apis/coc/groups/(\\d+)/topics")) != null) return topics(r, id(m, 1));
        if ((m = match(r, "POST /apis/coc/groups/(\\d+)/topics")) != null) return postTopic(r, id(m, 1));
        if ((m = match(r, "GET /apis/coc/groups/(\\d+)/topics/(\\d+)")) != null) return topic(r, id(m, 1), id(m, 2));
        if ((m = match(r, "DELETE /apis/coc/groups/(\\d+)/topics/(\\d+)")) != null) return deleteTopic(r, id(m, 1), id(m, 2));
        if ((m = match(r, "GET /apis/coc/photos/(\\d+)")) != null) return photo(r, id(m, 1));
        if ((m = match(r, "GET /apis/coc/(topics|photos)/(\\d+)/flowers")) != null) return flowers(r, m.group(1), id(m, 2));
        if ((m = match(r, "POST /apis/coc/(topics|photos)/(\\d+)/flowers")) != null) return addFlower(r, m.group(1), id(m, 2));
        if ((m = match(r, "DELETE /apis/coc/(topics|photos)/(\\d+)/flowers/(\\d+)")) != null) return deleteFlower(r, m.group(1), id(m, 2), id(m, 3));
        if ((m = match(r, "GET /apis/coc/(topics|photos)/(\\d+)/comments")) != null) return comments(r, m.group(1), id(m, 2));
        if ((m = match(r, "POST /apis/coc/(topics|photos)/(\\d+)/comments")) != null) return addComment(r, m.group(1), id(m, 2));
        if ((m = match(r, "DELETE /apis/coc/(topics|photos)/(\\d+)/comments/(\\d+)")) != null) return deleteComment(r, m.group(1), id(m, 2), id(m, 3));
        if ((m = match(r, "DELETE /apis/coc/favorphotos/(\\d+)")) != null) return unfavor(r, id(m, 1));
        // profile: own avatar, relation and child's picture, home invites, feedback
        if ((m = match(r, "POST /apis/account/users/(\\d+)")) != null) return updateUser(r, id(m, 1));
        if ((m = match(r, "POST /apis/nsm/users/(\\d+)/babys/(\\d+)")) != null) return updateBaby(r, id(m, 1), id(m, 2));
        if ((m = match(r, "POST /apis/nsm/users/(\\d+)/homeinvites")) != null) return homeinvite(r, id(m, 1));
        if (match(r, "POST /apis/app/reports/suggestions") != null) return suggestion(r);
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

    /** Keeps a code for the mobile, as if sent by SMS; the answer holds no code, resetPassword checks it. */
    private JsonElement findpass(Req r) {
        if (store.userByMobile(r.p("mobile")) == null) throw new Fail(1002, "手机号未注册");
        JsonObject d = new JsonObject();
        d.addProperty("mobile", r.p("mobile"));
        store.newSmsCode(r.p("mobile"));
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
            c.addProperty("displayname", store.displayName(uid, groupId));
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

    // ---- nsm: notices, receipts, teach plans, cook books, term weeks ----
    // A notice row: noticeid, schoolid, senderid, type (a Store.NOTICE_TYPES name), title, contents, createtime,
    // recvgroupids, photos (stored names), coursewareids (rows of "coursewares"). A receipt: noticeid, userid,
    // readtime, receipt.

    /** A notice as NsmUsersLastNotice's ResultItem (NsmUsersNotice's data), seen by user me. */
    private JsonObject noticeJson(JsonObject n, int me) {
        int noticeId = Store.num(n, "noticeid");
        JsonObject d = new JsonObject();
        d.addProperty("noticeid", noticeId);
        d.addProperty("title", Store.str(n, "title"));
        d.addProperty("contents", Store.str(n, "contents"));
        d.addProperty("senderdisplayname", store.displayName(Store.num(n, "senderid"), n.getAsJsonArray("recvgroupids").get(0).getAsInt()));
        d.addProperty("createtime", Store.lng(n, "createtime"));
        d.addProperty("isread", mine("receipts", "noticeid", noticeId, me) != null);
        JsonArray photos = new JsonArray();
        for (JsonElement f : n.getAsJsonArray("photos")) {
            JsonObject o = new JsonObject();
            o.addProperty("filename", f.getAsString());
            photos.add(o);
        }
        d.add("photos", photos);
        JsonArray wares = new JsonArray();
        for (JsonElement id : n.getAsJsonArray("coursewareids")) {
            JsonObject w = store.find("coursewares", "coursewareid", id.getAsInt());
            if (w == null) continue;
            JsonObject o = new JsonObject();
            o.addProperty("coursewareid", Store.num(w, "coursewareid"));
            for (String k : List.of("warename", "warefile", "thumbfile", "chaptername")) o.addProperty(k, Store.str(w, k));
            o.addProperty("bookid", Store.num(w, "bookid"));
            for (String k : List.of("bookname", "subject", "gradename")) o.addProperty(k, Store.str(w, k));
            wares.add(o);
        }
        d.add("coursewares", wares);
        return d;
    }

    /** One page of the notices of that type reaching the caller, newest first; totalcnt counts them all. */
    private JsonElement notices(Req r, int userId) {
        if (userId != r.me()) throw new Fail(1007, "无权访问");
        if (!Store.NOTICE_TYPES.contains(r.p("type"))) throw new Fail(1009, "参数错误");
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject n : store.where("notices", "type", r.p("type"))) if (store.noticeGroup(userId, n) >= 0) all.add(n);
        JsonArray list = new JsonArray();
        for (JsonObject n : page(r, byTime(all, "noticeid", false))) list.add(noticeJson(n, userId));
        JsonObject d = new JsonObject();
        d.addProperty("totalcnt", all.size());
        d.add("notices", list);
        return d;
    }

    /** The notice, if it reaches the caller. */
    private JsonObject receivedNotice(Req r, int noticeId) {
        JsonObject n = store.find("notices", "noticeid", noticeId);
        if (n == null) throw new Fail(1008, "通知不存在");
        if (store.noticeGroup(r.me(), n) < 0) throw new Fail(1007, "无权访问");
        return n;
    }

    private JsonElement notice(Req r, int schoolId, int noticeId) {
        JsonObject n = receivedNotice(r, noticeId);
        if (Store.num(n, "schoolid") != schoolId) throw new Fail(1008, "通知不存在");
        return noticeJson(n, r.me());
    }

    /** Marks the notice read by the caller (readtime, receipt); a later receipt keeps the first. */
    private JsonElement receipt(Req r, int userId, int noticeId) {
        if (userId != r.me()) throw new Fail(1007, "无权访问");
        receivedNotice(r, noticeId);
        if (mine("receipts", "noticeid", noticeId, userId) == null) {
            JsonObject x = new JsonObject();
            x.addProperty("noticeid", noticeId);
            x.addProperty("userid", userId);
            x.addProperty("readtime", r.l("readtime", System.currentTimeMillis()));
            x.addProperty("receipt", r.p("receipt"));
            store.insert("receipts", x);
        }
        return new JsonObject();
    }

    /**
     * The date that params year, week and day name as the app's DateUtil numbers them: day 1 Monday … 7 Sunday,
     * week the WEEK_OF_YEAR of a China calendar (weeks from Sunday), year the year that week belongs to.
     */
    private static LocalDate weekDate(Req r) {
        int year = r.n("year", 0), week = r.n("week", 0), day = r.n("day", 0);
        if (year < 1 || week < 1 || week > 53 || day < 1 || day > 7) throw new Fail(1009, "参数错误");
        Calendar c = Store.chinaCalendar();
        c.clear();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.WEEK_OF_YEAR, week);
        c.set(Calendar.DAY_OF_WEEK, day == 7 ? Calendar.SUNDAY : day + 1);
        return LocalDate.of(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    /** The local date of the param time (ms). */
    private static LocalDate dayOf(Req r) {
        long time = r.l("time", -1);
        if (time < 0) throw new Fail(1009, "参数错误");
        return Instant.ofEpochMilli(time).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private JsonObject classOf(int schoolId, int classId) {
        JsonObject cls = store.find("classes", "classid", classId);
        if (cls == null || Store.num(cls, "schoolid") != schoolId) throw new Fail(1008, "班级不存在");
        return cls;
    }

    /** The rows whose "date" lies from {@code from} to {@code to}, both included. */
    private static List<JsonObject> between(List<JsonObject> rows, LocalDate from, LocalDate to) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : rows) {
            LocalDate d = LocalDate.parse(Store.str(row, "date"));
            if (!d.isBefore(from) && !d.isAfter(to)) out.add(row);
        }
        return out;
    }

    /** The class's teach plans on that date, by starttime. */
    private JsonElement teachplans(int schoolId, int classId, LocalDate date) {
        classOf(schoolId, classId);
        List<JsonObject> plans = between(store.where("teachplans", "classid", classId), date, date);
        plans.sort(Comparator.comparingLong(p -> Store.lng(p, "starttime")));
        JsonArray list = new JsonArray();
        for (JsonObject p : plans) {
            JsonObject o = new JsonObject();
            o.addProperty("starttime", Store.lng(p, "starttime"));
            o.addProperty("endtime", Store.lng(p, "endtime"));
            for (String k : List.of("activity", "subjectname", "bookchapter", "bookphoto", "remarks")) o.addProperty(k, Store.str(p, k));
            list.add(o);
        }
        JsonObject d = new JsonObject();
        d.add("teachplans", list);
        return d;
    }

    /** The school's dinings on that date, by starttime ("HH:mm:ss"). */
    private JsonElement dinings(int schoolId, LocalDate date) {
        if (store.find("schools", "schoolid", schoolId) == null) throw new Fail(1008, "学校不存在");
        List<JsonObject> rows = between(store.where("cookbooks", "schoolid", schoolId), date, date);
        rows.sort(Comparator.comparing(c -> Store.str(c, "starttime")));
        JsonArray list = new JsonArray();
        for (JsonObject c : rows) {
            JsonObject o = new JsonObject();
            for (String k : List.of("diningname", "starttime", "endtime")) o.addProperty(k, Store.str(c, k));
            o.add("foods", c.get("foods").deepCopy());
            list.add(o);
        }
        JsonObject d = new JsonObject();
        d.add("dinings", list);
        return d;
    }

    /**
     * The school's term weeks in order; a week's teachplanstatus is "active" when the class has a teach plan
     * in it, its cookstatus when the school has a dining in it, else "inactive".
     */
    private JsonElement termweeks(int schoolId, int classId) {
        classOf(schoolId, classId);
        List<JsonObject> weeks = store.where("termweeks", "schoolid", schoolId);
        weeks.sort(Comparator.comparingInt(w -> Store.num(w, "termweek")));
        List<JsonObject> plans = store.where("teachplans", "classid", classId), cooks = store.where("cookbooks", "schoolid", schoolId);
        JsonArray list = new JsonArray();
        for (JsonObject w : weeks) {
            LocalDate from = LocalDate.parse(Store.str(w, "startdate")), to = from.plusDays(6);
            JsonObject o = new JsonObject();
            o.addProperty("termweek", Store.num(w, "termweek"));
            o.addProperty("yearofweek", Store.num(w, "yearofweek"));
            o.addProperty("starttime", Store.lng(w, "starttime"));
            o.addProperty("endtime", Store.lng(w, "endtime"));
            o.addProperty("teachplanstatus", between(plans, from, to).isEmpty() ? "inactive" : "active");
            o.addProperty("cookstatus", between(cooks, from, to).isEmpty() ? "inactive" : "active");
            list.add(o);
        }
        JsonObject d = new JsonObject();
        d.addProperty("year", weeks.isEmpty() ? 0 : Store.num(weeks.get(0), "year"));
        d.addProperty("term", weeks.isEmpty() ? "first" : Store.str(weeks.get(0), "term"));
        d.add("termweeks", list);
        return d;
    }

    // ---- class ring (coc): topics, photos, comments, flowers, favorites ----
    // Comment and flower rows carry either "topicid" or "photoid" (their target); a photo's author and time are its topic's.

    private void mustBeMember(int userid, int groupId) {
        for (JsonObject m : store.where("members", "groupid", groupId)) if (Store.num(m, "userid") == userid) return;
        throw new Fail(1007, "无权访问");
    }

    /** The topic, if the caller may read it (a member of its group). */
    private JsonObject readableTopic(Req r, int topicId) {
        JsonObject t = store.find("topics", "topicid", topicId);
        if (t == null) throw new Fail(1008, "说说不存在");
        mustBeMember(r.me(), Store.num(t, "groupid"));
        return t;
    }

    /** The photo, if the caller may read its topic. */
    private JsonObject readablePhoto(Req r, int photoId) {
        JsonObject p = store.find("photos", "photoid", photoId);
        if (p == null) throw new Fail(1008, "照片不存在");
        readableTopic(r, Store.num(p, "topicid"));
        return p;
    }

    /** The topic or photo a coc path names ("topics" or "photos"). */
    private JsonObject target(Req r, String kind, int id) {
        return kind.equals("topics") ? readableTopic(r, id) : readablePhoto(r, id);
    }

    private static String key(String kind) { return kind.equals("topics") ? "topicid" : "photoid"; }

    private JsonObject topicOf(String kind, JsonObject target) {
        return kind.equals("topics") ? target : store.find("topics", "topicid", Store.num(target, "topicid"));
    }

    /** The user's row in the table for that target, or null. */
    private JsonObject mine(String table, String key, int id, int userid) {
        for (JsonObject row : store.where(table, key, id)) if (Store.num(row, "userid") == userid) return row;
        return null;
    }

    /** Sorts by createtime, then by id, newest first (oldest first if ascending). */
    private static List<JsonObject> byTime(List<JsonObject> rows, String idKey, boolean ascending) {
        Comparator<JsonObject> c = Comparator.<JsonObject>comparingLong(row -> Store.lng(row, "createtime"))
                .thenComparingInt(row -> Store.num(row, idKey));
        rows.sort(ascending ? c : c.reversed());
        return rows;
    }

    /** Page pagenum (0-based) of pagesize items. */
    private static <T> List<T> page(Req r, List<T> all) {
        int num = r.n("pagenum", 0), size = r.n("pagesize", 20);
        if (num < 0 || size <= 0) throw new Fail(1009, "参数错误");
        long from = Math.min((long) num * size, all.size());
        return all.subList((int) from, (int) Math.min(from + size, all.size()));
    }

    private JsonArray photosOf(int topicId) {
        JsonArray list = new JsonArray();
        for (JsonObject p : store.where("photos", "topicid", topicId)) {
            JsonObject o = new JsonObject();
            o.addProperty("photoid", Store.num(p, "photoid"));
            o.addProperty("filename", Store.str(p, "filename"));
            list.add(o);
        }
        return list;
    }

    /** A topic as GroupShareItem, seen by user me. */
    private JsonObject topicJson(JsonObject t, int me) {
        int topicId = Store.num(t, "topicid"), uid = Store.num(t, "userid");
        JsonObject u = store.user(uid), flower = mine("flowers", "topicid", topicId, me);
        JsonObject d = new JsonObject();
        d.addProperty("topicid", topicId);
        d.addProperty("userid", uid);
        d.addProperty("displayname", store.displayName(uid, Store.num(t, "groupid")));
        d.addProperty("headfile", u == null ? "" : Store.str(u, "headfile"));
        d.addProperty("contents", Store.str(t, "contents"));
        d.addProperty("createtime", Store.lng(t, "createtime"));
        d.addProperty("comments", store.where("comments", "topicid", topicId).size());
        d.addProperty("flowers", store.where("flowers", "topicid", topicId).size());
        d.addProperty("myflowerid", flower == null ? 0 : Store.num(flower, "flowerid"));
        d.addProperty("hasmyflower", flower != null);
        d.add("photos", photosOf(topicId));
        return d;
    }

    private JsonElement topicPage(Req r, List<JsonObject> topics) {
        JsonArray list = new JsonArray();
        for (JsonObject t : page(r, byTime(topics, "topicid", false))) list.add(topicJson(t, r.me()));
        JsonObject d = new JsonObject();
        d.addProperty("totalcnt", topics.size());
        d.add("topics", list);
        return d;
    }

    private JsonElement topics(Req r, int groupId) {
        mustBeMember(r.me(), groupId);
        return topicPage(r, store.where("topics", "groupid", groupId));
    }

    private JsonElement albums(Req r) {
        int groupId = r.n("groupid", 0), userId = r.n("userid", 0);
        mustBeMember(r.me(), groupId);
        List<JsonObject> topics = new ArrayList<>();
        for (JsonObject t : store.where("topics", "groupid", groupId)) if (Store.num(t, "userid") == userId) topics.add(t);
        return topicPage(r, topics);
    }

    private JsonElement topic(Req r, int groupId, int topicId) {
        JsonObject t = readableTopic(r, topicId);
        if (Store.num(t, "groupid") != groupId) throw new Fail(1008, "说说不存在");
        return topicJson(t, r.me());
    }

    /** Stores the photofiles parts and the topic; the author's repeated eventid gives the first topic again. */
    private JsonElement postTopic(Req r, int groupId) {
        mustBeMember(r.me(), groupId);
        JsonObject t = null;
        for (JsonObject x : store.where("topics", "eventid", r.p("eventid")))
            if (!r.p("eventid").isEmpty() && Store.num(x, "userid") == r.me()) t = x;
        if (t == null) {
            int topicId = store.nextId("topics", "topicid");
            t = new JsonObject();
            t.addProperty("topicid", topicId);
            t.addProperty("groupid", groupId);
            t.addProperty("userid", r.me());
            t.addProperty("contents", r.p("contents"));
            t.addProperty("createtime", System.currentTimeMillis());
            t.addProperty("eventid", r.p("eventid"));
            store.insert("topics", t);
            for (Upload f : r.files("photofiles")) {
                JsonObject p = new JsonObject();
                p.addProperty("photoid", store.nextId("photos", "photoid"));
                p.addProperty("topicid", topicId);
                p.addProperty("filename", store.addFile(f.filename(), f.bytes()));
                store.insert("photos", p);
            }
            for (JsonObject m : store.where("members", "groupid", groupId)) {
                if (Store.num(m, "userid") == r.me()) continue;
                JsonObject x = new JsonObject();
                x.addProperty("topicid", topicId);
                x.addProperty("groupid", groupId);
                store.queuePush(Store.num(m, "userid"), 1, r.me(), groupId, x);
            }
        }
        JsonObject d = new JsonObject();
        d.addProperty("topicid", Store.num(t, "topicid"));
        return d;
    }

    /** Deletes the caller's own topic with its photos and everything on them. */
    private JsonElement deleteTopic(Req r, int groupId, int topicId) {
        JsonObject t = store.find("topics", "topicid", topicId);
        if (t == null || Store.num(t, "groupid") != groupId) throw new Fail(1008, "说说不存在");
        if (Store.num(t, "userid") != r.me()) throw new Fail(1007, "只能删除自己的说说");
        for (JsonObject p : store.where("photos", "topicid", topicId))
            for (String table : List.of("comments", "flowers", "favorites")) store.delete(table, "photoid", Store.num(p, "photoid"));
        for (String table : List.of("comments", "flowers", "photos")) store.delete(table, "topicid", topicId);
        store.rows("topics").remove(t);
        return new JsonObject();
    }

    private JsonElement photo(Req r, int photoId) {
        JsonObject p = readablePhoto(r, photoId), t = topicOf("photos", p);
        JsonObject u = store.user(Store.num(t, "userid"));
        JsonObject flower = mine("flowers", "photoid", photoId, r.me()), favor = mine("favorites", "photoid", photoId, r.me());
        JsonObject d = new JsonObject();
        d.addProperty("photoid", photoId);
        d.addProperty("filename", Store.str(p, "filename"));
        d.addProperty("topicid", Store.num(t, "topicid"));
        d.addProperty("userid", Store.num(t, "userid"));
        d.addProperty("displayname", store.displayName(Store.num(t, "userid"), Store.num(t, "groupid")));
        d.addProperty("headfile", u == null ? "" : Store.str(u, "headfile"));
        d.addProperty("createtime", Store.lng(t, "createtime"));
        d.addProperty("flowerscnt", store.where("flowers", "photoid", photoId).size());
        d.addProperty("commentscnt", store.where("comments", "photoid", photoId).size());
        d.addProperty("hasmyflower", flower != null);
        d.addProperty("myflowerid", flower == null ? 0 : Store.num(flower, "flowerid"));
        d.addProperty("hasmyfavor", favor != null);
        d.addProperty("myfavorid", favor == null ? 0 : Store.num(favor, "favorid"));
        return d;
    }

    /** Queues obj 2/3 (topic) or 18/19 (photo) to the author, unless the caller is the author. */
    private void notifyAuthor(Req r, String kind, JsonObject target, boolean flower, String content) {
        JsonObject t = topicOf(kind, target);
        int author = Store.num(t, "userid");
        if (author == r.me()) return;
        JsonObject x = new JsonObject();
        if (kind.equals("photos")) x.addProperty("photoid", Store.num(target, "photoid"));
        x.addProperty("topicid", Store.num(t, "topicid"));
        x.addProperty("content", content);
        JsonObject photo = kind.equals("photos") ? target : store.find("photos", "topicid", Store.num(t, "topicid"));
        x.addProperty("photofile", photo == null ? "" : Store.str(photo, "filename"));
        int obj = kind.equals("topics") ? (flower ? 3 : 2) : (flower ? 19 : 18);
        store.queuePush(author, obj, r.me(), Store.num(t, "groupid"), x);
    }

    private JsonElement flowers(Req r, String kind, int id) {
        int groupId = Store.num(topicOf(kind, target(r, kind, id)), "groupid");
        JsonArray list = new JsonArray();
        for (JsonObject f : byTime(store.where("flowers", key(kind), id), "flowerid", false)) {
            JsonObject o = new JsonObject();
            o.addProperty("flowerid", Store.num(f, "flowerid"));
            o.addProperty("userid", Store.num(f, "userid"));
            o.addProperty("displayname", store.displayName(Store.num(f, "userid"), groupId));
            o.addProperty("createtime", Store.lng(f, "createtime"));
            list.add(o);
        }
        JsonObject d = new JsonObject();
        d.add("flowers", list);
        return d;
    }

    /** A like; the caller's second like gives the first flowerid again. */
    private JsonElement addFlower(Req r, String kind, int id) {
        JsonObject target = target(r, kind, id);
        JsonObject f = mine("flowers", key(kind), id, r.me());
        if (f == null) {
            f = new JsonObject();
            f.addProperty("flowerid", store.nextId("flowers", "flowerid"));
            f.addProperty(key(kind), id);
            f.addProperty("userid", r.me());
            f.addProperty("createtime", System.currentTimeMillis());
            store.insert("flowers", f);
            notifyAuthor(r, kind, target, true, "");
        }
        JsonObject d = new JsonObject();
        d.addProperty("flowerid", Store.num(f, "flowerid"));
        return d;
    }

    private JsonElement deleteFlower(Req r, String kind, int id, int flowerId) {
        target(r, kind, id);
        JsonObject f = store.find("flowers", "flowerid", flowerId);
        if (f == null || !Store.str(f, key(kind)).equals(String.valueOf(id))) throw new Fail(1008, "赞不存在");
        if (Store.num(f, "userid") != r.me()) throw new Fail(1007, "只能取消自己的赞");
        store.rows("flowers").remove(f);
        return new JsonObject();
    }

    private JsonElement comments(Req r, String kind, int id) {
        int groupId = Store.num(topicOf(kind, target(r, kind, id)), "groupid");
        List<JsonObject> all = byTime(store.where("comments", key(kind), id), "commentid", r.p("isasc").equals("true"));
        JsonArray list = new JsonArray();
        for (JsonObject c : page(r, all)) {
            JsonObject u = store.user(Store.num(c, "userid"));
            JsonObject o = new JsonObject();
            o.addProperty("commentid", Store.num(c, "commentid"));
            o.addProperty("userid", Store.num(c, "userid"));
            o.addProperty("displayname", store.displayName(Store.num(c, "userid"), groupId));
            o.addProperty("headfile", u == null ? "" : Store.str(u, "headfile"));
            o.addProperty("contents", Store.str(c, "contents"));
            o.addProperty("createtime", Store.lng(c, "createtime"));
            list.add(o);
        }
        JsonObject d = new JsonObject();
        d.addProperty("totalcnt", all.size());
        d.add("comments", list);
        return d;
    }

    private JsonElement addComment(Req r, String kind, int id) {
        JsonObject target = target(r, kind, id);
        JsonObject c = new JsonObject();
        c.addProperty("commentid", store.nextId("comments", "commentid"));
        c.addProperty(key(kind), id);
        c.addProperty("userid", r.me());
        c.addProperty("contents", r.p("contents"));
        c.addProperty("createtime", System.currentTimeMillis());
        store.insert("comments", c);
        notifyAuthor(r, kind, target, false, r.p("contents"));
        JsonObject d = new JsonObject();
        d.addProperty("commentid", Store.num(c, "commentid"));
        return d;
    }

    private JsonElement deleteComment(Req r, String kind, int id, int commentId) {
        target(r, kind, id);
        JsonObject c = store.find("comments", "commentid", commentId);
        if (c == null || !Store.str(c, key(kind)).equals(String.valueOf(id))) throw new Fail(1008, "评论不存在");
        if (Store.num(c, "userid") != r.me()) throw new Fail(1007, "只能删除自己的评论");
        store.rows("comments").remove(c);
        return new JsonObject();
    }

    /** Favorites a photo; a second time gives the first favorid again. */
    private JsonElement favor(Req r) {
        int photoId = r.n("photoid", 0);
        readablePhoto(r, photoId);
        JsonObject f = mine("favorites", "photoid", photoId, r.me());
        if (f == null) {
            f = new JsonObject();
            f.addProperty("favorid", store.nextId("favorites", "favorid"));
            f.addProperty("userid", r.me());
            f.addProperty("photoid", photoId);
            f.addProperty("createtime", System.currentTimeMillis());
            store.insert("favorites", f);
        }
        JsonObject d = new JsonObject();
        d.addProperty("favorid", Store.num(f, "favorid"));
        return d;
    }

    private JsonElement unfavor(Req r, int photoId) {
        JsonObject f = mine("favorites", "photoid", photoId, r.me());
        if (f == null) throw new Fail(1008, "未收藏该照片");
        store.rows("favorites").remove(f);
        return new JsonObject();
    }

    /**
     * The caller's favorited photos in buckets of the favorite time (viewtype week from Monday, month or
     * year, in the JVM's time zone), newest first; totalcnt, starttime and endtime are strings of digits.
     */
    private JsonElement favorites(Req r) {
        String viewtype = r.p("viewtype");
        if (!List.of("week", "month", "year").contains(viewtype)) throw new Fail(1009, "参数错误");
        ZoneId zone = ZoneId.systemDefault();
        Map<LocalDate, JsonArray> buckets = new LinkedHashMap<>();
        for (JsonObject f : byTime(store.where("favorites", "userid", r.me()), "favorid", false)) {
            JsonObject p = store.find("photos", "photoid", Store.num(f, "photoid"));
            if (p == null) continue;
            LocalDate day = Instant.ofEpochMilli(Store.lng(f, "createtime")).atZone(zone).toLocalDate();
            LocalDate start = switch (viewtype) {
                case "week" -> day.with(DayOfWeek.MONDAY);
                case "month" -> day.withDayOfMonth(1);
                default -> day.withDayOfYear(1);
            };
            JsonObject o = new JsonObject();
            o.addProperty("photoid", Store.num(p, "photoid"));
            o.addProperty("filename", Store.str(p, "filename"));
            buckets.computeIfAbsent(start, k -> new JsonArray()).add(o);
        }
        JsonArray streams = new JsonArray();
        for (Map.Entry<LocalDate, JsonArray> b : page(r, new ArrayList<>(buckets.entrySet()))) {
            LocalDate end = switch (viewtype) {
                case "week" -> b.getKey().plusWeeks(1);
                case "month" -> b.getKey().plusMonths(1);
                default -> b.getKey().plusYears(1);
            };
            JsonObject s = new JsonObject();
            s.addProperty("starttime", String.valueOf(b.getKey().atStartOfDay(zone).toInstant().toEpochMilli()));
            s.addProperty("endtime", String.valueOf(end.atStartOfDay(zone).toInstant().toEpochMilli() - 1));
            s.add("photos", b.getValue());
            streams.add(s);
        }
        JsonObject d = new JsonObject();
        d.addProperty("totalcnt", String.valueOf(buckets.size()));
        d.add("streams", streams);
        return d;
    }

    // ---- discover: posters and fairy tales ----
    // A poster row: posterid, photofile, title, page (a page under /file/files). Story series: seriesid, seriesname;
    // sub-series: subseriesid, seriesid, subseriesname, thumbfile; wares (episodes): wareid, subseriesid, warename,
    // warefile (under /file/videos), thumbfile. Series and sub-series go in id order, posters newest (highest id) first.

    private JsonElement posters(String table, String key) {
        List<JsonObject> rows = new ArrayList<>(store.rows(table));
        rows.sort(Comparator.comparingInt((JsonObject p) -> Store.num(p, "posterid")).reversed());
        JsonArray list = new JsonArray();
        for (JsonObject p : rows) {
            JsonObject o = new JsonObject();
            o.addProperty("photofile", Store.str(p, "photofile"));
            o.addProperty("title", Store.str(p, "title"));
            o.addProperty("weburl", base + "/file/files/" + Store.str(p, "page"));
            list.add(o);
        }
        JsonObject d = new JsonObject();
        d.add(key, list);
        return d;
    }

    private static List<JsonObject> byId(List<JsonObject> rows, String idKey) {
        List<JsonObject> out = new ArrayList<>(rows);
        out.sort(Comparator.comparingInt(x -> Store.num(x, idKey)));
        return out;
    }

    private JsonArray subseriesOf(int seriesId) {
        JsonArray list = new JsonArray();
        for (JsonObject s : byId(store.where("storysubseries", "seriesid", seriesId), "subseriesid")) {
            JsonObject o = new JsonObject();
            o.addProperty("subseriesid", Store.num(s, "subseriesid"));
            o.addProperty("subseriesname", Store.str(s, "subseriesname"));
            o.addProperty("thumbfile", Store.str(s, "thumbfile"));
            o.addProperty("warecnt", store.where("storywares", "subseriesid", Store.num(s, "subseriesid")).size());
            list.add(o);
        }
        return list;
    }

    /** A page of series (pagenum, pagesize); a page shorter than pagesize is the last. */
    private JsonElement storySeries(Req r) {
        JsonArray list = new JsonArray();
        for (JsonObject s : page(r, byId(store.rows("storyseries"), "seriesid"))) {
            JsonObject o = new JsonObject();
            o.addProperty("seriesid", Store.num(s, "seriesid"));
            o.addProperty("seriesname", Store.str(s, "seriesname"));
            o.add("subseries", subseriesOf(Store.num(s, "seriesid")));
            list.add(o);
        }
        JsonObject d = new JsonObject();
        d.add("storyseries", list);
        return d;
    }

    private JsonElement storySubseries(Req r) {
        int seriesId = r.n("seriesid", 0);
        if (store.find("storyseries", "seriesid", seriesId) == null) throw new Fail(1008, "查看的系列不存在");
        JsonObject d = new JsonObject();
        d.add("subseries", subseriesOf(seriesId));
        return d;
    }

    private JsonElement storyWares(Req r) {
        JsonArray list = new JsonArray();
        for (JsonObject w : byId(store.where("storywares", "subseriesid", r.n("subseriesid", 0)), "wareid")) {
            JsonObject o = new JsonObject();
            for (String k : List.of("warename", "warefile", "thumbfile")) o.addProperty(k, Store.str(w, k));
            list.add(o);
        }
        JsonObject d = new JsonObject();
        d.add("storywares", list);
        return d;
    }

    // ---- profile: own avatar, relation and child's picture, home invites, feedback ----

    /** A stored name of a file the server has; "" passes (the param is left out). */
    private String storedFile(Req r, String param) {
        String name = r.p(param);
        if (!name.isEmpty() && store.file(name) == null) throw new Fail(1008, "文件不存在");
        return name;
    }

    /** The caller's nickname (an empty one keeps it) and avatar (iconfile, a stored name, becomes headfile). */
    private JsonElement updateUser(Req r, int userId) {
        if (userId != r.me()) throw new Fail(1007, "无权访问");
        String icon = storedFile(r, "iconfile");
        JsonObject u = store.user(userId);
        if (!r.p("nickname").isEmpty()) u.addProperty("nickname", r.p("nickname"));
        if (!icon.isEmpty()) u.addProperty("headfile", icon);
        return new JsonObject();
    }

    /** The caller's own relation to one of their babies and/or that baby's picture; empty params change nothing. */
    private JsonElement updateBaby(Req r, int userId, int babyId) {
        if (userId != r.me()) throw new Fail(1007, "无权访问");
        JsonObject rel = mine("relations", "babyid", babyId, userId);
        if (rel == null) throw new Fail(1008, "宝宝不存在");
        String head = storedFile(r, "headfile");
        if (!r.p("relation").isEmpty()) rel.addProperty("relation", r.p("relation"));
        if (!head.isEmpty()) store.find("babys", "babyid", babyId).addProperty("headfile", head);
        return new JsonObject();
    }

    /**
     * Keeps an invite of a relative (invitephone of 11 to 13 characters) to one of the caller's babies, in that
     * baby's class; answered as NsmUsersLastNotice: totalcnt the caller's invites, no notices.
     */
    private JsonElement homeinvite(Req r, int userId) {
        if (userId != r.me()) throw new Fail(1007, "无权访问");
        int babyId = r.n("babyid", 0), classId = r.n("classid", 0);
        if (mine("relations", "babyid", babyId, userId) == null) throw new Fail(1008, "宝宝不存在");
        if (Store.num(store.find("babys", "babyid", babyId), "classid") != classId || r.p("relation").isEmpty()
                || !r.p("invitephone").matches("[+0-9]{11,13}")) throw new Fail(1009, "参数错误");
        JsonObject x = new JsonObject();
        x.addProperty("inviteid", store.nextId("homeinvites", "inviteid"));
        x.addProperty("userid", userId);
        x.addProperty("babyid", babyId);
        x.addProperty("classid", classId);
        for (String k : List.of("relation", "smscode", "invitephone")) x.addProperty(k, r.p(k));
        x.addProperty("createtime", System.currentTimeMillis());
        store.insert("homeinvites", x);
        JsonObject d = new JsonObject();
        d.addProperty("totalcnt", store.where("homeinvites", "userid", userId).size());
        d.add("notices", new JsonArray());
        return d;
    }

    /** Keeps a feedback (contents not blank) with its pictures (parts "photofiles") under new stored names. */
    private JsonElement suggestion(Req r) {
        if (r.p("contents").trim().isEmpty()) throw new Fail(1009, "参数错误");
        JsonArray photos = new JsonArray();
        for (Upload f : r.files("photofiles")) photos.add(store.addFile(f.filename(), f.bytes()));
        JsonObject x = new JsonObject();
        x.addProperty("suggestionid", store.nextId("suggestions", "suggestionid"));
        x.addProperty("userid", r.me());
        for (String k : List.of("contents", "apptype", "ostype")) x.addProperty(k, r.p(k));
        x.addProperty("appvercode", r.n("appvercode", 0));
        x.add("photofiles", photos);
        x.addProperty("createtime", System.currentTimeMillis());
        store.insert("suggestions", x);
        return new JsonObject();
    }

    // ---- files and messaging ----

    /** Keeps each "file" part under a new stored name; filetype 1 logo, 2 class-ring image, 3 chat file. */
    private JsonElement upload(Req r) {
        if (!List.of("1", "2", "3").contains(r.p("filetype"))) throw new Fail(1009, "参数错误");
        JsonArray list = new JsonArray();
        for (Upload f : r.files("file")) {
            JsonObject o = new JsonObject();
            o.addProperty("name", f.filename());
            o.addProperty("filename", store.addFile(f.filename(), f.bytes()));
            list.add(o);
        }
        JsonObject d = new JsonObject();
        d.add("files", list);
        return d;
    }

    /** Keeps a chat message and queues obj 0 to the addressee; the sender's repeated eventid answers as the first time. */
    private JsonElement message(Req r) {
        JsonObject msg = null;
        for (JsonObject x : store.where("messages", "eventid", r.p("eventid")))
            if (!r.p("eventid").isEmpty() && Store.num(x, "fromuserid") == r.me()) msg = x;
        if (msg == null) {
            int to = r.n("touserid", 0);
            if (store.user(to) == null) throw new Fail(1008, "用户不存在");
            if (!List.of("1", "2").contains(r.p("type"))) throw new Fail(1009, "参数错误");
            msg = new JsonObject();
            msg.addProperty("messageid", store.nextId("messages", "messageid"));
            msg.addProperty("fromuserid", r.me());
            msg.addProperty("touserid", to);
            msg.addProperty("type", r.n("type", 1));
            msg.addProperty("data", r.p("data"));
            msg.addProperty("extra", r.p("extra"));
            msg.addProperty("eventid", r.p("eventid"));
            msg.addProperty("time", System.currentTimeMillis());
            store.insert("messages", msg);
            JsonObject x = new JsonObject();
            for (String k : List.of("messageid", "type", "data", "extra")) x.add(k, msg.get(k).deepCopy());
            store.queuePush(to, 0, r.me(), sharedGroup(r.me(), to), x);
        }
        JsonObject d = new JsonObject();
        d.addProperty("messageid", Store.num(msg, "messageid"));
        d.addProperty("time", Store.lng(msg, "time"));
        return d;
    }

    /** A group both users are in, a class group if any; -1 if none. */
    private int sharedGroup(int a, int b) {
        int any = -1;
        for (JsonObject m : store.where("members", "userid", a)) {
            int g = Store.num(m, "groupid");
            if (store.where("members", "groupid", g).stream().noneMatch(x -> Store.num(x, "userid") == b)) continue;
            if (store.find("classes", "groupid", g) != null) return g;
            if (any < 0) any = g;
        }
        return any;
    }

    // ---- push channel: one JSON object per line; logon, ping/pong, push, ack ----

    private void acceptPushLinks() {
        while (!pushServer.isClosed()) {
            try {
                PushLink l = new PushLink(pushServer.accept());
                links.add(l);
                Thread t = new Thread(l, "stubs-push-link");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed by stop(), or a failed accept
            }
        }
    }

    /** Store listener: sends a newly queued push to the recipient's logged-on connections. */
    private void deliver(int userid, JsonObject push) {
        for (PushLink l : links) if (l.user != null && l.user == userid) l.send(push);
    }

    private static JsonObject cmd(String name) {
        JsonObject o = new JsonObject();
        o.addProperty("cmd", name);
        return o;
    }

    /** One push-channel connection; user is set by a good logon. */
    private final class PushLink implements Runnable {
        final Socket socket;
        final Writer out;
        volatile Integer user;

        PushLink(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        }

        @Override
        public void run() {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    JsonObject c;
                    try {
                        c = JsonParser.parseString(line).getAsJsonObject();
                    } catch (RuntimeException e) {
                        continue;
                    }
                    switch (Store.str(c, "cmd")) {
                        case "logon" -> logon(Store.str(c, "token"));
                        case "ping" -> send(cmd("pong"));
                        case "ack" -> {
                            if (user != null && c.has("seq")) store.ack(user, c.get("seq").getAsInt());
                        }
                        default -> { }
                    }
                }
            } catch (IOException e) {
                // connection gone
            } finally {
                close();
            }
        }

        /** Answers the logon, then (still holding the Store, so no new push slips in between) resends the queue. */
        private void logon(String token) {
            synchronized (store) {
                Integer uid = store.userOfToken(token);
                JsonObject a = cmd("logon");
                a.addProperty("code", uid == null ? 1006 : 0);
                send(a);
                if (uid == null) {
                    close();
                    return;
                }
                user = uid;
                for (JsonObject p : store.pushes(uid)) send(p);
            }
        }

        synchronized void send(JsonObject o) {
            try {
                out.write(GSON.toJson(o) + "\n");
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            links.remove(this);
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }
}
