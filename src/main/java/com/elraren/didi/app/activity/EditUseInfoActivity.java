/*
 * Shows and edits the signed-in user's profile: avatar, nickname, sex, birthday, QQ, current city,
 * hometown, signature and phone binding. On create it requests the profile with the stored token,
 * and the shared result callback fills the views from the returned user. Each row opens a popup,
 * picker, area dialog or text-editing activity. Sex, birthday and area changes go straight to
 * editProfile, which sends every field with only the changed ones filled in. Avatar changes go
 * through capture or pick, then crop, decode, save and upload. Network replies are told apart by
 * an integer flag in result, which also hides the progress toast for every reply.
 */
package com.elraren.didi.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elraren.didi.R;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.IInfo;
import com.elraren.didi.app.api.impl.InfoImpl;
import com.elraren.didi.app.bean.Area;
import com.elraren.didi.app.bean.User;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.customView.SelectAreaDialog;
import com.elraren.didi.app.customView.SelectAreaDialog.ISelectArea;
import com.elraren.didi.app.customView.SelectPicPopupWindow;
import com.elraren.didi.app.customView.SelectSexPopupWindow;
import com.elraren.didi.app.customView.pickerview.TimePickerView;
import com.elraren.didi.app.customView.pickerview.TimePickerView.OnTimeSelectListener;
import com.elraren.didi.app.customView.pickerview.TimePickerView.Type;
import com.elraren.didi.app.db.LocalDb;
import com.elraren.didi.app.db.SystemPreferences;
import com.elraren.didi.app.utils.ImageFactory;
import com.elraren.didi.xutils.http.RequestParams;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class EditUseInfoActivity extends BaseActivity implements OnClickListener, ISelectArea, OnTimeSelectListener,
		IHttpResult {

	TimePickerView pvTime;

	RelativeLayout layoutHead;
	RelativeLayout layoutNickName, layoutSex;
	RelativeLayout layoutBirthday, layoutQQ, layoutLiveAds, layoutHomeTower, layoutSign;

	ImageView imgHead;
	TextView tvNickName, tvSex, tvBirthday;
	TextView tvQQ, tvLiveAds, tvHomeTower;
	TextView tvSign;

	View bindV;
	TextView isbindV;
	TextView phoneTx;

	private PopupWindow sexWindow, picWinsow;

	/**
	 * Province ids are stored when the first area dialog returns and read when the city dialog
	 * returns, so the city step can send both ids together.
	 */
	private String homeProvId, homeCityId, liveProvId, liveCityId;
	/**
	 * Chooses which pair of ids and which text view a city pick updates: 0 is the current city and
	 * 1 is the hometown. firstSelect sets it before each two-step pick.
	 */
	private int adsFlag = 0;

	/**
	 * Holds the sex label last shown. initialData and ChoiceSexClick both use it, so picking the
	 * label already shown sends nothing.
	 */
	String strSex = "";

	/**
	 * Builds the picked names with a space after each one. The province step resets it, and it is
	 * cleared again after the city is applied.
	 */
	private String selectArea = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_useinfo);
		loadTitleBar(true, "编辑个人资料", null);

		// The progress toast shown at the end of initialView stays up until result calls
		// hideProgressToast for the profile reply.
		initialView();
		getUserInfo();
	}

	private void initialView() {

		layoutHead = (RelativeLayout) findViewById(R.id.layout_head);
		layoutNickName = (RelativeLayout) findViewById(R.id.layout_nickname);
		layoutSex = (RelativeLayout) findViewById(R.id.layout_sex);
		layoutBirthday = (RelativeLayout) findViewById(R.id.layout_birthday);
		layoutQQ = (RelativeLayout) findViewById(R.id.layout_qq);
		layoutLiveAds = (RelativeLayout) findViewById(R.id.layout_live_ads);
		layoutHomeTower = (RelativeLayout) findViewById(R.id.layout_hometown);
		layoutSign = (RelativeLayout) findViewById(R.id.layout_sign);

		layoutHead.setOnClickListener(this);
		layoutNickName.setOnClickListener(this);
		layoutSex.setOnClickListener(this);
		layoutBirthday.setOnClickListener(this);
		layoutQQ.setOnClickListener(this);
		layoutLiveAds.setOnClickListener(this);
		layoutHomeTower.setOnClickListener(this);
		layoutSign.setOnClickListener(this);

		tvNickName = (TextView) findViewById(R.id.tv_nickname);
		tvSex = (TextView) findViewById(R.id.tv_sex);
		tvBirthday = (TextView) findViewById(R.id.tv_birthday);
		tvQQ = (TextView) findViewById(R.id.tv_qq);
		tvLiveAds = (TextView) findViewById(R.id.tv_live_ads);
		tvHomeTower = (TextView) findViewById(R.id.tv_hometown);
		tvSign = (TextView) findViewById(R.id.tv_sign);

		imgHead = (ImageView) findViewById(R.id.img_head);

		// 时间选择器
		pvTime = new TimePickerView(EditUseInfoActivity.this, Type.YEAR_MONTH_DAY);
		pvTime.setTime(new Date());
		pvTime.setCancelable(true);
		pvTime.setOnTimeSelectListener(this);

		// 绑定手机
		bindV = findViewById(R.id.bindv);
		isbindV = (TextView) findViewById(R.id.gobind);
		phoneTx = (TextView) findViewById(R.id.phone_num);
		isbindV.setOnClickListener(this);

		showProgressToast("正在获取...");
	}

	// 获取用户信息
	private void getUserInfo() {
		IInfo api = new InfoImpl();
		HashMap<String, String> params = new HashMap<String, String>();

		String token = SystemPreferences.getString(HomeConfig.KEY_TOKEN);
		params.put("token", token);
		api.userProfile(params, this);

	}

	// 初始化个人资料
	private void initialData(User user) {

		// One gray placeholder span covers the whole "未填写" text. The same object is set on every
		// empty field.
		SpannableString msp = new SpannableString("未填写");
		msp.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), 0, "未填写".length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		if (user != null) {
			String headImg = user.getAvatar();

			String nickName = user.getNickname();
			int sex = user.getSex();

			String birthday = user.getBirthday();

			String qq = user.getQq();
			String liveCity = user.getLivecityname();

			String homeTower = user.getHometownname();

			// 所在地
			if (!TextUtils.isEmpty(liveCity)) {
				// Location names come back joined by commas and are shown with spaces, so a value
				// "P,C" becomes "P C".
				liveCity = liveCity.replace(",", " ");
				tvLiveAds.setText(liveCity);
			} else {
				tvLiveAds.setText(msp);
			}

			if (!TextUtils.isEmpty(homeTower)) {
				homeTower = homeTower.replace(",", " ");
				tvHomeTower.setText(homeTower);
			} else {
				tvHomeTower.setText(msp);
			}

			// 备注
			String sign = user.getIntro();

			if (TextUtils.isEmpty(sign)) {
				tvSign.setText(msp);
			} else {
				tvSign.setText(sign);
			}

			// An avatar value that contains twelve zeros in a row is not used as a server path.
			// The image cached under "headimg" in preferences is used instead. Any other value is
			// appended to HOME_USER_IMG_WEBSITE.
			if (headImg.contains("000000000000")) {
				headImg = SystemPreferences.getString("headimg");
			} else {

				headImg = HomeConfig.HOME_USER_IMG_WEBSITE + headImg;
			}
			// 头像
			ImageLoader loader = ImageLoader.getInstance();
			loader.displayImage(headImg, imgHead, BaseApplication.getInstance()
					.getListOptions(R.drawable.mine_head_default));

			// 昵称
			tvNickName.setText(nickName);

			// 性别
			switch (sex) {
			case 1:
				strSex = "男";
				break;
			case 2:
				strSex = "女";
				break;
			case 3:
				strSex = "保密";

			default:
				break;
			}

			// 如果没填写
			if (TextUtils.isEmpty(strSex)) {
				tvSex.setText(msp);
			} else {
				tvSex.setText(strSex);
			}

			if (TextUtils.isEmpty(birthday)) {
				tvBirthday.setText(msp);
			} else {
				tvBirthday.setText(birthday);
			}

			// QQ
			tvQQ.setText(qq);

			String phone = user.getPhone();

			// A non-empty phone marks the number as bound and disables the bind button. An empty
			// or null phone enables it again.
			getPhone(phone);

		}
	}

	/**
	 * 获取电话
	 */
	public void getPhone(String phone) {
		// This is called again from onActivityResult with the phone saved in preferences after the
		// bind screen returns.
		if (!TextUtils.isEmpty(phone)) {
			phoneTx.setText("手机号(" + phone + ")");
			isbindV.setText("已绑定");
			isbindV.setEnabled(false);
		} else {
			phoneTx.setText("手机号");
			isbindV.setText("去绑定");
			isbindV.setEnabled(true);
		}
	}

	// 编辑个人资料
	private void editProfile(String sex, String birthday, String now_province, String now_city, String old_province,
			String old_city) {
		showProgressToast("正在提交...");
		IInfo api = new InfoImpl();
		HashMap<String, String> params = new HashMap<String, String>();
		// Every key is always sent. Fields the caller does not change are sent as empty strings,
		// so one method serves sex, birthday and both area pairs. The reply comes back to result
		// with flag 1.
		params.put("nickname", "");
		params.put("backup_phone", "");
		params.put("sex", sex);
		params.put("birthday", birthday);
		params.put("constellation", "");
		params.put("now_province", now_province);
		params.put("now_city", now_city);
		params.put("old_province", old_province);
		params.put("old_city", old_city);
		params.put("qq", "");
		params.put("monthly_income", "");
		params.put("intro", "");
		String token = SystemPreferences.getString(HomeConfig.KEY_TOKEN);
		params.put("token", token);
		api.editProfile(params, this);

	}

	// 上传头像
	private void uploadImg(File file) {

		IInfo api = new InfoImpl();
		RequestParams params = new RequestParams();
		// The file is sent as the multipart "avatar" part. The reply comes back to result with
		// flag 7.
		params.addBodyParameter("avatar", file);
		api.uploadAvatar(params, this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.layout_head:
			dialogChoicePic(v);
			break;

		case R.id.layout_nickname:

			String nickName = tvNickName.getText().toString();

			// Request codes 1, 2 and 3 match the flag passed to EditTxtActivity. onActivityResult
			// uses them to pick which text view receives the returned "txt" extra.
			startActivityForResult(
					new Intent(getApplicationContext(), EditTxtActivity.class).putExtra("flag", 1).putExtra("txt",
							nickName), 1);

			break;
		case R.id.layout_sex:
			dialogChoiceSex(v);
			break;
		case R.id.layout_birthday:
			pvTime.show();
			break;
		case R.id.layout_qq:

			String qq = tvQQ.getText().toString();
			startActivityForResult(
					new Intent(getApplicationContext(), EditTxtActivity.class).putExtra("flag", 2).putExtra("txt", qq),
					2);
			break;
		case R.id.layout_live_ads:

			firstSelect(0);
			break;
		case R.id.layout_hometown:
			firstSelect(1);
			break;
		case R.id.layout_sign:

			String sign = tvSign.getText().toString();

			startActivityForResult(
					new Intent(getApplicationContext(), EditTxtActivity.class).putExtra("flag", 3).putExtra("txt",
							sign), 3);
			break;

		case R.id.gobind:

			Intent it = new Intent();
			it.setClass(EditUseInfoActivity.this, UserLoginBindActivity.class);
			// Request code 20 is handled by reading the phone from preferences again, whatever
			// result code the bind screen returns.
			startActivityForResult(it, 20);

			break;

		default:
			break;
		}
	}

	/** 弹出框出 **/
	private void dialogChoiceSex(View v) {
		sexWindow = new SelectSexPopupWindow(this, new ChoiceSexClick());
		sexWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
	}

	/** 弹出框出 **/
	private void dialogChoicePic(View v) {
		picWinsow = new SelectPicPopupWindow(this, new ChoiceImgClick());
		picWinsow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
	}

	/**
	 * The first dialog lists getAreas(0). Its title "请选择省" is the key selectItem uses to detect
	 * the province step.
	 */
	private void firstSelect(int adsFlag) {
		this.adsFlag = adsFlag;
		LocalDb db = new LocalDb(this);
		ArrayList<Area> list = db.getAreas(0);
		selectArea("请选择省", list);
	}

	private void selectArea(String title, ArrayList<Area> list) {
		// Closing the dialog by touching outside ends the flow without a call to selectItem, so
		// stored ids from an earlier pick stay in place.
		SelectAreaDialog dialog = new SelectAreaDialog(this, R.style.ChoiceDialog, title, list);
		dialog.setCanceledOnTouchOutside(true);
		dialog.itemClick(this);
		dialog.showDialog();
	}

	public class ChoiceSexClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			default:
				// Only Button clicks change the value. Any other view in the popup just closes it
				// through the dismiss below.
				if (v instanceof Button) {
					String str = ((Button) v).getText().toString();

					if (!strSex.equals(str)) {
						tvSex.setText(str);
						strSex = str;

						int sexIndex;

						// 不传空值
						if ("男".equals(str)) {
							sexIndex = 1;
						} else if ("女".equals(str)) {
							sexIndex = 2;
						} else {
							sexIndex = 3;
						}

						editProfile(sexIndex + "", "", "", "", "", "");
					}

				}

				sexWindow.dismiss();

				break;
			}
		}
	}

	@Override
	public void selectItem(Area area, String title) {

		String name = area.getName();

		if ("请选择省".equals(title)) {
			selectArea = "";
			selectArea = selectArea + name + " ";

			int provinceId = area.getId();

			LocalDb db = new LocalDb(this);
			ArrayList<Area> list = db.getAreas(provinceId);

			selectArea("请选择市", list);

			if (adsFlag == 0) {
				liveProvId = provinceId + "";
			} else {
				homeProvId = provinceId + "";
			}

		} else if ("请选择市".equals(title)) {

			selectArea = selectArea + name + " ";

			int cityId = area.getId();

			if (adsFlag == 0) {
				liveCityId = cityId + "";

				tvLiveAds.setText(selectArea);
				editProfile("", "", liveProvId, liveCityId, "", "");

			} else {
				homeCityId = cityId + "";

				tvHomeTower.setText(selectArea);
				editProfile("", "", "", "", homeProvId, homeCityId);
			}

			selectArea = "";

		}

	}

	/**
	 * These request codes for the camera, gallery and crop results are chosen apart from 1, 2, 3
	 * and 20 used by the text and bind screens.
	 */
	private static final int TAKE_BIG_PICTURE = 111; // 大图模式
	private static final int SELECT_PIC = 222; // 选择图片

	private static final int CROP_SMALL_PICTURE = 333;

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

			}
			// The popup closes after any click, including clicks on views other than the two
			// buttons.
			picWinsow.dismiss();
		}
	}

	public File getDir() {
		// Creates the "dd" folder under external storage if it is missing. The result of mkdir is
		// not checked, so later file writes assume it exists.
		File file = new File(Environment.getExternalStorageDirectory(), "dd");// 获取根目录
		if (!file.exists()) {
			file.mkdir();
		}
		return file;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case 20:
			String phone = SystemPreferences.getString("phone");
			getPhone(phone);
			break;

		case 1:

			// A null intent, such as from a cancelled edit, leaves the shown text unchanged. The
			// result code is not checked.
			if (data != null) {
				String nickName = data.getStringExtra("txt");
				tvNickName.setText(nickName);

				User oldUser = BaseApplication.getInstance().user;
				// The nickname is only updated in the in-memory user and saved to preferences
				// here. No editProfile request is made for it.
				oldUser.setNickname(nickName);
				saveInfo(oldUser);

			}
			break;

		case 2:
			if (data != null) {

				String qq = data.getStringExtra("txt");
				tvQQ.setText(qq);
			}

			break;
		case 3:

			if (data != null) {

				String sign = data.getStringExtra("txt");
				tvSign.setText(sign);
			}

			break;

		case TAKE_BIG_PICTURE: // 获取大图
			if (resultCode == RESULT_OK) {
				// The crop target file is deleted and created again so the crop writes into a new
				// empty file. A failure is only printed, and cropping still starts.
				File outputImage = new File(getDir(), "output_cut_image.jpg");
				cutUri = Uri.fromFile(outputImage);
				try {
					if (outputImage.exists()) {
						outputImage.delete();
					}
					outputImage.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// imageUri is where the camera wrote the full-size photo. The crop result goes to
				// cutUri, which the CROP_SMALL_PICTURE step reads.
				startPhotoZoom(imageUri, cutUri);
			}
			break;

		case SELECT_PIC: // 选择图片
			if (resultCode == RESULT_OK) {
				File curImage = new File(getDir(), "output_cut_image.jpg");
				cutUri = Uri.fromFile(curImage);

				// The gallery returns the picked image's Uri in the intent data. It is cropped
				// into the same output file as the camera path.
				Uri uri = data.getData();
				startPhotoZoom(uri, cutUri);

			}
			break;
		case CROP_SMALL_PICTURE: // 获取裁剪后图像
			if (resultCode == RESULT_OK) {
				try {
					// The cropped image is read back from cutUri. The finally block closes the
					// stream even if decoding throws.
					InputStream in = getContentResolver().openInputStream(cutUri);
					Bitmap bitmap;
					try {
						bitmap = BitmapFactory.decodeStream(in);
					} finally {
						if (in != null) {
							in.close();
						}
					}

					Log.d("cyd", cutUri.toString());
					if (bitmap != null) {
						imgHead.setImageBitmap(bitmap);

						// The decoded bitmap is shown at once, before the upload. It is then
						// written to a new file named by getPhotoFileName, and only a non-null
						// file is uploaded.
						File file = ImageFactory.saveImgToSdcard(bitmap, getPhotoFileName());
						// 上传
						if (file != null) {
							uploadImg(file);
						}

					} else {
						Toast.makeText(EditUseInfoActivity.this, "无法获取图片", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}

	@Override
	public void onTimeSelect(Date date) {
		String bithday = getTime(date);

		tvBirthday.setText(bithday);

		// Only the birthday is filled in. Every other field goes out empty.
		editProfile("", bithday, "", "", "", "");

	}

	public String getTime(Date date) {// 可根据需要自行截取数据显示
		// Formats the date as a four-digit year, two-digit month and two-digit day joined by
		// hyphens, in the device's default time zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

		return format.format(date);
	}

	@Override
	public void onBackPressed() {
		// A back press first closes an open date picker. Only when no picker is open does it leave
		// the activity.
		if (pvTime.isShowing()) {
			pvTime.dismiss();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void result(Object... object) {
		// The callback arguments are read by position: element 0 is the success flag, element 1 is
		// the request flag on success, and element 2 is a result map on success or an error string
		// on failure.
		boolean isSuc = (Boolean) object[0];
		if (isSuc) {
			int flag = (Integer) object[1];
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) object[2];

			switch (flag) {

			case 1: // 编辑个人资料

				// A null or empty map means no reply is shown. Otherwise the server's "msg" is
				// shown as a toast.
				if (map != null && map.size() != 0) {

					boolean isEditSuc = (Boolean) map.get("isSuc");
					String msg = (String) map.get("msg");

					Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();

				}

				break;
			case 5: // 获取用户信息

				if (map != null && map.size() != 0) {
					User user = (User) map.get("user");
					initialData(user);

				}
				break;

			case 7: // 头像上传

				if (map != null && map.size() != 0) {
					boolean isUploadSuc = (Boolean) map.get("isUploadSuc");

					if (isUploadSuc) {

						// The returned "basename" is saved as the avatar in the in-memory user.
						// initialData later adds the image site prefix to this value.
						String url = (String) map.get("basename");
						User oldUser = BaseApplication.getInstance().user;
						oldUser.setAvatar(url);

						saveInfo(oldUser);
						Toast.makeText(getApplicationContext(), "更新成功", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(), "头像上传失败", Toast.LENGTH_SHORT).show();
					}
				}

				break;

			}

		} else {
			// With no network, a fixed message is shown. Otherwise the error string from element 2
			// is shown, and "" + error prints "null" when it is missing.
			if (!BaseApplication.getInstance().isNetworkAvailable()) {
				// 请检查网络状态
				Toast.makeText(getApplicationContext(), R.string.pull_to_refresh_network_error, Toast.LENGTH_SHORT)
						.show();
			} else {
				String error = (String) object[2];
				Toast.makeText(getApplicationContext(), "" + error, Toast.LENGTH_SHORT).show();
			}
		}
		hideProgressToast();
	}

	private void saveInfo(User user) {
		// 内存
		BaseApplication.getInstance().user = user;
		String strUser = new Gson().toJson(user);

		SystemPreferences.save(HomeConfig.KEY_USER, strUser);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
