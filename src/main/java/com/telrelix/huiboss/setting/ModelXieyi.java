/*
 * Read-only holder of addtime, content and file_path strings; Serializable, so an instance can
 * travel in an Intent extra or Bundle.
 */
package com.telrelix.huiboss.setting;

import java.io.Serializable;

public class ModelXieyi implements Serializable {
    private String addtime;
    private String content;
    private String file_path;

    public String getAddtime() {
        return addtime;
    }

    public String getContent() {
        return content;
    }

    public String getFile_path() {
        return file_path;
    }
}
