// In-memory data of the stand-in backend (see Backend). Seeded from a plain JSON file whose top-level
// keys are tables ("users", "babys", ...), each an array of flat row objects; rows are kept as Gson
// JsonObjects so new tables and fields need no new classes; the date-bound rows (teach plans, cook books,
// term weeks, notice times) are made at load time from rules in the seed, relative to today. Also holds
// the session state the endpoints create: tokens, login nonces, sms codes, files added at run time, and the push queue
// (per recipient, un-acked pushes in seq order; the push channel in Backend listens to it).
// All methods are synchronized on the Store; Backend handles each request while holding that lock.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BiConsumer;

public class Store {
    /** Notice "type" names by INFORM_TYPE: 0 normal, 1 attend, 2 plan, 3 courseware, 4 cbook, 5 game. */
    public static final List<String> NOTICE_TYPES = List.of("normal", "attend", "plan", "courseware", "cbook", "game");

    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    private final Path filesDir;
    private final Map<String, Integer> tokens = new HashMap<>();   // token -> userid
    private final Map<String, String> nonces = new HashMap<>();    // account -> login nonce
    private final Map<String, String> smsCodes = new HashMap<>();  // mobile -> sms code
    private final Map<String, byte[]> files = new HashMap<>();     // name -> bytes added at run time
    private final Map<Integer, List<JsonObject>> pushes = new HashMap<>();  // recipient -> un-acked push lines
    private final Map<Integer, Integer> pushSeqs = new HashMap<>();         // recipient -> last seq given
    private BiConsumer<Integer, JsonObject> pushListener = (userid, push) -> { };
    private final SecureRandom random = new SecureRandom();

    /** Reads a fresh copy of the seed; files are looked up in the "files" folder beside it. */
    public static Store load(String seedPath) {
        Path seed = Path.of(seedPath).toAbsolutePath();
        try {
            return new Store(JsonParser.parseString(Files.readString(seed, StandardCharsets.UTF_8)).getAsJsonObject(),
                    seed.getParent().resolve("files"));
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read seed " + seed, e);
        }
    }

