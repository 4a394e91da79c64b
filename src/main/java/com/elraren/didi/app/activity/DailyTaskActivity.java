/*
 * Shows the daily task list, a list of sign-board description lines and a header image, all from
 * one request whose reply arrives with flag 1. Tapping a row calls receiveReward. For a row with
 * status 0 this starts the task: task "8" opens the share board and task "9" returns to the first
 * tab. For any other status it requests the reward, whose reply arrives with flag 3. A reward
 * reply with isCheck true shows the reward dialog and sets the row's status to 2, and ShareSuccess
 * sets the shared row's status to 1. The field index carries the row position between
 * receiveReward, ShareSuccess and the flag-3 reply.
 */
package com.elraren.didi.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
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
import com.elraren.didi.app.adapter.DailyTaskAdapter;
import com.elraren.didi.app.adapter.SignBoardContentAdapter;
import com.elraren.didi.app.anim.Effectstype;
import com.elraren.didi.app.api.IActive;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.impl.ActiveImpl;
import com.elraren.didi.app.bean.GrowUpTaskBean;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.customView.CustomDialog;
import com.elraren.didi.app.customView.UmengCustomShareBoard;
import com.elraren.didi.app.db.SystemPreferences;
import com.elraren.didi.app.utils.DialogUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * @ClassName: DailyTaskActivity
 * @Description: 日常任务
 */
public class DailyTaskActivity extends BaseActivity implements DailyTaskAdapter.IClick, IHttpResult {

	private ListView mLvNewTask;
	private ListView mLvSign;
	private ImageView mImg;

	private RelativeLayout mNoNetPage;
	private ScrollView box;

	private DailyTaskAdapter adapter;
	private SignBoardContentAdapter contentAdapter;

	/**
	 * Row position last acted on. It is set in receiveReward and read by ShareSuccess and by the
	 * flag-3 reply, so it must be set before either of them runs.
	 */
	private int index;

