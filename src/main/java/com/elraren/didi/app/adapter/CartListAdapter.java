/*
 * Shows the cart as a list of rows, each with goods name and period, total and remaining counts,
 * image, limit and ten-unit badges, a check box and a count editor with plus and minus buttons.
 * Every row's ViewHolder is tagged on its buttons, edit text and body layout, and the row position
 * is tagged on the name view, so each handler finds the Cart through those tags. Count changes
 * from the buttons or from leaving the edit text update the Cart and report the new count and the
 * signed change to the CartListener. A text watcher on each edit text sets the button states and
 * clamps typed values. checkedPos and isEdit are shared between getView and the click handler.
 */
package com.elraren.didi.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elraren.didi.R;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.bean.Cart;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.utils.TextViewUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashSet;
import java.util.Set;

/**
 * 
 *    功能：购物车列表
 *    
 */      
public class CartListAdapter extends BaseArrayListAdapter<Cart> implements View.OnClickListener, View.OnFocusChangeListener{
	
	/**
	 * Holds list indexes into mList, not Cart objects; getView draws the check icon from
	 * membership and the img_check branch of onClick toggles it.
	 */
	public Set<Integer> checkedPos;	//存放选中数据的位置
	/**
	 * When true, check boxes are visible and a tap on a row body toggles its check instead of
	 * opening the goods.
	 */
	boolean isEdit = false;	//是否在编辑
	
	/**
	 * Gets count changes, count deltas, goods taps and selection changes; the count paths in
	 * onClick and onFocusChange call it without a null check, so it has to be set before any count
	 * changes.
	 */
	private CartListener listener;
	/**
	 * Count read from an edit text when it gains focus; onFocusChange subtracts it from the final
	 * value to get the delta. It is one field for all rows, so it only holds for the field that
	 * last gained focus.
	 */
	int oldNum = 0; //用户输入之前的值
	/**
	 * Set to the edit text on both focus gain and focus loss.
	 */
	public EditText focusEt;
	Activity context;
 	
	public CartListAdapter(Activity context){
		super(context);
		this.context = context;
		checkedPos = new HashSet<Integer>();
	}
	
	
	/**
	 * Redraws every row so the check boxes appear or hide; checkedPos is not cleared, so earlier
	 * selections show again when edit mode returns.
	 */
	public void setEdit(boolean isEdit){
		this.isEdit = isEdit;
		notifyDataSetChanged();
	}
	
