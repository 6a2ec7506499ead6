/*
 * Two dialog builders: a yes/no confirm in the dialog_alert style, and a full-width list sheet in
 * my_dialog style, pinned to the bottom, that closes after any pick.
 */
package com.telrelix.huiboss.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.telrelix.huiboss.R;

public class DialogUtil {
    /**
     * onPositive may be null; the button then only dismisses the dialog, like cancel.
     */
    public static void confirm(Context context, String message, DialogInterface.OnClickListener onPositive) {
        new AlertDialog.Builder(context, R.style.dialog_alert)
                .setMessage(message)
                .setPositiveButton("确定", onPositive)
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * listener must be non-null: it runs on the tap, and then the dialog is dismissed.
     */
    public static void bottomList(Context context, String[] items, final AdapterView.OnItemClickListener listener) {
        final Dialog dialog = new Dialog(context, R.style.my_dialog);
        ListView listView = new ListView(context);
        listView.setBackgroundResource(R.color.white);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemClick(parent, view, position, id);
                dialog.dismiss();
            }
        });
        dialog.setContentView(listView);
        // Set after setContentView and before show. Gravity pins the sheet to the bottom,
        // MATCH_PARENT stretches it to the screen width, and WRAP_CONTENT keeps it only as tall as
        // its rows.
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }
}
