/*
 * Immutable holder for one SIP account's settings, with field-by-field equality, hashing and a
 * readable string form. The four string fields are checked for null when the object is built. Port
 * and transport are stored as given. withDomain makes a copy that keeps the credentials and
 * transport and swaps in a new domain and port.
 */
package app.ui;

import app.support.HashUtils;
import kotlin.jvm.internal.Intrinsics;

/** SIP 账号参数：用户名、认证用户名、密码、域名、端口和传输方式。 */
public final class AccountConfig {
    public final String username;
    public final String authUsername;
    public final String password;
    public final String domain;
    /**
     * Port is a nullable Integer. Two null ports compare equal through Intrinsics.areEqual, and a
     * null port adds 0 to the hash.
     */
    public final Integer port;
    public final TransportType transport;

    public AccountConfig(String username, String authUsername, String password, String domain, Integer port, TransportType transport) {
        Intrinsics.checkNotNullParameter(username, "username");
        Intrinsics.checkNotNullParameter(authUsername, "authUsername");
        Intrinsics.checkNotNullParameter(password, "password");
        Intrinsics.checkNotNullParameter(domain, "domain");
        this.username = username;
        this.authUsername = authUsername;
        this.password = password;
        this.domain = domain;
        this.port = port;
        this.transport = transport;
    }

    /** 复制账号参数，替换域名和端口。 */
    public static AccountConfig withDomain(AccountConfig accountConfig, String domain, Integer port) {
        // The copy is built from the source object's fields. Only domain comes from the caller,
        // and a null domain makes checkNotNullParameter throw before any object is created.
        String username = accountConfig.username;
        String authUsername = accountConfig.authUsername;
        String password = accountConfig.password;
        TransportType transport = accountConfig.transport;
        Intrinsics.checkNotNullParameter(username, "username");
        Intrinsics.checkNotNullParameter(authUsername, "authUsername");
        Intrinsics.checkNotNullParameter(password, "password");
        Intrinsics.checkNotNullParameter(domain, "domain");
        return new AccountConfig(username, authUsername, password, domain, port, transport);
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof AccountConfig)) {
            return false;
        }
        AccountConfig accountConfig = (AccountConfig) object;
        // Every field except transport is compared through Intrinsics.areEqual, which treats two
        // nulls as equal. Transport is compared by identity on the last line.
        if (!Intrinsics.areEqual(this.username, accountConfig.username)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.authUsername, accountConfig.authUsername)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.password, accountConfig.password)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.domain, accountConfig.domain)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.port, accountConfig.port)) {
            return false;
        }
        return this.transport == accountConfig.transport;
    }

    @Override
    public final int hashCode() {
        // The hash folds username, authUsername, password and domain through HashUtils.mixHash
        // with multiplier 31, then adds port and transport. These are the same six fields that
        // equals compares, which keeps the two methods consistent.
        int hash = HashUtils.mixHash(HashUtils.mixHash(HashUtils.mixHash(this.username.hashCode() * 31, 31, this.authUsername), 31, this.password), 31, this.domain);
        Integer port = this.port;
        int iHashCode = (hash + (port == null ? 0 : port.hashCode())) * 31;
        return this.transport.hashCode() + iHashCode;
    }

    @Override
    public final String toString() {
        // HashUtils.beginFields starts the builder and appendFields continues it. The result has
        // the form AccountConfig(username=…, authUsername=…, password=…, domain=…, port=…,
        // transport=…).
        StringBuilder builder = HashUtils.beginFields("AccountConfig(username=", this.username, ", authUsername=", this.authUsername, ", password=");
        HashUtils.appendFields(builder, this.password, ", domain=", this.domain, ", port=");
        return builder.append(this.port).append(", transport=").append(this.transport).append(")").toString();
    }
}
