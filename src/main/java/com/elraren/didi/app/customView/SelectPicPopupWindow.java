/*
 * Builds a full-screen popup menu from a layout with take-photo, pick-photo and cancel buttons
 * over a dimmed backdrop. The constructor wires the two choice buttons to the caller's listener.
 * Cancel, or a release above the button panel, closes the window. showAtLocation starts a slide-up
 * animation on the panel and then shows the window.
 */
package com.elraren.didi.app.customView;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.elraren.didi.R;

/**
 * 选择图片菜单：拍照、从相册选择、取消
 */
public class SelectPicPopupWindow extends PopupWindow {

    /** 拍照，id 为 R.id.btn_take_photo */
    public Button btn_take_photo;
    /** 从相册选择，id 为 R.id.btn_pick_photo */
    public Button btn_pick_photo;
    private Button btn_cancel;
    private View mMenuView;
    /**
     * The panel is kept in a field so the touch handler can compare tap positions with its top
     * edge, and so the entry animation moves only the panel, not the dimmed backdrop.
     */
    private LinearLayout layoutBody;

    /**
     * 窗口铺满屏幕、半透明背景，按钮区从底部滑入；两个选项的点击交给 itemsOnClick，按 id 区分
     */
    public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        // The layout is inflated with a null parent, so its root layout params are not applied;
        // the window size is set explicitly below instead.
        mMenuView = LayoutInflater.from(context).inflate(R.layout.popwindow_select_pic, null);
        layoutBody = (LinearLayout) mMenuView.findViewById(R.id.pop_layout);
        btn_take_photo = (Button) mMenuView.findViewById(R.id.btn_take_photo);
        btn_pick_photo = (Button) mMenuView.findViewById(R.id.btn_pick_photo);
        btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
        // 取消按钮
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Both choice buttons share the caller's listener, which must tell them apart by view id.
        btn_take_photo.setOnClickListener(itemsOnClick);
        btn_pick_photo.setOnClickListener(itemsOnClick);

        this.setContentView(mMenuView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        // 半透明背景
        this.setBackgroundDrawable(new ColorDrawable(0x60000000));
        // 点到按钮区上方时关闭
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Y is relative to the content view, which fills the window. With the panel's top
                // at 900 px, a release at y=200 dismisses. Returning true keeps touches on the
                // dimmed area from reaching anything else.
                if (event.getAction() == MotionEvent.ACTION_UP
                        && event.getY() < layoutBody.getTop()) {
                    dismiss();
                }
                return true;
            }
        });
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // 按钮区从底部滑入
        Animation inAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
        // Offsets are fractions of the panel's own height: the panel starts one full height below
        // its place and moves up to it over 250 ms. clearAnimation first drops any animation left
        // from an earlier show.
        inAnim.setDuration(250);
        layoutBody.clearAnimation();
        layoutBody.startAnimation(inAnim);
        super.showAtLocation(parent, gravity, x, y);
    }
}
