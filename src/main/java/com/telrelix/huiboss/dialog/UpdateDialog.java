/*
 * Version prompt that shows info's version and msg and reports the user's choice; neither button
 * dismisses, leaving that to the listener.
 */
package com.telrelix.huiboss.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telrelix.huiboss.R;
import com.telrelix.huiboss.bean.PayInfoBean;

/**
 * New-version prompt. type 1 is a forced update and has no "later" button. back("1") means update
 * now, back("0") later.
 */
public class UpdateDialog extends Dialog {
    private final int type;
    private final String msg;
    /**
     * Only getVersion is read here, so info must be non-null before onCreate.
     */
    private final PayInfoBean info;
    private final OnCustomDialogListener listener;

    public interface OnCustomDialogListener {
        void back(String state);
    }

    public UpdateDialog(Context context, int type, String msg, PayInfoBean info, OnCustomDialogListener listener) {
        super(context, R.style.my_dialog);
        this.type = type;
        this.msg = msg;
        this.info = info;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update);
        // Outside touches are ignored; the buttons are the exits offered on screen.
        setCanceledOnTouchOutside(false);
        ((TextView) findViewById(R.id.tv_version)).setText("发现新版本 " + info.getVersion());
        ((TextView) findViewById(R.id.tv_msg)).setText(msg);
        View later = findViewById(R.id.btn_later);
        // GONE also removes the button's space from the layout rather than just hiding it.
        later.setVisibility(type == 1 ? View.GONE : View.VISIBLE);
        later.setOnClickListener(v -> listener.back("0"));
        findViewById(R.id.btn_update).setOnClickListener(v -> listener.back("1"));
    }
}
