package cn.bmob.v3.exception;

/**
 * Stand-in for the Bmob SDK's BmobException: why a request to the in-process store failed.
 */
public class BmobException extends Exception {
    public BmobException(String message) {
        super(message);
    }
}
