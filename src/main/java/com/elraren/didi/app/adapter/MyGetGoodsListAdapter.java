/*
 * Binds each won-goods record into a recycled list row, keeping the child views in a ViewHolder
 * stored as the row's tag. The limit marker, buy-unit marker, period-prefixed name and image
 * follow the same pattern as the purchase-record adapter. These are followed by the lucky code,
 * the joined count, a trimmed publish time and a colored status line. Unlike that adapter, no
 * view's visibility depends on the record's status here; status only picks a color.
 */
package com.elraren.didi.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elraren.didi.R;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.bean.GetGoods;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.utils.TextViewUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MyGetGoodsListAdapter extends BaseArrayListAdapter<GetGoods> {


    public MyGetGoodsListAdapter(Activity context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        GetGoods record = mList.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_my_get_goods, null);
            holder.img = (ImageView) convertView.findViewById(R.id.img_goods);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_goods_name);
            holder.tvLuckyNo = (TextView) convertView.findViewById(R.id.tv_lucky_no);
            holder.tvBuyNum = (TextView) convertView.findViewById(R.id.tv_buy_num);
            holder.tvPublishTime = (TextView) convertView.findViewById(R.id.tv_publish_time);
            holder.tvgStatus = (TextView) convertView.findViewById(R.id.tv_g_status);
            holder.tvLimitNum = (TextView) convertView.findViewById(R.id.tv_limit_num);
            holder.tvTenYuan = (TextView) convertView.findViewById(R.id.tv_ten_yuan);
            holder.tvXuNi = (TextView) convertView.findViewById(R.id.tv_xu_ni);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //更新限购次数标识
        int limitNum = record.getLimit_num();
        if (limitNum != 0) {
            holder.tvLimitNum.setText("限购\n" + limitNum + "人次");
            holder.tvLimitNum.setVisibility(View.VISIBLE);
        } else {
            holder.tvLimitNum.setVisibility(View.GONE);
        }

        //更新十元购标识
        int buy_unit = record.getBuy_unit();
        if (buy_unit == 10) {
            holder.tvTenYuan.setVisibility(View.VISIBLE);
        } else {
            holder.tvTenYuan.setVisibility(View.GONE);
        }


        //商品名称
        holder.tvName.setText("(第" + record.getPeriod_number() + "期)" + record.getGoods_name());
        ImageLoader loader = ImageLoader.getInstance();
        String imgUrl = HomeConfig.HOME_IMG_WEBSITE + record.getGoods_picture();
        // Same URL-in-tag check as the other adapters: an ImageView that already shows this URL is
        // not asked to load it again.
        if (!imgUrl.equals(holder.img.getTag())) {
            holder.img.setTag(imgUrl);
            loader.displayImage(imgUrl, holder.img, BaseApplication.getInstance().getListOptions(R.drawable.ic_default_item));
        }

        String luckyCode = String.format("幸运号码：%s", record.getLucky_code());
        // This overload receives the lucky code text itself instead of offsets, and its color
        // comes from a color resource rather than a string resource.
        holder.tvLuckyNo.setText(TextViewUtil.setForegroundColorSpan(luckyCode, record.getLucky_code(), mContext.getResources().getColor(R.color.main_color)));

        String strBuyNum = "本期参与：" + record.getBuy_num();
        holder.tvBuyNum.setText(strBuyNum);
        String end_time = record.getEnd_time();
        // Everything from the last dot onward is dropped, so a time ending in ".0" loses that
        // fraction; a string with no dot is shown unchanged.
        int i = end_time.lastIndexOf(".");
        if (i != -1) {
            end_time = end_time.substring(0, i);
        }
        holder.tvPublishTime.setText("揭晓时间：" + end_time);
        //商品状态
        int status = record.getStatus();
        String statusName = "商品状态：" + record.getStatus_name();
        // Status 8 colors the status name green and every other status red; in both cases the
        // range starts after the five-character prefix.
        if (status == 8) {
            holder.tvgStatus.setText(TextViewUtil.setForegroundColorSpan(statusName, 5, statusName.length(),"#33bb00"));
        } else {
            //第6位到末尾，红色
            holder.tvgStatus.setText(TextViewUtil.setForegroundColorSpan(statusName, 5, statusName.length(),"#ef2828"));
        }
        return convertView;
    }

    /**
     * Caches the child views that are looked up once for each inflated row.
     */
    static final class ViewHolder {
        ImageView img;
        TextView tvName;
        TextView tvLuckyNo;
        TextView tvBuyNum;
        TextView tvPublishTime;
        TextView tvgStatus;
        /**
         * 限购Tip 标识
         */
        TextView tvLimitNum;
        /**
         * 十元购Tip 标识
         */
        TextView tvTenYuan;
        TextView tvXuNi;
    }

}
