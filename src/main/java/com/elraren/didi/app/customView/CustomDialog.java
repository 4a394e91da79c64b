/*
 * Builds an alert dialog entirely in code. init lays out a title bar, a divider, a message, a
 * custom-content slot, a horizontal line and a two-button bar inside a rounded white panel 85% as
 * wide as the screen. The with and set methods return the same dialog, so callers chain them
 * before show, and the text setters hide their views when given empty text. getInstance reuses one
 * weakly held dialog while callers keep passing the same context, and show plays the chosen
 * Effectstype animation on the panel once the window is up.
 */
package com.elraren.didi.app.customView;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import com.elraren.didi.app.anim.BaseEffects;
import com.elraren.didi.app.anim.Effectstype;

/**
 * 通用提示框：标题、正文、自定义内容和左右两个按钮，显示时播放动画。
 * 按钮1（左）由 setConfirmClick 绑定，按钮2（右）由 setCancelClick 绑定；按钮文字为空时隐藏该按钮。
 */
public class CustomDialog extends Dialog {

    /** 同一个 context 共用一个对话框 */
    private static WeakReference<CustomDialog> instance;
    /**
     * Both cached references are weak, so the cache alone holds neither the dialog nor its context
     * back from garbage collection.
     */
    private static WeakReference<Context> tmpContext;

    /** 动画时长，-1 时用动画自身的时长 */
    private int mDuration = -1;
    private Effectstype type = null;

    private LinearLayout mParentPanel;
    private LinearLayout mTopPanel;
    private ImageView mIcon;
    private TextView mTitle;
    private View mDivider;
    private TextView mMessage;
    private FrameLayout mCustomPanel;
    private View mHorLine;
    private LinearLayout mButtonPanel;
    private Button mButton1;
    private View mVerLine;
    private Button mButton2;
    private GradientDrawable mDialogBg;

    public CustomDialog(Context context) {
        super(context);
        init(context);
    }

    /** 取得对话框，context 与上次不同时新建 */
    public static CustomDialog getInstance(Context context) {
        // A lock-free read comes first, then a re-read under the class lock, so two callers with a
        // new context build only one dialog. A new dialog is made when the old one or the last
        // context has been collected, or when the context is not equal to the last one.
        CustomDialog dialog = instance == null ? null : instance.get();
        Context last = tmpContext == null ? null : tmpContext.get();
        if (dialog == null || last == null || !last.equals(context)) {
            synchronized (CustomDialog.class) {
                dialog = instance == null ? null : instance.get();
                last = tmpContext == null ? null : tmpContext.get();
                if (dialog == null || last == null || !last.equals(context)) {
                    dialog = new CustomDialog(context);
                    instance = new WeakReference<CustomDialog>(dialog);
                }
            }
        }
        // Recorded on every call, including reuse, so the next call compares against this context.
        tmpContext = new WeakReference<Context>(context);
        return dialog;
    }

    private void init(Context context) {
        // This must come before setContentView, because Dialog rejects feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mParentPanel = new LinearLayout(context);
        mParentPanel.setOrientation(LinearLayout.VERTICAL);
        mDialogBg = new GradientDrawable();
        mDialogBg.setColor(Color.WHITE);
        mDialogBg.setCornerRadius(dp(6));
        // mDialogBg is kept as a field so that withDialogColor can recolour the same drawable
        // later.
        mParentPanel.setBackground(mDialogBg);

        // 标题栏：图标 + 标题
        mTopPanel = new LinearLayout(context);
        mTopPanel.setOrientation(LinearLayout.HORIZONTAL);
        mTopPanel.setGravity(Gravity.CENTER_VERTICAL);
        mTopPanel.setPadding(dp(16), dp(12), dp(16), dp(12));
        mIcon = new ImageView(context);
        mIcon.setVisibility(View.GONE);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dp(24), dp(24));
        iconParams.rightMargin = dp(8);
        mTopPanel.addView(mIcon, iconParams);
        mTitle = new TextView(context);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mTitle.setTextColor(Color.parseColor("#333333"));
        mTopPanel.addView(mTitle, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mParentPanel.addView(mTopPanel, matchWrap());

        mDivider = new View(context);
        mDivider.setBackgroundColor(Color.parseColor("#dddddd"));
        mParentPanel.addView(mDivider, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 1));

        // 正文
        mMessage = new TextView(context);
        mMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mMessage.setTextColor(Color.parseColor("#666666"));
        mMessage.setGravity(Gravity.CENTER);
        mMessage.setPadding(dp(20), dp(24), dp(20), dp(24));
        mParentPanel.addView(mMessage, matchWrap());

        // 自定义内容
        mCustomPanel = new FrameLayout(context);
        mParentPanel.addView(mCustomPanel, matchWrap());

