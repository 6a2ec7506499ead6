/*
 * Drops clicks that ClickUtil counts as fast and passes the rest to onclick, which subclasses
 * implement.
 */
package com.telrelix.huiboss.util;

import android.view.View;

public abstract class OnClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        if (!ClickUtil.isFastClick()) {
            onclick(v);
        }
    }

    protected abstract void onclick(View v);
}
