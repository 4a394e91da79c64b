/*
 * Shows a daily check-in board and lets the user submit today's check-in. On creation it checks
 * connectivity and, if online, requests the sign list with the stored token. The reply lands in
 * result(), which fills a cover-flow of reward days, three day labels around the current day, a
 * content list and the button state. Tapping the button, only while isSign is 0, sends a signed
 * check-in request whose reply also comes through result(). That reply opens a reward dialog, a
 * recharge prompt for code 102, or a toast. Both dialogs reuse one CustomDialog, which onDestroy
 * dismisses and releases.
 */
package com.elraren.didi.app.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.elraren.didi.R;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.adapter.FancyCoverFlowSampleAdapter;
import com.elraren.didi.app.adapter.SignBoardContentAdapter;
import com.elraren.didi.app.anim.Effectstype;
import com.elraren.didi.app.api.IActive;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.impl.ActiveImpl;
import com.elraren.didi.app.bean.SignBoardBean;
import com.elraren.didi.app.bean.SignBoardSuccess;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.customView.CustomDialog;
import com.elraren.didi.app.customView.fancycoverflow.FancyCoverFlow;
import com.elraren.didi.app.db.SystemPreferences;
import com.elraren.didi.app.utils.DialogUtil;
import com.elraren.didi.app.utils.MD5;
import com.elraren.didi.app.utils.ResourceUtils;
import com.elraren.didi.app.utils.TextViewUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Passed as the listener for both network calls, so every reply arrives in result() and is told
 * apart by the integer flag in its second argument.
 */