	/**
	 * Reuses a recycled row and its holder when convertView is given; listeners and tags are reset
	 * on every bind because a recycled row may now show another position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		Cart cart = mList.get(position);
		
		if(convertView == null){
			viewHolder = new ViewHolder();
			
			convertView = LayoutInflater.from(context).inflate(R.layout.item_cart,null);
			
			viewHolder.img = (ImageView) convertView.findViewById(R.id.img_goods);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_goods_name);
			viewHolder.tvAll = (TextView) convertView.findViewById(R.id.tv_all_person);
			viewHolder.tvResidue= (TextView) convertView.findViewById(R.id.tv_residue);
			viewHolder.tvSubtract = (TextView) convertView.findViewById(R.id.subtract);
			viewHolder.tvAdd = (TextView) convertView.findViewById(R.id.add);
			viewHolder.etCount = (EditText) convertView.findViewById(R.id.count);
			// Attached once per inflated row, before setText below, so afterTextChanged runs for
			// the bound row's count and sets the plus and minus button states.
			setChangeText(viewHolder.etCount);
			viewHolder.linear= (LinearLayout) convertView.findViewById(R.id.layout_front);
			viewHolder.imgCheck = (ImageView)  convertView.findViewById(R.id.img_check);
			viewHolder.tvLimitNum = (TextView) convertView.findViewById(R.id.tv_limit_num);
			viewHolder.tvTenYuan = (TextView) convertView.findViewById(R.id.tv_ten_yuan);
			viewHolder.tvGoneHint = (TextView) convertView.findViewById(R.id.tv_goods_gone);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		int cartNums = cart.getNums();
		
		// The adapter is the single listener for all rows; the holder tagged on each control lets
		// onClick reach that row's other views.
		viewHolder.tvAdd.setOnClickListener(this);
		viewHolder.tvSubtract.setOnClickListener(this);
		viewHolder.etCount.setOnFocusChangeListener(this);
		
		viewHolder.tvAdd.setTag(viewHolder);
		viewHolder.tvSubtract.setTag(viewHolder);
		viewHolder.etCount.setTag(viewHolder);
		// This position tag is what onClick, onFocusChange and the text watcher use to look up the
		// Cart.
		viewHolder.tvName.setTag(position);
		
		viewHolder.tvName.setText("(第" + cart.getPeriod_number() + "期)" + cart.getName());
		viewHolder.tvAll.setText("总需" + cart.getPrice() + "人次，");
		// If the stored count is above limit_num or left_num, the watcher rewrites the field to
		// that bound, but cart.nums itself is not changed here.
		viewHolder.etCount.setText(String.valueOf(cartNums));
		
        ImageLoader loader = ImageLoader.getInstance();
        
        //=====================================商品图片
        String imgUrl = HomeConfig.HOME_IMG_WEBSITE + cart.getPicture();
        //====================================商品图片
        
        //剩余人数
        String strPerson = "剩余 " + cart.getLeft_num();
        // Colors only the number after the prefix: for "剩余 37" the span runs from index 3 to 5.
        SpannableString styleNum = TextViewUtil.setForegroundColorSpan(strPerson,"剩余 ".length(),strPerson.length(),"#15a2eb");
        viewHolder.tvResidue.setText(styleNum);
        
        //图片tag
        if(!imgUrl.equals(viewHolder.img.getTag())){
            viewHolder.img.setTag(imgUrl);
            loader.displayImage(imgUrl, viewHolder.img, BaseApplication.getInstance().getListOptions(R.drawable.ic_default_item));
        }
        
        viewHolder.linear.setTag(viewHolder);
        viewHolder.linear.setOnClickListener(this);
		 
		//处理商品失效信息
		if(!TextUtils.isEmpty(cart.getOld_period_id())){//新期数不为空
        	//判断期号是否不一致
        	if(!cart.getPeriod_id().equals(cart.getOld_period_id())){//商品期数已变
        		viewHolder.tvGoneHint.setVisibility(View.VISIBLE);
        		viewHolder.tvGoneHint.setText("已更新至(第" + cart.getPeriod_number() + "期)");
        	}else{
        		viewHolder.tvGoneHint.setVisibility(View.GONE);
        	}
        }else{//新期数为空
        	viewHolder.tvGoneHint.setVisibility(View.GONE);
        }
		
		//处理是商品否限购
        int limitNum = cart.getLimit_num();
        // A limit of 0 means no purchase limit; onClick and the text watcher use the same rule.
        if(limitNum != 0){
        	viewHolder.tvLimitNum.setText("限购\n"+  limitNum + "人次");
        	viewHolder.tvLimitNum.setVisibility(View.VISIBLE);
        }else{
        	viewHolder.tvLimitNum.setVisibility(View.GONE);
        }
		
		//处理是否是10元任购
		int unit = cart.getBuy_unit();
		// buy_unit 10 marks ten-unit goods, whose counts move in steps of 10 and have a minimum of
		// 10 in the handlers below.
		if(unit == 10){//是
			viewHolder.tvTenYuan.setVisibility(View.VISIBLE);
		}else{
			viewHolder.tvTenYuan.setVisibility(View.GONE);
		}
        
        
        // The check icon comes from checkedPos by position, so a recycled row shows the state of
        // the position it now holds.
        boolean isContains = checkedPos.contains(position);
        viewHolder.imgCheck.setImageResource(isContains ? R.drawable.ic_select_click_orange : R.drawable.ic_select_normal);
        viewHolder.imgCheck.setTag(position);	//设置tag标签
        viewHolder.imgCheck.setOnClickListener(this);
        
        //是否在编辑
        viewHolder.imgCheck.setVisibility(isEdit ? View.VISIBLE : View.GONE);
		
		return convertView;
	}

	/**
	 * Dispatches on view id: the row body, the check box, and otherwise the default branch, which
	 * treats v as the plus or minus button. The keyboard is hidden first for every tap.
	 */
	@Override
	public void onClick(View v) {//处理加减号
		hideKeyboard(v);
		
		switch (v.getId()) {
		case R.id.layout_front:		//点击某一项
			ViewHolder viewHolder = (ViewHolder) v.getTag();
			if(isEdit){
				// In edit mode a body tap goes through the check view's click, so selection
				// toggles by way of the img_check branch.
				viewHolder.imgCheck.performClick();
			}else{
				int pos = (Integer) viewHolder.tvName.getTag();
				if(listener != null){
					listener.enterGoods(pos);
				}
			}
			break;
		case R.id.img_check:	//选择某一项
			// Toggles membership and swaps only this icon without redrawing the list; setCartNum
			// then lets the listener recount the selection.
			int index = (Integer)v.getTag();
			
			if(!checkedPos.contains(index)){
				checkedPos.add(index);
				ImageView imgCheck = (ImageView) v;
				imgCheck.setImageResource(R.drawable.ic_select_click_orange);
			}else{
				checkedPos.remove(index);
				ImageView imgCheck = (ImageView) v;
				imgCheck.setImageResource(R.drawable.ic_select_normal);
			}
			
			if(listener != null){
				listener.setCartNum();
			}
			break;
		default:
			ViewHolder viewHodler =  (ViewHolder) v.getTag();
			int position = (Integer) viewHodler.tvName.getTag();
			
			// Stops when the bound position is no longer in the list, for example after the list
			// has shrunk.
			if(mList.size() <= position){
				break;
			}
			
			Cart cart = mList.get(position);
			int buyUnit = cart.getBuy_unit();	//购买单位
			int leftNum = cart.getLeft_num();
			// The default of 1 or 10 is used only when the field is empty; any typed value
			// replaces it.
			int nums = 1;						//购买的数量
			
			//---------------------------------------------判断是10元任购还是一元区
			if(buyUnit == 10){//10元区
				nums = 10;
			}
			//--------------------------------------------判断是10元任购还是一元区
			String strNums = viewHodler.etCount.getText().toString();
			if(!TextUtils.isEmpty(strNums)){
				nums = Integer.parseInt(strNums);
			}
			
			//---------------------------------------------------------购买人次的变化量
			int addition = 0;
			//-------------------------------------------------------------加号或者减号
			if(v == viewHodler.tvAdd){
				viewHodler.tvSubtract.setEnabled(true);
				viewHodler.tvSubtract.setBackgroundResource(R.drawable.selector_count_bt_left);
				
				//---------------------------获取购买商品的限购数量
				int limitNum = cart.getLimit_num();
				//-----------------------------------------------
				
				//---------------------------------------------判断商品是否已限购,点击加号
				if(limitNum != 0 && nums >= limitNum){
					Toast.makeText(mContext, "该商品限购" + limitNum + "人次", Toast.LENGTH_SHORT).show();
					viewHodler.tvAdd.setEnabled(false);
					viewHodler.tvAdd.setBackgroundResource(R.drawable.shape_count_bg_right);
					break;
				}
				//-------------------------------------------判断商品是否已限购,点击加号
				
				//-----------------------判断商品加号是否到了上限了
				if(nums >= leftNum){
					Toast.makeText(mContext, "商品次数达到上限啦", Toast.LENGTH_SHORT).show();
					viewHodler.tvAdd.setEnabled(false);
					viewHodler.tvAdd.setBackgroundResource(R.drawable.shape_count_bg_right);
					break;
				}
				//------------------------------------------------------------------------------
				
				if(buyUnit == 10){//十元区加号
					//加号对应的单位为10的总人次
					int addNum = 10;
					
					// Rounds down to a multiple of 10 before adding: 23 becomes 20, then 30; with
					// left_num 25 the sum 30 is too high, so plus is disabled and nothing changes.
					if(nums % 10 != 0){
						nums = (nums/10) * 10;
					}
					
					if(nums + addNum > leftNum){
						Toast.makeText(mContext, "商品次数达到上限啦", Toast.LENGTH_SHORT).show();
						viewHodler.tvAdd.setEnabled(false);
						viewHodler.tvAdd.setBackgroundResource(R.drawable.shape_count_bg_right);
						break;
					}
					
					nums+=addNum;
					addition = addNum;
					
				}else{ //一元区加号
					// For unit 1 the step is one, and addition holds the same signed change for
					// dealBuyNum.
					nums++;
					
					addition ++;
				}
				
			}else{//点击减号
				viewHodler.tvAdd.setEnabled(true);
				viewHodler.tvAdd.setBackgroundResource(R.drawable.selector_count_bt_right);
				
				//---------------------------------------------判断商品减号是否至下限
				if((nums <= 1) || (nums <= 10 && buyUnit == 10)){
					Toast.makeText(mContext, "受不了了，不能再减少啦", Toast.LENGTH_SHORT).show();
					viewHodler.tvSubtract.setEnabled(false);
					viewHodler.tvSubtract.setBackgroundResource(R.drawable.shape_count_bg_left);
					break;
				}
				//---------------------------------------------判断商品减号是否至下限
				
				if(buyUnit == 10){//十元区减号
					// Example: 35 rounds to 30 and then becomes 20, with addition set to -10.
					if(nums % 10 != 0){
						nums = (nums/10) * 10;
					}
					//减号对应的单位为10的总人次
					int minuNum = 10;
					
				
					nums-=minuNum;
					
					addition = -minuNum;
					
				}else{//一元区
					nums--;
					
					addition --;
				}
			}
			//-------------------------------------------------------------加号或者减号
			viewHodler.etCount.clearFocus();
			// Rewriting the field runs the text watcher, which sets the button states for the new
			// count.
			cart.setNums(nums);
			viewHodler.etCount.setText("" + nums);
			//-----------------------更改购物车购买数量和购买的总人次
			listener.onCountChanged(cart,nums);
			listener.dealBuyNum(addition);
			
			break;
		}
	}

