/*
 * Consent dialog with two policy links and two answer buttons; neither button dismisses, so the
 * listener closes the dialog it receives.
 */
package com.telrelix.huiboss.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.telrelix.huiboss.R;
import com.telrelix.huiboss.central.WebViewActivity;

/**
 * First-launch consent. back("2", dialog) when the user agrees, back("1", dialog) when not.
 */
public class PrivacyPolicyDialog extends Dialog {
    private final OnCustomDialogListener listener;

    public interface OnCustomDialogListener {
        void back(String state, Dialog dialog);
    }

    public PrivacyPolicyDialog(Context context, OnCustomDialogListener listener) {
        super(context, R.style.my_dialog);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_privacy_policy);
        // The back key and outside touches are both blocked, so only the buttons answer.
        setCancelable(false);
        // tv_service sends type 0 and tv_privacy type 1 to WebViewActivity.
        findViewById(R.id.tv_service).setOnClickListener(v -> openPage(0));
        findViewById(R.id.tv_privacy).setOnClickListener(v -> openPage(1));
        findViewById(R.id.btn_disagree).setOnClickListener(v -> listener.back("1", this));
        findViewById(R.id.btn_agree).setOnClickListener(v -> listener.back("2", this));
    }

    private void openPage(int type) {
        Intent intent = new Intent(getContext(), WebViewActivity.class);
        // The receiving activity chooses the page to show from the int extra "type".
        intent.putExtra("type", type);
        getContext().startActivity(intent);
    }
}
