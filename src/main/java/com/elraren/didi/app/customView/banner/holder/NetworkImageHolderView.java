/*
 * Banner page holder that loads each image URL into a single ImageView with Universal Image
 * Loader. createView builds the view once, and UpdateUI fills it for each position. The
 * constructor flag picks both FIT_XY stretching and which placeholder drawable the loader uses.
 */
package com.elraren.didi.app.customView.banner.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.elraren.didi.R;
import com.elraren.didi.app.BaseApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class NetworkImageHolderView implements Holder<String>{
    private ImageView imageView;
	boolean isFit_Xy=true;
	public NetworkImageHolderView(boolean isFit) {
		this.isFit_Xy=isFit;
	}
    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
		// When false, the ImageView keeps its default scale type.
		if (isFit_Xy) {
			 imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		}
       
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, String data) {
    	 // The placeholder follows the fit flag: the banner default when stretching, the info
    	 // default otherwise.
    	 int default_img;
 		if(isFit_Xy)
 		 default_img=R.drawable.default_banner;
 		else
 			default_img=R.drawable.ic_default_info;
       	
     	ImageLoader imageLoader = ImageLoader.getInstance();
 	    DisplayImageOptions options= BaseApplication.getInstance().getListOptions(default_img);
        imageLoader.displayImage(data,imageView,options);
    }
}
