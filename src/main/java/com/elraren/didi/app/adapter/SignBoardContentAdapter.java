/*
 * Shows one line of text per string. Each row's text colour and size are chosen from style only
 * when the row is inflated.
 */
package com.elraren.didi.app.adapter;

import android.app.Activity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elraren.didi.R;

/**
 * 说明文字列表：每行一条文字。
 * 样式 1：签到规则；样式 2：邀请说明、土豪榜说明；样式 3：任务说明。
 */
public class SignBoardContentAdapter extends BaseArrayListAdapter<String> {

    /** 样式：1 签到规则，2 邀请/土豪榜说明，3 任务说明 */
    private int style;

    public SignBoardContentAdapter(Activity context, int style) {
        super(context);
        this.style = style;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tvContent;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_sign_board_content, parent, false);
            tvContent = (TextView) convertView.findViewById(R.id.tv_content);
            // Style 2 gets black text. Every other style, including 1, 3 and any other value, gets
            // grey.
            if (style == 2) {
                tvContent.setTextColor(mContext.getResources().getColor(R.color.txt_color_black));
            } else {
                tvContent.setTextColor(mContext.getResources().getColor(R.color.new_text_666666));
            }
            // Text is 12 sp for style 3 and 13 sp otherwise. Because style is fixed per adapter,
            // recycled rows already carry the right look and are not restyled.
            tvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, style == 3 ? 12 : 13);
            convertView.setTag(tvContent);
        } else {
            tvContent = (TextView) convertView.getTag();
        }
        tvContent.setText(mList.get(position));
        return convertView;
    }
}
