/*
 * Shows the shopping cart as a swipeable list and keeps three copies of it in step: the adapter's
 * list, the local Cart table and the server cart. On resume it loads from the server when a user
 * is logged in and the network is up, and otherwise from the local table. Every server reply comes
 * back through result(), which branches on a numeric flag. The title button toggles between a
 * checkout mode and an edit mode; in edit mode the footer button deletes the checked rows. The
 * numbered fields are static so that the static clearCart() can reset the cart from outside the
 * fragment.
 */
package com.elraren.didi.app.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.elraren.didi.R;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.activity.BaseActivity;
import com.elraren.didi.app.activity.GoodsInfoActivity;
import com.elraren.didi.app.activity.PayOrderDetailsActivity;
import com.elraren.didi.app.activity.UserLoginActivity;
import com.elraren.didi.app.activity.tabhost.TabHostActivity;
import com.elraren.didi.app.adapter.CartListAdapter;
import com.elraren.didi.app.anim.Effectstype;
import com.elraren.didi.app.api.ICart;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.impl.CartImpl;
import com.elraren.didi.app.bean.Cart;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.customView.CustomDialog;
import com.elraren.didi.app.db.HomeDb;
import com.elraren.didi.app.db.SystemPreferences;
import com.elraren.didi.app.utils.ResourceUtils;
import com.elraren.didi.app.utils.TextViewUtil;
import com.elraren.didi.xutils.db.sqlite.Selector;
import com.elraren.didi.xutils.db.sqlite.WhereBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Also acts as the adapter's CartListener for count changes, row taps and check changes, and as
 * the IHttpResult callback for every CartImpl request it sends.
 */
public class CartFragment extends Fragment implements OnClickListener, CartListAdapter.CartListener, IHttpResult{
	
	/** 没有商品时的提示布局  */
	private static LinearLayout layoutNone;
	/** 去购买按钮 */
	private TextView tvNoneToBuy;
	
	/** 选择中商品的个数统计展示布局  */
	private static RelativeLayout layoutCartAll;
	/** 点击去购买的按钮 */
	private TextView tvBuyBtn;
	/** 商品个数 */
	private TextView tvGoodsNum;
	/** 计算后的总价 */
	private TextView tvGoodsPrice;
	/** 选择中商品的个数统计*/
	private TextView tvFooterCheckNum;
	/** 结算 */
	private LinearLayout layoutCartNum;
	/** 删除 */
	private LinearLayout layoutCartEdit;

	/** 购物车列表 */
	private SwipeMenuListView lvCart2;
	
	private TextView tvTitle;
	private TextView tvBack;
	/** 编辑 */
	private static TextView tvEdit;
	private TextView tvFooterCheckAll;
	
	private static CartListAdapter adapter;
	private View view;
	
	/**
	 * Static so that clearCart() can delete local rows without an instance; it is set on the first
	 * onCreateView.
	 */
	private static HomeDb db;

	/**
	 * Whether the soft keyboard was judged visible on the previous global layout pass; only a
	 * change of this value triggers the focus handling.
	 */
	boolean sLastVisiable = false;
	ViewTreeObserver.OnGlobalLayoutListener gListener;
	private View decorView;//获取activity的最外层View

	public static CartFragment newInstance() {
		CartFragment fragment = new CartFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept across calls, so lookups and listeners are set up only once
		// per fragment instance.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_cart, container, false);
			view.setFocusable(true);

			db = HomeDb.getInstance(getActivity());

			initialView();
		}

		// A cached view may still be attached to the container from an earlier pass and must be
		// detached before it is returned, or adding it again would fail.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}
	
