/*
 * Handles broadcasts from the push SDK: for action 10001 it acknowledges the message, parses the
 * byte payload as JSON into a GetTuiMessage, then routes by its type to open a screen or log the
 * user out; for action 10002 it stores the client ID. Routing depends on shared app state read
 * here: whether AppManager reports TabHostActivity as launched, which activity the static
 * BaseActivity.mContext currently holds, and the logged-in user on BaseApplication. Login data and
 * the client ID are kept in SystemPreferences.
 */
package com.elraren.didi.app.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.elraren.didi.R;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.activity.BaseActivity;
import com.elraren.didi.app.activity.GoodsInfoActivity;
import com.elraren.didi.app.activity.GoodsSearchActivity;
import com.elraren.didi.app.activity.MyGetGoodsActivity;
import com.elraren.didi.app.activity.WelcomeActivity;
import com.elraren.didi.app.activity.WelcomeWebActivity;
import com.elraren.didi.app.activity.tabhost.TabHostActivity;
import com.elraren.didi.app.anim.Effectstype;
import com.elraren.didi.app.bean.GetTuiMessage;
import com.elraren.didi.app.bean.StartPage;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.customView.CustomDialog;
import com.elraren.didi.app.db.SystemPreferences;
import com.elraren.didi.app.utils.AppManager;
import com.elraren.didi.app.utils.MsgUtil;
import com.google.gson.Gson;
import com.igexin.sdk.PushManager;
import com.umeng.analytics.MobclickAgent;

public class GeTuiReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		switch (bundle.getInt("action")) {
			case 10001:
				// 获取透传数据
				byte[] payload = bundle.getByteArray("payload");

				String taskid = bundle.getString("taskid");
				String messageid = bundle.getString("messageid");

