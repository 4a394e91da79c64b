/*
 * Shows the newbie task list, a list of description lines and a banner image loaded from the
 * server, and lets the user either go and complete a task or claim its reward. Every server call
 * reports back through result: results[0] is success, results[1] is a flag that selects the
 * payload shape, and results[2] is the payload. Tapping a row with status 0 opens that task's
 * screen with request code 1, and coming back from it reloads the list. Tapping any other row
 * sends a claim request and stores the row position in index; a positive check then marks that row
 * as claimed and shows the reward dialog.
 */
package com.elraren.didi.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.elraren.didi.R;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.activity.tabhost.TabHostActivity;
import com.elraren.didi.app.adapter.NewTaskAdapter;
import com.elraren.didi.app.adapter.SignBoardContentAdapter;
import com.elraren.didi.app.anim.Effectstype;
import com.elraren.didi.app.api.IActive;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.IInfo;
import com.elraren.didi.app.api.impl.ActiveImpl;
import com.elraren.didi.app.api.impl.InfoImpl;
import com.elraren.didi.app.bean.GrowUpTaskBean;
import com.elraren.didi.app.bean.SecutitySettingMsgBean;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.customView.CustomDialog;
import com.elraren.didi.app.db.SystemPreferences;
import com.elraren.didi.app.utils.DialogUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 新手任务界面
 */
