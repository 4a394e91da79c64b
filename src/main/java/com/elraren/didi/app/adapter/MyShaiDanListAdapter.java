/*
 * Lists the user's own posts in rows that show a title, content, time, review state and reward
 * points, and routes taps on a row's edit text or share icon to a callback. The adapter itself is
 * the click listener for those two views: each bind stores the row position in their tags, and
 * onClick reads it back and forwards it through the IEditShaiDan set with adapterClick. Until
 * adapterClick is called, the field stays null and taps do nothing. The value from getIs_pass
 * decides which of edit, share and points are visible.
 */
package com.elraren.didi.app.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elraren.didi.R;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.bean.ShaiDan;
import com.elraren.didi.app.config.HomeConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 个人晒单列表
 */
public class MyShaiDanListAdapter extends BaseArrayListAdapter<ShaiDan> implements View.OnClickListener {
    /**
     * Receives edit and share taps; it is null until adapterClick sets it, and onClick checks for
     * null before each call.
     */
    IEditShaiDan api;

    public MyShaiDanListAdapter(Activity context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        ShaiDan sDan = mList.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_my_shaidan, null);
            holder.img = (ImageView) convertView.findViewById(R.id.img_goods);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tvInfo = (TextView) convertView.findViewById(R.id.tv_info);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_shaidan_time);
            holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_shaidan_status);
            holder.tvPoint = (TextView) convertView.findViewById(R.id.tv_shaidan_point);
            holder.tvToEdit = (TextView) convertView.findViewById(R.id.tv_to_edit);
            holder.tvHr = (TextView) convertView.findViewById(R.id.item_my_shaidan_hr);
            holder.imShare = (ImageView) convertView.findViewById(R.id.item_my_shaidan_share);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvTitle.setText(sDan.getTitle());
        ImageLoader loader = ImageLoader.getInstance();
        ArrayList<String> picturesList = sDan.getPictures();
        String imgUrl;
        // The first picture in the list is used when there is one; with a null or empty list the
        // header image path is used instead, under the same base URL.
        if (picturesList != null && picturesList.size() > 0) {
            imgUrl = HomeConfig.HOME_USER_SHARE_WEBSITE + picturesList.get(0);
        } else {
            imgUrl = HomeConfig.HOME_USER_SHARE_WEBSITE + sDan.getHeader_image();
        }
        // The tag records the URL last requested for this ImageView, so a recycled row that
        // already shows the same image is not reloaded.
        if (!imgUrl.equals(holder.img.getTag())) {
            holder.img.setTag(imgUrl);
            loader.displayImage(imgUrl, holder.img, BaseApplication.getInstance().getListOptions(R.drawable.ic_default_item));
        }
        String info = sDan.getContent();
        String time = "晒单时间：" + sDan.getCreated_at();
        String status = "审核状态：";
        int isPass = sDan.getIs_pass();
        // Values 0 and 2 show the edit action and hide share and points; only 1 shows share and
        // points. Any other value leaves the status text as the bare prefix and keeps those three
        // views as the recycled row had them.
        switch (isPass) {
            case 0:
                status = status + "审核中";
                //审核中状态下显示 "修改晒单按钮"
                holder.tvToEdit.setVisibility(View.VISIBLE);
                holder.imShare.setVisibility(View.GONE);
                holder.tvPoint.setVisibility(View.GONE);
                break;
            case 1:
                status = status + "审核通过";
                holder.tvToEdit.setVisibility(View.GONE);
                holder.imShare.setVisibility(View.VISIBLE);
                holder.tvPoint.setVisibility(View.VISIBLE);
                break;
            case 2:
                status = status + "审核未通过";
                holder.tvToEdit.setVisibility(View.VISIBLE);
                holder.imShare.setVisibility(View.GONE);
                holder.tvPoint.setVisibility(View.GONE);
                break;
        }
        String src = "奖励福分：" + sDan.getPoint();
        SpannableString msp = new SpannableString(src);
        // The highlight starts right after the prefix, at its length of 5 characters, and runs to
        // the end, so only the point value is green.
        msp.setSpan(new ForegroundColorSpan(Color.parseColor("#3bbd41")), "奖励福分：".length(), src.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.tvPoint.setText(msp);
        holder.tvInfo.setText(info);
        holder.tvTime.setText(time);
        holder.tvStatus.setText(status);
        // The position is written again on every bind because a recycled view may have belonged to
        // another row, so a click reports the row the view currently shows.
        holder.tvToEdit.setTag(position);
        holder.tvToEdit.setOnClickListener(this);

        holder.imShare.setTag(position);
        holder.imShare.setOnClickListener(this);
        // The separator is hidden only on the last row, so no divider is drawn below the final
        // item.
        if (position == mList.size() - 1) {
            holder.tvHr.setVisibility(View.GONE);
        } else {
            holder.tvHr.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Both views that use this listener get an Integer position tag in getView. Any id other
        // than the share icon, which here can only be the edit text, goes to toEdit.
        int pos = (Integer) v.getTag();
        switch (v.getId()) {
            case R.id.item_my_shaidan_share:
                if (api != null) {
                    api.gShare(pos);
                }
                break;
            default:
                if (api != null) {
                    api.toEdit(pos);
                }
                break;
        }
    }

    public void adapterClick(IEditShaiDan api) {
        this.api = api;
    }

    /**
     * Both methods receive the list position read from the tapped view's tag.
     */
    public interface IEditShaiDan {
        void toEdit(int pos);

        void gShare(int pos);
    }

    static final class ViewHolder {
        ImageView img;
        TextView tvTitle;
        TextView tvInfo;
        /**
         * 晒单时间
         */
        TextView tvTime;
        /**
         * 审核状态
         */
        TextView tvStatus;
        /**
         * 奖励福分
         */
        TextView tvPoint;
        /**
         * 编辑晒单
         */
        TextView tvToEdit;
        /**
         * hr
         */
        TextView tvHr;

        ImageView imShare;
    }

}
