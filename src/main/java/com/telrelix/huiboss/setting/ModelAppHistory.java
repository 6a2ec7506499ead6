/*
 * One history entry with version, addtime and update_content strings, exposed by getters only;
 * Serializable, so entries can go in an Intent extra.
 */
package com.telrelix.huiboss.setting;

import java.io.Serializable;

public class ModelAppHistory implements Serializable {
    private String version;
    private String addtime;
    private String update_content;

    public String getVersion() {
        return version;
    }

    public String getAddtime() {
        return addtime;
    }

    public String getUpdate_content() {
        return update_content;
    }
}
