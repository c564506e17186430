package cn.bmob.v3.datatype;

/**
 * Stand-in for the Bmob SDK's BmobFile: a stored file column, read back for its URL.
 */
public class BmobFile {
    private String url;

    public String getFileUrl() {
        return url;
    }
}
