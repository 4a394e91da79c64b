/*
 * Binds lottery goods into list rows that show a limit badge, a ten-unit flag, the period and
 * name, the total participant count, a picture and a countdown. getView reuses a ViewHolder kept
 * in each row's tag. The countdown end time of each goods is fixed the first time it is bound and
 * kept in mEndTimes, so a recycled or redrawn row resumes the same countdown instead of restarting
 * from getLeft_time. When a countdown ends, onEnd stops that view and asks the callback registered
 * through autoGet to fetch period info. Setting isStop to true makes every countdown bound after
 * that point stop instead of run.
 */
package com.elraren.didi.app.adapter;

import android.app.Activity;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elraren.didi.R;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.bean.RaffleGoods;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.customView.countdownview.MyCountDownView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 最新揭晓适配器
 */
public class RaffleGoodsListAdapter extends BaseArrayListAdapter<RaffleGoods> implements MyCountDownView.OnCountdownEndListener{

    /**
     * When true, getView stops each bound countdown instead of starting it; the change only
     * reaches rows as they are bound again.
     */
    public boolean isStop = false;
    /**
     * Set by autoGet; onEnd checks it for null, so when no callback is set, ending countdowns just
     * stop.
     */
    private AdapterICallBack Icall;
    // Countdown end time of each goods, in SystemClock.elapsedRealtime() milliseconds.
    private final Map<RaffleGoods, Long> mEndTimes = new WeakHashMap<RaffleGoods, Long>();

    public RaffleGoodsListAdapter(Activity context) {
        super(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {

        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_newest_list_raffle, null);

            viewHolder.tvLimitNum = (TextView) convertView.findViewById(R.id.tv_limit_num);
            viewHolder.tvTenYuan = (TextView) convertView.findViewById(R.id.tv_ten_yuan);
            viewHolder.img = (ImageView) convertView.findViewById(R.id.img_newest_goods);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_newest_title);
            viewHolder.tvCountDown = (MyCountDownView) convertView.findViewById(R.id.tv_newest_countdown);
            viewHolder.tvJoinPerson = (TextView) convertView.findViewById(R.id.tv_newest_join_person);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        RaffleGoods goods = mList.get(position);

        /*商品个人限购信息*/
        int limitNum = goods.getLimit_num();
        if (limitNum != 0) {
            viewHolder.tvLimitNum.setText("限购\n" + limitNum + "人次");
            viewHolder.tvLimitNum.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvLimitNum.setVisibility(View.GONE);
        }

        /*十元专区标志*/
        if (goods.getBuy_unit() == 10) {
            viewHolder.tvTenYuan.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvTenYuan.setVisibility(View.GONE);
        }

        viewHolder.tvName.setText("(第" + goods.getPeriod_number() + "期)"+ goods.getGoods_name());

        // The price is a numeric string rounded to the nearest whole count, e.g. "12.6" gives 13;
        // a non-numeric value makes Float.valueOf throw NumberFormatException.
        float num = Float.valueOf(goods.getPrice());
        String joinPerson = "总需人次：" + Math.round(num);
        viewHolder.tvJoinPerson.setText(joinPerson);


        ImageLoader mImageLoader = ImageLoader.getInstance();
        String imgUrl = HomeConfig.HOME_IMG_WEBSITE + goods.getGoods_picture();
        // Keeping the URL in the view's tag skips reloading when a recycled row already holds this
        // picture, so rebinding does not flash the placeholder.
        if (!imgUrl.equals(viewHolder.img.getTag())){
            viewHolder.img.setTag(imgUrl);
            mImageLoader.displayImage(imgUrl, viewHolder.img, BaseApplication.getInstance().getListOptions(R.drawable.ic_default_item));
        }

		/*倒计时*/
        if (isStop) {
            viewHolder.tvCountDown.stop();
        } else {
            viewHolder.tvCountDown.setTag(position);
            Long endTime = mEndTimes.get(goods);
            if (endTime == null) {
                // Computed only on first bind: with getLeft_time of 90 seconds the end is now plus
                // 90000 ms, and a rebind 30 seconds later passes 60000 to start. A WeakHashMap
                // entry goes away once its goods object is no longer strongly referenced.
                endTime = SystemClock.elapsedRealtime() + goods.getLeft_time() * 1000L;
                mEndTimes.put(goods, endTime);
            }
            // Clamped so that an end time already passed starts the view at zero rather than at a
            // negative duration.
            viewHolder.tvCountDown.start(Math.max(0L, endTime - SystemClock.elapsedRealtime()));
            viewHolder.tvCountDown.setOnCountdownEndListener(this);
        }



        return convertView;
    }

    public void autoGet(AdapterICallBack call){
        this.Icall = call;
    }

    static final class ViewHolder {
        TextView tvLimitNum;		//限购个人人次
        TextView tvTenYuan;         //十元专区标志
        ImageView img;				//商品图片
        TextView tvName;			//商品名
        MyCountDownView tvCountDown;	//倒计时
        TextView tvJoinPerson;      //总需人次

    }

    @Override
    public void onEnd(MyCountDownView cv) {
        cv.pause();
        cv.stop();

        if (Icall != null){
            Icall.getPeriodInfo();
        }
    }

    public interface AdapterICallBack{
        void getPeriodInfo();
    }
}
