package cn.bmob.v3;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.bmob.v3.datatype.BmobQueryResult;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SQLQueryListener;

/**
 * Stand-in for the Bmob SDK's BmobQuery: looks rows up in the in-process store (BmobStore); the
 * table is the listener's type argument. BQL is understood for "SELECT * FROM T [WHERE ...]" with
 * column = value terms (value ?, 'text', a number, true or false) joined by and / or.
 */
public class BmobQuery<T> extends BmobQueryBase {
    private static final Pattern SELECT = Pattern.compile("(?is)\\s*select\\s+\\*\\s+from\\s+(\\w+)(?:\\s+where\\s+(.*?))?\\s*;?\\s*");
    private static final Pattern TERM = Pattern.compile("(?is)\\s*(\\w+)\\s*=\\s*(\\?|'[^']*'|\"[^\"]*\"|[-\\w.]+)\\s*(?:(and|or)(?=\\s)|$)");

    private String sql;
    private Object[] params;

    public BmobQuery<T> addWhereEqualTo(String key, Object value) {
        final JsonElement v = BmobStore.GSON.toJsonTree(value);
        wheres.add(row -> v.equals(row.get(key)));
        return this;
    }

    public BmobQuery<T> addWhereContains(String key, String value) {
        wheres.add(row -> {
            JsonElement e = row.get(key);
            return e != null && e.isJsonPrimitive() && e.getAsString().contains(value);
        });
        return this;
    }

    public BmobQuery<T> setSkip(int skip) {
        this.skip = skip;
        return this;
    }

    public BmobQuery<T> setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    /**
     * The stub queries the in-process BmobStore, not the Bmob cloud, so no network error can reach
     * the listener. It always passes null for the exception and still answers later on the main
     * thread.
     */
    public void findObjects(final FindListener<T> listener) {
        final Class<T> c = BmobStore.typeOf(listener);
        final Predicate<JsonObject> where = where();
        final int skip = this.skip;
        final int limit = this.limit;
        BmobStore.post(() -> listener.done(BmobStore.select(c.getSimpleName(), c, where, skip, limit), null));
    }

    public void setSQL(String sql) {
        this.sql = sql;
    }

    public void setPreparedParams(Object[] params) {
        this.params = params;
    }

    public void doSQLQuery(SQLQueryListener<T> listener) {
        doSQLQuery(sql, params, listener);
    }

    public void doSQLQuery(String sql, SQLQueryListener<T> listener) {
        doSQLQuery(sql, null, listener);
    }

    private void doSQLQuery(String sql, Object[] params, final SQLQueryListener<T> listener) {
        final Class<T> c = BmobStore.typeOf(listener);
        final int skip = this.skip;
        final int limit = this.limit;
        Matcher m = sql == null ? null : SELECT.matcher(sql);
        final Predicate<JsonObject> where = m != null && m.matches() ? parseWhere(m.group(2), params) : null;
        // BQL outside this SELECT grammar, or a ? with no parameter left, fails here before any
        // lookup. The stub's BmobException carries only this message, whereas the Bmob service
        // would judge the statement itself.
        if (where == null) {
            BmobStore.post(() -> listener.done(null, new BmobException("unsupported BQL: " + sql)));
            return;
        }
        final String table = m.group(1);
        BmobStore.post(() -> listener.done(new BmobQueryResult<>(BmobStore.select(table, c, where, skip, limit)), null));
    }

    /** Terms joined by and bind tighter than or; null when the text is not understood. */
    private static Predicate<JsonObject> parseWhere(String text, Object[] params) {
        if (text == null) {
            return row -> true;
        }
        final List<List<Predicate<JsonObject>>> anyOf = new ArrayList<>();
        List<Predicate<JsonObject>> allOf = new ArrayList<>();
        anyOf.add(allOf);
        Matcher m = TERM.matcher(text);
        int at = 0;
        int param = 0;
        while (at < text.length()) {
            m.region(at, text.length());
            if (!m.lookingAt()) {
                return null;
            }
            String key = m.group(1);
            String lit = m.group(2);
            JsonElement v;
            if (lit.equals("?")) {
                if (params == null || param >= params.length) {
                    return null;
                }
                v = BmobStore.GSON.toJsonTree(params[param++]);
            } else if (lit.startsWith("'") || lit.startsWith("\"")) {
                v = new JsonPrimitive(lit.substring(1, lit.length() - 1));
            } else if (lit.equalsIgnoreCase("true") || lit.equalsIgnoreCase("false")) {
                v = new JsonPrimitive(Boolean.parseBoolean(lit));
            } else {
                try {
                    v = new JsonPrimitive(Double.parseDouble(lit));
                } catch (NumberFormatException e) {
                    return null;
                }
            }
            final JsonElement value = v;
            allOf.add(row -> value.equals(row.get(key)));
            at = m.end();
            if ("or".equalsIgnoreCase(m.group(3))) {
                allOf = new ArrayList<>();
                anyOf.add(allOf);
            } else if (m.group(3) == null && at < text.length()) {
                return null;
            }
        }
        if (allOf.isEmpty()) {
            return null;
        }
        return row -> {
            for (List<Predicate<JsonObject>> group : anyOf) {
                boolean all = true;
                for (Predicate<JsonObject> p : group) {
                    all &= p.test(row);
                }
                if (all) {
                    return true;
                }
            }
            return false;
        };
    }
}
