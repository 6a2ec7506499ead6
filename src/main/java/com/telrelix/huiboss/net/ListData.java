/*
 * Generic list wrapper read from a list key; Gson needs a TypeToken to fill T.
 */
package com.telrelix.huiboss.net;

import java.util.List;

public class ListData<T> {
    private List<T> list;

    public List<T> getList() {
        return list;
    }
}
