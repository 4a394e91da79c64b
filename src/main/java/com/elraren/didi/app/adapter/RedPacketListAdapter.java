/*
 * Renders red packets as cards. The text, size and padding of the left badge depend on the packet
 * type, and each card also shows name, expiry date, source, usage range and a status stamp.
 * getView first styles the badge and picks between the range text and an exchange button by type.
 * The status switch then overrides those choices, so status has to be applied after type. The
 * exchange button carries its row position in its tag, and onClick forwards that position to the
 * IExchange set through exchange.
 */
package com.elraren.didi.app.adapter;

import android.app.Activity;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elraren.didi.R;
import com.elraren.didi.app.bean.RedPacket;
import com.elraren.didi.app.utils.ResourceUtils;
import com.elraren.didi.app.utils.StringUtil;
import com.elraren.didi.app.utils.TextViewUtil;

public class RedPacketListAdapter extends BaseArrayListAdapter<RedPacket> implements View.OnClickListener{

    public RedPacketListAdapter(Activity context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {

        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_red_packet, null);
            viewHolder.tvRedPckdType = (TextView) convertView.findViewById(R.id.tv_red_packet);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_red_packet_name);
            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_red_packet_time);
            viewHolder.tvSource = (TextView) convertView.findViewById(R.id.tv_red_packet_source);
            viewHolder.tvMode = (TextView) convertView.findViewById(R.id.tv_red_packet_mode);
            viewHolder.ivIsUse = (ImageView) convertView.findViewById(R.id.iv_red_packet_use);
            viewHolder.tvExchange = (TextView) convertView.findViewById(R.id.tv_exchange);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        RedPacket packet = mList.get(position);
        /*
         * 1：红包类型【1代表满减 ，2代表折扣  ，3 代表兑换】，
         2：红包的用途【0 代表直减  money：满xx 减xx；】
         3：type为3的时候，有兑换type
                 ，point代表兑换福分，money【代表兑换夺宝币】 其他type暂定
        */
        int type = packet.getType();
        String amount = packet.getAmount();
        String need = packet.getNeed();
        SpannableString redType = null;
        switch (type){
            case 1://满减
                String red_type;
                // A need of "0" means a straight discount, e.g. amount "5" gives "5元\n直减";
                // otherwise need "50" gives "满50\n减5". The whole text is white at 12sp.
                if ("0".equals(need)){
                    red_type = amount + "元\n直减";
                }else {
                    red_type = "满" + need + "\n减" + amount;
                }
                redType = TextViewUtil.setForegroundColorSpanAndSize(red_type, 0, red_type.length(), "#ffffff", ResourceUtils.sp2px(mContext, 12f));
                viewHolder.tvMode.setVisibility(View.VISIBLE);
                viewHolder.tvExchange.setVisibility(View.GONE);
                // Type 1 uses the x30 dimension as top padding; the other types use x20.
                viewHolder.tvRedPckdType.setPadding(0, mContext.getResources().getDimensionPixelSize(R.dimen.x30), 0, 0);
                break;
            case 2://折扣
                red_type = amount + "\n折";
                // The span stops one character short so only the number part is enlarged: for
                // "8.5\n折" it covers "8.5\n" and leaves "折" at the view's own size.
                redType = TextViewUtil.setForegroundColorSpanAndSize(red_type, 0, red_type.length()-1, "#ffffff", ResourceUtils.sp2px(mContext, 20f));
                viewHolder.tvMode.setVisibility(View.VISIBLE);
                viewHolder.tvExchange.setVisibility(View.GONE);
                viewHolder.tvRedPckdType.setPadding(0, mContext.getResources().getDimensionPixelSize(R.dimen.x20), 0, 0);
                break;
            case 3://兑换
                String give = packet.getGive(); // point代表兑换福分，money【代表兑换夺宝币】 其他type暂定
                if ("point".equals(give)){
                    red_type = amount + "\n福分";
                    // Length minus two leaves out the two-character suffix 福分, so only the amount
                    // and line break are enlarged; the 夺宝币 branch below subtracts three for its
                    // three-character suffix.
                    redType = TextViewUtil.setForegroundColorSpanAndSize(red_type, 0, red_type.length()-2, "#ffffff", ResourceUtils.sp2px(mContext, 20f));
                }else if ("money".equals(give)){
                    red_type = amount + "\n夺宝币";
                    redType = TextViewUtil.setForegroundColorSpanAndSize(red_type, 0, red_type.length()-3, "#ffffff", ResourceUtils.sp2px(mContext, 20f));
                }
                // Exchange packets show the exchange button in place of the range text.
                viewHolder.tvMode.setVisibility(View.GONE);
                viewHolder.tvExchange.setVisibility(View.VISIBLE);
                viewHolder.tvRedPckdType.setPadding(0, mContext.getResources().getDimensionPixelSize(R.dimen.x20), 0, 0);
                break;
        }
        // With no span built, the badge text is cleared.
        if (redType != null){
            viewHolder.tvRedPckdType.setText(redType);
        }else {
            viewHolder.tvRedPckdType.setText("");
        }
        // The position is stored on the button so the shared onClick can tell rows apart.
        viewHolder.tvExchange.setTag(position);
        viewHolder.tvExchange.setOnClickListener(this);
        // The expiry is shown as a date only, taken from getEnd_time.
        String startTime = StringUtil.formatTime(packet.getEnd_time(), "yyyy-MM-dd");
        viewHolder.tvName.setText(packet.getName());
        viewHolder.tvTime.setText("有效期至：" + startTime);
        String source = packet.getSource();
        if (!TextUtils.isEmpty(source)){
            viewHolder.tvSource.setVisibility(View.VISIBLE);
            viewHolder.tvSource.setText(packet.getSource());
        }else {
            viewHolder.tvSource.setVisibility(View.GONE);
        }
        // Set before the status switch so that a used exchange packet can replace it with 已兑换.
        viewHolder.tvMode.setText(packet.getRange());
        //使用状态（0未使用，1已使用，2已过期、3已查封）
        int status = packet.getStatus();
        switch (status){
            // Unused packets keep the visibility chosen by type, so an exchange packet still shows
            // its button.
            case 0:
                viewHolder.ivIsUse.setVisibility(View.GONE);
                break;
            case 1:
                // Used, expired and sealed packets hide the exchange button and show the range
                // text, whatever the type branch chose.
                viewHolder.ivIsUse.setVisibility(View.VISIBLE);
                viewHolder.ivIsUse.setImageResource(R.drawable.hb_icon_ysy);
                viewHolder.tvMode.setVisibility(View.VISIBLE);
                viewHolder.tvExchange.setVisibility(View.GONE);
                if (type == 3){
                    viewHolder.tvMode.setText("已兑换");
                }
                break;
            case 2:
            case 3:
                viewHolder.ivIsUse.setVisibility(View.VISIBLE);
                viewHolder.ivIsUse.setImageResource(R.drawable.red_pack_overdue);
                viewHolder.tvMode.setVisibility(View.VISIBLE);
                viewHolder.tvExchange.setVisibility(View.GONE);
                break;
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // The tag is the Integer position written in getView; the callback receives it only when
        // an IExchange has been set.
        final int pos = (Integer) v.getTag();
        if (api != null){
            api.ToExchange(pos);
        }
    }

    static final class ViewHolder {
        TextView tvRedPckdType;         //红包类别
        TextView tvName;                //红包名称
        TextView tvTime;                //有效时间
        TextView tvSource;              //红包来源
        TextView tvMode;                //使用范围
        ImageView ivIsUse;              //使用情况
        TextView tvExchange;            //兑换
    }

    /**
     * Set through exchange(); clicks are ignored while it is null.
     */
    IExchange api;

    public void exchange(IExchange api){
        this.api = api;
    }

    public interface IExchange{
        public void ToExchange(int position);
    }

}
