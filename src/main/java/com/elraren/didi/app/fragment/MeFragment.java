/*
 * Shows the signed-in user's profile page (name, level, experience, points, balance, coupon count
 * and badges) and routes taps on its entries to other screens. The inflated view is built once and
 * reused. onResume refills it from the cached user held by the application object and fires
 * asynchronous requests. Every request passes this fragment as its callback, so answers come back
 * through result(), which switches on a flag to update figures, winning buttons, the message dot
 * or a group key. onPause clears isLoaded so each return to the screen reloads, and when no user
 * is cached most entries redirect to the login screen.
 */
package com.elraren.didi.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.elraren.didi.R;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.activity.ActPrizeActivity;
import com.elraren.didi.app.activity.AddressManageActivity;
import com.elraren.didi.app.activity.EditUseInfoActivity;
import com.elraren.didi.app.activity.MyAccountDetailsActivity;
import com.elraren.didi.app.activity.MyAccountRechargeActivity;
import com.elraren.didi.app.activity.MyBuyRecordActivity;
import com.elraren.didi.app.activity.MyGetGoodsActivity;
import com.elraren.didi.app.activity.MyIntegralActivity;
import com.elraren.didi.app.activity.MyInviteActivity;
import com.elraren.didi.app.activity.MyRedPacketActivity;
import com.elraren.didi.app.activity.MyShaiDanActivity;
import com.elraren.didi.app.activity.NewTaskActivity;
import com.elraren.didi.app.activity.SettingActivity;
import com.elraren.didi.app.activity.SignBoardActivity;
import com.elraren.didi.app.activity.SystemMsgActivity;
import com.elraren.didi.app.activity.UserLoginActivity;
import com.elraren.didi.app.api.IApp;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.IUser;
import com.elraren.didi.app.api.impl.AppImpl;
import com.elraren.didi.app.api.impl.UserImpl;
import com.elraren.didi.app.bean.User;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.customView.SelectContactWayPopupWindow;
import com.elraren.didi.app.db.SystemPreferences;
import com.elraren.didi.udesk.UdeskSDKManager;
import com.elraren.didi.udesk.db.UdeskDBManager;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own click listener for every entry and as the callback for every request it sends,
 * so onClick switches on view ids and result() switches on request flags to tell sources apart.
 */
public class MeFragment extends Fragment implements View.OnClickListener, IHttpResult {

    private TextView tvName, tvIntegral, tvBalance, tvRecharge, tvLevel, tvValue, tvLogin, tvPhone, mCoupon;
    private LinearLayout layoutLogOut, layoutPlusGroup, layoutInviteMoney, layoutSignBoard, myIntegral, myBalance;
    private RelativeLayout layoutLogin;
    private View imgNotify;
    private ImageView imgSetting;
    private ImageView imgLevel;
    private ImageView imgHead;
    private ScrollView mScroll;
    View viewPoint, viewNewTaskPoint;
    private View line;
    /**
     * True from initialData until the next onPause; it keeps onResume from reloading while already
     * loaded, and onPause resets it so every return to the screen refreshes.
     */
    private boolean isLoaded = false;
    private RelativeLayout layoutBuyRecord, layoutGetGoods, layoutMyShaidan, layoutAccountInfo, layoutGoodsAds, layoutRedPacket, layoutHotLine, layoutPrize;
    private Button meWinning,actBtnWinning;
    /**
     * Set by choiceContactWay before the popup can be tapped; ChoiceContactClick dismisses it
     * after handling any button.
     */
    private SelectContactWayPopupWindow contactWayPop;
    private FrameLayout mMeFragment;


    /**
     * Captured only when the view is first built and used afterwards as the context for intents
     * and toasts.
     */
    public Activity mActivity;

    public MeFragment() {
    }

