/*
 * Screen for writing a new share post (title, text and photos) or editing an existing one passed
 * in as the "shaidan" extra. A photo grid lets the user add pictures by camera or gallery, or open
 * them full size. Each picked picture is scaled, saved and uploaded, and the returned image name
 * is stored in the static loadImgNames map and in the adapter list. On submit, the fields are
 * checked and the stored names are joined into a comma list and sent as an add or edit request.
 * All network replies come back through result(), which uses a flag to tell upload, edit and add
 * apart.
 */
package com.elraren.didi.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.elraren.didi.R;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.adapter.ShaiDanPublishPhotoAdapter;
import com.elraren.didi.app.anim.Effectstype;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.IShare;
import com.elraren.didi.app.api.impl.ShareImpl;
import com.elraren.didi.app.bean.ShaiDan;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.customView.CustomDialog;
import com.elraren.didi.app.customView.MyGridView;
import com.elraren.didi.app.customView.SelectPicPopupWindow;
import com.elraren.didi.app.db.SystemPreferences;
import com.elraren.didi.app.utils.CommonUtil;
import com.elraren.didi.app.utils.ImageFactory;
import com.elraren.didi.xutils.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/*
 * 晒单发布
 * 
 */
public class ShaiDanPublishActivity extends BaseActivity implements
		OnClickListener, OnItemClickListener, IHttpResult {

	/** 返回键 */
	TextView tvBack;

	/** 输入框 */
	EditText etTitle, etInfo;

	/** 图片显示适配 */
	MyGridView gvPhone;

	/** 图片适配器 */
	ShaiDanPublishPhotoAdapter photoAdapter;

	// 富文本解释
	RelativeLayout layoutExplain;
	/** 说明详情 */
	LinearLayout layoutExplainInfo;
	/**
	 * Both arrow animations have zero duration and fillAfter set, so the arrow flips at once and
	 * stays flipped until the other animation is started.
	 */
	private RotateAnimation mArrowAnim;
	private RotateAnimation mArrowReverseAnim;
	ImageView imgArrows;

	// 提交
	TextView tvSubmit;

	/**
	 * Non-null only in edit mode; it decides whether submit sends an edit or an add request.
	 */
	ShaiDan sDan = null;

	/** 周期Id */
	private String periodId = "";

	/** 订单id */
	private String orderId = "";

	/**
	 * 记录已加载图片名
	 */
	public static HashMap<String, String> loadImgNames;

	/**
	 * Mode is chosen by the extra: with no ShaiDan, periodId and orderId are read for a new post;
	 * otherwise the fields and pictures are filled from it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shaidan_publish);
		loadTitleBar(true, "发布晒单", null);
		sDan = (ShaiDan) this.getIntent().getSerializableExtra("shaidan");
		initialView();
		// Created after initialialView and before the pictures are recorded, so every existing
		// picture name is in the map before the first submit.
		loadImgNames = new HashMap<String, String>();
		ArrayList<String> urls = null;

		if (sDan == null) {
			periodId = this.getIntent().getStringExtra("periodId");
			orderId = this.getIntent().getStringExtra("orderId");

			urls = new ArrayList<String>();
		} else {
			urls = sDan.getPictures();
			etTitle.setText(sDan.getTitle());
			etInfo.setText(sDan.getContent());
			if (urls == null || urls.size() == 0) {
			} else {
				for (int i = 0; i < urls.size(); i++) {
					String imgUrl = urls.get(i);
					// Key and value are the same name, so a name that appears twice is kept only
					// once.
					loadImgNames.put(imgUrl, imgUrl);
				}
			}
		}

		if (urls == null) {
			urls = new ArrayList<String>();
		}
		// The adapter list always ends with one empty string, the "add photo" cell; onItemClick
		// and the submit checks rely on it being last.
		urls.add("");
		photoAdapter.setList(urls);
	}

	@Override
	protected void onDestroy() {
		// The map is static, so clearing it here keeps it from outliving this screen; the null
		// checks in shareEdit, shareAdd and result cover calls after this point.
		loadImgNames = null;
		super.onDestroy();
	}

	private void initialView() {
		tvBack = (TextView) this.findViewById(R.id.left_btn);
		tvBack.setOnClickListener(this);
		etTitle = (EditText) this.findViewById(R.id.et_title);
		etInfo = (EditText) this.findViewById(R.id.et_info);
		gvPhone = (MyGridView) this.findViewById(R.id.gv_phone);
		gvPhone.setOnItemClickListener(this);
		// Integer division first: a 1080 px wide window gives 1080 / 9 = 120, times 2 = 240 px per
		// column.
		gvPhone.setColumnWidth(getWindowWidth() / 9 * 2);
		photoAdapter = new ShaiDanPublishPhotoAdapter(this);
		gvPhone.setAdapter(photoAdapter);
		layoutExplain = (RelativeLayout) this.findViewById(R.id.layout_explain);
		// The tag holds whether the explanation is hidden; false at start, so the first tap hides
		// it and turns the arrow to -180 degrees.
		layoutExplain.setTag(false);
		imgArrows = (ImageView) this.findViewById(R.id.img_arrows);
		layoutExplainInfo = (LinearLayout) this
				.findViewById(R.id.layout_explain_info);
		tvSubmit = (TextView) this.findViewById(R.id.tv_submit);

		layoutExplain.setOnClickListener(this);
		tvSubmit.setOnClickListener(this);

		Interpolator interpolator = new LinearInterpolator();
		mArrowAnim = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mArrowAnim.setInterpolator(interpolator);
		mArrowAnim.setDuration(0);
		mArrowAnim.setFillAfter(true);

		mArrowReverseAnim = new RotateAnimation(-180, 0,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		mArrowReverseAnim.setInterpolator(interpolator);
		mArrowReverseAnim.setDuration(0);
		mArrowReverseAnim.setFillAfter(true);

		ScrollView sv = (ScrollView) this.findViewById(R.id.scrollView1);
		sv.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returns false so the ScrollView still scrolls; the touch only closes the
				// keyboard.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					hideSoftInput(v);
				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_submit:

			String title = etTitle.getText().toString();
			String info = etInfo.getText().toString();
			// The count includes the trailing empty cell, so 1 means no photos and 4 means three
			// real photos.
			int size = photoAdapter.getList().size();

			if (TextUtils.isEmpty(title)) {
				Toast.makeText(getApplicationContext(), "请输入晒单标题",
						Toast.LENGTH_SHORT).show();
			} else if (title.length() < 5) {
				Toast.makeText(getApplicationContext(), "标题不少于5个字",
						Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(info)) {
				Toast.makeText(getApplicationContext(), "请输入晒单内容",
						Toast.LENGTH_SHORT).show();
			} else if (info.length() < 100) {
				Toast.makeText(getApplicationContext(), "内容不少于100字",
						Toast.LENGTH_SHORT).show();
			} else if (info.length() > 800) {
				Toast.makeText(getApplicationContext(), "内容不能超过800字",
						Toast.LENGTH_SHORT).show();
			} else if (size == 1) {
				Toast.makeText(getApplicationContext(), "请上传3张以上的原创图片",
						Toast.LENGTH_SHORT).show();
			} else if (size < 4) {
				Toast.makeText(getApplicationContext(), "至少上传3张图片",
						Toast.LENGTH_SHORT).show();
			} else {

				showProgressToast("正在提交...");

				if (sDan != null) {
					shareEdit(sDan.getId(), title, info);
				} else {
					// In add mode the request is sent only when both ids came in with the intent.
					if (!TextUtils.isEmpty(periodId)
							&& !TextUtils.isEmpty(orderId)) {
						shareAdd(title, info);
					}
				}
			}

			break;
		case R.id.layout_explain:

			boolean isHide = (Boolean) v.getTag();

			if (isHide) {
				layoutExplainInfo.setVisibility(View.VISIBLE);

				imgArrows.clearAnimation();
				imgArrows.startAnimation(mArrowReverseAnim);
			} else {
				layoutExplainInfo.setVisibility(View.GONE);

				imgArrows.clearAnimation();
				imgArrows.startAnimation(mArrowAnim);
			}

			// Flipped after the branch, so the next tap does the opposite action.
			layoutExplain.setTag(!isHide);
			hideSoftInput(v);
			break;
		case R.id.left_btn:
			hideSoftInput(v);
			onBackPressed();
			break;
		default:
			break;
		}

	}

	private PopupWindow picWinsow;// 选择图片窗口

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
		hideSoftInput(v);
		ArrayList<String> urls = (ArrayList<String>) photoAdapter.getList();

		String path = urls.get(pos);

		// Only the trailing empty cell opens the picker; any other cell opens the big picture
		// view.
		if (pos == urls.size() - 1 && TextUtils.isEmpty(path)) {
			dialogChoicePic(v);
		} else {
			// Full addresses are built by putting the site prefix before each stored name and
			// leaving out the empty cell; since that cell is last, pos still indexes the same
			// picture in newUrls.
			ArrayList<String> newUrls = new ArrayList<String>();
			for (int i = 0; i < urls.size(); i++) {
				if (!TextUtils.isEmpty(urls.get(i)))
					newUrls.add(HomeConfig.HOME_USER_SHARE_WEBSITE
							+ urls.get(i));
			}

			Intent intent = new Intent(getApplicationContext(),
					ShowGalleryOfBigPicActivity.class);
			intent.putExtra("pos", pos);
			// The raw name list is also sent so the gallery can hand back an edited list, read in
			// onActivityResult under request code 1 and result code 11.
			intent.putStringArrayListExtra("backCallUrls", urls);
			intent.putStringArrayListExtra("imgList", newUrls);
			this.startActivityForResult(intent, 1);
		}
	}

	public class ChoiceImgClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_take_photo:
				takePhoto();
				break;
			case R.id.btn_pick_photo:
				pickPhoto();
				break;
			default:
				break;
			}

			// Dismissed for either button and for any other view that reaches this listener.
			picWinsow.dismiss();
		}

	}

	/*
	 * 显示选择图片Dialog
	 */
	private void dialogChoicePic(View v) {

		picWinsow = new SelectPicPopupWindow(this, new ChoiceImgClick());
		picWinsow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		/** 拍照哪里回来 */
		if (requestCode == 111) {

			String path = ImageFactory.getPicPath(getApplicationContext(),
					tempFile, getPhotoFileName());
			if (!TextUtils.isEmpty(path)) {
				shareImgUpload(path);
			}

		}
		/** 图库哪里回来 */
		else if (requestCode == 222) {
			if (data != null) {
				String path = CommonUtil.getPath(this, data.getData());
				// Request code 222 is the gallery return; the chosen content Uri is turned into a
				// file path before upload.
				shareImgUpload(path);
			}
		}
		/** ShowGalleryOfBigPicActivity 回调 */
		else if (requestCode == 1) {

			if (resultCode == 11 && data != null) {

				ArrayList<String> imgUrls = data
						.getStringArrayListExtra("backCallUrls");
				// The returned list replaces the adapter list as a whole.
				photoAdapter.setList(imgUrls);
			}

		}

	}

	/**
	 * 晒单图片上传
	 * 
	 * @param filePath
	 */
	private void shareImgUpload(String filePath) {

		// The picture is scaled through ImageFactory.ratio with the 480 and 800 bounds, then
		// written to a file that is sent as the "imageFile" body part; the reply arrives in
		// result() with flag 1.
		Bitmap newBitmap = ImageFactory.ratio(filePath, 480, 800);
		File file = ImageFactory.saveImgToSdcard(newBitmap, getPhotoFileName());

		IShare api = new ShareImpl();
		RequestParams params = new RequestParams();
		params.addBodyParameter("imageFile", file);

		api.shareImgUpload(params, this);
	}

	/**
	 * 编辑晒单提交
	 * 
	 * @param id
	 *            晒单ID
	 * @param title
	 *            标题
	 * @param content
	 *            内容
	 */
	private void shareEdit(String id, String title, String content) {

		StringBuilder b = new StringBuilder();

		// Joins every stored name with commas and skips the comma after the last one by checking
		// the index against size - 1. Example: names a and b give "a,b"; an empty or null map
		// gives "". HashMap order is not the order the names were added.
		if (loadImgNames != null && loadImgNames.size() != 0) {
			int index = 0;
			Iterator<Entry<String, String>> iter = loadImgNames.entrySet()
					.iterator();
			while (iter.hasNext()) {
				Entry<String, String> entry = (Entry<String, String>) iter
						.next();

				Object val = entry.getValue();
				b.append(val);

				if (index != loadImgNames.size() - 1) {
					b.append(",");
				}

				index++;
			}

		}

		String picture = b.toString();

		IShare api = new ShareImpl();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		params.put("title", title);
		params.put("content", content);
		params.put("picture", picture);
		// The login token saved in preferences goes with each request; the reply comes back to
		// result() with flag 2.
		params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));

		api.shareEdit(params, this);
	}

	/**
	 * 添加晒单提交
	 * 
	 * @param title
	 * @param content
	 */
	private void shareAdd(String title, String content) {
		StringBuilder b = new StringBuilder();

		// Same comma join as in shareEdit; the add reply comes back with flag 3.
		if (loadImgNames != null && loadImgNames.size() != 0) {
			int index = 0;
			Iterator<Entry<String, String>> iter = loadImgNames.entrySet()
					.iterator();
			while (iter.hasNext()) {
				Entry<String, String> entry = (Entry<String, String>) iter
						.next();

				Object val = entry.getValue();
				b.append(val);

				if (index != loadImgNames.size() - 1) {
					b.append(",");
				}

				index++;
			}

		}

		String picture = b.toString();

		IShare api = new ShareImpl();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("period_id", periodId);
		params.put("order_id", orderId);
		params.put("title", title);
		params.put("content", content);
		params.put("picture", picture);
		params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));

		api.shareAdd(params, this);
	}

	@Override
	public void onBackPressed() {
		// Back, from the key or the title bar, never leaves at once; it asks first.
		backEditShowDialog();
	}

	/*
	 * 返回编辑提示
	 */
	private void backEditShowDialog() {
		CustomDialog cDialog = backHintDialog(this, Effectstype.Fadein, null,
				"退出此次编辑？", 300, "取消", "确定");

		// The confirm callback only closes the dialog so editing goes on; the cancel callback is
		// the one that finishes the screen.
		cDialog.setConfirmClick(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cDialog.dismiss();
			}
		}).setCancelClick(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				cDialog.dismiss();
			}
		});

	}

	@Override
	public void result(Object... results) {

		// results[0] is the success flag; on success results[1] is the request flag and results[2]
		// a map, and on failure results[2] is read as the error text.
		boolean isSuc = (Boolean) results[0];

		if (isSuc) {
			int callBackFlag = (Integer) results[1];

			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) results[2];

			switch (callBackFlag) {
			case 1:// 图片上传

				if (map == null || map.size() == 0) {

				} else {

					boolean isUploadSuc = (Boolean) map.get("isUploadSuc");
					String msg = (String) map.get("msg");

					// An upload counts only when isUploadSuc is true and msg, the stored image
					// name, is not empty.
					if (!isUploadSuc || TextUtils.isEmpty(msg)) {
						Toast.makeText(getApplicationContext(), "" + msg,
								Toast.LENGTH_SHORT).show();
					} else {

						if (loadImgNames != null) {
							loadImgNames.put(msg, msg);
						}

						// The name is added, then remove("") drops the first empty cell and a new
						// one is added, so the placeholder stays last. Example: ["a",""] becomes
						// ["a","","b"], then ["a","b"], then ["a","b",""].
						List<String> mList = (List<String>) photoAdapter
								.getList();
						mList.add(msg);
						mList.remove("");
						mList.add("");
						photoAdapter.setList(mList);
					}
				}
				break;
			case 2:// 编辑晒单
				if (map == null || map.size() == 0) {

				} else {
					boolean isEditSuc = (Boolean) map.get("isEditSuc");
					if (isEditSuc) {
						// After a good edit the success screen is opened, result code 11 is set
						// for the caller, and this screen closes.
						this.startActivityForResult(new Intent(
								getApplicationContext(),
								ShareEditSubmitSuccess.class), 2);
						this.setResult(11);
						finish();
					} else {
						Toast.makeText(getApplicationContext(), "提交失败",
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case 3:// 添加晒单
				if (map == null || map.size() == 0) {

				} else {
					boolean isAddSuc = (Boolean) map.get("isAddSuc");

					if (isAddSuc) {

						// A good add sets result code 22 for the caller and closes this screen.
						this.setResult(22);
						finish();

					} else {
						Toast.makeText(getApplicationContext(), "提交失败",
								Toast.LENGTH_SHORT).show();

					}

				}
				break;
			}
		} else {

			// With no network, a fixed message is shown instead of the error text.
			if (!BaseApplication.getInstance().isNetworkAvailable()) {
				Toast.makeText(getApplicationContext(),
						R.string.pull_to_refresh_network_error,
						Toast.LENGTH_SHORT).show();
			} else {
				String error = (String) results[2];
				Toast.makeText(getApplicationContext(), error,
						Toast.LENGTH_SHORT).show();
				hideProgressToast();
			}
		}

		// Runs for every reply, whether it succeeded or not, so the "正在提交..." progress toast is
		// always hidden.
		hideProgressToast();
	}

}
