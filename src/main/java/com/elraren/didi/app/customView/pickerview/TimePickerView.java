/*
 * Dialog for picking a calendar date, with year, month and day wheels under a bar holding cancel
 * and confirm. The constructor builds the whole layout in code. A change of year or month resets
 * the day wheel's maximum to that month's length. Confirm builds a Date from the three values,
 * passes it to the listener and closes the dialog. setTime loads a date into the wheels in year,
 * month, day order.
 */
package com.elraren.didi.app.customView.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

/**
 * 时间选择对话框：从底部弹出，年、月、日三个滚轮，点“确定”回调所选日期
 */
public class TimePickerView extends Dialog {

    /**
     * 选择的内容
     */
    public enum Type {
        /** 年月日 */
        YEAR_MONTH_DAY
    }

    /**
     * Bounds of the year wheel, which fix the earliest and latest year that can be chosen.
     */
    private static final int START_YEAR = 1900;
    private static final int END_YEAR = 2100;

    private final NumberPicker mYearPicker;
    private final NumberPicker mMonthPicker;
    private final NumberPicker mDayPicker;
    private OnTimeSelectListener mTimeSelectListener;

    /**
     * 选中时间的监听
     */
    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    public TimePickerView(Context context, Type type) {
        super(context);
        // Must be called before setContentView, because a window feature cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (15 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        // 顶部：取消、确定
        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(Color.parseColor("#f5f5f5"));
        TextView cancel = createButton(context, "取消", padding);
        View space = new View(context);
        TextView submit = createButton(context, "确定", padding);
        bar.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // A zero-width spacer with weight 1 takes the free width, pushing cancel to the left edge
        // and confirm to the right.
        bar.addView(space, new LinearLayout.LayoutParams(0, 1, 1.0f));
        bar.addView(submit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // 滚轮：年、月、日
        LinearLayout wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER);
        wheels.setPadding(padding, padding, padding, padding);
        mYearPicker = createPicker(context, START_YEAR, END_YEAR);
        mMonthPicker = createPicker(context, 1, 12);
        // The day wheel allows 31 for every month until updateDayRange narrows it, which happens
        // on a year or month change or in setTime.
        mDayPicker = createPicker(context, 1, 31);
        addWheel(wheels, mYearPicker, "年");
        addWheel(wheels, mMonthPicker, "月");
        addWheel(wheels, mDayPicker, "日");
        root.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        // 年、月变了，日的范围跟着变
        NumberPicker.OnValueChangeListener dayRange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDayRange();
            }
        };
        mYearPicker.setOnValueChangedListener(dayRange);
        mMonthPicker.setOnValueChangedListener(dayRange);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTimeSelectListener != null) {
                    Calendar calendar = Calendar.getInstance();
                    // clear() removes the time of day, so the result is midnight in the default
                    // time zone. Calendar months are 0-based, hence the minus 1. If no listener is
                    // set, confirm only closes the dialog.
                    calendar.clear();
                    calendar.set(mYearPicker.getValue(), mMonthPicker.getValue() - 1, mDayPicker.getValue());
                    mTimeSelectListener.onTimeSelect(calendar.getTime());
                }
                dismiss();
            }
        });

        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private TextView createButton(Context context, String text, int padding) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setTextColor(Color.parseColor("#ef2828"));
        button.setPadding(padding, padding, padding, padding);
        return button;
    }

    private NumberPicker createPicker(Context context, int min, int max) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        // With wrapping off, scrolling stops at the ends, so the month wheel does not jump from 12
        // to 1. Blocking descendant focus keeps the wheel's text field from taking focus.
        picker.setWrapSelectorWheel(false);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        return picker;
    }

    private void addWheel(LinearLayout wheels, NumberPicker picker, String unit) {
        wheels.addView(picker, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView label = new TextView(getContext());
        label.setText(unit);
        label.setTextColor(Color.parseColor("#333333"));
        // 10 dp of right padding separates each unit label from the next wheel.
        label.setPadding(0, 0, (int) (10 * getContext().getResources().getDisplayMetrics().density), 0);
        wheels.addView(label, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** 按所选年月设置当月天数 */
    private void updateDayRange() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // Day 1 of the chosen month lets getActualMaximum read that month's length, e.g. 30 for
        // month 4. If day 31 was selected, lowering the maximum pulls the selection down to the
        // new limit.
        calendar.set(mYearPicker.getValue(), mMonthPicker.getValue() - 1, 1);
        mDayPicker.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    /** 设置显示的时间 */
    public void setTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        // Calendar gives the month 0-based, so it is shifted by one for the 1-based wheel.
        calendar.setTime(date);
        mYearPicker.setValue(calendar.get(Calendar.YEAR));
        mMonthPicker.setValue(calendar.get(Calendar.MONTH) + 1);
        // The day range is updated before the day is set. Otherwise a day like 31 would be clamped
        // by a smaller maximum left from the previous month.
        updateDayRange();
        mDayPicker.setValue(calendar.get(Calendar.DAY_OF_MONTH));
    }

    public void setOnTimeSelectListener(OnTimeSelectListener timeSelectListener) {
        mTimeSelectListener = timeSelectListener;
    }
}
