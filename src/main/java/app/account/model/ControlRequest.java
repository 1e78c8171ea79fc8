/*
 * Holds an account id and name that are fixed at construction, plus a token and a last-login time
 * that can change later. Equality and hashing use only the account id, so two requests for the
 * same account match whatever their tokens.
 */
package app.account.model;

import com.netease.android.cloudgame.utils.ExtFunctionsKt;

public final class ControlRequest {
    private String token;
    private long lastLoginTime;
    private final String accountId;
    private final String accountName;

    public ControlRequest(String accountId, String accountName) {
        this.accountId = accountId;
        this.accountName = accountName;
    }

    public final String getAccountId() {
        return this.accountId;
    }

    public final String getToken() {
        return this.token;
    }

    public final String getAccountName() {
        return this.accountName;
    }

    public final long getLastLoginTime() {
        return this.lastLoginTime;
    }

    public final void setToken(String token) {
        this.token = token;
    }

    // Two keys are equal when their account ids match; other types compare against null.
    @Override
    public boolean equals(Object other) {
        String accountId = this.accountId;
        ControlRequest otherKey = other instanceof ControlRequest ? (ControlRequest) other : null;
        return ExtFunctionsKt.equalsNonEmpty(accountId, otherKey != null ? otherKey.accountId : null);
    }

    @Override
    public int hashCode() {
        // Hashes only accountId, the same field equals compares; a null id gives 0.
        return this.accountId != null ? this.accountId.hashCode() : 0;
    }

    public final void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    @Override
    public String toString() {
        // Prints the id and the token joined by a comma, for example "a1,null" before setToken is
        // called.
        return this.accountId + "," + this.token;
    }
}
