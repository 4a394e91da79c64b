/*
 * Shows a task list for a status supplied at creation, together with description lines and an
 * image, and lets the user claim task rewards. newInstance puts the status in the arguments.
 * onCreateView builds the view once and calls getData, and the response reaches result under flag
 * 1, which fills both adapters and the image. Row callbacks from the task adapter reach
 * receiveReward, which either opens recharge for unfinished level 2 tasks or sends a claim. The
 * claim's response goes into the same result under flag 3, using the shared index field to find
 * the claimed row. Returning from recharge reloads the list, and a successful claim shows a reward
 * dialog.
 */
package com.elraren.didi.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elraren.didi.R;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.activity.BaseActivity;
import com.elraren.didi.app.activity.GrowUpTaskActivity;
import com.elraren.didi.app.activity.MyAccountRechargeActivity;
import com.elraren.didi.app.adapter.GrowUpTaskAdapter;
import com.elraren.didi.app.adapter.SignBoardContentAdapter;
import com.elraren.didi.app.anim.Effectstype;
import com.elraren.didi.app.api.IActive;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.impl.ActiveImpl;
import com.elraren.didi.app.bean.GrowUpTaskBean;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.customView.CustomDialog;
import com.elraren.didi.app.db.SystemPreferences;
import com.elraren.didi.app.utils.DialogUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GrowUpTaskFragment extends Fragment implements IHttpResult,GrowUpTaskAdapter.IClick {

    /**
     * Read from the arguments in onCreate and sent as v1 by getData.
     */
    private String status;
    private View view;
    private Activity mActivity;
    private ListView mLvNewTask;
    private GrowUpTaskAdapter adapter;
    private ListView mLvSign;
    private SignBoardContentAdapter contentAdapter;
    private ImageView mImg;
    private CustomDialog mCustomDialog;
    /**
     * Row of the latest claim, set right before its response is passed to result and read there
     * under flag 3.
     */
    private int index;

    public GrowUpTaskFragment() {
    }

    /**
     * Storing status in the arguments rather than a constructor parameter lets the system restore
     * it when it re-creates the fragment.
     */
    public static GrowUpTaskFragment newInstance(String status) {
        GrowUpTaskFragment fragment = new GrowUpTaskFragment();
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

        // Inflation and the first request happen once per instance; reattaching reuses the view
        // without reloading.
        if (view == null) {
            mActivity = getActivity();
            view = inflater.inflate(R.layout.fragment_grow_up_task, container, false);
            initialView();
            ((BaseActivity) mActivity).showProgressToast("");
            // result ends by calling hideProgress on the host cast to GrowUpTaskActivity, so the
            // host must be that activity.
            getData();
        }
        // A cached view may still belong to the old container and must be detached before it is
        // returned.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    /**
     * view的初始化
     */
    private void initialView() {
        mImg = (ImageView) view.findViewById(R.id.task_img);

        mLvNewTask = (ListView) view.findViewById(R.id.lv_grow_up_task);
        adapter = new GrowUpTaskAdapter(mActivity);
        // Registers this fragment as the adapter's click target so row callbacks such as
        // receiveReward reach it.
        adapter.adapterClick(this);
        mLvNewTask.setAdapter(adapter);

        mLvSign = (ListView) view.findViewById(R.id.lv_sign_board);
        contentAdapter = new SignBoardContentAdapter(mActivity,3);
        mLvSign.setAdapter(contentAdapter);
    }

    /**
     * Requests the task list with fixed type 3, the fragment's status as v1 and the stored login
     * token sent as stored; the reply is handled in result.
     */
    private void getData() {
        IActive api = new ActiveImpl();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", "3");//type=3新手任务
        params.put("v1", status);
        params.put("token", SystemPreferences
                .getString(HomeConfig.KEY_TOKEN));
        api.getGrowUpTaskList(params, this);
    }


    @Override
    public void result(Object... object) {
        boolean isTrue = (Boolean) object[0];
        if (isTrue) {
            int flag = (Integer) object[1];
            @SuppressWarnings("unchecked")
            Map<String, Object> map = (Map<String, Object>) object[2];
            switch (flag) {
                case 1://数据更新
                    // A null or empty map leaves the list, the description lines and the image
                    // unchanged.
                    if (map != null && map.size() != 0) {
                        ArrayList<GrowUpTaskBean> list = (ArrayList<GrowUpTaskBean>) map.get("list");
                        adapter.setList(list);
                        List<String> contents = (List<String>) map.get("desc");
                        contentAdapter.setList(contents);
                        String img = (String) map.get("img");
                        ImageLoader loader = ImageLoader.getInstance();
                        // The img url is loaded into the header image with display options built
                        // from ic_default_info.
                        loader.displayImage(img, mImg,
                                BaseApplication.getInstance().getListOptions(
                                        R.drawable.ic_default_info));
                    }
                    break;
                case 3:
                    if (map != null && map.size() != 0) {
                        Boolean isCheck = (Boolean) map.get("isCheck");
                        // isCheck is unboxed directly, so any non-empty claim response must carry
                        // it.
                        if (isCheck) {
                            // The bean is read before any replacement, so the dialog uses the
                            // award type of the row as it was when claimed.
                            GrowUpTaskBean growUpTaskBean = adapter.getList().get(index);
                            // The dialog calls getResources and so needs the fragment attached;
                            // the row update below still runs when it is detached.
                            if (isAdded()) {
                                bombBox(growUpTaskBean.award_type);
                            }
                            // If the server returns an updated bean it replaces the row; otherwise
                            // only the row's status is set to 2, and notifyDataSetChanged redraws
                            // it either way.
                            GrowUpTaskBean list = (GrowUpTaskBean) map.get("list");
                            if (list != null){
                                adapter.getList().set(index, list);
                            }else {
                                adapter.getList().get(index).status = 2;
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            // A refused claim shows the server's msg if there is one and leaves
                            // the row unchanged.
                            String msg = (String) map.get("msg");
                            if (!TextUtils.isEmpty(msg)){
                                Toast.makeText(mActivity,msg + "",Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        } else {
            // When offline, a fixed network-error string is shown instead of the server message.
            if (!BaseApplication.getInstance().isNetworkAvailable()) {
                Toast.makeText(mActivity,
                        R.string.pull_to_refresh_network_error,
                        Toast.LENGTH_SHORT).show();
            } else {
                String error = (String) object[2];
                Toast.makeText(mActivity, error + "", Toast.LENGTH_SHORT).show();
            }
        }
        ((GrowUpTaskActivity) mActivity).hideProgress();
    }

    @Override
    public void receiveReward(int pos) {
        // pos indexes the adapter's current list.
        GrowUpTaskBean growUpTaskBean = adapter.getList().get(pos);
        // Status 0 at level 2 opens recharge with request code 1, status 0 at other levels does
        // nothing, and any other status sends a claim.
        if (growUpTaskBean.status == 0) {
            if (growUpTaskBean.level == 2) {//充值任务
                startActivityForResult(new Intent(mActivity, MyAccountRechargeActivity.class), 1);
            }
        } else {//领取奖励
            IActive api = new ActiveImpl();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("task_id", growUpTaskBean.task_id);
            params.put("token", SystemPreferences
                    .getString(HomeConfig.KEY_TOKEN));
            // index is set inside this callback just before result runs, so each response is
            // matched to the row tapped for it.
            api.receiveReward(params, new IHttpResult() {
                @Override
                public void result(Object... object) {
                    // Records which row was claimed. The flag 3 branch of result() updates that
                    // row.
                    index = pos;
                    GrowUpTaskFragment.this.result(object);
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the recharge screen opened by receiveReward; any result code reloads
        // the list so that task's status is refreshed.
        if (requestCode == 1) {
            getData();
            return;
        }
    }

    /**
     * 领取成功后弹出奖励弹窗
     */
    public void bombBox(int awardType) {
        // Award types 1, 2 and 3 each set a different second prompt; any other value leaves
        // Prompt2 null, and that line then shows empty.
        String title = "领取奖励";
        String Prompt = "恭喜您，领取成功";
        String Prompt2 = null;
        switch (awardType) {
            case 1:
                Prompt2 = "进入“我的”＞“我的福分”＞查收";
                break;
            case 2:
                Prompt2 = "进入“我的”＞“账户明细”＞查收";
                break;
            case 3:
                Prompt2 = "进入“我的”＞“我的红包”＞查收";
            default:
                break;
        }

        // The dialog is created once and reused, but its content view is inflated fresh on every
        // call.
        if (mCustomDialog == null) {
            mCustomDialog = CustomDialog.getInstance(mActivity);
        }
        View mMenuView = View.inflate(mActivity,
                R.layout.popwindow_reward_check, null);
        mCustomDialog.hideHorLine();
        // Builder title, message and both button texts are cleared, so only the custom view's own
        // title, prompts and close controls appear.
        mCustomDialog
                .withTitle(null)
                .withDividerColor(
                        getResources().getColor(R.color.light_gray))
                .withMessage(null)
                .withMessageColor(
                        getResources().getColor(R.color.new_text_666666))
                .withDialogColor(getResources().getColor(R.color.white))
                .isCancelableOnTouchOutside(false).withDuration(300)
                .withEffect(Effectstype.Fadein).withButton1Text("")
                .withButton2Text("").setCustomView(mMenuView, mActivity);

        TextView tvTitle = (TextView) mMenuView
                .findViewById(R.id.tv_popwindow_transfer_title);
        TextView tvPrompt = (TextView) mMenuView
                .findViewById(R.id.tv_popwindow_transfer_prompt);
        TextView tvPrompt2 = (TextView) mMenuView
                .findViewById(R.id.tv_popwindow_transfer_prompt2);
        Button btn_cancel = (Button) mMenuView
                .findViewById(R.id.btn_popwindow_transfer);
        ImageView imgPhoto = (ImageView) mMenuView
                .findViewById(R.id.btn_pick_photo);

        // The image and the button both only dismiss the dialog.
        imgPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCustomDialog.dismiss();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCustomDialog.dismiss();
            }
        });

        tvTitle.setText(title);
        tvPrompt.setText(Prompt);
        tvPrompt2.setText(Prompt2);
        DialogUtil.show(mCustomDialog);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing and clearing on destroy keeps the dialog from outliving its activity; a later
        // bombBox call would create a new one.
        DialogUtil.dismiss(mCustomDialog);
        mCustomDialog = null;
    }
}
