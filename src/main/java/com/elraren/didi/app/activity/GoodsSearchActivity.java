/*
 * Keyword search screen for goods that switches between a pre-search panel (hot keywords and a
 * stored history list) and a paged result list. Every search path (hot keyword taps, history taps,
 * the keyboard search action and a keywords extra in the launch intent) goes through searchData,
 * which records the keyword, resets paging and sends the request through ProductImpl with this
 * activity as the callback. result receives the reply and either replaces the list for a new
 * search or appends to it for a scroll load. mIsStart and page are shared between the request side
 * and the callback to tell these two cases apart. The cart icon carries a badge, and its window
 * position is tracked so add-to-cart animations can end there.
 */
package com.elraren.didi.app.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elraren.didi.R;
import com.elraren.didi.app.activity.tabhost.TabHostActivity;
import com.elraren.didi.app.adapter.AllGoodsListAdapter;
import com.elraren.didi.app.adapter.PopupWindowAdapter;
import com.elraren.didi.app.anim.Effectstype;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.IProduct;
import com.elraren.didi.app.api.impl.ProductImpl;
import com.elraren.didi.app.bean.AllGoods;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.customView.BadgeView;
import com.elraren.didi.app.customView.ClearEditText;
import com.elraren.didi.app.customView.CustomDialog;
import com.elraren.didi.app.customView.MyListView;
import com.elraren.didi.app.customView.pulltorefresh.PullToRefreshBase;
import com.elraren.didi.app.customView.pulltorefresh.PullToRefreshListView;
import com.elraren.didi.app.db.SystemPreferences;
import com.elraren.didi.app.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 搜索页面
 * */
