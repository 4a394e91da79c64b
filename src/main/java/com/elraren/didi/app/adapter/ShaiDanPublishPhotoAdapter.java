/*
 * Shows the photo cells of a publish screen, where each list entry is either an image path or an
 * empty string standing for the add-photo cell. getView sizes both image views from the host
 * activity's window width when a row is first inflated. It then shows either the add cell or the
 * photo, loading the photo through ImageLoader only when the view's tag holds a different URL.
 */
package com.elraren.didi.app.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elraren.didi.R;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.activity.BaseActivity;
import com.elraren.didi.app.config.HomeConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ShaiDanPublishPhotoAdapter extends BaseArrayListAdapter<String> {

	public ShaiDanPublishPhotoAdapter(Activity context) {
		super(context);
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int imgSize;
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = mContext.getLayoutInflater().inflate(R.layout.item_shaidan_publish_photo, null);
			holder.img = (ImageView) convertView.findViewById(R.id.img_photo);
			holder.imgAdd = (ImageView) convertView.findViewById(R.id.img_add);
			
			// The division happens first in integer math, so a 1080-pixel window gives 1080/9 =
			// 120, then 240. The cast requires the hosting Activity to be a BaseActivity.
			imgSize = 2*(((BaseActivity) mContext).getWindowWidth()/9);
			holder.img.getLayoutParams().width = imgSize;
			holder.img.getLayoutParams().height = imgSize;

			holder.imgAdd.getLayoutParams().width = imgSize;
			holder.imgAdd.getLayoutParams().height = imgSize;
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		String url = mList.get(position);
		if(TextUtils.isEmpty(url)){//加号
			// The empty entry is counted too, so the add cell is hidden once the list holds 11 or
			// more entries.
			if(mList.size() >= 11){
				holder.imgAdd.setVisibility(View.GONE);
			} else {
				holder.imgAdd.setVisibility(View.VISIBLE);
			}
			holder.img.setVisibility(View.GONE);
		} else {
			holder.img.setVisibility(View.VISIBLE);
			holder.imgAdd.setVisibility(View.GONE);
			ImageLoader loader = ImageLoader.getInstance();		
			String imgUrl = HomeConfig.HOME_USER_SHARE_WEBSITE + url;
			// Skips reloading when a recycled cell already shows this URL.
			if(!imgUrl.equals(holder.img.getTag())){
				holder.img.setTag(imgUrl);
				loader.displayImage(imgUrl, holder.img, BaseApplication.getInstance()
						.getListOptions(R.drawable.ic_default_item));
			}
		}
		return convertView;
		
	}
	
	
	static class ViewHolder{
		ImageView img;
		ImageView imgAdd;
	}

}
