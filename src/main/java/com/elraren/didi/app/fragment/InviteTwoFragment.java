/*
 * Shows invite statistics and the commission balance, with entries to the record screens and a
 * withdrawal chooser. On the first view creation it requests the invite history, and the flag 3
 * reply fills four counters with their unit suffix drawn small and grey. The balance text always
 * comes from the application-wide commission string. When the withdraw or recharge screen returns
 * its success code, getMoney is sent, and the flag 1 reply redraws the balance from that same
 * application field. The popup chooser checks a commission threshold before opening either screen.
 */
package com.elraren.didi.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elraren.didi.R;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.activity.BaseActivity;
import com.elraren.didi.app.activity.CommissionDetailActivity;
import com.elraren.didi.app.activity.IntoHomeAccoutActivity;
import com.elraren.didi.app.activity.InviteRecordActivity;
import com.elraren.didi.app.activity.WithdrawToCardActivity;
import com.elraren.didi.app.activity.WithdrawalRecordActivity;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.IInvite;
import com.elraren.didi.app.api.IUser;
import com.elraren.didi.app.api.impl.InviteImpl;
import com.elraren.didi.app.api.impl.UserImpl;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.customView.SelectPicPopupWindow;
import com.elraren.didi.app.db.SystemPreferences;
import com.elraren.didi.app.utils.ResourceUtils;
import com.elraren.didi.app.utils.TextViewUtil;
import com.elraren.didi.app.utils.ViewFindUtils;

import java.util.HashMap;
import java.util.Map;

public class InviteTwoFragment extends Fragment implements View.OnClickListener, IHttpResult {
    /**
     * Cached so that inflation and the history request happen once per fragment instance.
     */
    private View view;

    private String status;// 状态

    private Activity mActivity;
    private ListView lv;

    private TextView tvSucInvite, tvJoinBuy, tvGetPoint, tvGetMoney;// 成功邀请。。。 人数
    private RelativeLayout layoutInviteRecord, layoutMoneyDetail, layoutCaseRecord;// 邀请记录, 我的佣金明细, 申请提现记录
    private TextView tvApplyWithdraw;//申请提现
    private TextView tvMyBalance;//账户余额

    /**
     * A new popup is built on each withdraw tap. ChoiceImgClick dismisses it after handling any
     * button.
     */
    private SelectPicPopupWindow typeWinsow;// 申请提现

    public static InviteTwoFragment newInstance(String status) {
        InviteTwoFragment fragment = new InviteTwoFragment();
        Bundle b = new Bundle();
        b.putString("status", status);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        status = getArguments().getString("status");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Later calls reuse the view and send no new history request.
        if (view == null) {
            mActivity = getActivity();
            view = inflater.inflate(R.layout.fragment_invite_two, container, false);
            initialView();
            getHistory();
        }
        // Detached from its previous container, because a View can have only one parent.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    private void initialView() {

        tvSucInvite = (TextView) ViewFindUtils.find(view, R.id.tv_suc_invite);
        tvJoinBuy = (TextView) ViewFindUtils.find(view, R.id.tv_join_buy);
        tvGetPoint = (TextView) ViewFindUtils.find(view, R.id.tv_get_point);
        tvGetMoney = (TextView) ViewFindUtils.find(view, R.id.tv_get_money);
        layoutInviteRecord = (RelativeLayout) ViewFindUtils.find(view, R.id.layout_invite_record);
        layoutMoneyDetail = (RelativeLayout) ViewFindUtils.find(view, R.id.layout_money_detail);
        layoutCaseRecord = (RelativeLayout) ViewFindUtils.find(view, R.id.layout_cash_record);
        tvApplyWithdraw = (TextView) ViewFindUtils.find(view, R.id.tv_apply_withdraw);
        tvMyBalance = (TextView) ViewFindUtils.find(view, R.id.my_commission_money);

        layoutInviteRecord.setOnClickListener(this);
        layoutMoneyDetail.setOnClickListener(this);
        layoutCaseRecord.setOnClickListener(this);
        tvApplyWithdraw.setOnClickListener(this);

        // Draws the balance already held by the application before any request returns.
        setBalanceValue(BaseApplication.getInstance().commission);
    }


