/*
 * Shows a swipeable list of saved addresses on top of the daimajia swipe library: one physical
 * kind, plus three account kinds chosen by Address.type. setList sorts the entries so that each
 * kind forms a block. generateView inflates a kind-specific layout and stores a holder in its tag.
 * fillValues later fills that holder and sends the delete and row taps to the single
 * OnItemOperateLisener. Every data change also closes any row left swiped open.
 */
package com.elraren.didi.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elraren.didi.R;
import com.elraren.didi.app.bean.Address;
import com.elraren.didi.app.utils.CommonUtil;
import com.elraren.didi.xutils.util.LogUtils;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AddressListAdapter extends BaseSwipeAdapter {
	
	public static final int REAL_ADDRESS = 0;
	public static final int VIR_ADDRESS_ALIPAY = 1;
	public static final int VIR_ADDRESS_MOBILE = 2;
	public static final int VIR_ADDRESS_QQ = 3;
	
	/**
	 * Receives delete-button and row taps by list position; both calls go to the one listener set
	 * through setOnItemDeleteListener.
	 */
	public interface OnItemOperateLisener {
		void onItemDelete(int positon);
		void onItemClick(int position);

	}
	private List<Address> mList;
	private Context mContext;
	
	public OnItemOperateLisener mOperateListener;

	public AddressListAdapter(Context context) {
		mContext = context;
	}
	
	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * The list is sorted in place and must not be null. Sorting by getAddressType puts physical
	 * addresses (0) first, then types 1, 2 and 3. Collections.sort is stable, so the order within
	 * one kind is kept.
	 */
	public void setList(List<Address> list) {
		mList = list;
		Collections.sort(mList, new Comparator<Address>() {
			@Override
			public int compare(Address lhs, Address rhs) {
				return getAddressType(lhs) - getAddressType(rhs);
			}
		});
		this.notifyDataSetChanged();
	}
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		closeAllItems();
	}
	public List<Address> getList(){
		return mList;
	}
	
	@Override
	public int getItemViewType(int position) {
		// A null or empty list, or a null entry, falls back to the physical layout type.
		return CommonUtil.isEmpty(mList) || mList.get(position) == null ?
				REAL_ADDRESS : getAddressType(mList.get(position));
	}

	/**
	 * Maps "tb" to 1, "dh" to 2 and "qb" to 3; anything else, including null, maps to
	 * REAL_ADDRESS. The result serves as both the sort key and the view type.
	 */
	private int getAddressType(Address address) {
		int flag = REAL_ADDRESS;
		if("tb".equals(address.type)) {
			flag = VIR_ADDRESS_ALIPAY;
		} else if ("dh".equals(address.type)) {
			flag = VIR_ADDRESS_MOBILE;
		} else if ("qb".equals(address.type)) {
			flag = VIR_ADDRESS_QQ;
		}
		return flag;
	} 
	
	@Override
	public int getViewTypeCount() {
		// Must cover the four type constants 0 to 3, since getItemViewType returns them as view
		// type indexes.
		return 4;
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.swipe;
	}

	@Override
	public View generateView(final int position, ViewGroup parent) {
		LogUtils.e("generateView " + position);
		int type = getItemViewType(position);
		AddrViewHolder holder = null;
		View convertView = null;
		// The three account kinds share VirAddrViewHolder and differ only in layout; the default
		// case covers REAL_ADDRESS.
		switch (type) {
		case VIR_ADDRESS_ALIPAY:
			holder = new VirAddrViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_adds_alipay, null);
			((VirAddrViewHolder) holder).tvAccount = (TextView) convertView.findViewById(R.id.tv_account);
			((VirAddrViewHolder) holder).tvName = (TextView) convertView.findViewById(R.id.tv_name);
			break;
		case VIR_ADDRESS_MOBILE:
			holder = new VirAddrViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_adds_mobile, null);
			((VirAddrViewHolder) holder).tvAccount = (TextView) convertView.findViewById(R.id.tv_account);
			((VirAddrViewHolder) holder).tvName = (TextView) convertView.findViewById(R.id.tv_name);
			break;
		case VIR_ADDRESS_QQ:
			holder = new VirAddrViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_adds_qq, null);
			((VirAddrViewHolder) holder).tvAccount = (TextView) convertView.findViewById(R.id.tv_account);
			((VirAddrViewHolder) holder).tvName = (TextView) convertView.findViewById(R.id.tv_name);
			break;
		default:
			holder = new RealAddrViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_adds, null);
			((RealAddrViewHolder) holder).tvTitle = (TextView)convertView.findViewById(R.id.tv_title);
			((RealAddrViewHolder) holder).tvName = (TextView) convertView.findViewById(R.id.tv_name);
			((RealAddrViewHolder) holder).tvMobile = (TextView) convertView.findViewById(R.id.tv_mobile);
			((RealAddrViewHolder) holder).tvAddress = (TextView) convertView.findViewById(R.id.tv_adds);
			((RealAddrViewHolder) holder).imgFlag = (ImageView) convertView.findViewById(R.id.img_flag);
			((RealAddrViewHolder) holder).imgArrow = (ImageView) convertView.findViewById(R.id.img_arrows_right);
			break;
		}
		// These views are looked up in every layout, so each of the four layouts is expected to
		// provide tv_delete, card_title and layout_front.
		holder.tvDelete = (TextView) convertView.findViewById(R.id.tv_delete);
		holder.cardTitle = (LinearLayout) convertView.findViewById(R.id.card_title);
		holder.item = (RelativeLayout) convertView.findViewById(R.id.layout_front);
		convertView.setTag(holder);
		return convertView;
	}

	@Override
	public void fillValues(final int position, View convertView) {
		AddrViewHolder hodler = (AddrViewHolder) convertView.getTag();
		// The group title is shown only on the first row of its group, as decided by canShowTitle.
		hodler.cardTitle.setVisibility(canShowTitle(position) ? View.VISIBLE : View.GONE);
		
		Address address = mList.get(position);
		if (hodler instanceof VirAddrViewHolder) {
			VirAddrViewHolder virHolder = (VirAddrViewHolder) hodler;
			virHolder.tvAccount.setText(address.account);
			// tvName is checked because findViewById returns null when the inflated account layout
			// has no tv_name view.
			if (virHolder.tvName != null) {
				virHolder.tvName.setText(address.getName());
			}
			
		} else if (hodler instanceof RealAddrViewHolder){
			RealAddrViewHolder realHolder = (RealAddrViewHolder)hodler;
			String name = address.getName();
			String mobile = address.getMobilephone();
			String adds = address.getProvName() + " " + address.getCityName() + " " 
					+ address.getAreaName() + " " + address.getAddress();
			realHolder.tvName.setText(name);
			realHolder.tvMobile.setText(mobile);
			realHolder.imgFlag.setVisibility(View.GONE);
			realHolder.imgArrow.setVisibility(View.VISIBLE);
			realHolder.tvAddress.setText(adds);
		}
		
		// Listeners are set again on every fill, so a recycled row reports its current position
		// rather than the one it was created for.
		hodler.tvDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOperateListener != null) {
					mOperateListener.onItemDelete(position);
				}
			}
		});
		hodler.item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOperateListener != null) {
					mOperateListener.onItemClick(position);
				}
			}
		});
	}
	
	public static class AddrViewHolder {
		TextView tvDelete;
		LinearLayout cardTitle;
		RelativeLayout item;
	}
	
	static final class RealAddrViewHolder extends AddrViewHolder{
		TextView tvTitle;
		TextView tvName;
		TextView tvMobile;
		TextView tvAddress;
		ImageView imgFlag;
		ImageView imgArrow;
	}
	
	static final class VirAddrViewHolder extends AddrViewHolder {
		TextView tvAccount;
		TextView tvName;
	}
	
	/**
	 * 该地址是否需要显示title（同类地址中的第一个显示）
	 */
	private boolean canShowTitle(int postion) {
		// For a physical row, the title shows only if no earlier row is physical. For an account
		// row, it shows only if no earlier row is an account row, so all three account kinds share
		// one title. Example with types [0, 0, 1, 2]: titles appear at positions 0 and 2, and
		// position 3 hides its title because position 2 is an account row. Each call scans every
		// earlier row.
		List<Address> mList = this.mList;
		boolean result = false;
		if(!CommonUtil.isEmpty(mList)) {
			result = true;
			if (getItemViewType(postion) == 0) {
				for (int i = 0; i < postion; i++) {
					if (getItemViewType(i) == REAL_ADDRESS) {
						result = false;
						break;
					}
				}
			} else {
				for (int i = 0; i < postion; i++) {
					if (getItemViewType(i) != REAL_ADDRESS) {
						result = false;
						break;
					}
				}
			}
		}
		return result;
	}
	
	

	/**
	 * Sets the listener for both deletes and row clicks; while it is null, taps do nothing.
	 */
	public void setOnItemDeleteListener(OnItemOperateLisener listener) {
		mOperateListener = listener;
	}

}
