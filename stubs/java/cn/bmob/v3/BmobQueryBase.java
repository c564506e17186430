package cn.bmob.v3;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Stand-in for the Bmob SDK's query, the part that does not depend on BmobQuery's type parameter:
 * the conditions, paging and the Rx lookup in the in-process store (BmobStore). Being non-generic,
 * findObjectsObservable keeps its signature when called on a raw BmobQuery.
 */
public abstract class BmobQueryBase {
    final List<Predicate<JsonObject>> wheres = new ArrayList<>();
    int skip;
    int limit = Integer.MAX_VALUE;

    /** All conditions so far, joined by and; later conditions do not change it. */
    Predicate<JsonObject> where() {
        final List<Predicate<JsonObject>> copy = new ArrayList<>(wheres);
        return row -> {
            for (Predicate<JsonObject> p : copy) {
                if (!p.test(row)) {
                    return false;
                }
            }
            return true;
        };
    }

    /** The matching rows of the class's table; emitted on the main thread. */
    public <T> Observable<List<T>> findObjectsObservable(final Class<T> c) {
        final Predicate<JsonObject> where = where();
        final int skip = this.skip;
        final int limit = this.limit;
        return Observable.fromCallable(() -> BmobStore.select(c.getSimpleName(), c, where, skip, limit))
                .subscribeOn(AndroidSchedulers.mainThread());
    }
}
