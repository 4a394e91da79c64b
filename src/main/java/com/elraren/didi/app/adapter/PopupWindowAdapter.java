/*
 * Shows a list of strings in one of three row layouts chosen by flag, each expected to hold a
 * TextView with id text_pop that receives the item text. In mode 2 the item equal to the lucky
 * code is drawn in orange and the others in the secondary text color.
 */
package com.elraren.didi.app.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elraren.didi.R;

public class PopupWindowAdapter extends BaseArrayListAdapter<String> {

    /**
     * 1 selects the search-history row, 2 the code row, and any other value the default popup row.
     * It affects only rows inflated after it is set, though the mode-2 coloring is checked at
     * every bind.
     */
    public int flag = -1;

    public PopupWindowAdapter(Activity context) {
        super(context);
    }

    public void setLucky_code(String lucky_code) {
        Lucky_code = lucky_code;
    }

    String Lucky_code;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            if (flag == 1) {
                convertView = mContext.getLayoutInflater().inflate(R.layout.item_search_history, null);
            } else if (flag == 2) {
                convertView = mContext.getLayoutInflater().inflate(R.layout.item_code, null);
            } else {
                convertView = mContext.getLayoutInflater().inflate(R.layout.item_popwindow, null);
            }

            holder.functionName = (TextView) convertView.findViewById(R.id.text_pop);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String item = mList.get(position);
        holder.functionName.setText(item);
        if (flag == 2) {
            // With no lucky code set the text color is left as the layout or a recycled row had
            // it.
            if (!TextUtils.isEmpty(Lucky_code)) {
                if (item.equals(Lucky_code)) {
                    holder.functionName.setTextColor(mContext.getResources().getColor(R.color.new_text_orange_color));
                } else {
                    holder.functionName.setTextColor(mContext.getResources().getColor(R.color.new_text_second_color));
                }
            }
        }
        return convertView;
    }

    static class ViewHolder {
        TextView functionName;
    }

}