public class NewTaskActivity extends BaseActivity implements NewTaskAdapter.IClick,
		IHttpResult {

	private RelativeLayout mNoNetPage;
	private ScrollView box;
	private ListView mLvNewTask;
	private ListView mLvSign;
	private ImageView mImg;
	private NewTaskAdapter adapter;
	private SignBoardContentAdapter contentAdapter;
	/**
	 * Row position of the pending reward claim, which the flag 3 branch of result reads.
	 */
	private int index;
	/**
	 * Created once and reused by bombBox; it is dismissed and cleared in onDestroy.
	 */
	private CustomDialog mCustomDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_new_task);
		loadTitleBar(true, "新手任务", null);

		initialView();
		afreshData();
	}

	/**
	 * 加载界面布局
	 */
	private void initialView() {
		mImg = (ImageView) findViewById(R.id.task_img);
		mLvNewTask = (ListView) findViewById(R.id.lv_new_task);
		adapter = new NewTaskAdapter(this);
		adapter.adapterClick(this);
		mLvNewTask.setAdapter(adapter);
		mLvSign = (ListView) findViewById(R.id.lv_sign_board);
		contentAdapter = new SignBoardContentAdapter(this, 3);

		mLvSign.setAdapter(contentAdapter);
		box = (ScrollView) findViewById(R.id.new_task_box);
		mNoNetPage = (RelativeLayout) findViewById(R.id.no_net_page);
		Button mNoNetBtn = (Button) findViewById(R.id.no_net_btn);
		mNoNetBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				afreshData();
			}
		});

	}

	/**
	 * 重新加载数据
	 */
	private void afreshData() {
		// When offline, only the no-net panel is shown. When online, the panel is hidden and data
		// is requested, and the scroll box becomes visible only after a non-empty reply arrives in
		// result.
		if (!BaseApplication.getInstance().isNetworkAvailable()) {
			mNoNetPage.setVisibility(View.VISIBLE);
			box.setVisibility(View.GONE);

		} else {
			mNoNetPage.setVisibility(View.GONE);
			showProgressToast("正在加载...");
			initialData();

		}
	}

	/**
	 * 加载数据
	 */
	private void initialData() {
		IActive api = new ActiveImpl();
		HashMap<String, String> params = new HashMap<String, String>();
		// Sends type "1" with the stored login token, and the reply comes back through this
		// activity's result callback.
		params.put("type", "1");
		params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
		api.getGrowUpTaskList(params, this);

	}

	@Override
	public void result(Object... results) {
		boolean isTrue = (Boolean) results[0];
		if (isTrue) {
			int flag = (Integer) results[1];
			switch (flag) {

			case 1:
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) results[2];

				// A missing or empty map leaves both adapters and the box as they were, but the
				// progress toast is still hidden below.
				if (map != null && map.size() != 0) {
					@SuppressWarnings("unchecked")
					ArrayList<GrowUpTaskBean> list = (ArrayList<GrowUpTaskBean>) map
							.get("list");
					adapter.setList(list);
					@SuppressWarnings("unchecked")
					List<String> contents = (List<String>) map.get("desc");
					contentAdapter.setList(contents);
					String img = (String) map.get("img");
					ImageLoader loader = ImageLoader.getInstance();
					loader.displayImage(
							img,
							mImg,
							new DisplayImageOptions.Builder()
									.showImageOnLoading(
											R.drawable.ic_default_info)
									.showImageOnFail(
											R.drawable.ic_default_info)
									.cacheInMemory(true).cacheOnDisk(true)
									.bitmapConfig(Bitmap.Config.RGB_565)
									.build());
					box.setVisibility(View.VISIBLE);
				}

				hideProgressToast();
				break;
			case 2:
				// The payload here is a security-settings bean, passed with flag 0 to the phone
				// verification screen; request code 1 makes the list reload when the user comes
				// back.
				SecutitySettingMsgBean bean = (SecutitySettingMsgBean) results[2];
				Intent intentBindPhone = new Intent(
						getApplicationContext(),
						BindVerifyPhoneCodeActivity.class);
				intentBindPhone.putExtra("bean", bean);
				intentBindPhone.putExtra("flag", 0);
				startActivityForResult(intentBindPhone, 1);
				hideProgressToast();
				break;

			case 3:
				@SuppressWarnings("unchecked")
				Map<String, Object> checkMap = (Map<String, Object>) results[2];
				if (checkMap != null && checkMap.size() != 0) {
					// A true isCheck marks the row at index as claimed (status 2) and redraws it.
					// The dialog is skipped while the activity is finishing, so it is not shown on
					// a closing window.
					Boolean isCheck = (Boolean) checkMap.get("isCheck");
					if (isCheck) {

						GrowUpTaskBean growUpTaskBean = (GrowUpTaskBean) adapter.getList().get(
								index);
						if (!isFinishing()) {
							bombBox(growUpTaskBean.award_type);
						}
						growUpTaskBean.status = 2;
						adapter.notifyDataSetChanged();

					} else {
						// A refused claim shows the server's message, but only when that message
						// is non-empty.
						String msg = (String) checkMap.get("msg");
						if (!TextUtils.isEmpty(msg)) {
							Toast.makeText(getApplicationContext(),
									msg + "", Toast.LENGTH_SHORT).show();
						}

					}
				}
				hideProgressToast();
				break;
			default:
				break;
			}
		} else {
			// On failure the generic network-error text is shown when offline; otherwise
			// results[2] is shown as text.
			if (!BaseApplication.getInstance().isNetworkAvailable()) {
				Toast.makeText(getApplicationContext(),
						R.string.pull_to_refresh_network_error,
						Toast.LENGTH_SHORT).show();
			}

			else {
				String error = (String) results[2];

				Toast.makeText(getApplicationContext(),
						"" + error, Toast.LENGTH_SHORT).show();
			}

			hideProgressToast();
		}

	}

	@Override
	public void receiveReward(int pos) {

		// Status 0 means the task still has to be done, so the row opens its screen; any other
		// status sends a claim request.
		GrowUpTaskBean growUpTaskBean = (GrowUpTaskBean) adapter.getList().get(pos);
		if (growUpTaskBean.status == 0)// 前往完成
		{
			switch (growUpTaskBean.task_id) {
			// Task ids are compared as strings: ids 2 and 3 both open profile editing, and an
			// unknown id does nothing.
			case "1":// 进入新手帮助
				startActivityForResult(new Intent(this, NewHelpActivity.class),
						1);
				break;
			case "2":
			case "3":// 修改个人资料
				startActivityForResult(new Intent(getApplicationContext(),
						EditUseInfoActivity.class), 1);
				break;
			case "4": {
				// 绑定手机号
				if (TextUtils.isEmpty(BaseApplication.getInstance().user
						.getPhone())) {
					startActivityForResult(new Intent(this,
							UserLoginBindActivity.class), 1);
				}

				else {
					HashMap<String, String> params = new HashMap<String, String>();
					IInfo api = new InfoImpl();
					String token = SystemPreferences.getString(HomeConfig.KEY_TOKEN);
					params.put("token", token);
					api.SecuritySettingUserMsg(params, this);

					showProgressToast("正在加载……");
				}
				break;
			}
			case "5":// 收货地址管理

				startActivityForResult(new Intent(this,
						AddressManageActivity.class), 1);
				break;
			case "6":
				// 切换到第一个标签页
				Intent tabIntent = new Intent(getApplicationContext(),
						TabHostActivity.class);
				tabIntent
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				tabIntent
						.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				tabIntent.putExtra("index", 0);
				startActivity(tabIntent);
				break;
			default:
				break;
			}

		} else// 领取
		{
			IActive api = new ActiveImpl();
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("task_id", growUpTaskBean.task_id);
			params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
			api.receiveReward(params, this);
			index = pos;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every screen started for a result here uses code 1, so coming back from any of them
		// reloads the list, whatever the result code.
		if (requestCode == 1)
			initialData();
	}

	/**
	 * 自定义对话框
	 * 
	 * @param awardType
	 */
	public void bombBox(int awardType) {
		String title = "领取奖励";
		String Prompt = "恭喜您，领取成功";
		String Prompt2 = null;
		// Award type 1, 2 or 3 picks the hint that says where to find the reward; any other type
		// leaves the hint null, so that line shows no text.
		switch (awardType) {
		case 1:
			Prompt2 = "进入“我的夺宝”＞“我的福分”＞查收";
			break;
		case 2:
			Prompt2 = "进入“我的夺宝”＞“账户明细”＞查收";
			break;
		case 3:
			Prompt2 = "进入“我的夺宝”＞“我的红包”＞查收";
			break;
		default:
			break;
		}

		if (mCustomDialog == null) {
			mCustomDialog = CustomDialog.getInstance(this);
		}
		// The custom view is inflated fresh on each call, so its texts and listeners are bound
		// again each time while the dialog object itself is reused.
		View mMenuView = View.inflate(this, R.layout.popwindow_reward_check,
				null);

		mCustomDialog.hideHorLine();
		mCustomDialog
				.withTitle(null)
				.withDividerColor(getResources().getColor(R.color.light_gray))
				.withMessage(null)
				.withMessageColor(
						getResources().getColor(R.color.new_text_666666))
				.withDialogColor(getResources().getColor(R.color.white))
				.isCancelableOnTouchOutside(false).withDuration(300)
				.withEffect(Effectstype.Fadein).withButton1Text("")
				.withButton2Text("").setCustomView(mMenuView, this).show();
		// These views are looked up after show(). Both the picture and the button only dismiss the
		// dialog.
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
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here stops the dialog from outliving the activity's window, and clearing the
		// field makes the next instance create its own dialog.
		DialogUtil.dismiss(mCustomDialog);
		mCustomDialog = null;
	}
}
