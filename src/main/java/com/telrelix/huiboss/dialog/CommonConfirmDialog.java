/*
 * Dialog whose buttons report through OnCloseListener; confirm leaves the dialog open, so the
 * listener decides when to dismiss it.
 */
package com.telrelix.huiboss.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.telrelix.huiboss.R;

/**
 * A message with cancel and confirm. Cancel dismisses the dialog itself; both report to the
 * listener.
 */
public class CommonConfirmDialog extends Dialog {
    private final String msg;
    private final OnCloseListener listener;

    public interface OnCloseListener {
        void onClick(Dialog dialog, boolean confirm);
    }

    public CommonConfirmDialog(Context context, int themeResId, String msg, OnCloseListener listener) {
        super(context, themeResId);
        this.msg = msg;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common_confirm);
        // Outside touches are ignored, but setCancelable is not called, so the back key can still
        // cancel without any listener call.
        setCanceledOnTouchOutside(false);
        ((TextView) findViewById(R.id.tv_msg)).setText(msg);
        findViewById(R.id.btn_cancel).setOnClickListener(v -> {
            dismiss();
            // Dismiss comes first, so the listener sees a dialog already closing.
            listener.onClick(this, false);
        });
        findViewById(R.id.btn_confirm).setOnClickListener(v -> listener.onClick(this, true));
    }
}