 /**
   * 设置数量修改事件监听器
   */
	public void setOnCountChangedListener(CartListener listener){
		this.listener = listener;
	}
 /**
   * 数量修改事件监听器接口
   */
	public interface CartListener{
     /**
     	* 商品点击加号或者减号
     	*/
		public void onCountChanged(Cart cart,int count);
		
		/**
		 * 设置购买的总人次
     	 * 增加减少
     	 */
		public void dealBuyNum(int add);
		
		/**
		 * 进入对应的商品
		 * @param position
		 * 		商品的位置
		 */
		public void enterGoods(int position);
		
		/**
		 * 选择商品
		 */
		public void setCartNum();
	}
	

	/**
	 * 输入框的焦点
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// On focus gain the current text is saved in oldNum; on focus loss the text is normalized
		// and nowNum - oldNum is reported if it is not zero.
		EditText et = (EditText) v;
		ViewHolder h = (ViewHolder) et.getTag();
		int position = (Integer) h.tvName.getTag();
		
		focusEt = et;
			
		if(hasFocus){
			oldNum = Integer.parseInt(et.getText().toString());
			et.requestFocus();
		}else{
			et.clearFocus();
			String strNowNum = et.getText().toString().trim();
			
			// Same guard as in onClick against a position that has left the list.
			if(mList.size()-1 < position){
				return;
			}
			
			Cart cart = mList.get(position);
			int buyUnit = cart.getBuy_unit();
			
			// An empty field falls back to the minimum of 10 or 1 and is written back, which runs
			// the watcher.
			if(TextUtils.isEmpty(strNowNum)){
				if( buyUnit == 10){
					strNowNum = "10";
				}else{
					strNowNum = "1";
				}
				et.setText(strNowNum);
			}
			
			int nowNum = Integer.parseInt(strNowNum);
			if(buyUnit == 10){
				// For unit 10, 7 becomes 10 and 47 becomes 40.
				if(nowNum < 10){//商品没有最小值10，所以取最小值
					nowNum = 10;
				}else if(nowNum % 10 != 0){//商品的数量不为10的倍数，便去整数
					nowNum = (nowNum / 10) * 10;
				}
				et.setText(String.valueOf(nowNum));
			}
			
			// Example: oldNum 3 and final text 8 set the cart to 8 and call dealBuyNum(5); an
			// unchanged value reports nothing.
			int changeNum = nowNum - oldNum;
			if(changeNum != 0){//改变了值
				cart.setNums(nowNum);
				listener.onCountChanged(cart,nowNum);
				listener.dealBuyNum(changeNum);
			}
		}
	}
	
	/**
	 * 监听输入框
	 * @param et
	 */
	private void setChangeText(final EditText et){
		// The holder is read from the edit text's tag on each change, so the watcher follows
		// whichever position the recycled row now shows.
		et.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				String tempText = s.toString();
				
				ViewHolder h = (ViewHolder)et.getTag();
				
				int position = (Integer) h.tvName.getTag();
				
				Cart cart = mList.get(position);
				//检查该商品的限购数量
        		int limitNum = cart.getLimit_num();
        		int leftNum = cart.getLeft_num();
        		int nowNum = 0;
        		int buyUnit = cart.getBuy_unit();
        		
				// Sets button states: minus is on only above 1 (unit 1) or at 20 and up (unit 10).
				// Plus is on only below left_num and, for unit 1 with a limit, below limit_num.
				if(!TextUtils.isEmpty(tempText)){
					nowNum = Integer.parseInt(tempText);
					if(buyUnit == 10){//判断该商品的的性质(10元任购或一元区)
						if(nowNum < leftNum){
							// 19 / 10 is 1, so a ten-unit minus stays off until the count reaches
							// 20.
							if((nowNum / 10) > 1){
								h.tvSubtract.setEnabled(true);
								h.tvAdd.setEnabled(true);
								h.tvAdd.setBackgroundResource(R.drawable.selector_count_bt_right);
								h.tvSubtract.setBackgroundResource(R.drawable.selector_count_bt_left);
							}else{
								h.tvSubtract.setEnabled(false);
								h.tvAdd.setEnabled(true);
								h.tvAdd.setBackgroundResource(R.drawable.selector_count_bt_right);
								h.tvSubtract.setBackgroundResource(R.drawable.shape_count_bg_left);
							}
							
						}else{
							if((nowNum / 10) > 1){
								h.tvSubtract.setEnabled(true);
								h.tvAdd.setEnabled(false);
								h.tvAdd.setBackgroundResource(R.drawable.shape_count_bg_right);
								h.tvSubtract.setBackgroundResource(R.drawable.selector_count_bt_left);
							}else{
								h.tvSubtract.setEnabled(false);
								h.tvAdd.setEnabled(false);
								h.tvAdd.setBackgroundResource(R.drawable.shape_count_bg_right);
								h.tvSubtract.setBackgroundResource(R.drawable.shape_count_bg_left);
							}
							
						}
					}else{
						if(limitNum != 0){//判断商品是否限购
			        		//判断商品的现有人次是否到达上限
							if(nowNum < leftNum){//未到达
								if(nowNum < limitNum && nowNum > 1){
									h.tvSubtract.setEnabled(true);
									h.tvAdd.setEnabled(true);
									h.tvAdd.setBackgroundResource(R.drawable.selector_count_bt_right);
									h.tvSubtract.setBackgroundResource(R.drawable.selector_count_bt_left);
								}else if(nowNum >= limitNum && nowNum > 1){
									h.tvSubtract.setEnabled(true);
									h.tvAdd.setEnabled(false);
									h.tvAdd.setBackgroundResource(R.drawable.shape_count_bg_right);
									h.tvSubtract.setBackgroundResource(R.drawable.selector_count_bt_left);
								}else if(nowNum < limitNum && nowNum <= 1){
									// This branch leaves the plus background as it was.
									h.tvSubtract.setEnabled(false);
									h.tvAdd.setEnabled(true);
									h.tvSubtract.setBackgroundResource(R.drawable.shape_count_bg_left);
								}else if(nowNum >= limitNum && nowNum <= 1){
									h.tvSubtract.setEnabled(false);
									h.tvAdd.setEnabled(false);
									h.tvAdd.setBackgroundResource(R.drawable.shape_count_bg_right);
									h.tvSubtract.setBackgroundResource(R.drawable.shape_count_bg_left);
								}
								
							}else{//已到达商品上限
								if((nowNum < limitNum && nowNum > 1 ) || (nowNum >= limitNum && nowNum > 1)){
									h.tvSubtract.setEnabled(true);
									h.tvAdd.setEnabled(false);
									h.tvAdd.setBackgroundResource(R.drawable.shape_count_bg_right);
									h.tvSubtract.setBackgroundResource(R.drawable.selector_count_bt_left);
								}else if((nowNum < limitNum && nowNum <= 1) || (nowNum >= limitNum && nowNum <= 1)){
									h.tvSubtract.setEnabled(false);
									h.tvAdd.setEnabled(false);
									h.tvAdd.setBackgroundResource(R.drawable.shape_count_bg_right);
									h.tvSubtract.setBackgroundResource(R.drawable.shape_count_bg_left);
								}
							}
						}else{//商品不限购
							//判断商品的现有人次是否达到值上限
							if(nowNum < leftNum){//未到达
								if(nowNum > 1){
									h.tvSubtract.setEnabled(true);
									h.tvAdd.setEnabled(true);
									h.tvAdd.setBackgroundResource(R.drawable.selector_count_bt_right);
									h.tvSubtract.setBackgroundResource(R.drawable.selector_count_bt_left);
								}else if(nowNum <= 1){
									h.tvSubtract.setEnabled(false);
									h.tvAdd.setEnabled(true);
									h.tvAdd.setBackgroundResource(R.drawable.selector_count_bt_right);
									h.tvSubtract.setBackgroundResource(R.drawable.shape_count_bg_left);
								}
							}else{//到达商品上限
								if(nowNum > 1){
									h.tvSubtract.setEnabled(true);
									h.tvAdd.setEnabled(false);
									h.tvAdd.setBackgroundResource(R.drawable.shape_count_bg_right);
									h.tvSubtract.setBackgroundResource(R.drawable.selector_count_bt_left);
								}else if(nowNum <= 1){
									h.tvSubtract.setEnabled(false);
									h.tvAdd.setEnabled(false);
									h.tvAdd.setBackgroundResource(R.drawable.shape_count_bg_right);
									h.tvSubtract.setBackgroundResource(R.drawable.shape_count_bg_left);
								}
							}
						}
					}
				}else{
					// With empty text, minus is off and plus is on.
					h.tvSubtract.setEnabled(false);
					h.tvAdd.setEnabled(true);
					h.tvAdd.setBackgroundResource(R.drawable.selector_count_bt_right);
					h.tvSubtract.setBackgroundResource(R.drawable.shape_count_bg_left);
				}
				
				
				// After the states are set, the text is corrected. Each setTextValue call runs
				// this watcher again with the new text, so corrections chain: with limit 5 and
				// left_num 3, typing 8 becomes 5 and then 3.
				if("0".equals(tempText)){
					
					if(buyUnit == 10){
						tempText = "10";
					}else{
						tempText = "1";
					}
					//当设置setText的时候，会引发多次onChanged，所以setSelection
					setTextValue(tempText,et);
					
				}else if(tempText.startsWith("0") && tempText.length() > 1){
					int m = 0;
					//以"0"开头，去掉开头的所有的"0"
					tempText = tempText.replaceFirst("^0*", ""); 
		        	if (!TextUtils.isEmpty(tempText)) {//处理字符串为空异常
		        		m = Integer.parseInt(tempText);
		        		
		        		if(buyUnit == 10){
		        			if(m < 10){
		        				setTextValue("10",et);
		        			}else{
		        				setTextValue(tempText,et);
		        			}
		        		}else{
		        			setTextValue(tempText,et);
		        		}
		        	} 
					
				}else if(limitNum != 0 && nowNum > limitNum){
					tempText = String.valueOf(limitNum);
					setTextValue(tempText,et);
				}else if(nowNum > leftNum){
		        	tempText = String.valueOf(leftNum);
		        	setTextValue(tempText,et);
		        }
			}
		});
	}
	
	/**
	 * 当设置setText的时候，会引发多次onChanged，执行setSelection. 设置输入框内容，选中输入框内容
	 * @param text
	 * @param et
	 */
	private void setTextValue(String text,EditText et){
		// Moves the cursor to the end after replacing the text, so typing goes on after the new
		// digits.
		et.setText(text);
    	et.setSelection(text.length());
	}
	
	/**
     * 隐藏键盘
     */
    public void hideKeyboard(View v) {
        // Uses mContext to reach the input method service and hides the keyboard for the window of
        // the tapped view.
        InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
    }
	
	/**
	 * Cached child views of one row; the holder is also tagged on the row's controls so that
	 * handlers can reach sibling views.
	 */
	static final class ViewHolder{
		ImageView img;
		ImageView imgCheck;
		TextView tvName;
		TextView tvAll;
		TextView tvResidue;
		TextView tvSubtract;
		EditText etCount;
		TextView tvAdd;
		LinearLayout linear;
		TextView tvDelGoods;
		TextView tvLimitNum;
		TextView tvTenYuan;
		TextView tvGoneHint;
	}

}
