package cn.bmob.v3;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;

/**
 * Stand-in for the Bmob cloud database: one in-process store shared by the whole process, a table
 * per bean class (simple name), each row the bean's fields as Gson JSON. No network. Replies reach
 * the callers on the main thread.
 */
final class BmobStore {
    static final Gson GSON = new Gson();
    private static final Map<String, Map<String, JsonObject>> TABLES = new LinkedHashMap<>();
    private static final Random RANDOM = new Random();

    static {
        // Rows the server holds already and that no screen creates.
        seed("TimeCode", "{\"type\":\"h02a1\",\"timeCodes\":\"[]\"}");
        seed("TimeCode", "{\"type\":\"hopes1\",\"timeCodes\":\"[]\"}");
        seed("ApprovalManager", "{\"phoneNumber\":\"13800000000\",\"root\":true,\"hasPermissions\":\"all\",\"approveds\":[]}");
    }

    private BmobStore() {
    }

    private static void seed(String table, String json) {
        insert(table, JsonParser.parseString(json).getAsJsonObject());
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** Adds the row under a new objectId, with createdAt and updatedAt; returns the objectId. */
    static synchronized String insert(String table, JsonObject row) {
        Map<String, JsonObject> rows = TABLES.get(table);
        if (rows == null) {
            rows = new LinkedHashMap<>();
            TABLES.put(table, rows);
        }
        String id;
        do {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 10; i++) {
                sb.append("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt(RANDOM.nextInt(62)));
            }
            id = sb.toString();
        } while (rows.containsKey(id));
        String at = now();
        row.addProperty("objectId", id);
        row.addProperty("createdAt", at);
        row.addProperty("updatedAt", at);
        rows.put(id, row);
        return id;
    }

    /** Sets the given columns on the row; returns the new updatedAt, or null when there is no such row. */
    static synchronized String update(String table, String id, JsonObject fields) {
        Map<String, JsonObject> rows = TABLES.get(table);
        JsonObject row = rows == null || id == null ? null : rows.get(id);
        if (row == null) {
            return null;
        }
        for (Map.Entry<String, JsonElement> e : fields.entrySet()) {
            row.add(e.getKey(), e.getValue().deepCopy());
        }
        String at = now();
        row.addProperty("updatedAt", at);
        return at;
    }

    static synchronized boolean delete(String table, String id) {
        Map<String, JsonObject> rows = TABLES.get(table);
        return rows != null && id != null && rows.remove(id) != null;
    }

    /** Fresh copies of the matching rows in insertion order, after skip, at most limit. */
    static synchronized <T> List<T> select(String table, Class<T> c, Predicate<JsonObject> where, int skip, int limit) {
        List<T> out = new ArrayList<>();
        Map<String, JsonObject> rows = TABLES.get(table);
        if (rows == null) {
            return out;
        }
        int matched = 0;
        for (JsonObject row : rows.values()) {
            if (out.size() >= limit) {
                break;
            }
            if (where.test(row) && matched++ >= skip) {
                out.add(GSON.fromJson(row, c));
            }
        }
        return out;
    }

    /** The class a listener was declared for: the type argument of its anonymous class's superclass. */
    @SuppressWarnings("unchecked")
    static <T> Class<T> typeOf(Object listener) {
        Type t = ((ParameterizedType) listener.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        if (t instanceof ParameterizedType) {
            t = ((ParameterizedType) t).getRawType();
        }
        return (Class<T>) t;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
