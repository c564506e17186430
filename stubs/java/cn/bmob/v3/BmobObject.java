package cn.bmob.v3;

import com.google.gson.JsonObject;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

/**
 * Stand-in for the Bmob SDK's BmobObject: a row of the in-process store (BmobStore) in the table
 * named after the bean's class; the request is taken when called and answered on the main thread.
 */
public class BmobObject {
    private String objectId;
    private String createdAt;
    private String updatedAt;

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    /** "yyyy-MM-dd HH:mm:ss" */
    public String getCreatedAt() {
        return createdAt;
    }

    String table() {
        return getClass().getSimpleName();
    }

    /** The columns an update sends: every non-null field except the ones the store keeps. */
    JsonObject fields() {
        JsonObject fields = BmobStore.GSON.toJsonTree(this).getAsJsonObject();
        fields.remove("objectId");
        fields.remove("createdAt");
        fields.remove("updatedAt");
        return fields;
    }

    public void save(final SaveListener<String> listener) {
        final String table = table();
        final JsonObject row = fields();
        BmobStore.post(() -> {
            String id = BmobStore.insert(table, row);
            objectId = id;
            createdAt = row.get("createdAt").getAsString();
            updatedAt = createdAt;
            listener.done(id, null);
        });
    }

    public void update(UpdateListener listener) {
        update(objectId, listener);
    }

    public void update(final String objectId, final UpdateListener listener) {
        final String table = table();
        final JsonObject fields = fields();
        BmobStore.post(() -> {
            String at = BmobStore.update(table, objectId, fields);
            if (at == null) {
                listener.done(new BmobException("object not found for objectId: " + objectId));
            } else {
                updatedAt = at;
                listener.done(null);
            }
        });
    }

    public void delete(UpdateListener listener) {
        delete(objectId, listener);
    }

    public void delete(final String objectId, final UpdateListener listener) {
        final String table = table();
        BmobStore.post(() -> listener.done(BmobStore.delete(table, objectId)
                ? null : new BmobException("object not found for objectId: " + objectId)));
    }
}
