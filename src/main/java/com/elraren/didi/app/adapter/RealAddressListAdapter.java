/*
 * Shows each delivery address as a swipeable row with name, mobile and a one-line address, and
 * reports row taps by position through the IClick callback. getView writes the row's position into
 * the front layout's tag on every bind. onClick reads that tag back, and the swipe listener logs
 * it when the row opens. When the adapter is built with isConfirmAdrs true, rows show a right
 * arrow; otherwise the arrow is hidden.
 */
package com.elraren.didi.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elraren.didi.R;
import com.elraren.didi.app.bean.Address;
import com.elraren.didi.xutils.util.LogUtils;
import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;

public class RealAddressListAdapter extends BaseArrayListAdapter<Address> implements View.OnClickListener {


    /**
     * Fixed at construction; it only decides whether the arrow image is shown.
     */
    boolean isConfirmAdrs = false;

    public RealAddressListAdapter(Activity context, boolean isConfirmAdrs) {
        super(context);
        this.isConfirmAdrs = isConfirmAdrs;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {

        RealAddrViewHolder realAddrHolder;
        if (convertView == null) {
            realAddrHolder = new RealAddrViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_adds, null);

            realAddrHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.layout_front);
            realAddrHolder.layoutTitle = (LinearLayout) convertView.findViewById(R.id.card_title);
            realAddrHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            realAddrHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            realAddrHolder.tvMobile = (TextView) convertView.findViewById(R.id.tv_mobile);
            realAddrHolder.tvAddress = (TextView) convertView.findViewById(R.id.tv_adds);
            realAddrHolder.imgFlag = (ImageView) convertView.findViewById(R.id.img_flag);
            realAddrHolder.imgArrow = (ImageView) convertView.findViewById(R.id.img_arrows_right);

            // Looked up once per inflated row; the listener is attached once and logs the
            // row's current position from the item tag.
            final RelativeLayout itemLayout = realAddrHolder.itemLayout;
            SwipeLayout swipeLayout = (SwipeLayout) convertView.findViewById(R.id.swipe);
            swipeLayout.addSwipeListener(new SimpleSwipeListener() {
                @Override
                public void onOpen(SwipeLayout layout) {
                    super.onOpen(layout);
                    LogUtils.e("打开" + itemLayout.getTag());
                }
            });

            convertView.setTag(realAddrHolder);
        } else {
            realAddrHolder = (RealAddrViewHolder) convertView.getTag();
        }

        Address address = mList.get(position);
        String name = address.getName();
        String mobile = address.getMobilephone();
        // Province, city, area and street are joined with single spaces; string concatenation
        // writes a null part as the text "null".
        String adds = address.getProvName() + " " + address.getCityName() + " " + address.getAreaName() + " " + address.getAddress();

        realAddrHolder.tvName.setText(name);
        realAddrHolder.tvMobile.setText(mobile);
        address.getDefault_address_status();
        // The default-address flag is hidden in both branches, so only the arrow depends on the
        // mode.
        if (isConfirmAdrs) {
            realAddrHolder.imgFlag.setVisibility(View.GONE);
            realAddrHolder.imgArrow.setVisibility(View.VISIBLE);
        } else {
            realAddrHolder.imgFlag.setVisibility(View.GONE);
            realAddrHolder.imgArrow.setVisibility(View.GONE);
        }
        realAddrHolder.tvAddress.setText(adds);

        // The card title section is hidden for every row.
        realAddrHolder.layoutTitle.setVisibility(View.GONE);
        // Re-tagged on every bind because a recycled view keeps its old tag; both onClick and the
        // swipe log rely on it holding the current position.
        realAddrHolder.itemLayout.setTag(position);
        // The adapter itself is the one click listener for all rows and tells them apart by tag.
        realAddrHolder.itemLayout.setOnClickListener(this);

        return convertView;
    }

    static final class RealAddrViewHolder {
        RelativeLayout itemLayout;
        LinearLayout layoutTitle;
        TextView tvTitle;
        TextView tvName;            //收货人姓名
        TextView tvMobile;          //手机号码
        TextView tvAddress;            //详细地址
        ImageView imgFlag;      //默认地址标志
        ImageView imgArrow;
    }

    @Override
    public void onClick(View v) {
        //重新选择地址
        int pos = (Integer) v.getTag();
        if (click != null) {
            click.AdatperClick(pos);
        }
    }

    /**
     * Set through AdatperClick; taps are ignored while it is null.
     */
    IClick click;

    public void AdatperClick(IClick click) {
        this.click = click;
    }

    public interface IClick {
        public void AdatperClick(int position);
    }
}
