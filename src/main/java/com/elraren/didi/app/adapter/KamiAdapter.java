/*
 * Lists KaMiBean entries as a card number line and a card password line, each row with a reveal
 * button. When the button is tapped, its row position is passed to a registered IClick.
 */
package com.elraren.didi.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elraren.didi.R;
import com.elraren.didi.app.bean.KaMiBean;

public class KamiAdapter extends BaseArrayListAdapter<KaMiBean> implements View.OnClickListener{
	IClick api;

	public KamiAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView==null){
			viewHolder=new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_kami_adapter, null);
			viewHolder.cardKahao=(TextView)convertView.findViewById(R.id.card_kahao);
			viewHolder.cardKami=(TextView)convertView.findViewById(R.id.card_kami);
			viewHolder.showKami=(TextView)convertView.findViewById(R.id.card_show_kami);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		KaMiBean kaMiBean=mList.get(position);
		String kami = kaMiBean.pwd;
		viewHolder.cardKahao.setText("卡号："+kaMiBean.card);
		viewHolder.cardKami.setText("卡密："+kami);
		viewHolder.showKami.setOnClickListener(this);
		viewHolder.showKami.setTag(position);
		// The reveal button is enabled only while the password contains an asterisk. Once the
		// caller stores a value without one and the row is bound again, the button turns off.
		if(kami.contains("*")){
			viewHolder.showKami.setEnabled(true);
		}else{
			viewHolder.showKami.setEnabled(false);
		}
		return convertView;
	}
	
	final static class ViewHolder {
		TextView cardKahao,cardKami,showKami;
		RelativeLayout  cardShowKami;//包含显示卡密的layout
	}

	@Override
	public void onClick(View v) {
		// The position comes from the tag set in getView, and only taps on card_show_kami reach
		// the callback.
		int pos=(Integer)v.getTag();
		switch (v.getId()) {
		case R.id.card_show_kami:
			if(api!=null){
				api.showCardPwd(pos);
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * With no listener registered, reveal taps do nothing.
	 */
	public void adapterClick(IClick ics){
		this.api = ics;
	}
	
	public interface IClick {
		void showCardPwd(int pos);
	}

}
