/*
 * Shows one category name per row. item_goods_cat is inflated only when there is no view to
 * recycle, and its TextView is cached in a ViewHolder kept in the view tag.
 */
package com.elraren.didi.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elraren.didi.R;
import com.elraren.didi.app.bean.GoodsCat;

/**
 * 商品分类列表：每行显示分类名称。
 */
public class GoodsCatListAdapter extends BaseArrayListAdapter<GoodsCat> {

    public GoodsCatListAdapter(Activity context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already holds its ViewHolder, so only a new row needs the findViewById
        // lookup.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_goods_cat, parent, false);
            holder = new ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_cat_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Rows come from the base class mList, so whatever is passed to setList decides what shows
        // here.
        holder.tvName.setText(mList.get(position).getName());
        return convertView;
    }

    static final class ViewHolder {
        TextView tvName;
    }
}
