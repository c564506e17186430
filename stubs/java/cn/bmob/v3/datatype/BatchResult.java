package cn.bmob.v3.datatype;

/**
 * Stand-in for the Bmob SDK's BatchResult: the outcome of one object of a BmobBatch.
 */
public class BatchResult {
    private final String objectId;
    private final boolean success;

    public BatchResult(String objectId, boolean success) {
        this.objectId = objectId;
        this.success = success;
    }

    @Override
    public String toString() {
        return "BatchResult{objectId='" + objectId + "', success=" + success + '}';
    }
}
