/*
 * Shows the pictures of a share-order detail, one image per row. Each URL is loaded through the
 * shared ImageLoader using the app's list options with ic_default_item as the default image.
 */
package com.elraren.didi.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elraren.didi.R;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.bean.ShaiDanInfo_Pictures;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 晒单详情的图片列表：每行一张占满宽度的图片。
 */
public class ShaiDanInfoImgListAdapter extends BaseArrayListAdapter<ShaiDanInfo_Pictures> {

    public ShaiDanInfoImgListAdapter(Activity context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imgPic;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_shaidan_info_img, parent, false);
            imgPic = (ImageView) convertView.findViewById(R.id.img_pic);
            // The ImageView itself is stored as the row tag, with no holder class.
            convertView.setTag(imgPic);
        } else {
            imgPic = (ImageView) convertView.getTag();
        }
        // Every bind requests the image again. The loader ties the request to this ImageView, so a
        // recycled row gets the image for its new position.
        ImageLoader.getInstance().displayImage(mList.get(position).getUrl(), imgPic,
                BaseApplication.getInstance().getListOptions(R.drawable.ic_default_item));
        return convertView;
    }
}
