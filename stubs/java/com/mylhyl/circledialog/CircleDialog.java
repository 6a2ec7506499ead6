// Stand-in for com.mylhyl:circleDialog (CircleDialog): a message dialog with positive/negative buttons shown as a DialogFragment.
package com.mylhyl.circledialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.params.ButtonParams;

public class CircleDialog {

    public static class Builder {
        CharSequence text;
        int textColor = 0xFF333333;
        float width = 0.9f;
        String positiveText, negativeText;
        View.OnClickListener positiveListener, negativeListener;
        final ButtonParams positiveParams = new ButtonParams();
        final ButtonParams negativeParams = new ButtonParams();

        public Builder setText(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder setTextColor(int color) {
            textColor = color;
            return this;
        }

        public Builder setWidth(float width) {
            this.width = width;
            return this;
        }

        public Builder setPositive(String text, View.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder configPositive(ConfigButton config) {
            config.onConfig(positiveParams);
            return this;
        }

        public Builder setNegative(String text, View.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public DialogFragment show(FragmentManager manager) {
            BaseCircleDialog dialog = new BaseCircleDialog();
            dialog.builder = this;
            dialog.show(manager, "circleDialog");
            return dialog;
        }
    }

    public static class BaseCircleDialog extends DialogFragment {
        Builder builder;

        /**
         * Builds a plain platform AlertDialog, unlike the library, which draws its own rounded
         * layout; only the message, the button texts and colours and the width carry over.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final AlertDialog.Builder b = new AlertDialog.Builder(requireContext());
            if (builder == null) {
                dismissAllowingStateLoss();
                return b.create();
            }
            b.setMessage(builder.text);
            if (builder.positiveText != null) b.setPositiveButton(builder.positiveText, click(builder.positiveListener));
            if (builder.negativeText != null) b.setNegativeButton(builder.negativeText, click(builder.negativeListener));
            return b.create();
        }

        private DialogInterface.OnClickListener click(final View.OnClickListener listener) {
            return new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) listener.onClick(((AlertDialog) dialog).getButton(which));
                }
            };
        }

        @Override
        public void onStart() {
            super.onStart();
            AlertDialog dialog = (AlertDialog) getDialog();
            if (builder == null || dialog == null) return;
            TextView message = dialog.findViewById(android.R.id.message);
            if (message != null) message.setTextColor(builder.textColor);
            if (dialog.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(builder.positiveParams.textColor);
            }
            if (dialog.getButton(DialogInterface.BUTTON_NEGATIVE) != null) {
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(builder.negativeParams.textColor);
            }
            int screen = getResources().getDisplayMetrics().widthPixels;
            dialog.getWindow().setLayout((int) (screen * builder.width), WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }
}
