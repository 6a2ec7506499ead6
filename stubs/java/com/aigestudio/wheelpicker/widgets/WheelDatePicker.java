// Stand-in for cn.aigestudio.wheelpicker:WheelPicker (widgets.WheelDatePicker): year, month and day wheels side by side.
package com.aigestudio.wheelpicker.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class WheelDatePicker extends LinearLayout implements WheelPicker.OnItemSelectedListener {
    private static final int MIN_YEAR = 1900, MAX_YEAR = 2100;
    private final WheelPicker yearPicker, monthPicker, dayPicker;

    public WheelDatePicker(Context context) {
        this(context, null);
    }

    public WheelDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        yearPicker = wheel(range(MIN_YEAR, MAX_YEAR), "年");
        monthPicker = wheel(range(1, 12), "月");
        dayPicker = wheel(range(1, 31), "日");
        Calendar now = Calendar.getInstance();
        yearPicker.setSelectedItemPosition(now.get(Calendar.YEAR) - MIN_YEAR);
        monthPicker.setSelectedItemPosition(now.get(Calendar.MONTH));
        dayPicker.setSelectedItemPosition(now.get(Calendar.DAY_OF_MONTH) - 1);
    }

    private WheelPicker wheel(List<Integer> data, String label) {
        WheelPicker picker = new WheelPicker(getContext());
        picker.setData(data);
        picker.setOnItemSelectedListener(this);
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        TextView tv = new TextView(getContext());
        tv.setText(label);
        addView(tv);
        return picker;
    }

    private static List<Integer> range(int from, int to) {
        List<Integer> list = new ArrayList<>();
        for (int i = from; i <= to; i++) list.add(i);
        return list;
    }

    @Override
    public void onItemSelected(WheelPicker picker, Object data, int position) {
        if (picker == dayPicker) return;
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(getCurrentYear(), getCurrentMonth() - 1, 1);
        int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (dayPicker.getData().size() != days) dayPicker.setData(range(1, days));
    }

    public void setAtmospheric(boolean atmospheric) {
        yearPicker.setAtmospheric(atmospheric);
        monthPicker.setAtmospheric(atmospheric);
        dayPicker.setAtmospheric(atmospheric);
    }

    public void setIndicator(boolean indicator) {
        yearPicker.setIndicator(indicator);
        monthPicker.setIndicator(indicator);
        dayPicker.setIndicator(indicator);
    }

    public void setIndicatorColor(int color) {
        yearPicker.setIndicatorColor(color);
        monthPicker.setIndicatorColor(color);
        dayPicker.setIndicatorColor(color);
    }

    public void setSelectedItemTextColor(int color) {
        yearPicker.setSelectedItemTextColor(color);
        monthPicker.setSelectedItemTextColor(color);
        dayPicker.setSelectedItemTextColor(color);
    }

    public void setSelectedYear(int year) {
        yearPicker.setSelectedItemPosition(year - MIN_YEAR);
    }

    public void setSelectedMonth(int month) {
        monthPicker.setSelectedItemPosition(month - 1);
    }

    public void setSelectedDay(int day) {
        dayPicker.setSelectedItemPosition(day - 1);
    }

    public int getCurrentYear() {
        return (Integer) yearPicker.getData().get(yearPicker.getCurrentItemPosition());
    }

    public int getCurrentMonth() {
        return (Integer) monthPicker.getData().get(monthPicker.getCurrentItemPosition());
    }

    public int getCurrentDay() {
        return (Integer) dayPicker.getData().get(dayPicker.getCurrentItemPosition());
    }

    public Date getCurrentDate() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(getCurrentYear(), getCurrentMonth() - 1, getCurrentDay());
        return c.getTime();
    }
}