	private void initialView() {
		tvEdit = (TextView) view.findViewById(R.id.right_btn);
		tvEdit.setText("编辑");
		tvEdit.setVisibility(View.VISIBLE);
		tvEdit.setOnClickListener(this);

		tvBack = (TextView) view.findViewById(R.id.left_btn);
		tvTitle = (TextView) view.findViewById(R.id.title_tv);
		tvBack.setVisibility(View.GONE);
		tvTitle.setText("购物车");

		tvGoodsNum = (TextView) view.findViewById(R.id.tv_cart_num);
		tvGoodsPrice = (TextView) view.findViewById(R.id.tv_cart_allprice);
		tvBuyBtn = (TextView) view.findViewById(R.id.tv_go_buy);
		tvBuyBtn.setOnClickListener(this);
		
		layoutCartNum = (LinearLayout) view.findViewById(R.id.layout_cart_num);
		layoutCartEdit = (LinearLayout) view.findViewById(R.id.layout_cart_edit);
		tvFooterCheckAll = (TextView) view.findViewById(R.id.tv_footer_checkall);
		tvFooterCheckAll.setOnClickListener(this);
		tvFooterCheckNum = (TextView) view.findViewById(R.id.tv_footer_check_num);
		// Starts the selected count at zero, which also hides the buy button until initialView
		// makes it visible again two lines later.
		setGoodsNum(0, tvFooterCheckNum);
		//TODO 事件处理的地方要留意
		tvBuyBtn.setVisibility(View.VISIBLE);
		
		layoutCartAll = (RelativeLayout) view.findViewById(R.id.layout_cart_all);
		layoutNone = (LinearLayout) view.findViewById(R.id.layout_cart_none);
		tvNoneToBuy = (TextView) view.findViewById(R.id.tv_none_to_buy);
		tvNoneToBuy.setOnClickListener(this);
		
		adapter = new CartListAdapter(getActivity());
		
		lvCart2 = (SwipeMenuListView) view.findViewById(R.id.lv_cart);
		lvCart2.setAdapter(adapter);
		
		SwipeMenuCreator creator = new SwipeMenuCreator() {  
            @Override  
            public void create(SwipeMenu menu) {  
                SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,  
                        0x3F, 0x25)));
                deleteItem.setWidth(ResourceUtils.dip2px(getActivity(), 89));
                deleteItem.setTitle("删 除");
                deleteItem.setTitleSize(20);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }  
        };  
        lvCart2.setMenuCreator(creator);

		// Index 0 is the only menu item, the delete button built by the creator above.
		lvCart2.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override  
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {  
                switch (index) {  
                case 0:  
                    	// The server delete is sent only for a logged-in user, but the local row
                    	// is removed either way, so a guest cart is held only in the local table.
                    	if(BaseApplication.getInstance().user != null){
                    		String cid = adapter.mList.get(position).getId();
                    		delCart(cid);
                    	}
                    	db.delDataWhere(new Cart(), WhereBuilder.b("product_id", "=", adapter.mList.get(position).getProduct_id()));//删除后 移除该条记录
					adapter.mList.remove(position);
					adapter.notifyDataSetChanged();
					// Recomputes the footer total, the empty-cart layout and the tab badge from
					// the list left after the removal.
					ArrayList<Cart> carts = (ArrayList<Cart>) adapter.getList();
					isHaveGoods(carts);
					openIndex = -1;
                    	break;  
                }  
                return false;  
            }  
        });
		
		lvCart2.setOnMenuStateChangeListener(new SwipeMenuListView.OnMenuStateChangeListener() {

			@Override
			public void onMenuOpen(int position) {
				hideKeyboard(view);
			}

			@Override
			public void onMenuClose(int position) {
				
			}
			
		});

		adapter.setOnCountChangedListener(this);
		
		decorView = getActivity().getWindow().getDecorView();
		
		gListener = new ViewTreeObserver.OnGlobalLayoutListener(){
			@Override
			public void onGlobalLayout() {
				Rect rect = new Rect();
				decorView.getWindowVisibleDisplayFrame(rect);
				int displayHight = rect.bottom - rect.top;
				int hight = decorView.getHeight();
				// Treats the keyboard as shown when less than 80% of the decor height is visible;
				// for example, 1100 visible px of a 1920 px window gives 0.57, so it counts as
				// visible.
				boolean visible = (double) displayHight / hight < 0.8;
				if (visible != sLastVisiable) {
					// 软键盘收起时清除输入框焦点
					EditText et = adapter.focusEt;
					// Only the shown-to-hidden transition is handled: the adapter's focused
					// quantity field loses focus once the keyboard is dismissed.
					if (!visible && et != null && et.isFocused()) {
						et.clearFocus();
					}
				}
				sLastVisiable = visible;
			}
		};

	}

	@Override
	public void onResume() {
		((BaseActivity)getActivity()).showProgressToast("正在加载...");
		
		// Shows the progress toast first; it is hidden later by the handler or by result().
		initialData();
		
		// The listener is added here and removed in onPause, so it is attached only while the
		// fragment is resumed.
		decorView.getViewTreeObserver().addOnGlobalLayoutListener(gListener);
		
		super.onResume();
	}

	@Override
	public void onPause() {
		openIndex = -1;
		// "完成" on the title button means edit mode is active; clicking it leaves edit mode so the
		// fragment never resumes in the middle of a delete selection.
		if("完成".equals(tvEdit.getText().toString())){
			tvEdit.performClick();
		}
		
		decorView.getViewTreeObserver().removeGlobalOnLayoutListener(gListener);
		
		super.onPause();
	}

	//点击隐藏键盘
	public void hideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
	
	/**
	 * The span runs from index 3 to length minus 3, which covers only the number; for 12 the text
	 * "已选中12件商品" has length 8, so indices 3 to 5 hold "12". A count of zero or less hides the buy
	 * button.
	 */
	public void setGoodsNum(int num, TextView tv) {
		String strNum = "已选中"+num+"件商品";
		tv.setText(TextViewUtil.setForegroundColorSpan(strNum, 3, strNum.length()-3, getResources().getString(R.string.main_color)));
		if(num > 0){
			tvBuyBtn.setVisibility(View.VISIBLE);
		}else{
			tvBuyBtn.setVisibility(View.GONE);
		}
	}
	
	private void initialData() {
		// The server is used only with both a logged-in user and a network connection; otherwise
		// the cart is read from the local table.
		if(BaseApplication.getInstance().user != null && BaseApplication.getInstance().isNetworkAvailable()){
			getData();
		}else{
			// The message is delayed 20 ms; its what-value is not read by the handler.
			handler.sendEmptyMessageDelayed(1, 20);
		}
	}
	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Reads every local Cart row; reversing puts the last saved row first, and both
			// branches hand the list, possibly null or empty, to the adapter.
			ArrayList<Cart> carts = (ArrayList<Cart>) db.queryAllOfWhere(new Cart(), Selector.from(Cart.class));
				if (carts != null && carts.size() > 0) {
					// 默认取出最新的结果
					Collections.reverse(carts);
					adapter.setList(carts);
				} else {
					adapter.setList(carts);
				}
			
			isHaveGoods(carts);
			((BaseActivity) getActivity()).hideProgressToast();
		}
	};
	
	/**
	 * Callable without an instance; it does nothing until an instance has created its adapter, and
	 * it empties the list, the local table and the tab badge together.
	 */
	public static void clearCart(){
		if(adapter != null){
			adapter.setList(new ArrayList<Cart>());
			layoutNone.setVisibility(View.VISIBLE);
			layoutCartAll.setVisibility(View.GONE);
			tvEdit.setVisibility(View.GONE);
			db.delDataAll(new Cart());
			TabHostActivity.setCartCount(0);
		}
		
	}
	
	/**
	 * Null and empty lists both show the empty layout and set the badge to 0. The host activity
	 * must be a TabHostActivity or the cast fails.
	 */
	private void isHaveGoods(ArrayList<Cart> carts) {
		if (carts != null && carts.size() != 0) {
			String strNum = "共"+carts.size()+"件商品，总计：";
			// The span from 1 to length minus 7 colours only the count; for 3 items "共3件商品，总计："
			// has length 9, so indices 1 to 2 hold "3".
			tvGoodsNum.setText(TextViewUtil.setForegroundColorSpan(strNum, 1, strNum.length()-7, "#333333"));
			
			calAllPirce(carts);
			
			layoutCartAll.setVisibility(View.VISIBLE);
			layoutNone.setVisibility(View.GONE);
			tvEdit.setVisibility(View.VISIBLE);
			
			TabHostActivity activity = (TabHostActivity) getActivity();
			activity.setCartCount(carts.size());
		} else {
			layoutNone.setVisibility(View.VISIBLE);
			layoutCartAll.setVisibility(View.GONE);
			tvEdit.setVisibility(View.GONE);
			
			TabHostActivity activity = (TabHostActivity) getActivity();
			activity.setCartCount(0);
		}
	}
	
	/**
	 * 获取购物车数据
	 */
	private void getData() {

		ICart api = new CartImpl();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
		// The reply is handled in result() under flag 10.
		params.put("check", "1");
		api.getCartList(params, this);

	}

	/**
	 * 删除
	 */
	private void delCart(String cid) {

		ICart api = new CartImpl();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
		// cid may be a single id or, from deleteGoods, a comma-joined list of ids.
		params.put("cid", cid);
		api.cartDel(params, this);

	}
	
	/**
	 * 所有商品-选中
	 */
	private void checkCart() {

		ArrayList<Cart> carts = (ArrayList<Cart>) adapter.getList();

		// Builds two parallel comma lists, one "1" per item with its product id; three items give
		// status "1,1,1" and product "p1,p2,p3". An empty cart still sends both lists as empty
		// strings.
		StringBuilder statusBuilder = new StringBuilder();
		StringBuilder pidBuilder = new StringBuilder();
		if (carts != null && carts.size() != 0) {
			for (int i = 0; i < carts.size(); i++) {
				statusBuilder.append("1");
				pidBuilder.append(carts.get(i).getProduct_id());
				if(i != carts.size() - 1){
					statusBuilder.append(",");
					pidBuilder.append(",");
				}
				
			}
		}

		ICart api = new CartImpl();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("status", statusBuilder.toString());
		params.put("product", pidBuilder.toString());
		params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
		// The reply is handled in result() under flag 3, which decides between paying and asking
		// about sold-out items.
		api.cartCheck(params, this);

	}
	
	private void cartInvalid() {
		((BaseActivity) getActivity()).showProgressToast("");
		ICart api = new CartImpl();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
		api.cartInvalid(params, this);
	}
	
	/**
	 * Adds up getNums of every row as a whole number; rows with 2 and 5 give "7".
	 */
	public void calAllPirce(ArrayList<Cart> carts){
		int allPrice = 0;
		for (int i = 0; i < carts.size(); i++) {
			allPrice += carts.get(i).getNums();
		}
		tvGoodsPrice.setText(allPrice + "");		//不带小数点的
	}
	
	/**
	 * Applies a change reported by the adapter to the shown total; only the text before the first
	 * space is parsed, so a total of "7" with num -1 becomes "6". An empty total is left
	 * unchanged.
	 */
	public void dealAllPirce(int num){
		
		String[] str = tvGoodsPrice.getText().toString().split(" ");
		if(!TextUtils.isEmpty(str[0])){
			int allNum = Integer.parseInt(str[0]);
			allNum = allNum + num;
			tvGoodsPrice.setText(allNum + "");		//不带小数点的
		}
	}
	
	/**
	 * isEdit tracks the title button's mode; isCheckAll is the action the next check-all click
	 * takes, true meaning select all.
	 */
	boolean isEdit = false;
	Boolean isCheckAll = true;
	
	public void onClick(View v) {
		// Every click first hides the keyboard.
		hideKeyboard(view);
		switch (v.getId()) {
		case R.id.tv_none_to_buy: 	//没有商品时去购买
			TabHostActivity activity = (TabHostActivity) getActivity();
			activity.mTabController.setSelectTab(0);
			break;
		case R.id.tv_go_buy: 	//去结算
			// The footer button's text tells the mode apart: "去结算" starts checkout and anything
			// else, set to "删除" in edit mode, starts deletion.
			if("去结算".equals(tvBuyBtn.getText().toString())){
				if(BaseApplication.getInstance().user == null){
					// A guest is sent to log in first; request code 44 is not read in
					// onActivityResult, which branches only on the result code.
					startActivityForResult(new Intent(getActivity(), UserLoginActivity.class), 44);
				}else{
					// Clearing focus on a quantity field before the check request lets the
					// keyboard listener's focus handling run before checkout begins.
					if (adapter.focusEt != null && adapter.focusEt.isFocused()) {
						adapter.focusEt.clearFocus();
					}
					
					((BaseActivity) getActivity()).showProgressToast("正在提交...");
					checkCart();
				}
			}else{
				final CustomDialog cDialog = ((BaseActivity) getActivity()).backHintDialog(
						getActivity(), Effectstype.Fadein, null, 
						"确定要删除所选的商品？", 300, "取消", "确定");

				// The handler passed to setConfirmClick only dismisses the dialog, while the one
				// passed to setCancelClick runs deleteGoods.
				cDialog.setConfirmClick(new OnClickListener() {
					@Override
					public void onClick(View v) {
						cDialog.dismiss();
					}
				}).setCancelClick(new OnClickListener() {
					@Override
					public void onClick(View v) {
						deleteGoods();
						cDialog.dismiss();
					}
				});
			}
			break;
		case R.id.right_btn: 	//编辑
			if(!isEdit){
				openIndex = -1;
				tvEdit.setText("完成");
				layoutCartNum.setVisibility(View.GONE);
				layoutCartEdit.setVisibility(View.VISIBLE);
				tvBuyBtn.setText("删除");
				// Entering edit mode starts with no rows checked and sets the list's swipe
				// direction to 0; leaving sets it back to 1.
				adapter.setEdit(true);
				
				setGoodsNum(0, tvFooterCheckNum);
				
				lvCart2.setSwipeDirection(0);
			}else{
				tvEdit.setText("编辑");
				layoutCartNum.setVisibility(View.VISIBLE);
				layoutCartEdit.setVisibility(View.GONE);
				tvBuyBtn.setText("去结算");
				adapter.setEdit(false);
				adapter.checkedPos.clear();
				// Forcing isCheckAll to false and clicking check-all runs its deselect branch,
				// which resets the icon, clears the count and flips isCheckAll back to true.
				isCheckAll = false;
				tvFooterCheckAll.performClick();
					
				//TODO 事件处理的地方要留意
				tvBuyBtn.setVisibility(View.VISIBLE);
				
				lvCart2.setSwipeDirection(1);
			}
			isEdit = isEdit ? false : true;
			
			break;
		case R.id.tv_footer_checkall: 	
			setCheckAllBt(isCheckAll);
			if(isCheckAll){
				for (int i = 0; i < adapter.getList().size(); i++) {
					if(!adapter.checkedPos.contains(i)){
						adapter.checkedPos.add(i);
					}
				}
				
				setGoodsNum(adapter.getList().size(), tvFooterCheckNum);
				
			}else{
				if (adapter.getList() != null) {
					for (int i = 0; i < adapter.getList().size(); i++) {
						if(adapter.checkedPos.contains(i)){
							// checkedPos holds Integer positions, so remove(i) removes the element
							// equal to i.
							adapter.checkedPos.remove(i);
						}
					}
				}
				
				setGoodsNum(0, tvFooterCheckNum);
			}

			adapter.notifyDataSetChanged();
			// Flips the action so the next click does the opposite.
			isCheckAll = isCheckAll ? false : true;

			break;
		}
	}
	
	private void deleteGoods(){
		Set<Integer> posSet = adapter.checkedPos;
		if(BaseApplication.getInstance().user != null){
			String cid = "";
			// Joins the checked rows' ids with a trailing comma, for example "7,9,".
			for (Integer pos : posSet) {
				cid += adapter.getList().get(pos).getId();
				cid += ",";
			}
			delCart(cid);
		}
		
		// When every row is checked, the list and table are wiped at once; otherwise each checked
		// row is deleted by product_id and the list is reloaded newest-first from the table.
		if (posSet.size() == adapter.getList().size()) {
			adapter.mList.clear();
			db.delDataAll(new Cart());
			adapter.notifyDataSetChanged();
		} else {

			for (Integer pos : posSet) {
				db.delDataWhere(new Cart(), WhereBuilder.b("product_id", "=", adapter.getList().get(pos).getProduct_id()));
			}
			ArrayList<Cart> carts = (ArrayList<Cart>) db.queryAllOfWhere(new Cart(), Selector.from(Cart.class));
			// 默认取出最新的结果
			if (carts != null && carts.size() > 0) {
				Collections.reverse(carts);
			}
			adapter.setList(carts);
		}
		adapter.checkedPos.clear();
		
		setGoodsNum(adapter.checkedPos.size(), tvFooterCheckNum);
		ArrayList<Cart> carts = (ArrayList<Cart>) adapter.getList();
		// An empty cart leaves edit mode by clicking the title button while isEdit is still true.
		if(carts.size() == 0){
			tvEdit.performClick();
		}
		isHaveGoods(carts);
	}
	
	/**
	 * 设置全选的样式
	 * @param isAll 是否全选
	 */
	public void setCheckAllBt(boolean isAll){
		if(isAll){
			Drawable leftCheck = getResources().getDrawable(R.drawable.ic_select_click_orange);
			leftCheck.setBounds(0, 0, leftCheck.getMinimumWidth(), leftCheck.getMinimumHeight());
			tvFooterCheckAll.setCompoundDrawables(leftCheck, null, null, null);
			tvFooterCheckAll.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.x16));
			
		}else{
			Drawable leftNormal = getResources().getDrawable(R.drawable.ic_select_normal);
			leftNormal.setBounds(0,0, leftNormal.getMinimumWidth(), leftNormal.getMinimumHeight());
			tvFooterCheckAll.setCompoundDrawables(leftNormal, null, null, null);
			tvFooterCheckAll.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.x16));
		}
	}
	
	int num = 0;
	@Override
	public void result(Object... object) {
		
		// object[0] is the success flag, object[1] the request flag and object[2] the reply map;
		// failed replies skip straight to hiding the progress.
		boolean isTrue = (Boolean) object[0];
		if (isTrue) {
			final int flag = (Integer) object[1];
			Map<String, Object> map = (Map<String, Object>) object[2];

			switch (flag) {
			
			case 10: //查看购物车
				if (map != null && map.size() != 0) {
					
					ArrayList<Cart> cartList = (ArrayList<Cart>) map.get("cartList");
					if (cartList != null && cartList.size() > 0) {
						// 默认取出最新的结果
						Collections.reverse(cartList);
					}
					adapter.setList(cartList);
					if (cartList != null && cartList.size() != 0) {
						// The local table is replaced with the server list, so both hold the same
						// rows in the reversed order.
						db.delDataAll(new Cart());
						for (int i = 0; i < cartList.size(); i++) {
							db.save(cartList.get(i));
						}
					} else {
						db.delDataAll(new Cart());
					}
					
					isHaveGoods(cartList);
				}
				break;
			case 3: //选中
				if (map != null && map.size() != 0) {
					int result = (Integer) map.get("code");
					// Only code 100 continues. No invalid items goes straight to payment with
					// request code 2; otherwise the invalid count is kept in num for the flag 4
					// branch and the user is asked what to do.
					if (result == 100) {
						
						int invalid = (Integer) map.get("invalid");
						num = (Integer) map.get("num");
						
						if(invalid == 0){
							startActivityForResult(new Intent(getActivity(), PayOrderDetailsActivity.class), 2);
						}else{
							cartHint(num);
						}
					} 
				}
				break;
			case 4://已售完商品处理结果
				// The num stored by the flag 3 reply chooses the outcome: 1 empties the cart, any
				// other value reloads it and opens payment.
				if(num == 1){
					clearCart();
				}else{
					getData();
					startActivityForResult(new Intent(getActivity(), PayOrderDetailsActivity.class), 2);
				}
				break;
			default:
				break;
			}
		}
		// Checked because the reply can arrive after the fragment has left its activity.
		if(getActivity() != null){
			((BaseActivity) getActivity()).hideProgressToast();
		}
	}
	
	/**
	 * num 1 uses the single-item wording and any other count the partial wording; the confirm
	 * handler sends cartInvalid and the cancel handler opens payment.
	 */
	private void cartHint(int num) {
		String title;
		if(num == 1){
			title = "当前商品已售完，是否夺宝下一期";
		}else{
			title = "部分商品已售完，是否更新至下一期";
		}
		final CustomDialog cDialog = ((BaseActivity) getActivity()).backHintDialog(
				getActivity(), Effectstype.Fadein, null, 
				title, 300, "取消", "确定");

		cDialog.setConfirmClick(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cartInvalid();
				cDialog.dismiss();
			}
		}).setCancelClick(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(getActivity(), PayOrderDetailsActivity.class), 2);
				cDialog.dismiss();
			}
		});
	}

	/**
	 * Quantity edits are passed on to the host activity's ChangeCartNum together with the cart
	 * row.
	 */
	@Override
	public void onCountChanged(Cart cart, int num) {
		// 修改数量
		((BaseActivity) getActivity()).ChangeCartNum(cart, num);
	}

	@Override
	public void dealBuyNum(int flag) {
		dealAllPirce(flag);
	}

	
	int openIndex = -1;
	
	/**
	 * pos is checked against the list size before use; the clicked item's product id is sent to
	 * the details screen with status 0.
	 */
	@Override
	public void enterGoods(int pos) {
		List<Cart> list = adapter.getList();
		if(pos < list.size()){
			if (adapter.focusEt != null) {
				adapter.focusEt.clearFocus();
			}
			
			String goodsId = list.get(pos).getProduct_id();
			Intent intent = new Intent(getActivity(), GoodsInfoActivity.class);
			intent.putExtra("goodsId", goodsId);
			intent.putExtra("status", 0);
			startActivity(intent);
		}
	}

	@Override
	public void setCartNum() {
		// An all-checked list shows the checked icon and makes the next check-all click deselect;
		// an empty list counts as all checked because 0 equals 0.
		setGoodsNum(adapter.checkedPos.size(), tvFooterCheckNum);
		boolean isAll;
		if(adapter.checkedPos.size() == adapter.getList().size()){
			isAll = true;
			isCheckAll = false;
		}else{
			isAll = false;
			isCheckAll = true;
		}
		setCheckAllBt(isAll);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Only the result code is read: 22 selects tab 0, 33 selects tab 3 and 11 reloads the cart
		// from the server.
		TabHostActivity activity = (TabHostActivity) getActivity();
	
		if(resultCode == 22){
			activity.mTabController.setSelectTab(0);
		}else if(resultCode == 33){
			activity.mTabController.setSelectTab(3);
		}else if(resultCode == 11){
			getData();
		}
	}

}
