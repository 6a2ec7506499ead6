/*
 * Getter and setter holder with no logic, filled by the update check. CenterFragment appends
 * getPath() to Url.IMG_URL to build the download link, and it names the downloaded file with
 * getVersion() plus ".apk".
 */
package com.telrelix.huiboss.bean;

public class PayInfoBean {


    private String compel;
    private String path;
    private String secret_string;
    private String version;
    private String msg;

    /**
     * Independent of msg: each getter returns only what its own setter stored.
     */
    private String mgs;

    public String getMgs() {
        return mgs;
    }

    public void setMgs(String mgs) {
        this.mgs = mgs;
    }

    public String getCompel() {
        return compel;
    }

    public void setCompel(String compel) {
        this.compel = compel;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getSecret_string() {
        return secret_string;
    }

    public void setSecret_string(String secret_string) {
        this.secret_string = secret_string;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
