package com.telrelix.huiboss.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class ToolUtils {
    private final View view;
    private final Activity activity;

    public ToolUtils(View view, Activity activity) {
        this.view = view;
        this.activity = activity;
    }

    public void closeInputMethod() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