public class SignBoardActivity extends BaseActivity implements IHttpResult,
        View.OnClickListener {

    /**
     * Left and right day slots around the middle one; the left hides at the first entry and the
     * right at the last, so no slot shows a day outside the list.
     */
    LinearLayout container1;
    LinearLayout container3;
    /**
     * Labels for the selected day's neighbours and itself, read as day numbers position,
     * position+1 and position+2.
     */
    TextView day1;
    TextView day2;
    TextView day3;
    ImageView img1;
    ImageView img2;
    ImageView img3;
    FancyCoverFlow fancyCoverFlow;
    ImageView imgHead;
    private Button mBtnSign;
    private ListView mLvSign;
    private SignBoardContentAdapter contentAdapter;
    private FancyCoverFlowSampleAdapter flowSampleadapter;
    private TextView mDyaNum;
    /**
     * Null until a sign-list reply with a non-null list arrives; its size decides when the right
     * slot is hidden.
     */
    private List<SignBoardBean.SignBoardListBean> signBoardList;
    /**
     * Streak count from the server; result() subtracts one from it when the user has already
     * signed, so it becomes the index of today's entry.
     */
    private int continueDays;
    /**
     * Starts at 0, so a button tap before any list reply still attempts a check-in.
     */
    private int isSign;
    private List<String> contents;
    private ScrollView gInfoBox;
    /**
     * Created lazily by whichever dialog opens first and shared by both, so opening one replaces
     * the other's content view.
     */
    private CustomDialog mCustomDialog;
    private RelativeLayout mNoNetPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_board);
        loadTitleBar(true, "每日签到", null);
        initialView();
        // Must run after initialView(), because it reads mNoNetPage and gInfoBox, which that
        // method looks up.
        afreshData();
    }

    private void afreshData() {
        // Offline: show the retry page and hide the board; no request is sent, so no progress
        // toast is left to hide.
        if (!BaseApplication.getInstance().isNetworkAvailable()) {
            mNoNetPage.setVisibility(View.VISIBLE);
            gInfoBox.setVisibility(View.GONE);
        } else {
            mNoNetPage.setVisibility(View.GONE);
            // The progress toast is hidden at the end of result(), on both the success and failure
            // paths.
            showProgressToast("正在加载...");
            loadSignListData();
        }
    }

    /**
     * Sends only the saved token; the activity itself is the callback, so the reply is handled in
     * result().
     */
    private void loadSignListData() {
        IActive api = new ActiveImpl();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
        api.loadSignListData(params, this);
    }


    /**
     * Builds a request signature as the lowercase MD5 of a fixed prefix, the current time in
     * milliseconds, the device id and the user id, in that order. The same time and deviceId
     * values are also sent as plain parameters.
     */
    private void getSignBoardData() {
        String time = System.currentTimeMillis() + "";
        String deviceId = SystemPreferences.getString(HomeConfig.KEY_DEVICE_ID);
        String premd5 = "SIGN_SECRET_PLACEHOLDER" + time + deviceId + BaseApplication.getInstance().user.getId();
        String sign = MD5.getMD5ofStr(premd5);
        // Lowercasing makes the signature independent of the hex case the MD5 helper returns.
        sign = sign.toLowerCase();

        IActive api = new ActiveImpl();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
        params.put("time", time);
        params.put("deviceId", deviceId);
        params.put("sign", sign);
        api.getSignBoardData(params, this);
    }

    public void initialView() {

        container1 = (LinearLayout) findViewById(R.id.ll_sign_board_container1);
        day1 = (TextView) findViewById(R.id.tv_sign_board_day1);
        day2 = (TextView) findViewById(R.id.tv_sign_board_day2);
        img1 = (ImageView) findViewById(R.id.iv_sign_board_img1);
        img2 = (ImageView) findViewById(R.id.iv_sign_board_img2);
        imgHead = (ImageView) findViewById(R.id.img_head);
        ImageLoader imageLoader = ImageLoader.getInstance();
        // Loads the header picture from a drawable URI through the shared ImageLoader, rather than
        // setting the resource directly.
        imageLoader.displayImage("drawable://2130838103",
                imgHead);

        container3 = (LinearLayout) findViewById(R.id.ll_sign_board_container3);
        day3 = (TextView) findViewById(R.id.tv_sign_board_day3);
        img3 = (ImageView) findViewById(R.id.iv_sign_board_img3);

        fancyCoverFlow = (FancyCoverFlow) findViewById(R.id.fancyCoverFlow);
        flowSampleadapter = new FancyCoverFlowSampleAdapter(this);
        fancyCoverFlow.setAdapter(flowSampleadapter);
        // Full alpha and saturation with 0.8 scale mean unselected entries differ only by being
        // smaller; zero spacing and rotation keep the strip flat.
        fancyCoverFlow.setUnselectedAlpha(1.0f);
        fancyCoverFlow.setUnselectedSaturation(1.0f);
        fancyCoverFlow.setUnselectedScale(0.8f);
        fancyCoverFlow.setSpacing(0);
        fancyCoverFlow.setMaxRotation(0);
        fancyCoverFlow.setScaleDownGravity(0.5f);
        fancyCoverFlow.setActionDistance(Integer.MAX_VALUE);
        // The position is the zero-based index of the selected entry, and the middle label shows
        // it as a one-based day, so the selection is the middle day.
        fancyCoverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {

                //左右两边的隐藏显示
                if (position == 0) {
                    container1.setVisibility(View.INVISIBLE);
                    container3.setVisibility(View.VISIBLE);

                } else if (position == signBoardList.size() - 1) {
                    container1.setVisibility(View.VISIBLE);
                    container3.setVisibility(View.INVISIBLE);

                } else {
                    container1.setVisibility(View.VISIBLE);
                    container3.setVisibility(View.VISIBLE);
                }

                String day01 = "第" + position + "天";
                String day02 = "第" + (position + 1) + "天";
                String day03 = "第" + (position + 2) + "天";


                // continueDays+1 is compared with each label's day number, and the matching label
                // gets the current colour. With continueDays 3: position 3 highlights the middle
                // (4==4), position 4 the left, position 2 the right, and any other position greys
                // all three.
                if (continueDays + 1 == position + 1) {
                    day2.setTextColor(getResources().getColor(R.color.sign_board_current));
                    day1.setTextColor(getResources().getColor(R.color.sign_board_already));
                    day3.setTextColor(getResources().getColor(R.color.sign_board_already));
                    img2.setImageResource(R.drawable.sign_round_bright);
                    img1.setImageResource(R.drawable.sign_round_pale);
                    img3.setImageResource(R.drawable.sign_round_pale);

                } else if (continueDays + 1 == position) {
                    day1.setTextColor(getResources().getColor(R.color.sign_board_current));
                    day2.setTextColor(getResources().getColor(R.color.sign_board_already));
                    day3.setTextColor(getResources().getColor(R.color.sign_board_already));
                    img2.setImageResource(R.drawable.sign_round_pale_da);
                    img3.setImageResource(R.drawable.sign_round_pale);
                    img1.setImageResource(R.drawable.sign_round_xiao);

                } else if (continueDays + 1 == position + 2) {
                    day3.setTextColor(getResources().getColor(R.color.sign_board_current));
                    day2.setTextColor(getResources().getColor(R.color.sign_board_already));
                    day1.setTextColor(getResources().getColor(R.color.sign_board_already));
                    img2.setImageResource(R.drawable.sign_round_pale_da);
                    img1.setImageResource(R.drawable.sign_round_pale);
                    img3.setImageResource(R.drawable.sign_round_xiao);
                } else {
                    day3.setTextColor(getResources().getColor(R.color.sign_board_already));
                    day2.setTextColor(getResources().getColor(R.color.sign_board_already));
                    day1.setTextColor(getResources().getColor(R.color.sign_board_already));
                    img2.setImageResource(R.drawable.sign_round_pale_da);
                    img1.setImageResource(R.drawable.sign_round_pale);
                    img3.setImageResource(R.drawable.sign_round_pale);
                }


                day1.setText(day01);
                day2.setText(day02);
                day3.setText(day03);
                // Passes the one-based day of the selection, matching the middle label's number.
                flowSampleadapter.setSelecteIndex(position + 1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        mBtnSign = (Button) findViewById(R.id.btn_sign_board);
        mBtnSign.setOnClickListener(this);

        mDyaNum = (TextView) findViewById(R.id.tv_sign_board_day_num); //“已连续签到 1天“


        mLvSign = (ListView) findViewById(R.id.lv_sign_board);

        // The list stays empty until a sign-list reply calls setList.
        contentAdapter = new SignBoardContentAdapter(this, 1);
        mLvSign.setAdapter(contentAdapter);

        gInfoBox = (ScrollView) findViewById(R.id.sign_board_box);
        mNoNetPage = (RelativeLayout) findViewById(R.id.no_net_page);
        Button mNoNetBtn = (Button) findViewById(R.id.no_net_btn);
        // The retry button on the offline page reruns the same connectivity check and load.
        mNoNetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                afreshData();
            }
        });
    }

    @Override
    public void onClick(View v) {

        // Once isSign is 1, taps do nothing; the flag changes only when a later sign-list reply
        // arrives.
        if (isSign == 0) {
            // A true result blocks the request and shows a device-mismatch toast; only false sends
            // the check-in.
            boolean checkImsiIDS = CheckImsiIDS(this);
            if (!checkImsiIDS) {
                getSignBoardData();
            } else {
                Toast.makeText(getApplicationContext(), "您的机型不匹配哦，请换用其他设备签到", Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    public void result(Object... object) {
        // Arguments: [0] success flag, [1] request flag, [2] a result map on success or a message
        // string on failure.
        boolean isTrue = (Boolean) object[0];
        int flag = (Integer) object[1];
        if (isTrue) {
            Map<String, Object> map = (Map<String, Object>) object[2];
            switch (flag) {
                // sign list loaded
                case 7: {
                    // A null or empty map leaves the board as it was, including gInfoBox's
                    // visibility.
                    if (map != null && map.size() != 0) {
                        continueDays = (Integer) map.get("continueDays");
                        isSign = (Integer) map.get("isSign"); //0未签到  1已签到
                        contents = (List<String>) map.get("contents");
                        contentAdapter.setList(contents);

                        signBoardList = (List<SignBoardBean.SignBoardListBean>) map.get("signBoardList");

                        if (signBoardList != null) {
                            // The span runs from index 5 to length-1. For "已连续签到 3 天" (length 9)
                            // that is indices 5 to 8, colouring the space, the number and the
                            // following space.
                            String dayNum = "已连续签到 " + continueDays + " 天";
                            mDyaNum.setText(TextViewUtil.setForegroundColorSpanAndSize(
                                    dayNum, 5, dayNum.length() - 1, "#fc6a11", ResourceUtils.getXml_Sp(this,R.dimen.x40)));

                            // A signed streak of 3 becomes index 2, so the labels read 第2天/第3天/第4天
                            // with today as the middle. An unsigned streak of 3 stays 3, putting
                            // the next day to sign (第4天) in the middle.
                            if(isSign==1)//if(签到了)---继续签到，变成当前天
                                continueDays-=1;
                            // Data, streak and selection are set before notifyDataSetChanged, so
                            // the redraw uses the adjusted index.
                            flowSampleadapter.setData(signBoardList);
                            flowSampleadapter.setContinueDays(continueDays);
                            fancyCoverFlow.setSelection(continueDays);
                            flowSampleadapter.notifyDataSetChanged();

                            // Same end-of-list rule as the selection listener, applied here to the
                            // initial index.
                            if (continueDays == 0) {
                                container1.setVisibility(View.INVISIBLE);
                                container3.setVisibility(View.VISIBLE);
                            } else if (continueDays == signBoardList.size() - 1) {
                                container1.setVisibility(View.VISIBLE);
                                container3.setVisibility(View.INVISIBLE);
                            } else {
                                container1.setVisibility(View.VISIBLE);
                                container3.setVisibility(View.VISIBLE);
                            }
                            String day01 = "第" + (continueDays) + "天";
                            String day02 = "第" + (continueDays + 1) + "天";
                            day2.setText(day02);
                            // The initial middle label uses a fixed colour and the medium size,
                            // while later selections restyle labels from colour resources.
                            day2.setTextColor(Color.parseColor("#e95d10"));
                            day2.setTextSize(ResourceUtils.getXml_Sp(this,R.dimen.medium_size));
                            img2.setImageResource(R.drawable.sign_round_bright);
                            String day03 = "第" + (continueDays + 2) + "天";
                            day1.setText(day01);
                            day3.setText(day03);
                        }

                        // The button background is the only visual cue of whether today is still
                        // open for check-in.
                        if (isSign == 0) {
                            mBtnSign.setBackgroundResource(R.drawable.sign_btn01);
                        } else {
                            mBtnSign.setBackgroundResource(R.drawable.sign_btn01_pre);
                        }
                        // The board becomes visible only after a non-empty sign-list map, so a
                        // failed first load keeps it as the layout left it.
                        gInfoBox.setVisibility(View.VISIBLE);
                    }
                    break;
                }


                // sign submitted
                case 8:

                    if (map != null && map.size() != 0) {

                        // isCheck true means the check-in succeeded and carries a reward bean.
                        // False carries a code and possibly a message.
                        Boolean isCheck = (Boolean) map.get("isCheck");
                        if (isCheck) {
                            SignBoardSuccess msgBean = (SignBoardSuccess) map.get("msgBean");
                            if (msgBean != null) {
                                int days = msgBean.days;
                                String dayMsg = "恭喜您，连续签到" + days + "天";
                                String name = "获得" + msgBean.name;
                                String icon = msgBean.icon;
                                //1-福分宝，2-夺宝币，3-红包
                                int type = msgBean.type;

                                // Skips the dialog when the activity is already finishing, since
                                // showing a window for a closing activity can fail.
                                if (!isFinishing()) {
                                    bombBox(dayMsg, name, icon, type);
                                }

                            }


                        } else {
                            // Code 102 opens the recharge prompt. Any other code only shows the
                            // server message, and only when it is non-empty.
                            int code = (Integer) map.get("code");
                            if(code==102){
                                if (!isFinishing()) {
                                    showExChange();
                                }
                            }else{
                                String msg = (String) map.get("msg");
                                if (!TextUtils.isEmpty(msg)) {
                                    Toast.makeText(getApplicationContext(), msg + "", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }


                    }
                    break;
            }


        } else {
            // On failure while offline, a network toast is shown and the screen stays open. While
            // online, the failure message is shown and the activity closes.
            if (!BaseApplication.getInstance().isNetworkAvailable()) {
                Toast.makeText(getApplicationContext(), R.string.pull_to_refresh_network_error, Toast.LENGTH_SHORT).show();
            } else {
                String msg = (String) object[2];
                Toast.makeText(getApplicationContext(), msg + "", Toast.LENGTH_SHORT).show();
                finish();
            }

        }
        // Runs after every branch, so a progress toast from afreshData never stays on screen.
        hideProgressToast();

    }

    //签到成功弹出框
    private void bombBox(String day, String message, String icon, int type) {
        // Shows the reward dialog: the streak text, the reward name, an optional icon and a line
        // chosen by reward type.
        if (mCustomDialog == null) {
            mCustomDialog = CustomDialog.getInstance(this);
        }
        //自定义View
        View mMenuView = View.inflate(this, R.layout.popwindow_sign_board, null);
        mCustomDialog.hideHorLine();
        // Empty title, message and buttons with a transparent background leave only the custom
        // view visible. Disabling outside touches means the confirm button is the way out.
        mCustomDialog
                .withTitle(null)
                .withDividerColor(getResources().getColor(R.color.light_gray))
                /**正文**/
                .withMessage(null)
                .withMessageColor(getResources().getColor(R.color.new_text_666666))//color int
                .withDialogColorBg(android.R.color.transparent)
                .isCancelableOnTouchOutside(false)
                .withDuration(300)
                .withEffect(Effectstype.Fadein)
                .withButton1Text("")
                .withButton2Text("").setCustomView(mMenuView, this);
        TextView tvDays = (TextView) mMenuView.findViewById(R.id.tv_pop_sign_days);
        TextView tvConfirm = (TextView) mMenuView.findViewById(R.id.tv_pop_sign_confirm);
        TextView tvType = (TextView) mMenuView.findViewById(R.id.tv_pop_sign_type);
        ImageView img = (ImageView) mMenuView.findViewById(R.id.iv_pop_sign_icon);
        Button btn_confirm = (Button) mMenuView.findViewById(R.id.btn_pop_sign_confirm);

        tvDays.setText(day);
        tvConfirm.setText(message);

        ImageLoader imageLoader = ImageLoader.getInstance();
        // With an empty icon URL, the image view keeps whatever the layout gives it.
        if (!TextUtils.isEmpty(icon))
            imageLoader.displayImage(icon, img, BaseApplication.getInstance().getListOptions(R.drawable.ic_default_item));

        // Confirming reloads the sign list, which refreshes continueDays, isSign and the button
        // after the check-in.
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCustomDialog.dismiss();
                loadSignListData();
            }
        });


        //1-福分宝，2-夺宝币，3-红包
        switch (type) {
            // Type values other than 1, 2 and 3 leave the type line as the layout defines it.
            case 1://福分宝
                tvType.setText("已充值进您的福分账户中");
                break;
            case 2://夺宝币
                tvType.setText("已充值进您的夺宝币账户中");
                break;
            case 3://红包
                tvType.setText("点击“我的--我的红包”查收");
                break;
        }
        DialogUtil.show(mCustomDialog);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any open dialog with the activity, then drops the reference so a later show
        // would build a new one.
        DialogUtil.dismiss(mCustomDialog);
        mCustomDialog = null;
    }

    /**
     * Shows the recharge prompt for result code 102. The left button and close icon only dismiss
     * it, while the right button also opens the account recharge screen.
     */
    private void showExChange() {

        if (mCustomDialog == null) {
            mCustomDialog = CustomDialog.getInstance(this);
        }
        View cView = LinearLayout.inflate(this, R.layout.dialog_sign_board, null);
        TextView view1 = (TextView) cView.findViewById(R.id.tv_title);
        TextView view2 = (TextView) cView.findViewById(R.id.tv_desc);
        TextView view3 = (TextView) cView.findViewById(R.id.tv_desc_hint);
        TextView tvLeftBtn = (TextView) cView.findViewById(R.id.tv_left_btn);
        TextView tvRightBtn = (TextView) cView.findViewById(R.id.tv_right_btn);
        ImageView imgClose = (ImageView) cView.findViewById(R.id.img_close);

        mCustomDialog.hideHorLine();
        // Unlike the reward dialog, this one uses a white background, and the shared instance is
        // reconfigured each time it is shown.
        mCustomDialog.withTitle(null)
                .withMessage(null)
                .withDialogColor(getResources().getColor(R.color.white))
                .isCancelableOnTouchOutside(false)
                .withDuration(300)
                .withEffect(Effectstype.Fadein)
                .withButton1Text(null)
                .withButton2Text(null)
                .setCustomView(cView, this);

        tvLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCustomDialog.dismiss();
            }
        });

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCustomDialog.dismiss();
            }
        });

        tvRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCustomDialog.dismiss();
                // Dismisses before starting the recharge screen, so the dialog is not left over
                // this activity on return.
                startActivity(new Intent(SignBoardActivity.this, MyAccountRechargeActivity.class));
            }
        });

        // Shown through DialogUtil, the same helper onDestroy uses to dismiss it.
        DialogUtil.show(mCustomDialog);

    }


}
