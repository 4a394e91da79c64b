/*
 * Six-digit password entry built from two stacked layers in a FrameLayout. Underneath, a
 * transparent number EditText holds the real text and takes the keyboard. On top, a row of six
 * bordered boxes shows a dot for each digit. A text watcher keeps the boxes in step and passes
 * each new value to the listener, with a finish call once six digits are in. onMeasure supplies a
 * default height when the parent does not fix one.
 */
package com.elraren.didi.app.customView.gridpasswordview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 六格密码输入框：底下一个透明的输入框接收数字，上面六个格子显示圆点，输满六位回调完成
 */
public class GridPasswordView extends FrameLayout {

    /** 密码位数 */
    private static final int PASSWORD_LENGTH = 6;
    /**
     * Shared by the outer border and the dividers between boxes.
     */
    private static final int LINE_COLOR = Color.parseColor("#cccccc");

    /** 接收输入的透明输入框 */
    private EditText mInputView;
    /** 六个格子 */
    private TextView[] mBoxViews;
    private OnPasswordChangedListener mListener;
    /** 格子默认高度 */
    private int mBoxHeight;

    /**
     * 密码变化监听
     */
    public interface OnPasswordChangedListener {
        /** 密码变化 */
        void onTextChanged(String psw);

        /** 输满六位 */
        void onInputFinish(String psw);
    }

    public GridPasswordView(Context context) {
        super(context);
        init(context);
    }

    public GridPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GridPasswordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        float density = getResources().getDisplayMetrics().density;
        // 45 dp in pixels, e.g. 135 px at density 3.
        mBoxHeight = (int) (45 * density);

        mInputView = new EditText(context);
        mInputView.setBackgroundColor(Color.TRANSPARENT);
        // Text, background and cursor are all hidden so only the boxes above show the input, while
        // the EditText keeps focus and the real digits.
        mInputView.setTextColor(Color.TRANSPARENT);
        mInputView.setCursorVisible(false);
        // The numeric password type asks the keyboard for digits. The length filter blocks a
        // seventh character, so the watcher never sees more than six.
        mInputView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        mInputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(PASSWORD_LENGTH)});
        addView(mInputView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // 格子在输入框上面，不接收点击，点击落到输入框上
        LinearLayout boxes = new LinearLayout(context);
        GradientDrawable border = new GradientDrawable();
        border.setColor(Color.WHITE);
        // The stroke is at least one pixel, because at density 0.75 the cast alone would give 0
        // and the border would vanish.
        border.setStroke(Math.max(1, (int) density), LINE_COLOR);
        boxes.setBackground(border);
        mBoxViews = new TextView[PASSWORD_LENGTH];
        for (int i = 0; i < PASSWORD_LENGTH; i++) {
            // A divider goes before every box except the first, giving five dividers between six
            // boxes.
            if (i > 0) {
                View line = new View(context);
                line.setBackgroundColor(LINE_COLOR);
                boxes.addView(line, new LinearLayout.LayoutParams(Math.max(1, (int) density),
                        LayoutParams.MATCH_PARENT));
            }
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setTextColor(Color.parseColor("#333333"));
            box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            // Zero width with weight 1 splits the width left after the dividers equally among the
            // boxes.
            boxes.addView(box, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
            mBoxViews[i] = box;
        }
        // Added after the EditText, so this row draws over the input field.
        addView(boxes, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mInputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every change, including clearPassword. Boxes whose index is below the
                // text length show a dot and the rest are emptied, so "123" fills boxes 0 to 2.
                String psw = s.toString();
                for (int i = 0; i < PASSWORD_LENGTH; i++) {
                    mBoxViews[i].setText(i < psw.length() ? "●" : "");
                }
                if (mListener != null) {
                    mListener.onTextChanged(psw);
                    // The finish call follows onTextChanged and happens only when the length
                    // reaches six. Both calls are skipped when no listener is set.
                    if (psw.length() == PASSWORD_LENGTH) {
                        mListener.onInputFinish(psw);
                    }
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 高度不固定时用格子的默认高度
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(mBoxHeight + getPaddingTop() + getPaddingBottom(),
                    MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /** 清空密码 */
    public void clearPassword() {
        // Setting empty text triggers the watcher, so the boxes clear and the listener receives an
        // empty string.
        mInputView.setText("");
    }

    public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
        mListener = listener;
    }

    /** 隐藏软键盘 */
    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token comes from the hidden input field, which is the view that holds
        // keyboard focus.
        imm.hideSoftInputFromWindow(mInputView.getWindowToken(), 0);
    }
}