        mHorLine = new View(context);
        mHorLine.setBackgroundColor(Color.parseColor("#dddddd"));
        mParentPanel.addView(mHorLine, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 1));

        // 按钮栏：按钮1（左）| 按钮2（右）
        mButtonPanel = new LinearLayout(context);
        mButtonPanel.setOrientation(LinearLayout.HORIZONTAL);
        mButton1 = createButton(context, "#666666");
        // Zero width with weight 1 splits the bar evenly when both buttons show, and a button set
        // to GONE gives all its space to the other.
        mButtonPanel.addView(mButton1, new LinearLayout.LayoutParams(0, dp(48), 1));
        mVerLine = new View(context);
        mVerLine.setBackgroundColor(Color.parseColor("#dddddd"));
        mButtonPanel.addView(mVerLine, new LinearLayout.LayoutParams(1,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mButton2 = createButton(context, "#e74c3c");
        mButtonPanel.addView(mButton2, new LinearLayout.LayoutParams(0, dp(48), 1));
        mParentPanel.addView(mButtonPanel, matchWrap());

        setContentView(mParentPanel);
        Window window = getWindow();
        // The transparent window background lets the panel's rounded corners show instead of the
        // default dialog frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The width is 85% of the screen's pixel width, so a 1080px screen gives 918px, and the
        // height wraps the panel.
        window.setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.85f),
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private Button createButton(Context context, String color) {
        Button button = new Button(context);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setTextColor(Color.parseColor(color));
        button.setGravity(Gravity.CENTER);
        return button;
    }

    private LinearLayout.LayoutParams matchWrap() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private int dp(float dip) {
        return (int) (dip * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    /** 隐藏按钮栏上方的横线 */
    public CustomDialog hideHorLine() {
        mHorLine.setVisibility(View.GONE);
        return this;
    }

    /** 标题，null 时隐藏标题栏 */
    public CustomDialog withTitle(CharSequence title) {
        // The title bar and its divider are toggled together, so null or empty text hides both.
        toggleView(mTopPanel, title);
        toggleView(mDivider, title);
        mTitle.setText(title);
        return this;
    }

    public CustomDialog withTitleColor(int color) {
        mTitle.setTextColor(color);
        return this;
    }

    /** 标题下分隔线颜色 */
    public CustomDialog withDividerColor(int color) {
        mDivider.setBackgroundColor(color);
        return this;
    }

    /** 正文，null 时隐藏；有正文时清掉之前的自定义内容 */
    public CustomDialog withMessage(CharSequence msg) {
        toggleView(mMessage, msg);
        mMessage.setText(msg);
        // Any non-empty message empties the custom panel, so setCustomView must come after
        // withMessage to show both; setCustomView itself leaves the message visible.
        if (!TextUtils.isEmpty(msg)) {
            mCustomPanel.removeAllViews();
        }
        return this;
    }

    public CustomDialog withMessageColor(int color) {
        mMessage.setTextColor(color);
        return this;
    }

    /** 对话框背景色 */
    public CustomDialog withDialogColor(int color) {
        mDialogBg.setColor(color);
        // Setting mDialogBg again also restores it after withDialogColorBg has replaced the
        // background with a resource.
        mParentPanel.setBackground(mDialogBg);
        return this;
    }

    /** 对话框背景资源 */
    public CustomDialog withDialogColorBg(int resId) {
        mParentPanel.setBackgroundResource(resId);
        return this;
    }

    /** 标题图标 */
    public CustomDialog withIcon(Drawable icon) {
        mIcon.setVisibility(icon == null ? View.GONE : View.VISIBLE);
        mIcon.setImageDrawable(icon);
        return this;
    }

    public CustomDialog isCancelableOnTouchOutside(boolean cancelable) {
        setCanceledOnTouchOutside(cancelable);
        return this;
    }

    /** 动画时长(ms) */
    public CustomDialog withDuration(int duration) {
        this.mDuration = duration;
        return this;
    }

    /** 显示动画 */
    public CustomDialog withEffect(Effectstype type) {
        this.type = type;
        return this;
    }

    /** 按钮1（左）文字，为空时隐藏 */
    public CustomDialog withButton1Text(CharSequence text) {
        mButton1.setText(text);
        // Visibility is set before updateButtonPanel reads it, so the bar and the lines reflect
        // this call.
        toggleView(mButton1, text);
        updateButtonPanel();
        return this;
    }

    /** 按钮2（右）文字，为空时隐藏 */
    public CustomDialog withButton2Text(CharSequence text) {
        mButton2.setText(text);
        toggleView(mButton2, text);
        updateButtonPanel();
        return this;
    }

    /** 自定义内容，替换之前的自定义内容 */
    public CustomDialog setCustomView(View view, Context context) {
        mCustomPanel.removeAllViews();
        // A view still attached elsewhere is detached first, since addView throws for a child that
        // already has a parent.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        mCustomPanel.addView(view);
        return this;
    }

    /** 按钮1（左）点击 */
    public CustomDialog setConfirmClick(View.OnClickListener click) {
        mButton1.setOnClickListener(click);
        return this;
    }

    /** 按钮2（右）点击 */
    public CustomDialog setCancelClick(View.OnClickListener click) {
        mButton2.setOnClickListener(click);
        return this;
    }

    /** 有按钮时显示按钮栏和上方横线，两个按钮都在时显示中间竖线 */
    private void updateButtonPanel() {
        boolean show1 = mButton1.getVisibility() == View.VISIBLE;
        boolean show2 = mButton2.getVisibility() == View.VISIBLE;
        // The horizontal line is only ever switched on here, never off. With no buttons the bar is
        // gone but the line keeps its last visibility, and any visible button undoes hideHorLine.
        mButtonPanel.setVisibility(show1 || show2 ? View.VISIBLE : View.GONE);
        mVerLine.setVisibility(show1 && show2 ? View.VISIBLE : View.GONE);
        if (show1 || show2) {
            mHorLine.setVisibility(View.VISIBLE);
        }
    }

    private void toggleView(View view, CharSequence text) {
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void show() {
        // super.show() runs first so the panel is attached to the window when the animation starts
        // on it.
        super.show();
        if (type != null) {
            start(type);
        }
    }

    private void start(Effectstype type) {
        BaseEffects animator = type.getAnimator();
        // A value of -1 keeps the animator's own duration; any other value is used by its
        // magnitude, so withDuration(-500) runs for 500ms.
        if (mDuration != -1) {
            animator.setDuration(Math.abs(mDuration));
        }
        animator.start(mParentPanel);
    }
}
