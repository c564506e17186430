/*
 * Queues updates and deletes, taking each object's table, id and fields when queued; doBatch runs
 * them in order in one BmobStore.post task, one BatchResult each.
 */
package cn.bmob.v3;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import cn.bmob.v3.datatype.BatchResult;
import cn.bmob.v3.listener.QueryListListener;

/**
 * Stand-in for the Bmob SDK's BmobBatch: updates and deletes several rows of the in-process store
 * (BmobStore) in one request; one BatchResult per object, in order.
 */
public class BmobBatch {
    private final List<Supplier<BatchResult>> ops = new ArrayList<>();

    public BmobBatch updateBatch(List<BmobObject> objects) {
        for (BmobObject o : objects) {
            final String table = o.table();
            final String id = o.getObjectId();
            final JsonObject fields = o.fields();
            ops.add(() -> new BatchResult(id, BmobStore.update(table, id, fields) != null));
        }
        return this;
    }

    public BmobBatch deleteBatch(List<BmobObject> objects) {
        for (BmobObject o : objects) {
            final String table = o.table();
            final String id = o.getObjectId();
            ops.add(() -> new BatchResult(id, BmobStore.delete(table, id)));
        }
        return this;
    }

    public void doBatch(final QueryListListener<BatchResult> listener) {
        final List<Supplier<BatchResult>> batch = new ArrayList<>(ops);
        ops.clear();
        BmobStore.post(() -> {
            List<BatchResult> results = new ArrayList<>();
            for (Supplier<BatchResult> op : batch) {
                results.add(op.get());
            }
            listener.done(results, null);
        });
    }
}
