/*
 * Shows a ranked list of names, one row per string, with the rank taken from the row position. Row
 * views are recycled through a ViewHolder kept in the view tag.
 */
package com.elraren.didi.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elraren.didi.R;

/**
 * 土豪榜列表：每行显示名次和名称。
 */
public class NouveauRicheAdapter extends BaseArrayListAdapter<String> {

    public NouveauRicheAdapter(Activity context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_nouveau_riche, parent, false);
            holder = new ViewHolder();
            holder.tvRank = (TextView) convertView.findViewById(R.id.tv_rank);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The rank is position plus one, so the first row shows 1. Rank follows list order only,
        // and no sorting happens here.
        holder.tvRank.setText(String.valueOf(position + 1));
        holder.tvName.setText(mList.get(position));
        return convertView;
    }

    static final class ViewHolder {
        TextView tvRank;
        TextView tvName;
    }
}