    public static MeFragment newInstance() {
        MeFragment fragment = new MeFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Cached root view; onCreateView inflates it only while it is null, so the widget fields bound
     * in initialView stay valid across view recreation.
     */
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate and bind widgets only on the first call; later calls hand back the same view.
        if (view == null) {
            mActivity = getActivity();
            view = inflater.inflate(R.layout.fragment_me, container, false);
            initialView();
        }
        // A reused view may still be attached to its old container; detaching it avoids the
        // IllegalStateException for a child that already has a parent when the view is added
        // again.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    /**
     * Binds every widget from the cached view and registers this fragment as listener; it must run
     * before any method touches these fields, which is why onCreateView calls it right after
     * inflating.
     */
    private void initialView() {
        mScroll = (ScrollView) view.findViewById(R.id.scrollView1);
        viewNewTaskPoint=view.findViewById(R.id.img_new_task_point);
        viewPoint = view.findViewById(R.id.img_notify_point);
        imgSetting = (ImageView) view.findViewById(R.id.img_setting);
        imgSetting.setOnClickListener(this);
        imgNotify = view.findViewById(R.id.img_notify);
        imgNotify.setOnClickListener(this);
        layoutLogin = (RelativeLayout) view.findViewById(R.id.layout_login);
        line = view.findViewById(R.id.line11);
        tvName = (TextView) view.findViewById(R.id.tv_name);
        tvName.setOnClickListener(this);
        tvLevel = (TextView) view.findViewById(R.id.tv_level);
        tvValue = (TextView) view.findViewById(R.id.tv_value);
        myIntegral = (LinearLayout) view.findViewById(R.id.ll_my_integral);
        myBalance = (LinearLayout) view.findViewById(R.id.ll_my_balance);
        myIntegral.setOnClickListener(this);
        myBalance.setOnClickListener(this);

        tvIntegral = (TextView) view.findViewById(R.id.tv_integral);
        tvBalance = (TextView) view.findViewById(R.id.tv_balance);
        tvRecharge = (TextView) view.findViewById(R.id.tv_recharge);
        imgHead = (ImageView) view.findViewById(R.id.img_head);
        imgHead.setOnClickListener(this);
        tvRecharge.setOnClickListener(this);
        imgLevel = (ImageView) view.findViewById(R.id.img_level);
        layoutLogOut = (LinearLayout) view.findViewById(R.id.layout_logout);
        tvLogin = (TextView) view.findViewById(R.id.tv_login);
        tvLogin.setOnClickListener(this);
        layoutPlusGroup = (LinearLayout) view.findViewById(R.id.layout_plus_group);  //新手任务
        layoutInviteMoney = (LinearLayout) view.findViewById(R.id.layout_invite_money);
        layoutSignBoard = (LinearLayout) view.findViewById(R.id.layout_sign_Board);
        layoutBuyRecord = (RelativeLayout) view.findViewById(R.id.layout_buy_record);
        layoutGetGoods = (RelativeLayout) view.findViewById(R.id.layout_get_goods);
        layoutMyShaidan = (RelativeLayout) view.findViewById(R.id.layout_my_shaidan);
        layoutAccountInfo = (RelativeLayout) view.findViewById(R.id.layout_account_info);
        layoutGoodsAds = (RelativeLayout) view.findViewById(R.id.layout_goods_ads);
        layoutRedPacket = (RelativeLayout) view.findViewById(R.id.layout_red_packet);
        layoutHotLine = (RelativeLayout) view.findViewById(R.id.layout_hot_line);
        layoutPrize = (RelativeLayout) view.findViewById(R.id.layout_act_prize);
        layoutPrize.setOnClickListener(this);
        layoutHotLine.setOnClickListener(this);
        layoutRedPacket.setOnClickListener(this);
        layoutPlusGroup.setOnClickListener(this);
        layoutInviteMoney.setOnClickListener(this);
        layoutSignBoard.setOnClickListener(this);
        layoutBuyRecord.setOnClickListener(this);
        layoutGetGoods.setOnClickListener(this);
        layoutMyShaidan.setOnClickListener(this);
        layoutAccountInfo.setOnClickListener(this);
        layoutGoodsAds.setOnClickListener(this);
        meWinning = (Button) view.findViewById(R.id.me_winning);
        meWinning.setOnClickListener(this);
        actBtnWinning=(Button)view.findViewById(R.id.act_winning);
        actBtnWinning.setOnClickListener(this);
        mCoupon = (TextView) view.findViewById(R.id.textViewCoupon);
    }
    /**
     * Shows the new-task dot only when a user is logged in and the saved flag is still false; the
     * flag becomes true once the new-task entry is opened, and the dot follows on the next reload.
     */
    private void showNewTaskPoint(){
        boolean isClick=SystemPreferences.getBoolean(HomeConfig.KEY_NEW_TASK_FLAG,false);
        if(!isClick&&BaseApplication.getInstance().user!=null){
            viewNewTaskPoint.setVisibility(View.VISIBLE);
        }else{
            viewNewTaskPoint.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        // Runs on first show and after every pause, since onPause clears the flag.
        if (!isLoaded) {
            initialData();
            showNewTaskPoint();
            if (BaseApplication.getInstance().user == null) {// 未登录时隐藏中奖按钮
                // For a logged-out user the winning buttons are forced hidden here because
                // checkWinning sends no request, so no answer would hide them.
                if (meWinning != null && meWinning.getVisibility() == View.VISIBLE) {
                    meWinning.setVisibility(View.GONE);
                }
                if(actBtnWinning != null && actBtnWinning.getVisibility()==View.VISIBLE){
                    actBtnWinning.setVisibility(View.GONE);
                }
            }
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        // Forces initialData on the next resume, so figures, winning state and message dot are
        // fetched again after visiting another screen.
        isLoaded = false;
        super.onPause();
    }

    private void initialData() {  // 加载缓存数据
        isLoaded = true;
        // The cached user decides which panel shows; setData fills the widgets from cached values
        // at once, then getMoney and checkWinning ask the server for values that arrive later in
        // result().
        User userinfo = BaseApplication.getInstance().user;
        if (userinfo != null) {
            layoutLogin.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
            layoutLogOut.setVisibility(View.GONE);
            setData(userinfo);
            getMoney();
            checkWinning();
            mCoupon.setVisibility(View.VISIBLE);

        } else {
            layoutLogin.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
            layoutLogOut.setVisibility(View.VISIBLE);
            mCoupon.setVisibility(View.GONE);
        }
        // Sent whether or not a user is logged in, with whatever token is stored.
        checkMsgRedPoint();
        // Scrolls back to the top on every reload.
        mScroll.fullScroll(ScrollView.FOCUS_UP);
    }

    /**
     * Requests winning status with the stored token; the goodsWinning and actWinning keys read
     * under flag 2 toggle the two winning buttons. Nothing is sent when logged out.
     */
    private void checkWinning() {
        if (BaseApplication.getInstance().user != null) {
            IUser api = new UserImpl();
            HashMap<String, String> params = new HashMap<>();
            params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
            api.isWinning(params, this);
        }
    }

    /**
     * Requests account figures with the stored token; the point, money and coupon keys handled
     * under flag 1 update the cached user. Also called from onActivityResult after code 11.
     */
    private void getMoney() {
        HashMap<String, String> params = new HashMap<>();
        IUser api = new UserImpl();
        params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
        api.getMoney(params, this);
    }

    private void getGroup() {
        HashMap<String, String> params = new HashMap<>();
        IUser api = new UserImpl();
        params.put("type", "1");
        api.getGroup(params, this);
    }

    /**
     * Requests message status; the new_pm key handled under flag 6 drives the red dot on the
     * notification icon.
     */
    private void checkMsgRedPoint() {
        IApp api = new AppImpl();
        HashMap<String, String> params = new HashMap<>();
        params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
        api.appNewPm(params, this);
    }

    /**
     * Fills the profile widgets from the given user without any request; called from initialData
     * with the cached user and again from result() after point and money are updated.
     */
    private void setData(User userinfo) {
        String nickName = userinfo.getNickname();
        String username = userinfo.getUsername();
        String phone = userinfo.getPhone();
        // Falls back to the username when the nickname is empty or null.
        tvName.setText(TextUtils.isEmpty(nickName) ? username : nickName);
        if (!TextUtils.isEmpty(phone)) {
        }
        tvLevel.setText(userinfo.getLevel().getName());
        tvValue.setText("经验值：" + userinfo.getExperience());
        String integral = userinfo.getPoint() + "分";
        tvIntegral.setText("" + userinfo.getPoint());
        String balance = userinfo.getMoney() + " 夺宝币";
        tvBalance.setText("" + userinfo.getMoney());
        // Picks a bundled level badge by the first of v1 to v6 found in the level picture URL; for
        // example a URL ending in /v3.png fails v1 and v2 and matches v3. A URL matching none of
        // them leaves the previous image in place.
        String levelUrl = userinfo.getLevel().getPic();
        if (!TextUtils.isEmpty(levelUrl)) {
            if (levelUrl.contains("v1")) {
                imgLevel.setImageResource(R.drawable.v1);
            } else if (levelUrl.contains("v2")) {
                imgLevel.setImageResource(R.drawable.v2);
            } else if (levelUrl.contains("v3")) {
                imgLevel.setImageResource(R.drawable.v3);
            } else if (levelUrl.contains("v4")) {
                imgLevel.setImageResource(R.drawable.v4);
            } else if (levelUrl.contains("v5")) {
                imgLevel.setImageResource(R.drawable.v5);
            } else if (levelUrl.contains("v6")) {
                imgLevel.setImageResource(R.drawable.v6);
            }
        }

        String headUrl = userinfo.getAvatar();
        Log.d("cyd", headUrl);
        // 默认头像时改用本地保存的头像地址
        if(headUrl.contains("000000000000")){
            // The replacement is taken from the headimg preference as stored, without the site
            // prefix added in the other branch.
            headUrl=SystemPreferences.getString("headimg");
            Log.d("cyd","local"+headUrl);
        }else{
            // Every other avatar path gets the user image site prepended to form the load URL.
            headUrl=HomeConfig.HOME_USER_IMG_WEBSITE + headUrl;
        }
        Log.d("cyd", headUrl);
        // The URL is kept as the view's tag so repeated setData calls, which happen on every
        // reload and every flag 1 answer, don't reload the same image.
        if (!headUrl.equals(imgHead.getTag())) {
            imgHead.setTag(headUrl);
            ImageLoader loader2 = ImageLoader.getInstance();
            loader2.displayImage(headUrl, imgHead,
                    BaseApplication.getInstance().getListOptions(R.drawable.mine_head_default));
        }

    }

    @Override
    public void onClick(View v) {
        // Each guarded entry reuses tvLogin.performClick to open the login screen when no user is
        // cached, so login routing lives in one case.
        switch (v.getId()) {
            // Head image and name share this case; both pass the current user's home_id and id to
            // the edit screen.
            case R.id.img_head:
            case R.id.tv_name:// 进入信息编辑页面
                String homeId = BaseApplication.getInstance().user.getHome_id();
                String id = BaseApplication.getInstance().user.getId();
                startActivity(new Intent(mActivity, EditUseInfoActivity.class).putExtra("home_id",
                        homeId).putExtra("id", id));
                break;
            case R.id.tv_recharge:
                // Request code 1 is shared with the account-details entries; onActivityResult
                // refreshes the figures when any of them returns result code 11.
                startActivityForResult(new Intent(mActivity,
                        MyAccountRechargeActivity.class), 1);
                break;
            case R.id.tv_login:
                startActivity(new Intent(mActivity,
                        UserLoginActivity.class));
                break;
            case R.id.ll_my_integral:
                if (BaseApplication.getInstance().user == null) {
                    tvLogin.performClick();
                } else {
                    startActivity(new Intent(mActivity,
                            MyIntegralActivity.class));
                }
                break;
            case R.id.ll_my_balance:
                if (BaseApplication.getInstance().user == null) {
                    tvLogin.performClick();
                } else {
                    startActivityForResult(new Intent(mActivity,
                            MyAccountDetailsActivity.class), 1);
                }
                break;
            case R.id.img_notify:
                startActivity(new Intent(mActivity,
                        SystemMsgActivity.class));
                break;
            case R.id.img_setting:
                startActivity(new Intent(mActivity,
                        SettingActivity.class));
                break;
            case R.id.layout_plus_group:
                if (BaseApplication.getInstance().user == null) {
                    tvLogin.performClick();
                } else {
                    startActivity(new Intent(mActivity,
                            NewTaskActivity.class));
                    // Saving the flag after launching keeps the new-task dot hidden from the next
                    // reload onward.
                    SystemPreferences.save(HomeConfig.KEY_NEW_TASK_FLAG,true);
                }
                break;
            case R.id.layout_invite_money:
                if (BaseApplication.getInstance().user == null) {
                    tvLogin.performClick();
                } else {
                    startActivity(new Intent(mActivity,
                            MyInviteActivity.class));
                }
                break;
            case R.id.layout_sign_Board:
                if (BaseApplication.getInstance().user == null) {
                    tvLogin.performClick();
                } else {
                    startActivity(new Intent(mActivity,
                            SignBoardActivity.class));
                }
                break;
            case R.id.layout_buy_record:
                if (BaseApplication.getInstance().user == null) {
                    tvLogin.performClick();
                } else {
                    startActivity(new Intent(mActivity,
                            MyBuyRecordActivity.class));
                }
                break;
            // The list entry and the goods winning button lead to the same screen.
            case R.id.layout_get_goods:
            case R.id.me_winning:
                if (BaseApplication.getInstance().user == null) {
                    tvLogin.performClick();
                } else {
                    startActivity(new Intent(mActivity,
                            MyGetGoodsActivity.class));
                }
                break;
            case R.id.layout_my_shaidan:
                if (BaseApplication.getInstance().user == null) {
                    tvLogin.performClick();
                } else {
                    startActivity(new Intent(mActivity,
                            MyShaiDanActivity.class));
                }
                break;
            // The list entry and the activity winning button lead to the same screen.
            case R.id.layout_act_prize:
            case R.id.act_winning:
                if (BaseApplication.getInstance().user == null) {
                    tvLogin.performClick();
                } else {
                    startActivity(new Intent(mActivity,
                            ActPrizeActivity.class));
                }
                break;
            case R.id.layout_red_packet:
                if (BaseApplication.getInstance().user == null) {
                    tvLogin.performClick();
                } else {
                    startActivity(new Intent(mActivity,
                            MyRedPacketActivity.class));
                }
                break;
            case R.id.layout_account_info:
                if (BaseApplication.getInstance().user == null) {
                    tvLogin.performClick();
                } else {
                    startActivityForResult(new Intent(mActivity,
                            MyAccountDetailsActivity.class), 1);
                }
                break;
            case R.id.layout_goods_ads:
                if (BaseApplication.getInstance().user == null) {
                    tvLogin.performClick();
                } else {
                    startActivity(new Intent(mActivity,
                            AddressManageActivity.class));
                }
                break;
            case R.id.layout_hot_line:
                // The hot line entry goes straight to the support chat, which handles the
                // logged-out case itself.
                intelligentSelection();
                break;
        }
    }

    /**
     * Shows the contact choice popup at the bottom centre of the window holding v, with
     * ChoiceContactClick handling its buttons.
     */
    private void choiceContactWay(View v) {
        contactWayPop = new SelectContactWayPopupWindow(mActivity, new ChoiceContactClick());
        contactWayPop.showAtLocation(v,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Handles the popup's three buttons and always dismisses the popup afterwards, also for ids
     * not in the switch.
     */
    public class ChoiceContactClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_tel:
                    // ACTION_CALL places the call at once instead of opening the dialer, which
                    // needs the CALL_PHONE permission at run time.
                    Intent intent = new Intent("android.intent.action.CALL"
                            , Uri.parse("tel:" + getResources().getString(R.string.hot_line_no)));
                    startActivity(intent);
                    break;
                case R.id.btn_qq:
                    // Opens the fixed web link in whichever app handles ACTION_VIEW for it.
                    Intent intent2 = new Intent();
                    intent2.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse("http://file.api.b.qq.com/bl/cgi-bin/bar/extra/jump2pa?uin=100000001&account_flag=0&jumptype=1&card_type=crm");
                    intent2.setData(content_url);
                    startActivity(intent2);
                    break;
                case R.id.btn_online_person:
                    // Same path as the hot line entry, including the login redirect when logged
                    // out.
                    intelligentSelection();
                    break;
            }
            contactWayPop.dismiss();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 together with result code 11 triggers a refresh; other results are
        // ignored.
        if (requestCode == 1 && resultCode == 11) {
            getMoney();
        }
    }

    /**
     * object[0] is the success flag. On success object[1] is an Integer request flag and object[2]
     * the parsed map; on failure object[2] is the error message.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void result(Object... object) {
        boolean isSuc = (Boolean) object[0];
        if (isSuc) {
            int flag = (Integer) object[1];
            Map<String, Object> map = (Map<String, Object>) object[2];
            switch (flag) {
                case 1:
                    // A null or empty map changes nothing.
                    if (map != null && map.size() != 0) {
                        if (map.get("point") != null) {
                            // The value must be a Long; the cached user stores it back as a
                            // string, so 120L becomes "120".
                            long point = (Long) map.get("point");
                            BaseApplication.getInstance().user.setPoint(point + "");
                        }
                        if (map.get("money") != null) {
                            long money = (Long) map.get("money");
                            BaseApplication.getInstance().user.setMoney(money + "");
                        }
                        // The updated user is serialised with Gson and saved under KEY_USER before
                        // the widgets are refilled from it.
                        String strUser = new Gson().toJson(BaseApplication.getInstance().user);
                        SystemPreferences.save(HomeConfig.KEY_USER, strUser);
                        setData(BaseApplication.getInstance().user);
                        if (map.get("coupon") != null) {
                            // The coupon count is read as a String and shown before the available
                            // red packet label, e.g. "3" gives 3 followed by that label.
                            String coupon = (String) map.get("coupon");

                            mCoupon.setText(coupon + "个可用红包");
                        }
                    }
                    break;
                case 2:
                    if (map != null && map.size() != 0) {
                        // In a non-empty map both goodsWinning and actWinning must be present as
                        // Integer values, since unboxing a missing one throws; only 1 shows a
                        // button, any other value hides it.
                        int goodsWinning = (Integer) map.get("goodsWinning");
                        if (goodsWinning == 1) {
                            meWinning.setVisibility(View.VISIBLE);
                        } else {
                            meWinning.setVisibility(View.GONE);
                        }
                        int actWinning=(Integer)map.get("actWinning");
                        if(actWinning==1){
                            actBtnWinning.setVisibility(View.VISIBLE);
                        }else{
                            actBtnWinning.setVisibility(View.GONE);
                        }
                    }
                    break;
                case 6:// 判断消息通知有无新消息
                    if (map != null && map.size() != 0) {
                        // Only new_pm equal to 1 shows the dot; any other value hides it.
                        int new_pm = (Integer) map.get("new_pm");
                        if (new_pm == 1) {
                            viewPoint.setVisibility(View.VISIBLE);
                        } else {
                            viewPoint.setVisibility(View.GONE);
                        }
                    }
                    break;
                case 7:// 为你推荐有关QQ群
                    if (map != null && map.size() != 0) {
                        String key = (String) map.get("key");
                        // A key of "0" only shows a toast; any other key is passed to joinQQGroup.
                        if ("0".equals(key)) {
                            Toast.makeText(mActivity, "没有可加的群", Toast.LENGTH_SHORT).show();
                        } else {
                            joinQQGroup(key);
                        }
                    }
                    break;
            }
        } else {
            // With no network a generic error toast is shown; otherwise the message from object[2]
            // is shown.
            if (!BaseApplication.getInstance().isNetworkAvailable()) {
                Toast.makeText(mActivity, R.string.pull_to_refresh_network_error,
                        Toast.LENGTH_SHORT).show();
            } else {
                String error = (String) object[2];
                Toast.makeText(mActivity, error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Launches an external app through a fixed deep-link prefix with the key appended as is;
     * returns true when startActivity succeeds, and false after a toast when it throws, for
     * example when no activity handles the URI.
     */
    public boolean joinQQGroup(String key) {
        Intent intent = new Intent();
        intent
                .setData(Uri
                        .parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"
                                + key));
        // The new-task flag lets the target app open in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
            return true;
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            e.getMessage();
            Toast.makeText(mActivity, "未安装手Q或安装的版本不支持",
                    Toast.LENGTH_SHORT).show();
            return false;
        }
    }


    /**
     * Opens the Udesk support conversation for the cached user, or the login screen when no user
     * is cached.
     */
    private void intelligentSelection() {
        User user = BaseApplication.getInstance().user;
        if (user == null) {
            tvLogin.performClick();
        } else {
            // The stored device id, not the login token, identifies the customer to the SDK.
            String token = SystemPreferences.getString(HomeConfig.KEY_DEVICE_ID);
            // Clears the SDK manager and closes then reopens its database with this id, so
            // setUserInfo and the conversation below run only after that reset.
            UdeskSDKManager.getInstance().clean();
            UdeskDBManager.getInstance().release();
            UdeskDBManager.getInstance().init(mActivity,token);

            // Only non-empty fields are sent; a user with just a phone number yields a single
            // cellphone entry.
            Map<String, String> info = new HashMap<String, String>();
            if (!TextUtils.isEmpty(user.getEmail())) {
                info.put("email", user.getEmail());
            }

            // 昵称参数
            if (!TextUtils.isEmpty(user.getNickname())) {
                info.put("nick_name", user.getNickname());
            }
            // 手机参数
            if (!TextUtils.isEmpty(user.getPhone())) {
                info.put("cellphone", user.getPhone());
            }
            // 备注参数
            if (!TextUtils.isEmpty(user.getIntro())) {
                info.put("description", user.getIntro());
            }

            UdeskSDKManager.getInstance().setUserInfo(mActivity, token, info);
            // Opens the chat screen once the user info has been set.
            UdeskSDKManager.getInstance().showRobotOrConversation(mActivity);
        }

    }


}
