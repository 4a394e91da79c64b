/*
 * Bottom popup that offers phone, QQ and online-contact buttons plus cancel. The three contact
 * buttons share the caller's click listener, which tells them apart by view. Cancel, and any
 * release above the panel, call dismiss. The popup fills the window with a translucent background.
 * The layoutBody panel plays inAnim when shown, and dismiss plays outAnim and removes the window
 * only when that animation ends.
 */
package com.elraren.didi.app.customView;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.elraren.didi.R;

/**
 * 联系方式菜单
 */
public class SelectContactWayPopupWindow extends PopupWindow {

    private Button btn_tel, btn_qq, btn_online, btn_cancel;
    private View mMenuView;
    private LinearLayout layoutBody;

    Animation inAnim;
    Animation outAnim;

    public SelectContactWayPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.popwindow_choice_contact_way, null);
        layoutBody = (LinearLayout) mMenuView.findViewById(R.id.pop_layout);
        btn_tel = (Button) mMenuView.findViewById(R.id.btn_tel);
        btn_qq = (Button) mMenuView.findViewById(R.id.btn_qq);
        btn_online = (Button) mMenuView.findViewById(R.id.btn_online_person);
        btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
        // 取消按钮
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 销毁弹出框
                dismiss();
            }
        });
        // 设置按钮监听
        btn_tel.setOnClickListener(itemsOnClick);
        btn_qq.setOnClickListener(itemsOnClick);
        btn_online.setOnClickListener(itemsOnClick);

        // Loaded once here and reused on every show and dismiss.
        inAnim = AnimationUtils.loadAnimation(context, R.anim.umeng_socialize_slide_in_from_bottom);
        outAnim = AnimationUtils.loadAnimation(context, R.anim.umeng_socialize_slide_out_from_bottom);

        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.PopupAnimation_alpha);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0x60000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Any ACTION_UP above the panel's top edge, in root coordinates, dismisses. E.g.
                // with the panel top at 1200, a release at y 900 closes the popup and a release at
                // 1300 does not.
                int height = layoutBody.getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Consumes every touch that reaches the root, including the down and move events
                // it otherwise ignores.
                return true;
            }
        });

    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // 动画
        layoutBody.clearAnimation();
        layoutBody.startAnimation(inAnim);
        // The in animation is started before super.showAtLocation attaches the window.
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void dismiss() {
        // 动画
        layoutBody.clearAnimation();
        // Each call replaces the animation listener, so only this listener receives the end of the
        // animation started below.
        outAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The outer class's dismiss would restart the animation; calling PopupWindow's
                // dismiss directly removes the window.
                SelectContactWayPopupWindow.super.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        layoutBody.startAnimation(outAnim);
    }
}