    private Store(JsonObject seed, Path filesDir) {
        this.filesDir = filesDir;
        for (Map.Entry<String, JsonElement> t : seed.entrySet()) {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement row : t.getValue().getAsJsonArray()) rows.add(row.getAsJsonObject());
            tables.put(t.getKey(), rows);
        }
        generate();
    }

    // ---- rows made at load time from the seed's rules, relative to today (JVM time zone) ----

    /**
     * "minutesago" of notices and receipts becomes createtime and readtime. "teachplanrules" become
     * "teachplans" rows (classid, date, absolute start/end ms, lesson fields) for each weekday of this and next
     * Monday-to-Sunday week, the rule's lessons taken in turn over its time slots; "cookrules" become
     * "cookbooks" rows (schoolid, date, one dining with that day's menu) for each day of those two weeks;
     * "termrules" become "termweeks" rows (Monday-to-Sunday weeks, today's week being number weeksbefore+1).
     */
    private void generate() {
        long now = System.currentTimeMillis();
        ZoneId zone = ZoneId.systemDefault();
        LocalDate monday = LocalDate.now(zone).with(DayOfWeek.MONDAY);
        for (JsonObject n : rows("notices")) ago(n, "createtime", now);
        for (JsonObject x : rows("receipts")) ago(x, "readtime", now);
        for (JsonObject rule : rows("teachplanrules")) {
            JsonArray slots = rule.getAsJsonArray("times"), lessons = rule.getAsJsonArray("lessons");
            for (int i = 0; i < 14; i++) {
                LocalDate date = monday.plusDays(i);
                if (date.getDayOfWeek().getValue() > 5) continue;
                for (int k = 0; k < slots.size(); k++) {
                    JsonArray slot = slots.get(k).getAsJsonArray();
                    JsonObject p = lessons.get((i + k) % lessons.size()).getAsJsonObject().deepCopy();
                    p.addProperty("classid", num(rule, "classid"));
                    p.addProperty("date", date.toString());
                    p.addProperty("starttime", at(date, slot.get(0).getAsString(), zone));
                    p.addProperty("endtime", at(date, slot.get(1).getAsString(), zone));
                    insert("teachplans", p);
                }
            }
        }
        for (JsonObject rule : rows("cookrules")) {
            for (int i = 0; i < 14; i++) {
                for (JsonElement e : rule.getAsJsonArray("dinings")) {
                    JsonObject dining = e.getAsJsonObject();
                    JsonArray menus = dining.getAsJsonArray("menus");
                    JsonObject c = new JsonObject();
                    c.addProperty("schoolid", num(rule, "schoolid"));
                    c.addProperty("date", monday.plusDays(i).toString());
                    for (String k : List.of("diningname", "starttime", "endtime")) c.addProperty(k, str(dining, k));
                    c.add("foods", menus.get(i % menus.size()).deepCopy());
                    insert("cookbooks", c);
                }
            }
        }
        for (JsonObject rule : rows("termrules")) {
            LocalDate start = monday.minusWeeks(num(rule, "weeksbefore"));
            // a school year starts in autumn: its first term runs from August to January, its second from February
            boolean first = start.getMonthValue() >= 8 || start.getMonthValue() == 1;
            int year = start.getMonthValue() >= 8 ? start.getYear() : start.getYear() - 1;
            for (int w = 0; w < num(rule, "weeks"); w++) {
                LocalDate from = start.plusWeeks(w);
                Calendar c = chinaCalendar();
                c.setTimeInMillis(from.atStartOfDay(zone).toInstant().toEpochMilli());
                JsonObject t = new JsonObject();
                t.addProperty("schoolid", num(rule, "schoolid"));
                t.addProperty("year", year);
                t.addProperty("term", first ? "first" : "second");
                t.addProperty("termweek", w + 1);
                t.addProperty("yearofweek", c.getWeekYear());
                t.addProperty("startdate", from.toString());
                t.addProperty("starttime", from.atStartOfDay(zone).toInstant().toEpochMilli());
                t.addProperty("endtime", from.plusWeeks(1).atStartOfDay(zone).toInstant().toEpochMilli() - 1);
                insert("termweeks", t);
            }
        }
    }

    private static void ago(JsonObject row, String field, long now) {
        if (row.has("minutesago")) row.addProperty(field, now - lng(row, "minutesago") * 60_000L);
    }

    private static long at(LocalDate date, String time, ZoneId zone) {
        return date.atTime(LocalTime.parse(time)).atZone(zone).toInstant().toEpochMilli();
    }

    /**
     * A calendar numbering weeks as the app's DateUtil does (Calendar.getInstance(Locale.CHINA) with Sunday
     * first and one day in week 1, set explicitly), in the JVM's time zone.
     */
    public static Calendar chinaCalendar() {
        Calendar c = Calendar.getInstance(Locale.CHINA);
        c.setFirstDayOfWeek(Calendar.SUNDAY);
        c.setMinimalDaysInFirstWeek(1);
        return c;
    }

    // ---- generic table access ----

    /** The live rows of a table (an empty new table if unknown). */
    public synchronized List<JsonObject> rows(String table) {
        return tables.computeIfAbsent(table, k -> new ArrayList<>());
    }

    /** Rows whose field {@code key} has the text of {@code value}. */
    public synchronized List<JsonObject> where(String table, String key, Object value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : rows(table)) if (is(row, key, value)) out.add(row);
        return out;
    }

    /** First row whose field {@code key} has the text of {@code value}, or null. */
    public synchronized JsonObject find(String table, String key, Object value) {
        for (JsonObject row : rows(table)) if (is(row, key, value)) return row;
        return null;
    }

    public synchronized JsonObject insert(String table, JsonObject row) {
        rows(table).add(row);
        return row;
    }

    /** Removes the rows whose field {@code key} has the text of {@code value}; returns how many. */
    public synchronized int delete(String table, String key, Object value) {
        List<JsonObject> gone = where(table, key, value);
        rows(table).removeAll(gone);
        return gone.size();
    }

    /** One more than the highest {@code idKey} in the table. */
    public synchronized int nextId(String table, String idKey) {
        int max = 0;
        for (JsonObject row : rows(table)) if (row.has(idKey)) max = Math.max(max, num(row, idKey));
        return max + 1;
    }

    // ---- users and sessions ----

    public synchronized JsonObject user(int userid) { return find("users", "userid", userid); }
    public synchronized JsonObject userByAccount(String account) { return find("users", "account", account); }
    public synchronized JsonObject userByMobile(String mobile) { return find("users", "mobile", mobile); }

    /**
     * The user's name as a group's contacts show it: for a parent "<baby>的<relation>" of their baby in
     * the group's class (or, for a school group, in that school), else the realname; for a teacher the
     * realname. The role is the user's role in the group, or the user's own role outside it.
     */
    public synchronized String displayName(int userid, int groupId) {
        JsonObject u = user(userid);
        if (u == null) return "";
        JsonObject m = null;
        for (JsonObject row : where("members", "groupid", groupId)) if (num(row, "userid") == userid) m = row;
        int role = m != null ? num(m, "role") : u.has("role") ? num(u, "role") : 1;
        return role == 1 ? parentName(u, groupId) : str(u, "realname");
    }

    private String parentName(JsonObject parent, int groupId) {
        JsonObject cls = find("classes", "groupid", groupId);
        JsonObject school = null;
        for (String k : List.of("wholegroupid", "teachergroupid", "parentgroupid"))
            if (school == null) school = find("schools", k, groupId);
        for (JsonObject rel : where("relations", "userid", num(parent, "userid"))) {
            JsonObject baby = find("babys", "babyid", num(rel, "babyid"));
            JsonObject bc = baby == null ? null : find("classes", "classid", num(baby, "classid"));
            if (bc == null) continue;
            boolean fits = cls != null ? num(bc, "classid") == num(cls, "classid")
                    : school != null && num(bc, "schoolid") == num(school, "schoolid");
            if (fits) return str(baby, "babyname") + "的" + str(rel, "relation");
        }
        return str(parent, "realname");
    }

    /** Issues a new token for the user, e.g. to act as a second user in a test. */
    public synchronized String issueToken(int userid) {
        String token = hex(16);
        tokens.put(token, userid);
        return token;
    }

    /** The user id the token belongs to, or null. */
    public synchronized Integer userOfToken(String token) { return token == null ? null : tokens.get(token); }

    public synchronized void dropToken(String token) { tokens.remove(token); }

    /** A new single-use login nonce for the account (replaces any earlier one). */
    public synchronized String newNonce(String account) {
        String nonce = hex(8);
        nonces.put(account, nonce);
        return nonce;
    }

    /** Removes and returns the account's nonce, or null. */
    public synchronized String takeNonce(String account) { return nonces.remove(account); }

    /** The mobile's code: a new one, or the one already sent and not yet used (a resend sends it again). */
    public synchronized String newSmsCode(String mobile) {
        return smsCodes.computeIfAbsent(mobile, m -> String.format("%06d", random.nextInt(1_000_000)));
    }

    public synchronized String smsCode(String mobile) { return smsCodes.get(mobile); }
    public synchronized void dropSmsCode(String mobile) { smsCodes.remove(mobile); }

    // ---- notices ----

    /**
     * The receiving group by which the notice reaches the user, or -1 if it does not: the notice must be from
     * the school of one of the user's babies and name that baby's class group, or the school's whole or
     * parent group.
     */
    public synchronized int noticeGroup(int userid, JsonObject notice) {
        for (JsonObject rel : where("relations", "userid", userid)) {
            JsonObject baby = find("babys", "babyid", num(rel, "babyid"));
            JsonObject cls = baby == null ? null : find("classes", "classid", num(baby, "classid"));
            if (cls == null || num(cls, "schoolid") != num(notice, "schoolid")) continue;
            JsonObject school = find("schools", "schoolid", num(cls, "schoolid"));
            List<Integer> groups = List.of(num(cls, "groupid"), num(school, "wholegroupid"), num(school, "parentgroupid"));
            for (JsonElement g : notice.getAsJsonArray("recvgroupids")) if (groups.contains(g.getAsInt())) return g.getAsInt();
        }
        return -1;
    }

    /**
     * Adds a notice sent now by senderid from the school to the groups, and queues its inform push (obj 33,
     * photofile = the first photo) to every parent it reaches. type is one of NOTICE_TYPES; photos are stored
     * file names; coursewareids name rows of "coursewares". Returns the new row.
     */
    public synchronized JsonObject addNotice(int schoolid, int senderid, String type, String title, String contents,
            List<Integer> groupids, List<String> photos, List<Integer> coursewareids) {
        if (!NOTICE_TYPES.contains(type)) throw new IllegalArgumentException("unknown notice type " + type);
        JsonObject n = new JsonObject();
        n.addProperty("noticeid", nextId("notices", "noticeid"));
        n.addProperty("schoolid", schoolid);
        n.addProperty("senderid", senderid);
        n.addProperty("type", type);
        n.addProperty("title", title);
        n.addProperty("contents", contents);
        n.add("recvgroupids", array(groupids));
        n.add("photos", array(photos));
        n.add("coursewareids", array(coursewareids));
        n.addProperty("createtime", System.currentTimeMillis());
        insert("notices", n);
        Set<Integer> parents = new TreeSet<>();
        for (JsonObject rel : rows("relations")) parents.add(num(rel, "userid"));
        for (int uid : parents) {
            int group = noticeGroup(uid, n);
            if (group >= 0) queueInform(uid, senderid, num(n, "noticeid"), group, title, contents, NOTICE_TYPES.indexOf(type),
                    photos.isEmpty() ? "" : photos.get(0));
        }
        return n;
    }

    private static JsonArray array(List<?> values) {
        JsonArray a = new JsonArray();
        for (Object v : values) {
            if (v instanceof Number x) a.add(x);
            else a.add(String.valueOf(v));
        }
        return a;
    }

    // ---- app versions ----

    public synchronized JsonObject addVersion(String apptype, int code, String name, String description, String fileName) {
        JsonObject v = new JsonObject();
        v.addProperty("apptype", apptype);
        v.addProperty("ostype", "android");
        v.addProperty("appvercode", code);
        v.addProperty("appvername", name);
        v.addProperty("description", description);
        v.addProperty("file", fileName);
        return insert("versions", v);
    }

    /** The version row with the highest appvercode for apptype+ostype, or null. */
    public synchronized JsonObject latestVersion(String apptype, String ostype) {
        JsonObject best = null;
        for (JsonObject v : where("versions", "apptype", apptype))
            if (is(v, "ostype", ostype) && (best == null || num(v, "appvercode") > num(best, "appvercode"))) best = v;
        return best;
    }

    // ---- files ----

    /** Adds (or replaces) a file served under /file/files/{name} and /file/videos/{name}. */
    public synchronized void putFile(String name, byte[] bytes) { files.put(name, bytes.clone()); }

    /** Keeps an uploaded file under a new opaque name (the original's extension kept) and returns that name. */
    public synchronized String addFile(String originalName, byte[] bytes) {
        int dot = originalName.lastIndexOf('.');
        String ext = dot >= 0 ? originalName.substring(dot).toLowerCase(Locale.ROOT) : "";
        String name = "up-" + hex(8) + (ext.matches("\\.[a-z0-9]{1,5}") ? ext : "");
        putFile(name, bytes);
        return name;
    }

    /** Bytes of a file added at run time, else of the seeded files folder; null if unknown. */
    public synchronized byte[] file(String name) {
        if (files.containsKey(name)) return files.get(name).clone();
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".")) return null;
        Path p = filesDir.resolve(name);
        try {
            return Files.isRegularFile(p) ? Files.readAllBytes(p) : null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ---- push queue ----

    /**
     * Queues a push line for a user: {"cmd":"push","seq":N,"obj":obj,"fromuserid","fromusername" (as the
     * sender shows in groupId),"fromuserlogo","createtime"} plus the extras. A connected user gets it at once;
     * it stays queued until acked. Returns a copy of the line.
     */
    public synchronized JsonObject queuePush(int touserid, int obj, int fromuserid, int groupId, JsonObject extras) {
        int seq = pushSeqs.merge(touserid, 1, Integer::sum);
        JsonObject from = user(fromuserid);
        JsonObject p = new JsonObject();
        p.addProperty("cmd", "push");
        p.addProperty("seq", seq);
        p.addProperty("obj", obj);
        p.addProperty("fromuserid", fromuserid);
        p.addProperty("fromusername", displayName(fromuserid, groupId));
        p.addProperty("fromuserlogo", from == null ? "" : str(from, "headfile"));
        p.addProperty("createtime", System.currentTimeMillis());
        for (Map.Entry<String, JsonElement> e : extras.entrySet()) p.add(e.getKey(), e.getValue().deepCopy());
        pushes.computeIfAbsent(touserid, k -> new ArrayList<>()).add(p);
        pushListener.accept(touserid, p.deepCopy());
        return p.deepCopy();
    }

    /** Queues an inform push (obj 33) from a teacher; type 0 normal, 1 attend, 2 plan, 3 cware, 4 cbook, 5 game. */
    public synchronized JsonObject queueInform(int touserid, int fromuserid, int noticeid, int groupId, String title,
            String content, int type, String photofile) {
        JsonObject x = new JsonObject();
        x.addProperty("noticeid", noticeid);
        x.addProperty("groupid", groupId);
        x.addProperty("title", title);
        x.addProperty("content", content);
        x.addProperty("type", type);
        x.addProperty("photofile", photofile);
        return queuePush(touserid, 33, fromuserid, groupId, x);
    }

    /** Queues an attendance push (obj 34) about a baby (its studentid and class group are looked up). */
    public synchronized JsonObject queueAttend(int touserid, int fromuserid, int attendid, int babyid, boolean enter) {
        JsonObject baby = find("babys", "babyid", babyid);
        JsonObject cls = find("classes", "classid", num(baby, "classid"));
        JsonObject x = new JsonObject();
        x.addProperty("attendid", attendid);
        x.addProperty("studentid", num(baby, "studentid"));
        x.addProperty("babyid", babyid);
        x.addProperty("enter", enter);
        return queuePush(touserid, 34, fromuserid, num(cls, "groupid"), x);
    }

    /** Copies of the user's queued (not yet acked) push lines, in seq order. */
    public synchronized List<JsonObject> pushes(int userid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : pushes.getOrDefault(userid, List.of())) out.add(p.deepCopy());
        return out;
    }

    /** Drops the user's push with that seq. */
    public synchronized void ack(int userid, int seq) {
        List<JsonObject> q = pushes.get(userid);
        if (q != null) q.removeIf(p -> num(p, "seq") == seq);
    }

    /** Sets who hears of each queued push (recipient, line); Backend's push channel. */
    public synchronized void onPush(BiConsumer<Integer, JsonObject> listener) { pushListener = listener; }

    // ---- helpers ----

    public static int num(JsonObject row, String key) { return row.get(key).getAsInt(); }
    public static long lng(JsonObject row, String key) { return row.get(key).getAsLong(); }

    public static String str(JsonObject row, String key) {
        JsonElement e = row.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    public static boolean bool(JsonObject row, String key) {
        JsonElement e = row.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    private static boolean is(JsonObject row, String key, Object value) {
        JsonElement e = row.get(key);
        return e != null && e.isJsonPrimitive() && e.getAsString().equals(String.valueOf(value));
    }

    public static String md5hex(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }
}
