/*
 * Shows each point-detail entry as a row with a description, a time and a signed amount, reusing
 * the account-details row layout and hiding its status view. The sign of the amount decides its
 * color and whether a plus sign is added.
 */
package com.elraren.didi.app.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elraren.didi.R;
import com.elraren.didi.app.bean.IntegralDetailsBean;

/**
 * 我的积分明细
 *
 */
public class MyIntegralListAdapter extends BaseArrayListAdapter<IntegralDetailsBean.ListBean> {

    public MyIntegralListAdapter(Activity context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_my_account_details, null);
            holder.tvTime = (TextView) convertView.findViewById(R.id.item_time);
            holder.tvChannels = (TextView) convertView.findViewById(R.id.item_channels);
            holder.tvMoney = (TextView) convertView.findViewById(R.id.item_money);
            holder.tvStatus = (TextView) convertView.findViewById(R.id.item_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        IntegralDetailsBean.ListBean details = mList.get(position);
        holder.tvChannels.setText(details.desc);
        holder.tvTime.setText(details.created_at);
        holder.tvMoney.setText(details.point);
        // The check is on the text, not a parsed number: "-20" stays as given and turns red, while
        // "20" becomes "+20" in blue. A zero therefore shows as "+0".
        if (details.point.contains("-")) {
            holder.tvMoney.setTextColor(Color.parseColor("#ef2828"));
        } else {
            holder.tvMoney.setTextColor(Color.parseColor("#30baf4"));
            holder.tvMoney.setText("+" + details.point);
        }
        // The shared layout's status view has no use in this list, so it is hidden on every bind,
        // including for recycled rows.
        holder.tvStatus.setVisibility(View.GONE);
        return convertView;
    }

    static final class ViewHolder {
        TextView tvTime;
        TextView tvChannels;
        TextView tvMoney;
        TextView tvStatus;
    }

}
