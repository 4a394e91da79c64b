/*
 * Draws order log entries as a vertical timeline, where each row has a marker icon, a title, a
 * time and connector lines above and below the marker. getView hides the top line on the first row
 * and the lower lines on the last row so the timeline does not run past its ends. Every bind sets
 * visibility, text, color and icon explicitly, because rows are recycled and would otherwise keep
 * a previous entry's look.
 */
package com.elraren.didi.app.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elraren.didi.R;
import com.elraren.didi.app.bean.OrderLog;

public class QqOrderLogsAdapter extends BaseArrayListAdapter<OrderLog> {

    public QqOrderLogsAdapter(Activity context) {
        super(context);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_qq_orderlogs, null);
            viewHolder.imgFlag = (ImageView) view.findViewById(R.id.img_flag1);
            viewHolder.tvTitle = (TextView) view.findViewById(R.id.tv_title1);
            viewHolder.tvTime = (TextView) view.findViewById(R.id.tv_time1);
            viewHolder.horLine = view.findViewById(R.id.top_line1);
            viewHolder.horLine1 = view.findViewById(R.id.bottom_line1);
            viewHolder.horLine2 = view.findViewById(R.id.hor_line1);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        OrderLog log = mList.get(position);
        if (position == 0) {
            viewHolder.horLine.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.horLine.setVisibility(View.VISIBLE);
        }

        // A single-item list is both first and last, so all three lines are hidden.
        if (position == (mList.size() - 1)) {
            viewHolder.horLine1.setVisibility(View.INVISIBLE);
            viewHolder.horLine2.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.horLine1.setVisibility(View.VISIBLE);
            viewHolder.horLine2.setVisibility(View.VISIBLE);
        }

        String time = log.getTime();
        String content = log.getContent();
        boolean isCurrent = log.isCurrent();

        String currentText = log.getCurrentText();
        String contentColor = log.getContentColor();
        viewHolder.tvTitle.setText(content);
        // A non-empty currentText replaces the time and is drawn in red; otherwise the time is
        // shown in grey.
        if (!TextUtils.isEmpty(currentText)) {
            viewHolder.tvTime.setText(currentText);
            viewHolder.tvTime.setTextColor(Color.parseColor("#ef2828"));
        } else {
            viewHolder.tvTime.setText(time);
            viewHolder.tvTime.setTextColor(Color.parseColor("#888888"));
        }
        // contentColor must be a string Color.parseColor accepts, such as "#ff0000", or it throws
        // IllegalArgumentException; when it is empty the title falls back to dark grey #333333.
        if(!TextUtils.isEmpty(contentColor)){
            viewHolder.tvTitle.setTextColor(Color.parseColor(contentColor));
        }else{
            viewHolder.tvTitle.setTextColor(Color.parseColor("#333333"));
        }

        // The current entry gets the goods_04 marker and every other entry gets goods_04_pre.
        if (isCurrent) {
            viewHolder.imgFlag.setImageResource(R.drawable.goods_04);
        } else {
            viewHolder.imgFlag.setImageResource(R.drawable.goods_04_pre);
        }

        return view;
    }
    int status;
    public void setStatus(int status){
        this.status = status;
    }

    static final class ViewHolder {
        ImageView imgFlag;
        TextView tvTitle, tvTime;
        View horLine;
        View horLine1;
        View horLine2;
    }

}
