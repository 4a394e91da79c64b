/*
 * Binds each purchase record from the base adapter's list into a recycled list row, keeping one
 * ViewHolder per inflated view so the child views are looked up by id only once. getView first
 * fills the parts every row shares: the limit marker, the buy-unit marker, the period-prefixed
 * goods name and the goods image. It then switches on the record's status to choose one of three
 * layouts: a progress bar with counts, a joined count with a hint, or a winner name with a publish
 * time. Because views are recycled, each branch sets the visibility of every view it uses instead
 * of relying on the inflated defaults.
 */
package com.elraren.didi.app.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elraren.didi.R;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.bean.MyBuyRecord;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.customView.hor_progressbar.RoundCornerProgressBar;
import com.elraren.didi.app.utils.TextViewUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 夺宝记录 adapter
 *
 */
public class MyBuyRecordListAdapter extends BaseArrayListAdapter<MyBuyRecord> {


    public MyBuyRecordListAdapter(Activity context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        // A holder is created only for a fresh view; a recycled convertView brings back the holder
        // stored in its tag below, so both branches must use the same holder type.
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_mybuy_record, null);
            holder.img = (ImageView) convertView.findViewById(R.id.img_goods);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_goods_name);
            holder.tvLimitNum = (TextView) convertView.findViewById(R.id.tv_limit_num);
            holder.tvTenYuan = (TextView) convertView.findViewById(R.id.tv_ten_yuan);
            holder.tvGetName = (TextView) convertView.findViewById(R.id.tv_get_name);
            holder.tvPublishTime = (TextView) convertView.findViewById(R.id.tv_publish_time);
            holder.tvJoinNum = (TextView) convertView.findViewById(R.id.tv_join_num);
            holder.tvAllNum = (TextView) convertView.findViewById(R.id.tv_all_num);
            holder.tvResidueNum = (TextView) convertView.findViewById(R.id.tv_residue_num);
            holder.bar = (RoundCornerProgressBar) convertView.findViewById(R.id.progressBar_hor_recordlist);
            holder.tvHint = (TextView) convertView.findViewById(R.id.tv_publishing_hint);

            convertView.setTag(holder);
        } else {
            holder = (MyBuyRecordListAdapter.ViewHolder) convertView.getTag();
        }

        MyBuyRecord record = mList.get(position);
        //更新限购次数标识
        int limitNum = record.getLimit_num();
        // A limit of 0 hides the marker; any other value shows it, so 5 gives the label line, a
        // line break, then 5 and the unit suffix.
        if (limitNum != 0) {
            holder.tvLimitNum.setText(new StringBuilder().append("限购\n").append(limitNum).append("人次").toString());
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
        // The tag holds the URL last requested for this ImageView, so a recycled row that already
        // shows the same picture is not reloaded. A new URL replaces the tag before Universal
        // Image Loader starts, so the tag always names the latest request.
        if (!imgUrl.equals(holder.img.getTag())) {
            holder.img.setTag(imgUrl);
            loader.displayImage(imgUrl, holder.img, BaseApplication.getInstance().getListOptions(R.drawable.ic_default_item));
        }

        int status = record.getStatus();
        // Each case sets the visibility of the hint, winner name, publish time, join count, total,
        // remaining and bar views; any other status value changes none of them, so the row keeps
        // what it showed when it was last bound.
        switch (status) {
            case 0:
                holder.tvHint.setVisibility(View.GONE);
                holder.tvGetName.setVisibility(View.GONE);
                holder.tvPublishTime.setVisibility(View.GONE);

                holder.tvAllNum.setVisibility(View.VISIBLE);
                holder.tvResidueNum.setVisibility(View.VISIBLE);
                holder.tvJoinNum.setVisibility(View.VISIBLE);
                holder.bar.setVisibility(View.VISIBLE);

                String allNum = record.getCode_quantity();
                String num = record.getUser_buy_num();
                String sales = record.getCode_sales();
                //第5位开始
                String tempJN = "本期参与：" + num + "人次";
                // The label prefix is five characters and the unit suffix two, so offsets 5 and
                // length-2 bracket only the count; for a count of 3 the text is eight characters
                // long and the range is 5 to 6.
                holder.tvJoinNum.setText(TextViewUtil.setForegroundColorSpan(tempJN, 5, tempJN.length() - 2, mContext.getResources().getString(R.string.main_color)));


                String tempAN = "总需" + allNum + "人次";
                holder.tvAllNum.setText(tempAN);
                String tempRN = "剩余" + record.getLeft_num();
                //第2位到末尾，蓝色
                holder.tvResidueNum.setText(TextViewUtil.setForegroundColorSpan(tempRN, 2, (tempRN).length(), mContext.getResources().getString(R.string.blue_color)));
                // Quantity and sales arrive as strings that may carry a decimal part; cutting at
                // the first dot turns "120.00" into "120" so that Integer.valueOf can parse it. A
                // value that is still not a whole number after the cut makes Integer.valueOf throw
                // NumberFormatException.
                if (!TextUtils.isEmpty(allNum) && allNum.contains(".")) {
                    allNum = allNum.substring(0, allNum.indexOf("."));
                }
                if (!TextUtils.isEmpty(sales) && sales.contains(".")) {
                    sales = sales.substring(0, sales.indexOf("."));
                }
                // When a value is empty, the bar goes back to the default max of 100 or to zero
                // progress.
                if (!TextUtils.isEmpty(allNum)) {
                    // The bar's maximum is the total code quantity and its progress is the codes
                    // sold, so a total of 120 with 30 sold fills a quarter of the bar.
                    holder.bar.setMax(Integer.valueOf(allNum));
                } else {
                    holder.bar.setMax(100);
                }
                if (!TextUtils.isEmpty(sales)) {
                    holder.bar.setProgress(Integer.valueOf(sales));
                } else {
                    holder.bar.setProgress(0);
                }

                break;
            case 1:
                holder.tvGetName.setVisibility(View.GONE);
                holder.tvPublishTime.setVisibility(View.GONE);

                holder.tvAllNum.setVisibility(View.GONE);
                holder.tvResidueNum.setVisibility(View.GONE);
                holder.tvJoinNum.setVisibility(View.VISIBLE);
                holder.bar.setVisibility(View.GONE);

                holder.tvHint.setVisibility(View.VISIBLE);


                // Only the joined count is filled in this state, using the same five-character
                // prefix and two-character suffix offsets as the first case.
                String num2 = record.getUser_buy_num();
                String tempJN2 = "本期参与：" + num2 + "人次";
                holder.tvJoinNum.setText(TextViewUtil.setForegroundColorSpan(tempJN2, 5, tempJN2.length() - 2, mContext.getResources().getString(R.string.main_color)));
                break;
            case 2:
                holder.tvHint.setVisibility(View.GONE);
                holder.tvGetName.setVisibility(View.VISIBLE);
                holder.tvPublishTime.setVisibility(View.VISIBLE);
                holder.tvJoinNum.setVisibility(View.GONE);
                holder.bar.setVisibility(View.GONE);
                holder.tvAllNum.setVisibility(View.GONE);
                holder.tvResidueNum.setVisibility(View.GONE);

                String getName = record.getUser_name();
                String publishTime = record.getEnd_time();
                getName = "获得者：" + getName;
                // The prefix before the winner name is four characters, so the range from 4 to the
                // end covers the name alone.
                holder.tvGetName.setText(TextViewUtil.setForegroundColorSpan(getName, 4, getName.length(), mContext.getResources().getString(R.string.blue_color)));
                holder.tvPublishTime.setText("揭晓时间：" + publishTime);
                break;
            default:
                break;
        }
        return convertView;
    }

    /**
     * Caches a row's child views; it is stored as the tag of the inflated row and read back when
     * that row is recycled.
     */
    static final class ViewHolder {
        ImageView img;
        TextView tvName;
        TextView tvLimitNum;
        TextView tvTenYuan;
        TextView tvHint;
        TextView tvGetName;
        TextView tvPublishTime;
        TextView tvJoinNum;
        TextView tvAllNum;
        TextView tvResidueNum;
        RoundCornerProgressBar bar;
    }

}
