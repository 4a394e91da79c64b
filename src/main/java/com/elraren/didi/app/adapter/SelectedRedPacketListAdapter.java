/*
 * Lists the red packets chosen for use, each row showing its name and a value text built from type
 * and amount, with a ViewHolder kept in the row's tag for reuse.
 */
package com.elraren.didi.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elraren.didi.R;
import com.elraren.didi.app.bean.RedPacket;

public class SelectedRedPacketListAdapter extends BaseArrayListAdapter<RedPacket> {

    public SelectedRedPacketListAdapter(Activity context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {

        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_selected_red_packet, null);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_red_packet_name);
            viewHolder.tvValue = (TextView) convertView.findViewById(R.id.tv_red_packet_value);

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
        packet.getNeed();
        String name = packet.getName();
        // Starts empty so that packet types other than 1 and 2 show a blank value.
        String redPacketValue = "";
        switch (type) {
            case 1://满减
                // Type 1 shows a deduction in 夺宝币, e.g. amount "5" gives "-5夺宝币"; type 2 shows a
                // discount, e.g. "8.5" gives "8.5折".
                redPacketValue = "-" + amount + "夺宝币";
                break;
            case 2://折扣
                redPacketValue = amount + "折";
                break;
        }
        viewHolder.tvName.setText(name);
        viewHolder.tvValue.setText(redPacketValue);
        return convertView;
    }

    static final class ViewHolder {
        TextView tvName;                //红包名称
        TextView tvValue;             //红包价值
    }
}
