/*
 * Supplies the items of a FancyCoverFlow sign-in reward strip, one for each SignBoardListBean
 * given to setData. Each item is styled by comparing its index with the value from
 * setContinueDays. The index equal to it is highlighted, lower indexes show the check image on the
 * left-side background, and higher indexes use the right-side background. The setters only store
 * values and notify no observers, so changes show on the next rebind of the strip.
 */
package com.elraren.didi.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elraren.didi.R;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.bean.SignBoardBean;
import com.elraren.didi.app.customView.fancycoverflow.FancyCoverFlow;
import com.elraren.didi.app.customView.fancycoverflow.FancyCoverFlowAdapter;
import com.elraren.didi.app.utils.ResourceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 签到奖励列表-适配器
 */
public class FancyCoverFlowSampleAdapter extends FancyCoverFlowAdapter {

	private Context context;
	private List<SignBoardBean.SignBoardListBean> mDataset;
	private int mContinueDays;//连续天数

	private int mSelecteIndex;

	public FancyCoverFlowSampleAdapter(Context context) {
		this.context = context;
	}

	public void setContinueDays(int continueDays) {
		mContinueDays = continueDays;
	}
	
	public void setSelecteIndex(int selecteIndex) {
		mSelecteIndex = selecteIndex;
	}

	public void setData(List<SignBoardBean.SignBoardListBean> dataset) {
		mDataset = dataset;
	}
	
	@Override
	public int getCount() {
		// A null dataset counts as zero items, so the strip can be attached before setData is
		// called.
		return mDataset != null ? mDataset.size() : 0;
	}

	@Override
	public SignBoardBean.SignBoardListBean getItem(int i) {
		return mDataset.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getCoverFlowItem(int i, View reuseableView,
			ViewGroup viewGroup) {

		View view;
		// New items get a fixed size from the x200 and y230 dimensions, converted by
		// ResourceUtils.getXml_Sp, while reused views keep the layout params they already have.
		if (reuseableView == null) {
			view = View.inflate(viewGroup.getContext(),
					R.layout.item_sign_board, null);
			view.setLayoutParams(new FancyCoverFlow.LayoutParams(
					ResourceUtils.getXml_Sp(context, R.dimen.x200),
					ResourceUtils.getXml_Sp(context, R.dimen.y230)));

		} else {
			view = reuseableView;
		}

		final int color3_e95d10 = Color.parseColor("#e95d10");//连续天数
		final int color3_ddd19f = Color.parseColor("#ddd19f");
		final int color3_ffffff = Color.parseColor("#ffffff");
		final int color3_dbcb81 = Color.parseColor("#dbcb81");
		
		final TextView mTextView = (TextView) view.findViewById(R.id.tv_item_sign);//描述
		final TextView mTextDay = (TextView) view.findViewById(R.id.tv_day_item_sign);//连续天数

		final ImageView mImg = (ImageView) view.findViewById(R.id.iv_item_sign);
		final ImageView mImgBg = (ImageView) view.findViewById(R.id.iv_item_bg);
		final ImageView mImgSelected = (ImageView) view.findViewById(R.id.iv_item_sign_selected);
		final ImageView mImgDian= (ImageView) view.findViewById(R.id.iv_item_sign_dian);
		
		SignBoardBean.SignBoardListBean signBoard = mDataset.get(i);

		
		// Indexes are 0-based: with mContinueDays at 3, index 3 is highlighted, indexes 0 to 2
		// take the checked left-side style, and index 4 onward takes the right-side style.
		if(mContinueDays==i){//连续的中间
			mImgBg.setImageResource(R.drawable.sign_bg);
			mImgSelected.setVisibility(View.GONE);
			mImgDian.setImageResource(R.drawable.sign_round_bright);
			mTextDay.setTextColor(color3_e95d10);
			// setTextSize with a single float reads the value as sp.
			mTextDay.setTextSize(ResourceUtils.getXml_Sp(context, R.dimen.medium_size));
			mTextView.setTextColor(color3_ffffff);
		}else{
			// These two branches only set the check image, the background and the description
			// color; the dot, the day color and the smaller day text size below apply to both.
			if(mContinueDays>i){
				mImgSelected.setVisibility(View.VISIBLE);
				mImgBg.setImageResource(R.drawable.sign_und_left);
				mTextView.setTextColor(Color.parseColor("#c5c5c5"));
			} else if(mContinueDays<i){
				mImgSelected.setVisibility(View.GONE);
				mImgBg.setImageResource(R.drawable.sign_und_right);
				mTextView.setTextColor(color3_dbcb81);
			}
			mImgDian.setImageResource(R.drawable.sign_round_pale);
			mTextDay.setTextColor(color3_ddd19f);
			mTextDay.setTextSize(ResourceUtils.getXml_Sp(context, R.dimen.more_small_size2));
		}

		String iconUrl = signBoard.icon;
		ImageLoader loader = ImageLoader.getInstance();
		// The icon URL is cached on the image view's tag, so a rebind with the same icon skips
		// another displayImage call.
		if(!iconUrl.equals(mImg.getTag())){
			mImg.setTag(iconUrl);
			loader.displayImage(iconUrl,mImg, BaseApplication.getInstance().getListOptions(R.drawable.ic_default_item));
		}
		// The label is built from the days field, so days 3 gives "第3天".
		mTextDay.setText("第"+signBoard.days+"天");//天数
		mTextView.setText(signBoard.name);//描述
		
		return view;
	}

}
