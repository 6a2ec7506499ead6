/*
 * Generic reply envelope that Gson fills from the server's status, msg and data keys; only status
 * 1 counts as success.
 */
package com.net.myokhttp;

public class BaseResp<T> {
    private int status;
    private String msg;
    private T data;

    public boolean isSuccess() {
        return status == 1;
    }

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
