package cn.bmob.v3;

import cn.bmob.v3.listener.SaveListener;

/**
 * Stand-in for the Bmob SDK's BmobUser. There is no account service: login signs in the account it
 * is given and keeps it in memory as the current user until logOut.
 */
public class BmobUser extends BmobObject {
    private static BmobUser sCurrentUser;

    private String username;
    private String password;
    private String email;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @SuppressWarnings("unchecked")
    public <T> void login(final SaveListener<T> listener) {
        BmobStore.post(() -> {
            synchronized (BmobUser.class) {
                sCurrentUser = this;
            }
            listener.done((T) this, null);
        });
    }

    /** A copy of the signed-in user as the given class, or null when nobody is signed in. */
    public static synchronized <T> T getCurrentUser(Class<T> c) {
        return sCurrentUser == null ? null : BmobStore.GSON.fromJson(BmobStore.GSON.toJsonTree(sCurrentUser), c);
    }

    public static synchronized void logOut() {
        sCurrentUser = null;
    }
}
