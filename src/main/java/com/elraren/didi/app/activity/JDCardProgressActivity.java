/*
 * Shows the progress of an E-card prize order and lets the user claim the card, reveal its
 * password or choose to send it to a phone. onCreate reads the order id, status and status name
 * from the Intent, draws the status steps, then getData sends the order-info and card-list
 * requests together. Every answer comes back to result, which tells them apart by the callback
 * flag in object[1]: 3 order info, 5 card list, 6 revealed password, 9 claim outcome. status and
 * statusName are refreshed from the order info and handed back to the caller in onBackPressed. pos
 * links a reveal tap in showCardPwd to its answer in case 6.
 */
package com.elraren.didi.app.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.elraren.didi.R;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.adapter.KamiAdapter;
import com.elraren.didi.app.anim.Effectstype;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.IOrder;
import com.elraren.didi.app.api.IRecord;
import com.elraren.didi.app.api.impl.OrderImpl;
import com.elraren.didi.app.api.impl.RecordImpl;
import com.elraren.didi.app.bean.KaMiBean;
import com.elraren.didi.app.bean.OrderInfo;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.customView.ClearEditText;
import com.elraren.didi.app.customView.CustomDialog;
import com.elraren.didi.app.customView.MyListView;
import com.elraren.didi.app.db.SystemPreferences;
import com.elraren.didi.app.utils.DialogUtil;
import com.elraren.didi.app.utils.TextViewUtil;
import com.elraren.didi.app.utils.ViewFindUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 京东E卡进度
 * 
 */