    /**
     * The span starts at 7, the length of the fixed prefix, and ends one character before the end.
     * It colours the amount and the space before "元". For example, "12.50" gives a 14-character
     * string with the span covering 7 to 13.
     */
    private void setBalanceValue(String str) {
        String strBalance = "您的佣金余额：" + str + " 元";
        // When the fragment is not attached, the text is set plainly without the colour span.
        if (isAdded()) {
            tvMyBalance.setText(TextViewUtil.setForegroundColorSpan(strBalance, 7, strBalance.length() -
                    1, "#ef2828"));
        } else {
            tvMyBalance.setText(strBalance);
        }
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.layout_invite_record:
                startActivity(new Intent(mActivity, InviteRecordActivity.class));// 邀请记录
                break;
            case R.id.layout_money_detail:
                startActivity(new Intent(mActivity, CommissionDetailActivity.class));// 邀请明细
                break;
            case R.id.layout_cash_record:
                startActivity(new Intent(mActivity, WithdrawalRecordActivity.class));// 提现记录
                break;
            case R.id.tv_apply_withdraw:// 申请提现
                dialogChoiceType(v);
                break;
            default:
                break;
        }
    }

    /**
     * Reuses a photo-picker popup and relabels its two buttons for withdraw-to-card and account
     * recharge.
     */
    private void dialogChoiceType(View v) {
        typeWinsow = new SelectPicPopupWindow(mActivity, new ChoiceImgClick());
        typeWinsow.btn_take_photo.setText("提现到银行卡");
        typeWinsow.btn_pick_photo.setText("充值夺宝账户");
        typeWinsow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    public class ChoiceImgClick implements View.OnClickListener {

        public void onClick(View v) {
            // Read at tap time, so the threshold checks use the latest balance stored in the
            // application.
            String commission = BaseApplication.getInstance().commission;
            switch (v.getId()) {
                case R.id.btn_take_photo:// 提现到银行卡
                    // An empty balance, or one below 100 as converted by getIntBalance, blocks
                    // withdrawal. Otherwise the card screen starts with request code 1.
                    if (TextUtils.isEmpty(commission) || ((BaseActivity) mActivity).getIntBalance(commission) < 100) {
                        Toast.makeText(mActivity, "佣金满100元才可提现", Toast.LENGTH_LONG).show();
                    } else {
                        startActivityForResult(new Intent(mActivity, WithdrawToCardActivity.class), 1);
                    }
                    break;
                case R.id.btn_pick_photo:// 充值夺宝账户
                    // Recharge needs at least 1. It starts with request code 2, which
                    // onActivityResult pairs with result code 22.
                    if (TextUtils.isEmpty(commission) || ((BaseActivity) mActivity).getIntBalance(commission) < 1) {
                        Toast.makeText(mActivity, "佣金满1元才可充值", Toast.LENGTH_LONG).show();
                    } else {
                        startActivityForResult(new Intent(mActivity, IntoHomeAccoutActivity.class), 2);
                    }
                    break;
            }
            // Runs for every button id, including ids that match no case.
            typeWinsow.dismiss();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Because && binds tighter than ||, only the pairs 1/11 and 2/22 trigger a balance
        // refresh. Any other result, including cancel, leaves the balance text unchanged.
        if (requestCode == 1 && resultCode == 11
                || requestCode == 2 && resultCode == 22) {
            getMoney();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The reply comes back as flag 1, which redraws the balance from BaseApplication's commission
     * and not from the reply map.
     */
    private void getMoney() {
        HashMap<String, String> map = new HashMap<String, String>();

        IUser user = new UserImpl();

        map.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));

        user.getMoney(map, this);
    }

    /**
     * 请求邀请记录
     */
    private void getHistory() {

        ((BaseActivity) mActivity).showProgressToast("");
        // Shows the progress toast; result() hides it after any reply, success or failure.
        IInvite invite = new InviteImpl();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));

        invite.getHistory(map, this);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void result(Object... object) {
        boolean isSuc = (Boolean) object[0];
        if (isSuc) {
            int flag = (Integer) object[1];

            // Cast before the flag is checked, so every successful reply must carry a map in
            // object[2].
            Map<String, Object> map = (Map<String, Object>) object[2];

            switch (flag) {
                case 1:// 申请提现、充值
                    if (map != null && map.size() != 0) {
                        // The balance is taken from the application field, not from the map; the
                        // map's only role is to gate this step by being non-empty.
                        String str = BaseApplication.getInstance().commission;
                        setBalanceValue(str);
                    }
                    break;
                case 3:// 我的邀请记录
                    if (map != null && map.size() != 0) {
                        String invited_num = (String) map.get("invited_num");
                        String consume_num = (String) map.get("consume_num");
                        String points = (String) map.get("points");
                        String commission = (String) map.get("commission");

                        // Each suffix length decides where the small grey span starts. "位会员" is 3
                        // characters, so "5位会员" styles characters 1 to 4. "分" and "元" are 1
                        // character each, so those spans start at length - 1.
                        String strInvitedNum = invited_num + "位会员";
                        String strConsumeNum = consume_num + "位会员";
                        String strPonts = points + "分";
                        String strCommission = commission + "元";
                        tvSucInvite.setText(TextViewUtil.setForegroundColorSpanAndSize(strInvitedNum, strInvitedNum
                                .length() - 3, strInvitedNum.length(), "#666666", ResourceUtils.sp2px(mActivity, 10)));

                        tvJoinBuy.setText(TextViewUtil.setForegroundColorSpanAndSize(strConsumeNum, strConsumeNum
                                .length() - 3, strConsumeNum.length(), "#666666", ResourceUtils.sp2px(mActivity, 10)));

                        tvGetPoint.setText(TextViewUtil.setForegroundColorSpanAndSize(strPonts, strPonts.length() - 1,
                                strPonts.length(), "#666666", ResourceUtils.sp2px(mActivity, 10)));

                        tvGetMoney.setText(TextViewUtil.setForegroundColorSpanAndSize(strCommission, strCommission
                                .length() - 1, strCommission.length(), "#666666", ResourceUtils.sp2px(mActivity, 10)));

                    }
                    // Flags other than 1 and 3 are ignored, but the progress toast is still hidden
                    // after the switch.
                    break;
            }

        }

        ((BaseActivity) mActivity).hideProgressToast();
    }


}
