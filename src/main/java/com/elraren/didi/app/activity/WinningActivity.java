/*
 * Shows a win notice for the WinningBean list passed as "winningInfo", with an animated image and
 * buttons to claim goods, share or quit. On creation it requests share settings through ShareImpl.
 * result() then stores the returned zhongjiang config and a share link with the user's id
 * appended, and the share button reads both later. With several items, sharing sends a screenshot
 * of the root view and the name of the priciest item. With one item, it sends that item's picture
 * URL, name and price. If the config's share_only_link is 0, its own text (and, for one item, its
 * image) replaces these.
 */
package com.elraren.didi.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elraren.didi.R;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.adapter.WinningAdapter;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.IShare;
import com.elraren.didi.app.api.impl.ShareImpl;
import com.elraren.didi.app.bean.GetShareUrl;
import com.elraren.didi.app.bean.WinningBean;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.customView.UmengCustomShareBoard;
import com.elraren.didi.app.utils.ResourceUtils;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WinningActivity extends BaseActivity implements OnClickListener,IHttpResult {
	private ArrayList<WinningBean> winningInfo;
    private ListView mListview;
	private WinningAdapter winningAdapter;
    private String zhongjiangUrl;
	private GetShareUrl.zhongjiangBean zhongjiang;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_winning);

		// The extra is required; its size drives the layout choices below.
		winningInfo = (ArrayList<WinningBean>) getIntent().getSerializableExtra("winningInfo");
	    TextView period = (TextView) findViewById(R.id.winning_period);
	    TextView name = (TextView) findViewById(R.id.winning_goods_name);
	    TextView goodsNum = (TextView) findViewById(R.id.winning_goods_num);
		goodsNum.setText(winningInfo.size()+"件商品");

		mListview = ((ListView) findViewById(R.id.winning_listview));
		// With more than five items, the list height is capped at 160dp converted to pixels, so
		// the list scrolls instead of growing.
		if (winningInfo.size()>5) {
			LinearLayout.LayoutParams  linearParams = (LinearLayout.LayoutParams)mListview.getLayoutParams(); //取列表当前的布局参数
			int dipToPx = ResourceUtils.dip2px(this,160);
			linearParams.height = dipToPx;// 控件的高
			mListview.setLayoutParams(linearParams); //使设置好的布局参数应用到列表
		}
	    // More than one item shows the list and hides the single-item labels. Exactly one item
	    // fills the labels. An empty list changes neither, so the views keep their layout
	    // defaults.
	    if (winningInfo.size()>1) {
			winningAdapter = new WinningAdapter(this);
			winningAdapter.setList(winningInfo);
			mListview.setAdapter(winningAdapter);
			mListview.setVisibility(View.VISIBLE);
			period.setVisibility(View.GONE);
			name.setVisibility(View.GONE);
		}else if (winningInfo.size()==1){
			period.setText("("+"第"+winningInfo.get(0).period_number+"期"+")");
			name.setText(winningInfo.get(0).name);
			period.setVisibility(View.VISIBLE);
			name.setVisibility(View.VISIBLE);
			mListview.setVisibility(View.GONE);
		}
		ImageView iv = (ImageView) findViewById(R.id.winning_img);
        ImageView quit = (ImageView) findViewById(R.id.winning_quit);
		quit.setOnClickListener(this);
        Button getGoodsBtn = (Button) findViewById(R.id.immediately_getgoods);
		getGoodsBtn.setOnClickListener(this);

		Button winningShareBtn = (Button) findViewById(R.id.winning_share);
		winningShareBtn.setOnClickListener(this);

	    iv.setBackgroundResource(R.drawable.winnging_anim);
        // The background set just above is cast to an AnimationDrawable and started.
        AnimationDrawable ad = (AnimationDrawable) iv.getBackground();
        ad.start();

		// The share settings are fetched right away. If the reply has not arrived when share is
		// tapped, zhongjiangUrl is still null and the fallback URLs are used.
		httpShareUrl();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.winning_quit:
				onBackPressed();
				break;
			case R.id.immediately_getgoods:
				// Without a logged-in user, the login screen opens instead of the goods screen. In
				// both cases this activity closes.
				if (BaseApplication.getInstance().user == null) {
					startActivity(new Intent(this,UserLoginActivity.class));
				}else {
					startActivity(new Intent(this,MyGetGoodsActivity.class));
				}
				onBackPressed();
				break;
			case R.id.winning_share:
				String url,goodsContent,imgUrl,goodsTitle;
				UmengCustomShareBoard shareBoard = new UmengCustomShareBoard(this);
				shareBoard.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0,0);
				if (winningInfo.size()>1){
					//获取整个视图View
					View view = v.getRootView();
				  	// Builds a bitmap of the whole window from the root view's drawing cache, to
				  	// use as the share image.
				  	view.setDrawingCacheEnabled(true);
					view.buildDrawingCache();
					Bitmap bitmap = view.getDrawingCache();

					//设置分享url
					if (zhongjiangUrl!=null) {
						if (zhongjiangUrl.contains("http")) {
							url = zhongjiangUrl;
						}else {
							url = "http://"+zhongjiangUrl;
						}
					} else {
						url = HomeConfig.SHARE_DOWN;
					}

					//求出商品集合中，价格最大的值，并获取这个商品名字
					float price,maxPrice = 0;
					for (int i=0; i<winningInfo.size(); i++){
						price = winningInfo.get(i).price;
						if (price>maxPrice){
							maxPrice = price;
						}
					}
					String strMaxPriceGoods = " ";
					for (WinningBean info : winningInfo){
						if (info.price == maxPrice){
							strMaxPriceGoods = info.name;
							break;
						}
					}
					//获取价格最高的商品名字
					goodsContent = strMaxPriceGoods;

					//多件商品的分享标题
					goodsTitle = getResources().getString(R.string.zhangjiang_share_title);
					// When share_only_link is 0, the server's description and title replace the
					// defaults. Each empty field falls back to a string resource.
					if (zhongjiang != null && zhongjiang.share_only_link == 0){  // share_only_link为0时使用自定义分享内容
						goodsContent = zhongjiang.share_desc;
						if (TextUtils.isEmpty(goodsContent)){
							goodsContent = getResources().getString(R.string.default_share_content);
						}
						goodsTitle = zhongjiang.share_name;
						if (TextUtils.isEmpty(goodsTitle)){
							goodsTitle = getResources().getString(R.string.zhangjiang_share_title);
						}
					}

					shareBoard.setShareContent(goodsContent,goodsTitle,url,null,bitmap);
				}else{
					//单件商品的期号ID
					String sId = winningInfo.get(0).period_id;
					if (zhongjiangUrl!=null) {
						if (zhongjiangUrl.contains("http")) {
							url = zhongjiangUrl;
						}else {
							url = "http://"+zhongjiangUrl;
						}
					} else {
						url = HomeConfig.SHARE_ORDERINFO_WEBSITE.replace("xx", sId);
					}
					imgUrl = HomeConfig.HOME_IMG_WEBSITE + winningInfo.get(0).picture;
					goodsContent = winningInfo.get(0).name;
					// The default title embeds the item's price as written by float-to-string
					// conversion.
					goodsTitle = "太开心啦！！！我真的就花了"+winningInfo.get(0).price+"块钱就得到啦！滴滴夺宝真给力，爱你么么哒！";
					if (zhongjiang != null && zhongjiang.share_only_link == 0){  // share_only_link为0时使用自定义分享内容
						goodsContent = zhongjiang.share_desc;
						if (TextUtils.isEmpty(goodsContent)){
							goodsContent = getResources().getString(R.string.default_share_content);
						}
						goodsTitle = zhongjiang.share_name;
						if (TextUtils.isEmpty(goodsTitle)){
							goodsTitle = getResources().getString(R.string.zhangjiang_share_title);
						}
						// The config image replaces the item picture, and HomeConfig.SHARE_ICON is
						// used when it is empty.
						imgUrl = zhongjiang.share_img;
						if (TextUtils.isEmpty(imgUrl)){
							imgUrl = HomeConfig.SHARE_ICON;
						}
					}
					shareBoard.setShareContent(goodsContent,goodsTitle,url,imgUrl,null);
				}

				break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		// Passing 0, 0 closes the activity with no transition animation.
		overridePendingTransition(0,0);
	}
	//获取分享url
	public void httpShareUrl(){
		IShare api = new ShareImpl();
		HashMap<String, String> params = new HashMap<>();
		params.put("source","4");
		api.getShareUrl(params,this);
	}

	@Override
	public void result(Object... object) {
		boolean isSuc = (Boolean) object[0];
		if(isSuc){
			// Only flag 12 is handled; its map holds a GetShareUrl under "shareUrl".
			int shareUrl = (Integer) object[1];
			Map<String, Object> map = (Map<String, Object>) object[2];
			switch (shareUrl) {
				case 12:
					if (map!=null && map.size()!=0) {
						GetShareUrl getShareUrl = (GetShareUrl) map.get("shareUrl");
						zhongjiang = getShareUrl.zhongjiang;
						if (zhongjiang != null) {
							zhongjiangUrl = zhongjiang.share_link;
							// The user id is appended only when someone is logged in. For example,
							// "a/b?x=1" becomes "a/b?x=1&id=7" and "a/b" becomes "a/b?id=7".
							if (zhongjiangUrl != null && BaseApplication.getInstance().user != null) {
							       if (zhongjiangUrl.contains("?")) { //存在?号
										zhongjiangUrl += "&id="+BaseApplication.getInstance().user.getId();
							       } else {
										zhongjiangUrl += "?id="+BaseApplication.getInstance().user.getId();
							       }
							 }
						}
					}
					break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results that carry data are forwarded to UMShareAPI, so share callbacks can
		// complete. Any exception it throws is caught and printed.
		if (data != null) {
			   try {
				   UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
			   } catch (Exception e) {
				   e.printStackTrace();
			   }
		}
	}
}
