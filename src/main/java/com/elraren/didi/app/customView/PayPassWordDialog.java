/*
 * Full-screen payment password dialog. The constructor inflates the layout, injects the annotated
 * views and installs the show and tap handlers, and getInstance hands out one cached dialog per
 * context. The with and isCancelable setters only store state or change views, and return this for
 * chaining. type and mDuration are read in the show listener, so they must be set before show() to
 * affect that showing. Each show clears the entered password and runs the entrance animation on
 * the root layout, and each dismiss first hides the soft keyboard.
 */
package com.elraren.didi.app.customView;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elraren.didi.R;
import com.elraren.didi.app.anim.BaseEffects;
import com.elraren.didi.app.anim.Effectstype;
import com.elraren.didi.app.customView.gridpasswordview.GridPasswordView;
import com.elraren.didi.app.utils.ColorUtils;
import com.elraren.didi.xutils.ViewUtils;
import com.elraren.didi.xutils.view.annotation.ViewInject;

import java.lang.ref.WeakReference;

/**
 * description : 支付密码Dialog
 */
public class PayPassWordDialog extends Dialog implements DialogInterface {

    private View mDialogView;
    private static WeakReference<PayPassWordDialog> instance;
    private static WeakReference<Context> tmpContext;
    private final String defDialogColor = "#FFE74C3C";
    /**
     * Animation time, use default duration if set -1
     */
    private int mDuration = -1;
    /**
     * Shared by both isCancelable setters; whichever was called last decides whether a tap on the
     * root layout dismisses.
     */
    private boolean isCancelable = true;
    private Effectstype type = null;

    @ViewInject(R.id.gd_password)
    private GridPasswordView gdPassWord;
    @ViewInject(R.id.parentPanel)
    private LinearLayout mLinearLayoutView;
    @ViewInject(R.id.main)
    private RelativeLayout mRelativeLayoutView;
    @ViewInject(R.id.img_cancel)
    private ImageView imgCancel;


    public PayPassWordDialog(Context context) {
        super(context);
        init(context);
    }

    public PayPassWordDialog(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs when the dialog is first shown, after init. It stretches the window to match the
        // screen in both directions, so the root layout covers the whole window.
        WindowManager.LayoutParams params  = getWindow ( ).getAttributes ( );
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        this.getWindow ( ).setAttributes( params );
    }

    public static PayPassWordDialog getInstance(Context context) {
        // A new dialog is built when none exists or when the context differs from the last one.
        // Both are held weakly, so a finished Activity and its dialog can be collected.
        PayPassWordDialog dialog = instance == null ? null : instance.get();
        Context last = tmpContext == null ? null : tmpContext.get();
        if (dialog == null || last == null || !last.equals(context)) {
            synchronized (PayPassWordDialog.class) {
                dialog = instance == null ? null : instance.get();
                last = tmpContext == null ? null : tmpContext.get();
                if (dialog == null || last == null || !last.equals(context)) {
                    dialog = new PayPassWordDialog(context, R.style.dialog_tran);
                    instance = new WeakReference<PayPassWordDialog>(dialog);
                }
            }
        }
        // Updated on every call, even when the cached dialog is reused, so the next comparison is
        // against this caller.
        tmpContext = new WeakReference<Context>(context);
        return dialog;
    }

    private void init(Context context) {
        //获取xml文件中得dialog布局
        mDialogView = View.inflate(context, R.layout.dialog_pay_password, null);
        //设置要显示的布局
        setContentView(mDialogView);
        // Must follow setContentView of mDialogView. Until it runs the @ViewInject fields are
        // null, so the listeners below depend on this order.
        ViewUtils.inject(this, mDialogView);

        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The same dialog may be shown again through getInstance, so digits typed last
                // time are cleared here.
                clearPassword();
                mLinearLayoutView.setVisibility(View.VISIBLE);
                // 设置 animation
                if (type == null) {
                    // Stored in the field, so later shows keep Slidetop unless withEffect changes
                    // it.
                    type = Effectstype.Slidetop;
                }
                start(type);
            }
        });

        mRelativeLayoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the root layout dismisses only while isCancelable is true.
                if (isCancelable) {
                    dismiss();
                }
            }
        });
    }

    /**
     * 清除密码
     */
    public void clearPassword() {
        gdPassWord.clearPassword();
    }

    /**
     * 取消按钮点击
     */
    public PayPassWordDialog setCancelClick(View.OnClickListener click) {
        imgCancel.setOnClickListener(click);
        return this;
    }

    public PayPassWordDialog setChangedListener(GridPasswordView.OnPasswordChangedListener listener) {
        gdPassWord.setOnPasswordChangedListener(listener);
        return this;
    }

    public void toDefault() {
        // Sets a plain color on the panel, rather than a color filter on its existing background
        // as withDialogColor does.
        mLinearLayoutView.setBackgroundColor(Color.parseColor(defDialogColor));
    }

    public PayPassWordDialog withDialogColor(String colorString) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        mLinearLayoutView.getBackground().setColorFilter(ColorUtils.getColorFilter(Color.parseColor(colorString)));
        return this;
    }

    public PayPassWordDialog withDialogColor(int color) {
        mLinearLayoutView.getBackground().setColorFilter(ColorUtils.getColorFilter(color));
        return this;
    }

    public PayPassWordDialog withDuration(int duration) {
        this.mDuration = duration;
        return this;
    }

    public PayPassWordDialog withEffect(Effectstype type) {
        this.type = type;
        return this;
    }

    public PayPassWordDialog isCancelableOnTouchOutside(boolean cancelable) {
        this.isCancelable = cancelable;
        this.setCanceledOnTouchOutside(cancelable);
        return this;
    }

    public PayPassWordDialog isCancelable(boolean cancelable) {
        this.isCancelable = cancelable;
        this.setCancelable(cancelable);
        return this;
    }

    @Override
    public void show() {
        super.show();
    }

    private void start(Effectstype type) {
        BaseEffects animator = type.getAnimator();
        if (mDuration != -1) {
            // -1 keeps the animator's default; any other value is used by its magnitude, so -300
            // and 300 both give 300.
            animator.setDuration(Math.abs(mDuration));
        }
        animator.start(mRelativeLayoutView);
    }

    @Override
    public void dismiss() {
        // Hides the keyboard opened for the password grid before the window goes away.
        gdPassWord.hideSoftInput();
        super.dismiss();
    }

}
