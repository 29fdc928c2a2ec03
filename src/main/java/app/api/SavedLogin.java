/*
 * Username, password and auto-login flag held together as one immutable value. Equality and
 * hashing cover all three fields.
 */
package app.api;

import kotlin.jvm.internal.Intrinsics;

public final class SavedLogin {
    public final String username;
    public final String password;
    public final boolean autoLogin;

    public SavedLogin(String username, String password, boolean autoLogin) {
        this.username = username;
        this.password = password;
        this.autoLogin = autoLogin;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SavedLogin)) {
            return false;
        }
        SavedLogin savedLogin = (SavedLogin) obj;
        return Intrinsics.areEqual(this.username, savedLogin.username) && Intrinsics.areEqual(this.password, savedLogin.password) && this.autoLogin == savedLogin.autoLogin;
    }

    public int hashCode() {
        // Equals the usual fold (username*31 + password)*31 + autoLogin, written innermost first.
        return Boolean.hashCode(this.autoLogin) + ((this.password.hashCode() + (this.username.hashCode() * 31)) * 31);
    }

    public String toString() {
        return "SavedLogin(username=" + this.username + ", password=" + this.password + ", autoLogin=" + this.autoLogin + ")";
    }
}
