/*
 * Draws a ranking list of LocalTyrant entries, each row with avatar, rank badge, name and spending
 * amount, and reports avatar taps through IClick. The caller sets the public status field, which
 * picks the money label and the name column width. One setting applies for "day" and another for
 * every other value. Ranks come from list order, and the top three are drawn as icons in their own
 * colours.
 */
package com.elraren.didi.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elraren.didi.R;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.bean.LocalTyrant;
import com.nostra13.universalimageloader.core.ImageLoader;

public class LocalTyrantListAdapter extends BaseArrayListAdapter<LocalTyrant> implements View.OnClickListener {
	public String status;

	public LocalTyrantListAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.item_local_tyrant, null);
			viewHolder.imgHead = (ImageView) view.findViewById(R.id.img_head);
			viewHolder.tvSort = (TextView) view.findViewById(R.id.tv_sort);
			viewHolder.tvName = (TextView) view.findViewById(R.id.tv_name);
			viewHolder.tvMoney = (TextView) view.findViewById(R.id.tv_money);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		LocalTyrant localTyrant = mList.get(position);
		ImageLoader loader = ImageLoader.getInstance();
		String imgs = localTyrant.getAvatar();
		// The tag holds the avatar URL for this check, but later in getView it is replaced by the
		// rank number that onClick reads.
		if (!imgs.equals(viewHolder.imgHead.getTag())) {
			viewHolder.imgHead.setTag(imgs);
			loader.displayImage(imgs, viewHolder.imgHead, BaseApplication.getInstance().getListOptions(R.drawable.mine_head_default));
		}

		// The rank is one-based and padded to two digits: position 0 gives "01", position 8 gives
		// "09", position 11 gives "12".
		int pos = position + 1;
		String index = "";
		if (pos < 10) {
			index = "0" + pos;
		} else {
			index = "" + pos;
		}

		String name = localTyrant.getUsername();
		viewHolder.tvName.setText(name);
		String money = localTyrant.getMoney();
		// For "day" the label reads 单笔消费 and the name gets the x298 width; any other status, null
		// included, uses 消费 and x340.
		if ("day".equals(status)) {
			viewHolder.tvMoney.setText("单笔消费：" + money);
			viewHolder.tvName.getLayoutParams().width = mContext.getResources().getDimensionPixelOffset(R.dimen.x298);
		} else {
			viewHolder.tvMoney.setText("消费：" + money);
			viewHolder.tvName.getLayoutParams().width = mContext.getResources().getDimensionPixelOffset(R.dimen.x340);
		}

		// Ranks 01 to 03 clear the text, show a rank icon as background and colour the name and
		// money to match. Every other rank shows its padded number in the new_text_666666 colour.
		switch (index) {
		case "01":
			viewHolder.tvSort.setText("");
			viewHolder.tvSort.setBackgroundResource(R.drawable.daily_01_icon);
			viewHolder.tvName.setTextColor(mContext.getResources().getColor(R.color.local_one_color));
			viewHolder.tvMoney.setTextColor(mContext.getResources().getColor(R.color.local_one_color));
			break;
		case "02":
			viewHolder.tvSort.setText("");
			viewHolder.tvSort.setBackgroundResource(R.drawable.daily_02_icon);
			viewHolder.tvName.setTextColor(mContext.getResources().getColor(R.color.local_two_color));
			viewHolder.tvMoney.setTextColor(mContext.getResources().getColor(R.color.local_two_color));
			break;
		case "03":
			viewHolder.tvSort.setText("");
			viewHolder.tvSort.setBackgroundResource(R.drawable.daily_03_icon);
			viewHolder.tvName.setTextColor(mContext.getResources().getColor(R.color.local_three_color));
			viewHolder.tvMoney.setTextColor(mContext.getResources().getColor(R.color.local_three_color));
			break;
		default:
			viewHolder.tvSort.setText(index);
			viewHolder.tvName.setTextColor(mContext.getResources().getColor(R.color.new_text_666666));
			viewHolder.tvMoney.setTextColor(mContext.getResources().getColor(R.color.new_text_666666));
			break;
		
		}

		// enterHeart receives the one-based rank, not the list index, so mapping it back to mList
		// needs one subtracted.
		viewHolder.imgHead.setTag(pos);
		viewHolder.imgHead.setOnClickListener(this);

		return view;
	}

	static final class ViewHolder {
		ImageView imgHead;
		TextView tvSort, tvName, tvMoney;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_head:
			int pos = (Integer) v.getTag();
			if (api != null) {
				api.enterHeart(pos);
			}
			break;

		default:
			break;
		}

	}

	IClick api;

	public void adapterClick(IClick ics) {
		this.api = ics;
	}

	public interface IClick {
		void enterHeart(int pos);
	}
	
}