				// 回执调用接口
				boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);

				// The message is handled only when the feedback call returned true and a payload
				// arrived; otherwise control falls through to break and the broadcast is ignored.
				if (result && payload != null) {
					// Decodes the bytes with the platform default charset.
					String data = new String(payload);
                    GetTuiMessage msg;
					// Malformed JSON or a null result ends handling silently, so a bad payload
					// never reaches the type dispatch.
					try {
                        Gson  gson=new Gson();
                        msg=gson.fromJson(data, GetTuiMessage.class);
                        if (msg==null){
                            return;
                        }
                    } catch (Exception e) {
                        return;
                    }
                        // The incoming broadcast intent is reused as the launch intent, so its
                        // original extras travel along. NEW_TASK is required when starting an
                        // activity from a receiver's context, and SINGLE_TOP reuses the target if
                        // it is already on top.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        // Most branches follow one pattern: if TabHostActivity is launched and the
                        // current activity is not the target, open the target; if it is launched
                        // and the target is already current, do nothing; if the app is not
                        // running, use a cold-start route.
                        if ("icon_prize".equals(msg.getType())){//中奖
                            MsgUtil.clearNotificationMsg();
                            if (AppManager.getAppManager().isLaunch(TabHostActivity.class.getSimpleName())&& !(BaseActivity.mContext instanceof MyGetGoodsActivity)){
                                intent.setClass(context, MyGetGoodsActivity.class);
                            }else if(AppManager.getAppManager().isLaunch(TabHostActivity.class.getSimpleName())){
                                return;
                            }else {
                                // With the app not running, a prize message opens WelcomeActivity
                                // rather than MyGetGoodsActivity.
                                intent.setClass(context, WelcomeActivity.class);
                            }
                            context.startActivity(intent);
                        }else if ("logout".equals(msg.getType())){
                            // Logout acts only when a user is logged in; a running app shows a
                            // confirmation dialog, a non-running app is cleared without any UI.
                            if (BaseApplication.getInstance().user != null&&AppManager.getAppManager().isLaunch(TabHostActivity.class.getSimpleName())) {
                                // The dialog is built on the static current activity, not on the
                                // receiver's context.
                                final CustomDialog dialog = CustomDialog.getInstance(BaseActivity.mContext);
                                dialog.withMessage(msg.getMsg())
                                        .withTitle(null)
                                        .withMessageColor(context.getResources().getColor(R.color.new_text_666666))
                                        .withDialogColor(context.getResources().getColor(R.color.white))
                                        .isCancelableOnTouchOutside(true)
                                        .withDuration(300)
                                        .withEffect(Effectstype.Fadein)
                                        .withButton1Text("确 定")
                                        .withButton2Text(null);
                                // TYPE_SYSTEM_ALERT lets the window appear over other content; on
                                // Android this window type needs the system-alert-window
                                // permission.
                                dialog.getWindow().setType(
                                        WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                                dialog.show();
                                dialog.setConfirmClick(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                                // Every way the dialog closes, the confirm button or a touch
                                // outside (cancelable is true), fires this listener, so the
                                // sign-out runs in either case.
                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        MsgUtil.clearNotificationMsg();
                                        SystemPreferences.remove("isShowWinning");
                                        MobclickAgent.onProfileSignOff();
                                        SystemPreferences.remove(HomeConfig.KEY_USER);
                                        SystemPreferences.remove(HomeConfig.KEY_TOKEN);
                                        BaseApplication.getInstance().user = null;
                                        SystemPreferences.remove(HomeConfig.KEY_PW);
                                        ((BaseActivity) BaseActivity.mContext).delCartGoods();
                                        // CLEAR_TOP with SINGLE_TOP pops the stack back to the
                                        // existing TabHostActivity, and index 0 asks it for its
                                        // first tab.
                                        Intent intent = new Intent(BaseActivity.mContext,
                                                TabHostActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        intent.putExtra("index", 0);
                                        BaseActivity.mContext.startActivity(intent);
                                    }
                                });
                            }else if (BaseApplication.getInstance().user != null&&!AppManager.getAppManager().isLaunch(TabHostActivity.class.getSimpleName())){
                                MsgUtil.clearNotificationMsg();
                                SystemPreferences.remove("isShowWinning");
                                MobclickAgent.onProfileSignOff();
                                SystemPreferences.remove(HomeConfig.KEY_USER);
                                SystemPreferences.remove(HomeConfig.KEY_TOKEN);
                                BaseApplication.getInstance().user = null;
                                SystemPreferences.remove(HomeConfig.KEY_PW);
                            }
                        }else if ("product".equals(msg.getType())){//商品
                            MsgUtil.clearNotificationMsg();
                            // The message id carries the goods id here; status is always 0 for
                            // pushed goods.
                            intent.putExtra("goodsId", msg.getId());
                            intent.putExtra("status", 0);
                            if (AppManager.getAppManager().isLaunch(TabHostActivity.class.getSimpleName())&& !(BaseActivity.mContext instanceof GoodsInfoActivity)){
                                intent.setClass(context, GoodsInfoActivity.class);
                            }else if(AppManager.getAppManager().isLaunch(TabHostActivity.class.getSimpleName())){
                                return;
                            }else {
                                // isFirst marks that the target was opened while TabHostActivity
                                // was not launched; unlike the prize branch, the target itself is
                                // still opened.
                                intent.putExtra("isFirst",true);
                                intent.setClass(context, GoodsInfoActivity.class);
                            }
                            context.startActivity(intent);
                        }else if ("search".equals(msg.getType())){//关键字
                            MsgUtil.clearNotificationMsg();
                            // For search messages the id field carries the keyword text.
                            intent.putExtra("keywords",msg.getId());
                            if (AppManager.getAppManager().isLaunch(TabHostActivity.class.getSimpleName())&& !(BaseActivity.mContext instanceof GoodsSearchActivity)){
                                intent.setClass(context, GoodsSearchActivity.class);
                            }else if(AppManager.getAppManager().isLaunch(TabHostActivity.class.getSimpleName())){
                                return;
                            }else {
                                intent.putExtra("isFirst",true);
                                intent.setClass(context, GoodsSearchActivity.class);
                            }
                            context.startActivity(intent);
                        }else if ("app".equals(msg.getType())){//app

                        }else if ("url".equals(msg.getType())){//url
                            MsgUtil.clearNotificationMsg();
                            // The id is used as the page link and the title is fixed; StartPage is
                            // passed as an extra, so it must be serializable or parcelable for
                            // putExtra.
                            StartPage page=new StartPage();
                            page.setLink(msg.getId());
                            page.setName("最新通知");
                            intent.putExtra("StartPage", page);
                            if (AppManager.getAppManager().isLaunch(TabHostActivity.class.getSimpleName())&& !(BaseActivity.mContext instanceof WelcomeWebActivity)){
                                intent.setClass(context, WelcomeWebActivity.class);
                            }else if(AppManager.getAppManager().isLaunch(TabHostActivity.class.getSimpleName())){
                                return;
                            }else {
                                intent.putExtra("isFirst",true);
                                intent.setClass(context, WelcomeWebActivity.class);
                            }
                            context.startActivity(intent);
                        }else {
                            MsgUtil.clearNotificationMsg();
                            if (!AppManager.getAppManager().isLaunch(TabHostActivity.class.getSimpleName())){
                                intent.setClass(context, WelcomeActivity.class);
                                context.startActivity(intent);
                            }
                        }
				}

				break;

			case 10002:
				// 获取ClientID(CID)
				String cid = bundle.getString("clientid");
				// Overwrites any previously stored client ID with the one just delivered.
				SystemPreferences.save(HomeConfig.KEY_CID, cid);
				break;

			// Other action codes are ignored.
			default:
				break;
		}
	}
}