public class GoodsSearchActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
AllGoodsListAdapter.IGoodsAdapterClick,PullToRefreshBase.OnRefreshListener<ListView>,IHttpResult, TextView.OnEditorActionListener{

	LinearLayout layoutSearchBefore; /*搜索前页面的层*/
    TextView tvIphone,tvVideo,tvXiaoMi,tvHistory,tvHistoryClear,tvCancel; /*热门搜索 iphone、video、xiaomi,历史搜索 清除 取消*/
    ClearEditText etKeyword; /*搜索框*/
    MyListView lvHistory;
    PopupWindowAdapter historyAdapter;
    ImageView imgCart,imgBack; /*购物车图片 返回图片*/
    LinearLayout layoutNone; /*搜索结果为空时显示*/
    RelativeLayout layoutSearchAfter; /*搜索后页面*/
    TextView tvSearchNum; /*搜索结果的个数显示*/
    PullToRefreshListView  lvRefresh; /*显示搜索结果*/
    ListView  lvSearchGoods;
    private AllGoodsListAdapter adapter;

    LinearLayout  layoutCart;

    /**
     * 1-based page index sent with each request; every new search resets it to 1, scroll loading
     * raises it, and a failed scroll load lowers it again.
     */
    int page =1;
    /**
     * Keyword of the current search, sent with every page request including later scroll loads;
     * onCreate overwrites it with the intent extra, which is null when no extra was given.
     */
    String  keywords = "";
    /**
     * Window coordinates (x, y) of the cart icon, refreshed on layout passes and used by addCart
     * as the end point of the fly-to-cart animation.
     */
    int[] cartLocation = new int[2];
    public   BadgeView badgeView;
   boolean isFirst = false; /*是否启动页面进来*/
    /**
     * Message 1 refreshes the badge from getCartNum. Message 99 reloads page 1 with a page size
     * equal to the number of rows already shown, so the list is refetched at its current length in
     * one request; for example, 40 loaded rows give perpage 40. Because mIsStart is set, result
     * replaces the list instead of appending.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    initialCartNum();
                    break;
                case 99:
                    mIsStart = true;
                    page =1;
                    searchDataList(""+adapter.getList().size());
                    break;
            }
        };
    };

    private View searchHr,searchHr2;
    private RelativeLayout rlHistorySearch;  /*显示搜索历史*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_search);
        // Only read by onBackPressed: when true, back opens the tab host instead of returning to
        // the previous screen.
        isFirst = getIntent().getBooleanExtra("isFirst", false);
        initialView();
        //布局完成后再获取购物车图标的位置
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // The listener stays registered, so the position is re-read on each layout
                        // pass and follows any change in panel or badge layout.
                        imgCart.getLocationInWindow(cartLocation);
                    }
                });

    keywords = getIntent().getStringExtra("keywords");
    // A keywords extra starts a search at once, so the screen opens straight on results; without
    // it the pre-search panel stays.
    if(!TextUtils.isEmpty(keywords)){
    searchData(keywords);
	}
    }

    private void initialView(){
        layoutSearchBefore = (LinearLayout) findViewById(R.id.layout_search_before);
        tvIphone = (TextView) findViewById(R.id.tv_iphone);
        tvVideo = (TextView) findViewById(R.id.tv_video);
        tvXiaoMi = (TextView) findViewById(R.id.tv_xiao_mi);
        tvHistory = (TextView) findViewById(R.id.tv_history);
        tvHistoryClear = (TextView) findViewById(R.id.tv_history_clear);
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        etKeyword = (ClearEditText) findViewById(R.id.et_search);
        lvHistory = (MyListView) findViewById(R.id.lv_history);
        rlHistorySearch = (RelativeLayout) findViewById(R.id.rl_history_search);
        searchHr = findViewById(R.id.search_hr);
        searchHr2 = findViewById(R.id.search_hr2);

        historyAdapter = new PopupWindowAdapter(this);
        historyAdapter.flag = 1;
        lvHistory.setAdapter(historyAdapter);
        lvHistory.setOnItemClickListener(this);
        etKeyword.setOnEditorActionListener(this);

        tvIphone.setOnClickListener(this);
        tvVideo.setOnClickListener(this);
        tvXiaoMi.setOnClickListener(this);
        tvHistoryClear.setOnClickListener(this);
        tvCancel.setOnClickListener(this);

        layoutNone = (LinearLayout) findViewById(R.id.layout_none_search);
        imgCart = (ImageView) findViewById(R.id.img_cart);
        imgBack = (ImageView) findViewById(R.id.img_back);
        layoutSearchAfter = (RelativeLayout) findViewById(R.id.layout_search_after);
        tvSearchNum = (TextView) findViewById(R.id.tv_search_num);
        lvRefresh = (PullToRefreshListView) findViewById(R.id.lt_refresh_search);
        // The badge is attached to the cart icon; its number and visibility are managed only
        // through setCartCount.
        badgeView = new BadgeView(this); 
        badgeView.setTargetView(imgCart); 
        badgeView.setTextSize(ResourceUtils.getXml_Sp(getApplicationContext(), R.dimen.cart_num_size));
        badgeView.setBackground(20, R.color.main_color, R.color.white, 0);
        badgeView.setBadgeMargin(6, 0, 0, 2);
        badgeView.setBadgeGravity(Gravity.CENTER);
        // Pull-down and pull-up gestures are switched off and only scroll-to-end loading stays on,
        // which is the path that reaches onPullUpToRefresh for the next page.
        lvRefresh.setPullRefreshEnabled(false);//设置是否支持通过下拉刷新数据
        lvRefresh.setPullLoadEnabled(false);
        lvRefresh.setScrollLoadEnabled(true);
        lvRefresh.setOnRefreshListener(this); //设置刷新监听

        lvSearchGoods = lvRefresh.getRefreshableView();
        lvSearchGoods.setDivider(new ColorDrawable(getResources().getColor(R.color.light_gray)));
        lvSearchGoods.setDividerHeight(1);
        lvSearchGoods.setSelector(R.drawable.selector_listitem_bg);
        lvSearchGoods.setOnItemClickListener(this);
        adapter = new AllGoodsListAdapter(this);
        adapter.adapterClick(this);
        lvSearchGoods.setAdapter(adapter);
        layoutCart = (LinearLayout) findViewById(R.id.layout_cart);
        imgBack.setOnClickListener(this);
        imgCart.setOnClickListener(this);
        // History is loaded before any search so the pre-search panel shows stored keywords
        // straight away.
        getHistorySearch();
        //显示购物车数量
        initialCartNum();
    }

    /**
     * 获取历史搜索
     * */
    private void getHistorySearch(){
        // History is kept as one comma-separated string in preferences, with every entry followed
        // by a comma.
        String result = SystemPreferences.getString(HomeConfig.KEY_HISTORY_SEARCH);
        String[] hisArrays;
        if(!TextUtils.isEmpty(result)){
            tvHistoryClear.setVisibility(View.VISIBLE);
            rlHistorySearch.setVisibility(View.VISIBLE);
            searchHr.setVisibility(View.VISIBLE);
            searchHr2.setVisibility(View.VISIBLE);
            // split drops trailing empty strings, so a stored "a,b," yields the two entries "a"
            // and "b".
            hisArrays = result.split(",");
        }else{
            // An empty array keeps the adapter supplied with a list when there is no history,
            // while the clear button, the history block and both dividers are hidden.
            hisArrays = new String[]{};
            tvHistoryClear.setVisibility(View.GONE);
            rlHistorySearch.setVisibility(View.GONE);
            searchHr.setVisibility(View.GONE);
            searchHr2.setVisibility(View.GONE);
        }
        historyAdapter.setList(hisArrays);
    }

    /**
     * 保存历史搜索
     * @param keywords
     * */
    private void saveHistorySearch(String keywords){
        String result = SystemPreferences.getString(HomeConfig.KEY_HISTORY_SEARCH);
        boolean hasExist = false;
        if(!TextUtils.isEmpty(result)){
                // The duplicate check is an exact, case-sensitive match; a keyword already present
                // leaves the stored order unchanged.
                String[] hisArrays = result.split(",");
                for (int i = 0; i < hisArrays.length; i++) {
                    if(hisArrays[i].equals(keywords)){
                        hasExist = true;
                        break;
                    }
                }
        }
        if(!hasExist){
            // A new keyword is appended at the end with its trailing comma; for example, "a,b,"
            // plus "c" becomes "a,b,c,".
            StringBuilder sb = new StringBuilder(result);
            sb.append(keywords+",");
            SystemPreferences.save(HomeConfig.KEY_HISTORY_SEARCH, sb.toString());
        }
    }

    /**
     * 控制视图的隐藏与显示
     * */
    private void setViewHide(boolean isSearchBefore){
        if(isSearchBefore){
            layoutSearchBefore.setVisibility(View.VISIBLE);
            imgBack.setVisibility(View.GONE);
            layoutSearchAfter.setVisibility(View.GONE);
            // Re-reading history on return to the panel makes keywords saved by the last search
            // appear.
            getHistorySearch();
        }else{
            layoutSearchBefore.setVisibility(View.GONE);
            imgBack.setVisibility(View.VISIBLE);
            layoutSearchAfter.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化购物车数量
     * */
    private void initialCartNum(){
        int num = getCartNum();
        setCartCount(num);
    }

    /**
    * 设置购物车徽章数量
    *
    * @param num
    */
    public void setCartCount(int num) {
        // Zero hides the badge with INVISIBLE, so it keeps its layout space; any other value is
        // shown as the count.
        if (num == 0) {
            badgeView.setVisibility(View.INVISIBLE);
        } else {
            badgeView.setVisibility(View.VISIBLE);
            badgeView.setBadgeCount(num);
        }
    }

    @Override
    public void onClick(View v) { 
        switch (v.getId()){
            case R.id.img_cart:
                //获取购物车页面
        		Intent intent = new Intent(getApplicationContext(),TabHostActivity.class);
        		// CLEAR_TOP together with SINGLE_TOP reuses an existing tab host, closes the
        		// activities above it and hands it this intent, so it can switch to the tab given
        		// by the index extra.
        		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        		intent.putExtra("index", 3); //3表示购物车
        		startActivity(intent);
                break;
            case R.id.tv_cancel:
                onBackPressed();
                break;
            case R.id.img_back:
                // The back arrow only returns to the pre-search panel inside this activity,
                // whereas cancel leaves through onBackPressed.
                setViewHide(true);
                break;
            case R.id.tv_iphone:
                // 搜索关键字iphone
                searchData(tvIphone.getText().toString());
                break;
            case R.id.tv_xiao_mi:
                //搜索关键字小米
                searchData(tvXiaoMi.getText().toString());
                break;
            case R.id.tv_video:
                // 搜索关键字video
                searchData(tvVideo.getText().toString());
                break;
            case R.id.tv_history_clear:
                clearDialogHint();
                break;
        }
    }

    private void clearDialogHint() {
    	 
        // Only the listener passed to setCancelClick removes the stored history and refreshes the
        // panel through getHistorySearch; the one passed to setConfirmClick just closes the
        // dialog.
        final CustomDialog cDialog = backHintDialog(this, Effectstype.Fadein,null,"清除历史记录",300,"取消","确定");
        cDialog.setConfirmClick(new View.OnClickListener() {							
			@Override
			public void onClick(View v) {
				cDialog.dismiss();
			}
		}).setCancelClick(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				  SystemPreferences.remove(HomeConfig.KEY_HISTORY_SEARCH);
                  getHistorySearch();
                cDialog.dismiss();
			}
		});
    }

    @Override
    public void onBackPressed() {
        if(isFirst){
            Intent intent = new Intent(getApplicationContext(),TabHostActivity.class);
            startActivity(intent);
            finish();
        }else{
            super.onBackPressed();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()){
            case R.id.lv_history:
                // History rows map one-to-one to the adapter's keyword list, so the tapped row's
                // text becomes a new search.
                String keyword = (String) historyAdapter.getList().get(position);
                searchData(keyword);
                break;
            default:
            	// Any list other than the history list is the result list; the row position
            	// indexes the adapter's goods list, and the product id is passed to the detail
            	// screen with request code 3.
            	String goodsId = ((AllGoods) adapter.getList().get(position)).getProduct_id();
                Intent intent = new Intent(getApplicationContext(),GoodsInfoActivity.class);
                intent.putExtra("goodsId", goodsId);
                //商品状态
                intent.putExtra("status", 0); 
                startActivityForResult(intent, 3);
                break;
        }
    }

    /**
     * 搜索数据
     * @param data
     * */
    private void searchData(String data){
        // Saving first puts every search, including hot keyword and history taps, into history,
        // with duplicates skipped.
        saveHistorySearch(data);
        // A new search sets mIsStart so result replaces the list rather than appending, and it
        // restarts paging at page 1.
        mIsStart = true;
        page = 1;
        this.keywords = data;
        searchDataList(""+ HomeConfig.PAGE_SIZE);
        showProgressToast("正在搜索...");
        etKeyword.setText(data);
        // The cursor goes to the end of the shown keyword; the keyboard is then hidden and focus
        // moved to the result list.
        etKeyword.setSelection(data.length());
        etKeyword.clearFocus();
        hideSoftInput(etKeyword);
        lvSearchGoods.requestFocus();
    }

    @Override
    protected void onPause() {
        hideSoftInput(etKeyword);
        super.onPause();
    }

    /**
     * Only page, keywords and perpage vary between calls; the caller's page size lets the handler
     * refetch a larger first page. The reply comes back through result, which treats flag 1 as the
     * goods list.
     */
    private void searchDataList(String pageSize){
        IProduct api = new ProductImpl();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("cid","0"); //分类id
        params.put("bid","0");//品牌id
        params.put("orderFlag","10"); //排序方式
        params.put("page",""+page);//加载第几页数据
        params.put("keywords",keywords);
        params.put("perpage",pageSize);//每页显示的数据量
        api.getGoodsList(params, this);

    }

    @Override
    public void addCart(Drawable drawable, int[] start_location, AllGoods goods) {
    	 // The start location comes from the tapped list row and the end location from the tracked
    	 // cart icon position.
    	 doAnim(drawable, start_location, cartLocation,this,goods);
    } 
    
   
    
    /**
     * True while a new search or reload is in flight, so its reply replaces the list; false for
     * scroll loads, whose replies are appended.
     */
    private boolean mIsStart = true;
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

    }
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
    	// A scroll load clears mIsStart and asks for the next page at the normal page size.
    	mIsStart = false;
        page ++ ;
        searchDataList(""+ HomeConfig.PAGE_SIZE);
    }


    @Override
    public void result(Object... params) {
        // params holds the success flag, then the request flag, then a map carrying "gList" and
        // "totalCount"; only the success path reads the map.
        boolean b = (Boolean)params[0];
        if(b){
            int flag = (Integer)params[1];
            Map<String,Object> map = (Map<String, Object>) params[2];
            switch (flag){
                case 1:
                    if(null!=map && map.size()!=0){
                        ArrayList<AllGoods> list = (ArrayList<AllGoods>) map.get("gList");
                        boolean hasMoreData = true;
                        // A page shorter than PAGE_SIZE, or a missing list, is treated as the last
                        // page; for example, 7 rows when PAGE_SIZE is larger stop further scroll
                        // loading.
                        if(list == null || list.size() < HomeConfig.PAGE_SIZE){hasMoreData = false;}
                        ArrayList<AllGoods> goodsList;
                        if(mIsStart){
                        	goodsList  = list;
                            // The first page switches to the result panel and builds the header
                            // from the keyword and total count, for example "搜索结果 phone(12)".
                            setViewHide(false);
                            hideProgressToast();
                            String num = (String) map.get("totalCount");
                            tvSearchNum.setText("搜索结果 " + keywords + "(" + num + ")");
                          
                            if(list == null || list.size() == 0){ /*结果为空 隐藏掉列表与购物车图片，显示结果为空*/
                                layoutCart.setVisibility(View.GONE);
                                layoutNone.setVisibility(View.VISIBLE);
                            }else{
                                layoutCart.setVisibility(View.VISIBLE);
                                layoutNone.setVisibility(View.GONE);
                            }
                        }else{
                        	// Later pages are added in place to the adapter's current list; if
                        	// that list is empty or null, the new page becomes the list.
                        	goodsList  = (ArrayList<AllGoods>) adapter.getList();
                        	if(null!=goodsList && goodsList.size()>0){
                        		if (list != null) {
                        			goodsList.addAll(list);
                        		}
                        	}else{
                        		goodsList  = list;
                        	}
                        }
                        adapter.setList(goodsList);
                        // Both completion calls are made because either loading state may be
                        // active; setHasMoreData then stops or allows further scroll loads.
                        lvRefresh.onPullDownRefreshComplete();
                        lvRefresh.onPullUpRefreshComplete();
                        lvRefresh.setHasMoreData(hasMoreData);
                    }
                    break;
            }
        }else{
            // A failed scroll load of the goods list rolls page back, so the next scroll asks for
            // the same page again.
            if(!mIsStart && (Integer)params[1] == 1){page--;}
            hideProgressToast();
            lvRefresh.onPullDownRefreshComplete();
            lvRefresh.onPullUpRefreshComplete();
        }
        // The base class handling runs after the local updates, for both success and failure.
        super.result(params);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean isdo = false;
        // Only the keyboard search action is handled, and true is returned only when a search
        // actually started, so other actions keep their default handling.
        if(actionId == EditorInfo.IME_ACTION_SEARCH){
            String keyword = v.getText().toString();
            if(!TextUtils.isEmpty(keyword)){
                searchData(keyword);
                isdo = true;
            }else{
                Toast.makeText(getApplicationContext(),"关键字不能为空",Toast.LENGTH_SHORT).show();
            }
        }
        return isdo;
    }
}
