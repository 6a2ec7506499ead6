// Stand-in for cn.aigestudio.wheelpicker:WheelPicker (WheelPicker): a vertical wheel of items; drag or tap a row to select it.
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

public class WheelPicker extends View {
    private static final int VISIBLE = 5;
    private List data = new ArrayList();
    private int current;
    private float offset, downY, lastY;
    private boolean atmospheric, indicator;
    private int textColor = 0xFF888888, selectedTextColor = 0xFF333333, indicatorColor = 0xFFCCCCCC;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float itemHeight;
    private OnItemSelectedListener listener;

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
        itemHeight = paint.getTextSize() * 2.2f;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setData(List data) {
        this.data = data == null ? new ArrayList() : data;
        current = Math.max(0, Math.min(current, this.data.size() - 1));
        offset = 0;
        requestLayout();
        invalidate();
    }

    public List getData() {
        return data;
    }

    public int getCurrentItemPosition() {
        return current;
    }

    public void setSelectedItemPosition(int position) {
        if (data.isEmpty()) return;
        current = Math.max(0, Math.min(position, data.size() - 1));
        offset = 0;
        invalidate();
        if (listener != null) listener.onItemSelected(this, data.get(current), current);
    }

    public void setAtmospheric(boolean atmospheric) {
        this.atmospheric = atmospheric;
        invalidate();
    }

    public void setIndicator(boolean indicator) {
        this.indicator = indicator;
        invalidate();
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        invalidate();
    }

    public void setSelectedItemTextColor(int color) {
        selectedTextColor = color;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float w = 0;
        for (Object o : data) w = Math.max(w, paint.measureText(String.valueOf(o)));
        int width = (int) (w + paint.getTextSize() * 2) + getPaddingLeft() + getPaddingRight();
        int height = (int) (itemHeight * VISIBLE) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float baseline = -(paint.ascent() + paint.descent()) / 2;
        for (int i = 0; i < data.size(); i++) {
            float y = cy + (i - current) * itemHeight - offset;
            float distance = Math.abs(y - cy);
            if (distance > cy + itemHeight) continue;
            paint.setColor(distance < itemHeight / 2 ? selectedTextColor : textColor);
            if (atmospheric) paint.setAlpha((int) (255 * Math.max(0.15f, 1 - distance / (cy + itemHeight))));
            canvas.drawText(String.valueOf(data.get(i)), cx, y + baseline, paint);
        }
        if (indicator) {
            paint.setColor(indicatorColor);
            canvas.drawLine(0, cy - itemHeight / 2, getWidth(), cy - itemHeight / 2, paint);
            canvas.drawLine(0, cy + itemHeight / 2, getWidth(), cy + itemHeight / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data.isEmpty()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                downY = lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                offset += lastY - event.getY();
                offset = Math.max(-current * itemHeight, Math.min(offset, (data.size() - 1 - current) * itemHeight));
                lastY = event.getY();
                invalidate();
                break;
            // Releasing the finger snaps straight to the nearest row, with no fling and no
            // settling animation, unlike the library, which keeps scrolling with the gesture's
            // speed before it stops.
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getY() - downY) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    offset = event.getY() - getHeight() / 2f;
                    performClick();
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                setSelectedItemPosition(current + Math.round(offset / itemHeight));
                break;
        }
        return true;
    }
}