	/**
	 * Created on the first bombBox call, reused after that, and dismissed and cleared in
	 * onDestroy.
	 */
	private CustomDialog mCustomDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daily_task);

		loadTitleBar(true, "日常任务", null);

		initialView();
		afreshData();
	}

	private void initialView() {
		mImg = (ImageView) findViewById(R.id.task_img);

		mLvNewTask = (ListView) findViewById(R.id.lv_daily_task);
		adapter = new DailyTaskAdapter(this);
		adapter.adapterClick(this);
		mLvNewTask.setAdapter(adapter);

		mLvSign = (ListView) findViewById(R.id.lv_sign_board);
		contentAdapter = new SignBoardContentAdapter(this, 3);
		mLvSign.setAdapter(contentAdapter);

		box = (ScrollView) findViewById(R.id.new_daily_box);

		mNoNetPage = (RelativeLayout) findViewById(R.id.no_net_page);
		Button mNoNetBtn = (Button) findViewById(R.id.no_net_btn);
		mNoNetBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				afreshData();
			}
		});
	}

	private void afreshData() {
		// When offline, the scroll box is hidden in favour of the no-network page, whose button
		// calls this method again.
		if (!BaseApplication.getInstance().isNetworkAvailable()) {
			mNoNetPage.setVisibility(View.VISIBLE);
			box.setVisibility(View.GONE);
		} else {
			mNoNetPage.setVisibility(View.GONE);
			showProgressToast("正在加载...");
			initialData();
		}
	}

	private void initialData() {
		IActive api = new ActiveImpl();
		HashMap<String, String> params = new HashMap<>();
		params.put("type", "2");
		params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
		api.getGrowUpTaskList(params, this);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void result(Object... object) {
		// object[1] tells which request the reply belongs to: 1 for the task list, 3 for a reward
		// claim. On failure object[2] is the error text.
		boolean isTrue = (boolean) object[0];
		if (isTrue) {
			int flag = (int) object[1];
			Map<String, Object> map;
			ArrayList<GrowUpTaskBean> list;
			switch (flag) {
			case 1:
				map = (Map<String, Object>) object[2];
				// The box is made visible only for a non-empty map, so an empty reply leaves the
				// box as it was.
				if (map != null && map.size() != 0) {
					list = (ArrayList<GrowUpTaskBean>) map.get("list");
					adapter.setList(list);

					List<String> contents = (List<String>) map.get("desc");
					contentAdapter.setList(contents);

					String img = (String) map.get("img");
					ImageLoader loader = ImageLoader.getInstance();
					// A placeholder is shown while loading and on failure. The image is cached in
					// memory and on disk, and RGB_565 uses 2 bytes per pixel instead of
					// ARGB_8888's 4.
					loader.displayImage(img, mImg,
							new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_default_info)
									.showImageOnFail(R.drawable.ic_default_info).cacheInMemory(true).cacheOnDisk(true)
									.bitmapConfig(Bitmap.Config.RGB_565).build());

					box.setVisibility(View.VISIBLE);
				}
				break;
			case 3:
				map = (Map<String, Object>) object[2];
				if (map != null && map.size() != 0) {
					Boolean isCheck = (Boolean) map.get("isCheck");
					// isCheck is unboxed here, so the reply map must contain it whenever it is
					// non-empty.
					if (isCheck) {
						GrowUpTaskBean growUpTaskBean = (GrowUpTaskBean) adapter.getList().get(index);
						// The dialog is skipped if the activity is finishing, but the row is still
						// marked as claimed (status 2) and redrawn.
						if (!isFinishing()) {
							bombBox(growUpTaskBean.award_type);
						}
						growUpTaskBean.status = 2;
						adapter.notifyDataSetChanged();
					} else {
						String msg = (String) map.get("msg");
						if (!TextUtils.isEmpty(msg)) {
							Toast.makeText(getApplicationContext(), "" + msg, Toast.LENGTH_SHORT).show();
						}
					}
				}

				break;
			default:
				break;
			}
		} else {
			if (!BaseApplication.getInstance().isNetworkAvailable()) {
				Toast.makeText(getApplicationContext(), R.string.pull_to_refresh_network_error, Toast.LENGTH_SHORT)
						.show();
			} else {
				String error = (String) object[2];
				Toast.makeText(getApplicationContext(), "" + error, Toast.LENGTH_SHORT).show();
			}
		}
		// The progress toast is hidden after every reply, whether it succeeded or failed.
		hideProgressToast();
	}

	@Override
	public void receiveReward(int pos) {
		GrowUpTaskBean growUpTaskBean = (GrowUpTaskBean) adapter.getList().get(pos);
		// Status 0 means the task has not been done yet. Only task ids "8" and "9" have an action
		// here, and any other id at status 0 does nothing.
		if (growUpTaskBean.status == 0) {
			switch (growUpTaskBean.task_id) {
			case "8":
				index = pos;
				shareBox();
				break;
			case "9":
				Intent intent = new Intent(getApplicationContext(), TabHostActivity.class);
				// CLEAR_TOP with SINGLE_TOP removes the activities above an existing
				// TabHostActivity and hands this intent to that instance instead of creating a new
				// one. The extra "index" is set to 0.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("index", 0);
				startActivity(intent);
				break;
			default:
				break;
			}
		} else {
			IActive api = new ActiveImpl();
			HashMap<String, String> params = new HashMap<>();
			params.put("task_id", growUpTaskBean.task_id);
			params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
			api.receiveReward(params, this);
			// The row is remembered so that the flag-3 reply can mark it as claimed or show its
			// message.
			index = pos;
		}
	}

	public void shareBox() {
		String url = HomeConfig.default_SHARE_URL;
		String goodsContent = getResources().getString(R.string.daily_share_content);
		String goodsTitle = getResources().getString(R.string.daily_share_title);
		String imgUrl = HomeConfig.SHARE_ICON;

		UmengCustomShareBoard shareBoard = new UmengCustomShareBoard(DailyTaskActivity.this);
		// The board is shown at the bottom of the window first, and its content is set afterwards.
		shareBoard.showAtLocation(DailyTaskActivity.this.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

		shareBoard.setShareContent(goodsContent, goodsTitle, url, imgUrl, null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results without an Intent are not passed to the share SDK.
		if (data == null) {
			return;
		}
		try {
			// Passing the result on lets the share SDK finish its callbacks; any exception is only
			// logged.
			UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 分享成功后将当前任务标记为可领取
	 */
	public void ShareSuccess() {
		((GrowUpTaskBean) adapter.getList().get(index)).status = 1;
		// Uses the index stored when task "8" was tapped; the redraw shows the row as claimable
		// (status 1).
		adapter.notifyDataSetChanged();
	}

	/**
	 * 
	 * @Title: bombBox
	 * @Description: 领取奖励
	 * @param awardType
	 * @return void
	 */
	public void bombBox(int awardType) {
		String title = "领取奖励";
		String Prompt = "恭喜您，领取成功";
		String Prompt2 = null;

		// The award type picks the second prompt line, which says where the reward appears. Any
		// type other than 1, 2 or 3 leaves it null, and that null is passed to setText.
		switch (awardType) {
		case 1:
			Prompt2 = "进入“我的”＞“我的福分”＞查收";
			break;
		case 2:
			Prompt2 = "进入“我的”＞“账户明细”＞查收";
			break;
		case 3:
			Prompt2 = "进入“我的”＞“我的红包”＞查收";
			break;
		default:
			break;
		}

		if (mCustomDialog == null) {
			mCustomDialog = CustomDialog.getInstance(DailyTaskActivity.this);
		}
		// A fresh layout is inflated on each call, so the listeners and texts below are bound to
		// this new view, not to the previous one.
		View mMenuView = View.inflate(DailyTaskActivity.this, R.layout.popwindow_reward_check, null);
		// The dialog's own title and message are set to null and both button texts to empty
		// strings; the inflated layout supplies the visible content.
		mCustomDialog.hideHorLine().withTitle(null).withDividerColor(getResources().getColor(R.color.light_gray))
				.withMessage(null).withMessageColor(getResources().getColor(R.color.new_text_666666))
				.withDialogColor(getResources().getColor(R.color.white)).isCancelableOnTouchOutside(false)
				.withDuration(300).withEffect(Effectstype.Fadein).withButton1Text("").withButton2Text("")
				.setCustomView(mMenuView, DailyTaskActivity.this);

		TextView tvTitle = (TextView) mMenuView.findViewById(R.id.tv_popwindow_transfer_title);
		TextView tvPrompt = (TextView) mMenuView.findViewById(R.id.tv_popwindow_transfer_prompt);
		TextView tvPrompt2 = (TextView) mMenuView.findViewById(R.id.tv_popwindow_transfer_prompt2);
		Button btn_cancel = (Button) mMenuView.findViewById(R.id.btn_popwindow_transfer);
		ImageView imgPhoto = (ImageView) mMenuView.findViewById(R.id.btn_pick_photo);

		// Both the image and the button only dismiss the dialog; neither one triggers any other
		// action.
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

		// Dismissing here keeps the dialog from outliving the activity's window, and clearing the
		// field drops the reference.
		DialogUtil.dismiss(mCustomDialog);

		mCustomDialog = null;
	}
}
