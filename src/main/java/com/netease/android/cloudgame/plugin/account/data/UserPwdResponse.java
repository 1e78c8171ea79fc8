/*
 * Gson model of an account's password-status reply. It says whether a password is set and whether
 * to skip the password prompt, and carries the key, iv, random text and salt for a password login.
 * hasPwd and ignorePwdPopup are boxed Booleans, so a missing key gives null rather than false, and
 * callers must null-check before unboxing. isRegistered starts as true, which stands when the
 * reply omits "is_registered".
 */
package com.netease.android.cloudgame.plugin.account.data;

import com.netease.android.cloudgame.network.SimpleHttp;

import com.google.gson.annotations.SerializedName;

public final class UserPwdResponse extends SimpleHttp.Response {
    @SerializedName("has_pwd")
    private Boolean hasPwd;

    @SerializedName("ignore_pwd_popup")
    private Boolean ignorePwdPopup;

    @SerializedName("pwd_encrypt_key")
    private String pwdEncryptKey;

    /**
     * "login_iv" arrives as a long, unlike the key, random text and salt, which are strings; a
     * missing key gives 0.
     */
    @SerializedName("login_iv")
    private long pwdEncryptIv;

    @SerializedName("login_random_text")
    private String loginRandomText;

    @SerializedName("is_registered")
    private boolean isRegistered = true;

    @SerializedName("user_pwd_login_salt")
    private String pwdLoginSalt;

    public Boolean getHasPwd() {
        return hasPwd;
    }

    public Boolean getIgnorePwdPopup() {
        return ignorePwdPopup;
    }

    public String getLoginRandomText() {
        return loginRandomText;
    }

    public long getPwdEncryptIv() {
        return pwdEncryptIv;
    }

    public String getPwdEncryptKey() {
        return pwdEncryptKey;
    }

    public String getPwdLoginSalt() {
        return pwdLoginSalt;
    }

    public boolean isRegistered() {
        return isRegistered;
    }

    public void setHasPwd(Boolean hasPwd) {
        this.hasPwd = hasPwd;
    }

    public void setIgnorePwdPopup(Boolean ignorePwdPopup) {
        this.ignorePwdPopup = ignorePwdPopup;
    }

    public void setLoginRandomText(String loginRandomText) {
        this.loginRandomText = loginRandomText;
    }

    public void setPwdEncryptIv(long pwdEncryptIv) {
        this.pwdEncryptIv = pwdEncryptIv;
    }

    public void setPwdEncryptKey(String pwdEncryptKey) {
        this.pwdEncryptKey = pwdEncryptKey;
    }

    public void setPwdLoginSalt(String pwdLoginSalt) {
        this.pwdLoginSalt = pwdLoginSalt;
    }

    public void setRegistered(boolean registered) {
        this.isRegistered = registered;
    }
}
