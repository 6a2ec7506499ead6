/*
 * Builds the pad in code as a vertical white panel holding the title, a numeric masked field
 * capped at LENGTH characters, then the cancel label. The text watcher is the only path to the
 * callback. Callers read the digits with getPassword and attach their own click handling to
 * getCancel, since the view sets none.
 */
package com.telrelix.huiboss.old;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A 6-digit payment password pad: a title, the hidden-digit entry and a cancel button. Typing the
 * sixth digit calls OnPasswordInputFinish.
 */
public class PayView extends LinearLayout {
    /**
     * Used by both the length filter and the completion check, so changing it changes both
     * together.
     */
    public static final int LENGTH = 6;

    public interface OnPasswordInputFinish {
        void inputFinish();
    }

    private final TextView title;
    private final EditText input;
    private final TextView cancel;
    /**
     * Null until setOnFinishInput is called; a full entry before then triggers nothing.
     */
    private OnPasswordInputFinish onFinishInput;

    public PayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        // This is 16dp in pixels, e.g. 32 at density 2.0, and it pads both the panel and the
        // cancel row.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(16);
        input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        input.setGravity(Gravity.CENTER);
        input.setLetterSpacing(0.5f);
        cancel = new TextView(context);
        cancel.setText("取消");
        cancel.setGravity(Gravity.CENTER);
        cancel.setPadding(pad, pad, pad, pad);
        addView(title);
        addView(input, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(cancel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, and reaching exactly LENGTH fires the callback. Deleting
                // a digit and typing it back fires it again. A longer paste, cut to LENGTH by the
                // filter, fires it too.
                if (s.length() == LENGTH && onFinishInput != null) {
                    onFinishInput.inputFinish();
                }
            }
        });
    }

    public TextView getTitle() {
        return title;
    }

    public TextView getCancel() {
        return cancel;
    }

    /**
     * Returns the raw digits as entered, so it gives fewer than LENGTH if read before completion.
     */
    public String getPassword() {
        return input.getText().toString();
    }

    public void setOnFinishInput(OnPasswordInputFinish onFinishInput) {
        this.onFinishInput = onFinishInput;
    }
}
