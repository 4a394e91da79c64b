/*
 * Binds a list of virtual addresses, choosing one of three row layouts from each entry's type
 * string and reporting row taps by position. getItemViewType maps "tb", "dh" and "qb" to the three
 * public constants. getView uses that value to pick a layout only when it inflates a new row, so a
 * recycled row keeps the layout it was built with. Each row's front layout carries its position as
 * a tag, which onClick reads back and passes to the ItemClick set through adapterItem.
 */
package com.elraren.didi.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elraren.didi.R;
import com.elraren.didi.app.bean.VirtualAddress;

/**
 * 选择地址
 *
 */
public class ChoiceVirAddressListAdapter extends BaseArrayListAdapter<VirtualAddress> implements View.OnClickListener{
	
	public static final int VIR_ADDRESS_ALIPAY=1;//支付宝
	public static final int VIR_ADDRESS_MOBILE=2;//移动手机
	public static final int VIR_ADDRESS_QQ=3;//Q币
	
	public ChoiceVirAddressListAdapter(Activity context) {
		super(context);
	}

	@Override
	public int getItemViewType(int position) {
		// A null or empty list falls through to the superclass value without reading an entry, and
		// so does any type string other than the three checked below.
		if(null!= mList&&mList.size()!=0){
			String type=mList.get(position).getType();
			if("tb".equals(type)){
				return VIR_ADDRESS_ALIPAY;
			}else if("dh".equals(type)){
				return VIR_ADDRESS_MOBILE;
			}else if("qb".equals(type)){
				return VIR_ADDRESS_QQ;
			}
		}
		return super.getItemViewType(position);
	}
	@Override
	public int getViewTypeCount() {
		// Android requires every value returned by getItemViewType to lie below this count, so the
		// constants 1 to 3 need a count of at least four.
		return 4;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VirAddrViewHolder virAddrViewHolder;
		if (convertView == null) {
			virAddrViewHolder = new VirAddrViewHolder();
			// Any view type other than the two checked here, including a value from the
			// superclass, gets the QQ layout.
			if (getItemViewType(position)==VIR_ADDRESS_ALIPAY) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_adds_alipay, null);
			}else if(getItemViewType(position)==VIR_ADDRESS_MOBILE){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_adds_mobile, null);
			}else {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_adds_qq, null);
			}
			
			virAddrViewHolder.layoutItem=(RelativeLayout) convertView.findViewById(R.id.layout_front);
			virAddrViewHolder.tvAccount = (TextView) convertView.findViewById(R.id.tv_account);
			virAddrViewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			virAddrViewHolder.layoutTitle=(LinearLayout) convertView.findViewById(R.id.card_title);
			
			convertView.setTag(virAddrViewHolder);
		} else {
			virAddrViewHolder = (VirAddrViewHolder) convertView.getTag();
		}
		final VirtualAddress addr = (VirtualAddress) getList().get(position);
		virAddrViewHolder.tvAccount.setText(addr.getAccount());
		// findViewById returns null when the inflated layout has no tv_name view, so the name is
		// only set on layouts that contain one.
		if(null!=virAddrViewHolder.tvName){
			virAddrViewHolder.tvName.setText(addr.getName());
		}
		// The title block is hidden on every row this adapter binds.
		virAddrViewHolder.layoutTitle.setVisibility(View.GONE);
		// The position tag is written on each bind because a recycled row may have shown another
		// position before.
		virAddrViewHolder.layoutItem.setTag(position);
		virAddrViewHolder.layoutItem.setOnClickListener(this);
		
		return convertView;
	}

	static final class VirAddrViewHolder {
		LinearLayout layoutTitle;
		TextView tvName;//真实姓名
		TextView tvAccount;//账号
		RelativeLayout layoutItem;
	}
	@Override
	public void onClick(View v) {
		// Reads back the position stored on the front layout in getView.
		int pos = (Integer)v.getTag();//添加地址下标
		
		// Taps are dropped while no ItemClick has been set through adapterItem.
		if(null!=Iclick){
			Iclick.adapterItem(pos);
		}
		
	}

	ItemClick Iclick;
	public void adapterItem(ItemClick item){
		this.Iclick=item;
	}
	public interface ItemClick{
		/**
		 * @param position 添加地址的下标
		 */
		void adapterItem(int position);
	}
}
