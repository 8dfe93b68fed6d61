// In-memory data of the stand-in backend (see Backend). Seeded from a plain JSON file whose top-level
// keys are tables ("users", "babys", ...), each an array of flat row objects; rows are kept as Gson
// JsonObjects so new tables and fields need no new classes. Also holds the session state the
// endpoints create: tokens, login nonces, sms codes and files added at run time.
// All methods are synchronized on the Store; Backend handles each request while holding that lock.
package stubs;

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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

public class Store {
    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    private final Path filesDir;
    private final Map<String, Integer> tokens = new HashMap<>();   // token -> userid
    private final Map<String, String> nonces = new HashMap<>();    // account -> login nonce
    private final Map<String, String> smsCodes = new HashMap<>();  // mobile -> sms code
    private final Map<String, byte[]> files = new HashMap<>();     // name -> bytes added at run time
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

    public synchronized String newSmsCode(String mobile) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(mobile, code);
        return code;
    }

    public synchronized String smsCode(String mobile) { return smsCodes.get(mobile); }
    public synchronized void dropSmsCode(String mobile) { smsCodes.remove(mobile); }

    // ---- app versions ----

    public synchronized JsonObject addVersion(String apptype, int code, String name, String description, String fileName) {
        return addVersion(apptype, "android", code, name, description, fileName);
    }

    public synchronized JsonObject addVersion(String apptype, String ostype, int code, String name, String description, String fileName) {
        JsonObject v = new JsonObject();
        v.addProperty("apptype", apptype);
        v.addProperty("ostype", ostype);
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

    // ---- helpers ----

    public static int num(JsonObject row, String key) { return row.get(key).getAsInt(); }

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
