/*
 * Binds red packets the user can choose to rows. Each row shows a styled label built from the
 * packet's type, amount, need and give, its name, an end date cut to yyyy-MM-dd, its range, an
 * optional source and a check mark when the packet is chosen. Each inflated row keeps its
 * ViewHolder as the convertView tag for reuse.
 */
package com.elraren.didi.app.adapter;

import android.app.Activity;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elraren.didi.R;
import com.elraren.didi.app.bean.RedPacket;
import com.elraren.didi.app.utils.ResourceUtils;
import com.elraren.didi.app.utils.StringUtil;
import com.elraren.didi.app.utils.TextViewUtil;

/**
 * 
 *    功能：可以选择的红包列表
 *    
 */     
public class ChoiceRedPacketListAdapter extends BaseArrayListAdapter<RedPacket>{

	public ChoiceRedPacketListAdapter(Activity context){
		super(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder;
		
		if(convertView == null){
			
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_red_packet,null);
			viewHolder.tvRedPckdType = (TextView) convertView.findViewById(R.id.tv_red_packet);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_red_packet_name);
			viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_red_packet_time);
			viewHolder.tvSource = (TextView) convertView.findViewById(R.id.tv_red_packet_source);
			viewHolder.tvMode = (TextView) convertView.findViewById(R.id.tv_red_packet_mode);
			viewHolder.ivIsUse = (ImageView)convertView.findViewById(R.id.iv_red_packet_use);
			
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		RedPacket redPacket = mList.get(position);
		int mode = redPacket.getType();
		String amount = redPacket.getAmount();
		String strNeed = redPacket.getNeed();
		SpannableString styleMode = null;
		String strMode = null;
		// Type 1 is a reduction: a need of "0" reads as a direct cut, otherwise "满X减Y", in white
		// at 12sp over the whole text. Types 2 and 3 make only the amount and newline white at
		// 20sp by trimming the suffix length; for "8\n折" the span covers indexes 0 to 2.
		switch(mode){//根据红包类型展示红包
			case 1://满减
				if("0".equals(strNeed)){
					strMode = amount + "元\n直减";
				}else{
					strMode = "满" + strNeed + "\n减" + amount;
				}
				styleMode = TextViewUtil.setForegroundColorSpanAndSize(strMode,0,strMode.length(),"#ffffff",
						ResourceUtils.sp2px(mContext, 12));
				break;
			case 2://折扣
				strMode = amount + "\n折";
				styleMode = TextViewUtil.setForegroundColorSpanAndSize(strMode,0,strMode.length()-1,"#ffffff",
						ResourceUtils.sp2px(mContext, 20));
				break;
			case 3://兑换
				String exchangeName = redPacket.getGive();
				// Only the give values "point" and "money" produce a label; any other value leaves
				// styleMode null.
				if("point".equals(exchangeName)){
					strMode = amount + "\n福分";
					styleMode = TextViewUtil.setForegroundColorSpanAndSize(strMode,0,strMode.length()-2,"#ffffff",
							ResourceUtils.sp2px(mContext, 20));
				}else if("money".equals(exchangeName)){
					strMode = amount + "\n夺宝币";
					styleMode = TextViewUtil.setForegroundColorSpanAndSize(strMode,0,strMode.length()-3,"#ffffff",
							ResourceUtils.sp2px(mContext, 20));
				}
				break;
			default:
				break;
		}
		
		
		// With an unknown type or an unknown give value there is no label, and the view is
		// cleared.
		if(styleMode != null){
			viewHolder.tvRedPckdType.setText(styleMode);
		}else{
			viewHolder.tvRedPckdType.setText("");
		}
		
		boolean isChoice = redPacket.isChoice();
		// The image is the same for every row; only its visibility follows isChoice, so recycled
		// rows show no stale check.
		viewHolder.ivIsUse.setImageResource(R.drawable.red_pack_check);
		if(!isChoice){
			viewHolder.ivIsUse.setVisibility(View.GONE);
		}else{
			viewHolder.ivIsUse.setVisibility(View.VISIBLE);
		}
		
		String endTime = redPacket.getEnd_time();
		// Cuts end_time to a date-only pattern before it is shown after the prefix.
		endTime = StringUtil.formatTime(endTime, "yyyy-MM-dd");
		
		viewHolder.tvName.setText(redPacket.getName());
		viewHolder.tvTime.setText("有效期至：" + endTime);
		viewHolder.tvMode.setText(redPacket.getRange());
		
		String source = redPacket.getSource();
		// An empty source hides the line, so a recycled row does not keep an earlier packet's
		// source.
		if(!TextUtils.isEmpty(source)){
			viewHolder.tvSource.setVisibility(View.VISIBLE);
			viewHolder.tvSource.setText(redPacket.getSource());
		}else{
			viewHolder.tvSource.setVisibility(View.GONE);
		}
		
		
		return convertView;
	}

	static final class ViewHolder{
		TextView tvRedPckdType;
		TextView tvName;
		TextView tvTime;
		TextView tvSource;
		TextView tvMode;
		ImageView ivIsUse;
	}
}