public class JDCardProgressActivity extends BaseActivity implements View.OnClickListener,
	IHttpResult, KamiAdapter.IClick {
	
	TextView tvBack;
	ScrollView scrollView1;
	//使用说明
	TextView tvExplain;
	/**
	 * Claim button; setStatusView shows it only while status is 0.
	 */
	TextView tvGet;  //状态-待发货-领取按钮
	TextView tvgTitle;
	TextView tvLuckyNo;
	TextView tvpTime;
	LinearLayout layoutExplain;
	RelativeLayout layoutgInfo;
	ImageView imgGoods;
	MyListView lvCardPassword;
	LinearLayout layoutUseType;
	RelativeLayout layoutKaMiShow;
	RelativeLayout layoutKaMiSend;
	ImageView imgDashLine;
	ClearEditText etPhone;
	TextView tvProName2;
	TextView tvProTime1;
	ImageView imgFlag2,imgFlag3;
	TextView tvProName3;
	ImageView imgKaMiShow,imgKaMiSend;
	TextView tvPro2StatusName;
	
	/**
	 * Created on the first claim outcome and reused for later ones; released in onDestroy.
	 */
	private CustomDialog mCustomDialog;
	// 网络异常时的显示页面
	RelativeLayout mNoNetPage;

	private KamiAdapter mKamiAdapter;
	private String period_id = "";
	/**
	 * Goods id taken from the order info and passed to the instructions page.
	 */
	String gId;
	private String orderId = "";
	/**
	 * Order status; -1 when the Intent has none, which matches neither branch of setStatusView and
	 * leaves the step views as laid out.
	 */
	private int status;
	private String statusName = "";
	OrderInfo info;
	/**
	 * Index of the card whose password was last requested, read back when the case 6 answer
	 * arrives.
	 */
	int pos;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// All four values come from the starting Intent; status and statusName are later
		// overwritten by the order info.
		orderId = getIntent().getStringExtra("orderId");
		status = getIntent().getIntExtra("status", -1);
		period_id = getIntent().getStringExtra("period_id");
		statusName = getIntent().getStringExtra("statusName");
		
		View contentView = LinearLayout.inflate(this, R.layout.activity_jd_card_progress, null);
		setContentView(contentView);
		
		loadTitleBar(true, "订单进度", null);
		initialView(contentView);
		// Drawn once from the Intent status so the steps show before the server answers, then
		// again in result case 3.
		setStatusView();
		getData();
	}
	
	private void initialView(View v) {
		tvBack = (TextView) ViewFindUtils.find(v, R.id.left_btn);
		scrollView1 = (ScrollView) ViewFindUtils.find(v, R.id.scrollView1);
		
		tvExplain = (TextView) ViewFindUtils.find(v, R.id.kami_instructions);
		tvGet = (TextView) ViewFindUtils.find(v, R.id.tv_get);
		tvgTitle = (TextView) ViewFindUtils.find(v, R.id.tv_newest_title);
		tvLuckyNo = (TextView) ViewFindUtils.find(v, R.id.tv_lucky_num);
		tvpTime = (TextView) ViewFindUtils.find(v, R.id.tv_newest_publish_time);
		layoutExplain = (LinearLayout) ViewFindUtils.find(v, R.id.kami_explanation);
		layoutgInfo = (RelativeLayout) ViewFindUtils.find(v, R.id.layout_goods_info);
		imgGoods = (ImageView) ViewFindUtils.find(v, R.id.img_newest_goods);
		lvCardPassword = (MyListView) ViewFindUtils.find(v, R.id.kami_listview);
		layoutUseType = (LinearLayout) ViewFindUtils.find(v, R.id.layout_use_type);
		layoutKaMiShow = (RelativeLayout) ViewFindUtils.find(v, R.id.layout_use_kami_show);
		layoutKaMiSend = (RelativeLayout) ViewFindUtils.find(v, R.id.layout_use_kami_sent);
		imgDashLine = (ImageView) ViewFindUtils.find(v, R.id.dash_line);
		etPhone = (ClearEditText) ViewFindUtils.find(v, R.id.et_phone);
		
		tvProName2 = (TextView) ViewFindUtils.find(v, R.id.tv_pro_2);
		tvProTime1 = (TextView) ViewFindUtils.find(v, R.id.tv_pro_time1);
		imgFlag2 = (ImageView) ViewFindUtils.find(v, R.id.img_flag_2);
		tvPro2StatusName = (TextView) ViewFindUtils.find(v, R.id.tv_pro_2_statusname);
		tvProName3 = (TextView) ViewFindUtils.find(v, R.id.tv_pro_3);
		imgFlag3 = (ImageView) ViewFindUtils.find(v, R.id.img_flag_3);
		imgKaMiShow = (ImageView) ViewFindUtils.find(v, R.id.img_use_kami_show);
		imgKaMiSend = (ImageView) ViewFindUtils.find(v, R.id.img_use_kami_sent);
		
		mNoNetPage = (RelativeLayout) findViewById(R.id.no_net_page);
		Button mNoNetBtn = (Button) findViewById(R.id.no_net_btn);
		
		layoutKaMiShow.setOnClickListener(this);
		layoutKaMiSend.setOnClickListener(this);
		tvBack.setOnClickListener(this);
		tvGet.setOnClickListener(this);
		tvExplain.setOnClickListener(this);
		layoutgInfo.setOnClickListener(this);
		mNoNetBtn.setOnClickListener(this);
		
		mKamiAdapter = new KamiAdapter(this);
		lvCardPassword.setAdapter(mKamiAdapter);
		mKamiAdapter.adapterClick(this);
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_get:   //领取卡左按钮
			getJdCard();
			break;
			
		case R.id.kami_instructions:  //领取使用方法
			startActivity(new Intent(getApplicationContext(),
					GoodsInfo_TextImgActivity.class).putExtra("gId", gId));
			break;

		case R.id.layout_goods_info:    //商品信息
			Intent intent = new Intent(getApplicationContext(), GoodsInfoActivity.class);
			intent.putExtra("pId", info.getPeriodInfo().getPeriod_id());
			intent.putExtra("status", 2);
			startActivity(intent);
			break;
			
		// 左按钮点击
		case R.id.left_btn:
			onBackPressed();
			break;
			
		case R.id.no_net_btn:    //无网络--重试
			getData();
			break;
			
		case R.id.layout_use_kami_show:    //显示卡密
			// Show-password mode: hides the phone row and its dash line and closes the keyboard,
			// and the send row takes the bottom-rounded background because it becomes the last
			// item.
			imgDashLine.setVisibility(View.GONE); //虚线隐藏
			etPhone.setVisibility(View.GONE);
			hideSoftInput(etPhone);
			layoutKaMiSend.setBackgroundResource(R.drawable.shape_jdcard_item_bg_bottom);
			imgKaMiShow.setImageResource(R.drawable.ic_select_click_orange);
			imgKaMiSend.setImageResource(R.drawable.ic_select_normal);
			break;
			
		case R.id.layout_use_kami_sent:    //发送到手机
			// Send-to-phone mode: shows the phone field below the send row, so that row switches
			// to the middle background and the field takes focus.
			imgDashLine.setVisibility(View.VISIBLE); //虚线显示
			etPhone.setVisibility(View.VISIBLE);
			etPhone.requestFocus();
			layoutKaMiSend.setBackgroundResource(R.drawable.shape_jdcard_item_bg_middle);
			imgKaMiShow.setImageResource(R.drawable.ic_select_normal);
			imgKaMiSend.setImageResource(R.drawable.ic_select_click_orange);
			break;
			
		default:
			break;
		}

	}

	@Override
	public void onBackPressed() {
		// Returns result code 111 with the latest status and status name, so the caller gets any
		// change made by a claim.
		setResult(111, new Intent().putExtra("status", status).putExtra("statusName", statusName));
		finish();
	}
	
	private void getData() {
		// Offline, only the no-network page is shown and nothing is requested; its retry button
		// calls this method again.
		if (!BaseApplication.getInstance().isNetworkAvailable()) {
			// 显示无网络界面
			mNoNetPage.setVisibility(View.VISIBLE);
		} else {
			mNoNetPage.setVisibility(View.GONE);
			// The two requests run in parallel; result hides the progress toast after each answer,
			// so it closes with the first to arrive.
			getOrderInfo();
			getCardPwdCaMi();
		}
	}
	
	private void setStatusView() {
		// Status 0 highlights step 2 and shows the claim button; statuses 1, 4 and 8 highlight
		// step 3 as dispatched and hide the button.
		if (status == 0) {
			imgFlag2.setImageResource(R.drawable.goods_04);
			tvProName2.setTextColor(Color.parseColor("#ef2828"));
			
			imgFlag3.setImageResource(R.drawable.goods_04_pre);
			tvProName3.setTextColor(Color.parseColor("#cccccc"));
			tvProName3.setText("等待商品派发");
			
			tvGet.setVisibility(View.VISIBLE);
		} else if (status == 1 || status == 4 || status == 8) {
			imgFlag2.setImageResource(R.drawable.goods_04_pre);
			tvProName2.setTextColor(Color.parseColor("#333333"));
			
			imgFlag3.setImageResource(R.drawable.goods_04);
			tvProName3.setTextColor(Color.parseColor("#ef2828"));
			tvProName3.setText("已派发");
			
			tvGet.setVisibility(View.GONE);
		}
	}
	
	private void getOrderInfo() {
		showProgressToast("正在加载...");
		IOrder api = new OrderImpl();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", orderId);
		params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
		api.getOrderInfo(params, this);
	}
	
	/**
	 * 获取京东卡卡密列表
	 */
	private void getCardPwdCaMi() {
		IRecord api = new RecordImpl();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", orderId);
		params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
		api.getJdCardList( params, this);
	}
	
	/**
	 * 京东E卡-领取
	 */
	private void getJdCard() {
		showProgressToast("正在领取...");
		IRecord api = new RecordImpl();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", orderId);
		// The type parameter is fixed at "jd"; the answer arrives in result under flag 9.
		params.put("type", "jd");
		params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
		api.getJDCard( params, this);
	}
	
	private void showPw(int pos) {
		showProgressToast("正在加载...");
		IRecord api = new RecordImpl();
		HashMap<String, String> params = new HashMap<String, String>();
		// Uses the id of the card at pos in the adapter's list, so pos must be a valid index into
		// that list.
		params.put("id",((KaMiBean) mKamiAdapter.getList().get(pos)).id);
		params.put("token",SystemPreferences.getString(HomeConfig.KEY_TOKEN));
		api.showCardPwdCaMi( params, this);
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public void result(Object... object) {
		// object[0] is the success flag, object[1] the callback flag, and object[2] the result map
		// or, on failure, the error message.
		boolean isSuc = (Boolean) object[0];
		if (isSuc) {
			int callBackFlag = (Integer) object[1];
			Map<String, Object> map = (Map<String, Object>) object[2];
			switch (callBackFlag) {
			
			case 3:    //订单信息
				if (map != null && map.size() != 0) {
					info = (OrderInfo) map.get("orderInfo");
					// Updating status here also changes what onBackPressed returns and redraws the
					// step views.
					status = info.getStatus();
					statusName = info.getStatus_name();
					setStatusView();
					
					ImageLoader loader = ImageLoader.getInstance();
					String imgUrl = HomeConfig.HOME_IMG_WEBSITE + info.getPeriodInfo().getGoods_picture();
					// The view's tag remembers the last URL it loaded, so a repeated order-info
					// answer does not reload the same picture.
					if (!imgUrl.equals(imgGoods.getTag())) {
						imgGoods.setTag(imgUrl);
						loader.displayImage(imgUrl, imgGoods, BaseApplication.getInstance().
								getListOptions(R.drawable.ic_default_item));
					}
					String goodsName = "(第" + info.getPeriodInfo().getPeriod_number() + "期)" + info.getPeriodInfo().getGoods_name();
					tvgTitle.setText(goodsName);
					String luckyNo = "幸运号码：" + info.getPeriodInfo().getLucky_code();
					String time = "揭晓时间：" + info.getPeriodInfo().getRaff_time();
					// 设置前景色
					tvLuckyNo.setText(TextViewUtil.setForegroundColorSpan(luckyNo,
							5, luckyNo.length(), getResources().getString(R.string.main_color)));
					tvpTime.setText(TextViewUtil.setForegroundColorSpan(time,
							5, time.length(), getResources().getString(R.string.txt_color_black)));
					
					String strRaffTime = info.getPeriodInfo().getRaff_time();
					// Cuts everything from the last dot, for example "12:30:05.0" becomes
					// "12:30:05"; a time without a dot is kept as it is.
					int dotIndex = strRaffTime.lastIndexOf(".");
					if (dotIndex >= 0) {
						strRaffTime = strRaffTime.substring(0, dotIndex);
					}
					tvProTime1.setText(strRaffTime);   //揭晓时间
					
					gId = info.getPeriodInfo().getGoods_id();
					scrollView1.setVisibility(View.VISIBLE);
				}
				
				break;
				
			case 5:   //京东E卡-卡密列表信息
				if (map != null && map.size() != 0) {
					// isCheck true with a card means it has been issued: the one card fills the
					// list and the instructions show in place of the use-type chooser; false shows
					// the chooser and hides the in-progress text.
					boolean isCheck = (Boolean) map.get("isCheck");
					if (isCheck) {
						KaMiBean bean = (KaMiBean) map.get("bean");
						if (bean != null) {
							ArrayList<KaMiBean> mKamiList = new ArrayList<KaMiBean>();
							mKamiList.add(bean); 
							mKamiAdapter.setList(mKamiList);
							layoutExplain.setVisibility(View.VISIBLE);   //卡领取方法
							layoutUseType.setVisibility(View.GONE);   //卡使用方法-显示
							tvPro2StatusName.setVisibility(View.VISIBLE);   //“页面为-进行中”的文字
							String mode = bean.getMode();
							if ("check".equals(mode)) {
							}
						}
					} else {
						layoutExplain.setVisibility(View.GONE);   //卡领取方法
						layoutUseType.setVisibility(View.VISIBLE);   //卡使用方法-显示
						tvPro2StatusName.setVisibility(View.GONE);   //“页面为-进行中”的文字
					}
				}
				break;
				
			case 6:    //查看卡密
				if (map != null && map.size() != 0) {
					boolean isCheck = (Boolean) map.get("isCheck");
					if (isCheck) {
						String result = (String) map.get("result");
						
						List<KaMiBean> list = mKamiAdapter.getList();
						// Writes the revealed password into the card the user tapped, found
						// through pos, and redraws the list.
						list.get(pos).pwd = result;
						mKamiAdapter.notifyDataSetChanged();
						// Sets result code 333333; a later onBackPressed replaces it with 111
						// before finishing.
						setResult(333333);
					}
				}
				break;
				
			case 9: //领取E卡商品
				if (map != null && map.size() != 0) {
					boolean isCheck = (Boolean) map.get("isCheck");
					if (isCheck) {
						// After a successful claim the card list is reloaded; the outcome dialog
						// opens in both cases.
						getCardPwdCaMi();
					}
					bombBox(isCheck);
				}
				break;

			default:
				break;
			}
			
		} else {
			// A failed request reports the network error when offline and otherwise the server's
			// message from object[2].
			if (!BaseApplication.getInstance().isNetworkAvailable()) {
				Toast.makeText(getApplicationContext(),
						R.string.pull_to_refresh_network_error,
						Toast.LENGTH_SHORT).show();
			} else {
				String error = (String) object[2];
				Toast.makeText(getApplicationContext(), error,
						Toast.LENGTH_SHORT).show();
			}
		}
		// Placed after the switch so every answer, successful or not, hides the progress toast.
		hideProgressToast();
	}
	
	@Override
	public void showCardPwd(int pos) {   //查看卡密
		this.pos = pos;
		showPw(pos);
	}
	
	/**
	 * Shows the claim outcome in a custom dialog; a new content view is inflated on each call, so
	 * its listeners capture that call's isCheck.
	 */
	public void bombBox(final Boolean isCheck) {
		// 得到dialog
		if (mCustomDialog == null) {
			mCustomDialog = CustomDialog.getInstance(this);
		}
		View mMenuView = View.inflate(this,
				R.layout.popwindow_operators_check, null);
		mCustomDialog.hideHorLine();
		mCustomDialog
				.withTitle(null)
				.withTitleColor(
						getResources().getColor(R.color.new_text_666666))
				.withDividerColor(getResources().getColor(R.color.light_gray))
				.withMessage(null)
				.withMessageColor(
						getResources().getColor(R.color.new_text_666666))
				.withDialogColor(getResources().getColor(R.color.white))
				.isCancelableOnTouchOutside(false)
				.withDuration(300)
				.withEffect(Effectstype.Fadein)
				.withButton1Text("")
				.withButton2Text("")
				.setCustomView(mMenuView, this).show();
		TextView tvPrompt = (TextView) mMenuView
				.findViewById(R.id.tv_popwindow_operators_prompt);
		TextView tvPrompt2 = (TextView) mMenuView
				.findViewById(R.id.tv_popwindow_operators_prompt2);
		TextView relationMe = (TextView) mMenuView.findViewById(R.id.relation_me);
		// Underlines the contact text so it reads as a link; its listener opens the contact page.
		relationMe.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		relationMe.getPaint().setAntiAlias(true);
		Button btn_cancel = (Button) mMenuView
				.findViewById(R.id.btn_popwindow_operators);
		ImageView imgPhoto = (ImageView) mMenuView
				.findViewById(R.id.btn_operators_photo);
		ImageView imgIcon = (ImageView) mMenuView
				.findViewById(R.id.iv_icon);
		imgPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCustomDialog.dismiss();
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A failed claim retries the claim, and a successful one reloads the order info so
				// the status steps move on; the dialog closes either way.
				if (!isCheck) {
					// 重新领取
					getJdCard();
				} else {
					// 确定
					getOrderInfo();
				}
				mCustomDialog.dismiss();
			}
		});
		// Text, icon and button label follow the outcome, and the contact link shows only after a
		// failure.
		if (isCheck) {
			tvPrompt.setText("恭喜您，领取成功");
			tvPrompt2.setText("您的京东E卡经典卡领取成功");
			imgIcon.setImageResource(R.drawable.cat_icon_02);
			relationMe.setVisibility(View.GONE);
			btn_cancel.setText("确定");
		} else {
			tvPrompt.setText("抱歉，领取失败");
			tvPrompt2.setText("请点击重新领取，如有疑问可");
			relationMe.setVisibility(View.VISIBLE);
			imgIcon.setImageResource(R.drawable.cat_icon_03);
			btn_cancel.setText("重新领取");
		}
		relationMe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(),
						RelationMeActivity.class));
			}
		});
		DialogUtil.show(mCustomDialog);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the dialog as the activity is destroyed so it does not outlive the activity's
		// window, then drops the reference.
		DialogUtil.dismiss(mCustomDialog);
		mCustomDialog = null;
	}
}
