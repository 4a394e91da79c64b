/*
 * Shows a bottom-anchored, screen-wide dialog that offers a real or a virtual address choice plus
 * cancel, and reports the result through ChooseAddrTypeListener. Every constructor runs init,
 * which inflates the layout, wires the three buttons and a cancel listener, and sizes the window.
 * The listener is stored separately and read at click time, so it can be attached after
 * construction. Button taps call dismiss(), which does not fire the OnCancelListener, so each
 * cancel path reports onChooseCanceled once.
 */
package com.elraren.didi.app.customView;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.elraren.didi.R;
import com.elraren.didi.app.utils.ViewUtil;

/**
 * description : 选择地址方式Dialog
 */
public class ChooseAddrDialog extends Dialog {

    private View mView;
    private ChooseAddrTypeListener mListener;

    public ChooseAddrDialog(Context context) {
        this(context, R.style.ChooseAddrDialog);
        init(context);
    }

    public ChooseAddrDialog(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    public ChooseAddrDialog(Context context, boolean cancelable,
                            final OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
        // init has just forced cancelable to true, so the caller's choice is applied again
        // afterwards.
        setCancelable(cancelable);
        // Replaces the listener that init installed, so a back press or an outside tap forwards to
        // the caller's cancelListener and also notifies mListener.
        setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (cancelListener != null) {
                    cancelListener.onCancel(dialog);
                }
                if (mListener != null) {
                    mListener.onChooseCanceled();
                }
            }
        });
    }

    public interface ChooseAddrTypeListener {
        void onChooseRealAddr();

        void onChooseVirAddr();

        void onChooseCanceled();
    }

    public void setChooseAddrTypeListener(ChooseAddrTypeListener listener) {
        mListener = listener;
    }

    private void init(Context context) {
        // Guards the inflate so a second init call on the same dialog reuses the view instead of
        // building another.
        if (mView == null) {
            mView = View.inflate(context, R.layout.dialog_choose_addr, null);
        }
        mView.findViewById(R.id.tv_cancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        if (mListener != null) {
                            mListener.onChooseCanceled();
                        }
                    }
                });
        mView.findViewById(R.id.tv_choose_real_addr).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        if (mListener != null) {
                            mListener.onChooseRealAddr();
                        }
                    }
                });
        mView.findViewById(R.id.tv_choose_vir_addr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, this tap neither dismisses nor calls back, unlike the
                // other two buttons.
                if (mListener != null) {
                    dismiss();
                    mListener.onChooseVirAddr();
                }
            }
        });

        setContentView(mView);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // Back presses and outside taps arrive here through cancel(); the buttons' dismiss() calls
        // do not.
        setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (mListener != null) {
                    mListener.onChooseCanceled();
                }
            }
        });

        // 底部显示，宽度为屏幕宽
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.BOTTOM;
        DisplayMetrics dm = ViewUtil.getScreenMetrics(getContext());
        int screenWidth = dm.widthPixels;
        lp.width = screenWidth;
        getWindow().setAttributes(lp);
    }

}
