/*
 * Full-screen guide showing four background images in a ViewPager, with a row of indicator dots,
 * one per image. The page change listener moves the highlighted dot from oldIndex to curIndex and,
 * on the last page, swaps the dots for the start button. Tapping the start button reports app
 * start to the server, stores KEY_IS_FIRST as false, opens the tab host and closes this screen.
 */
package com.elraren.didi.app.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elraren.didi.R;
import com.elraren.didi.app.activity.tabhost.TabHostActivity;
import com.elraren.didi.app.adapter.GuidancePagerAdapter;
import com.elraren.didi.app.api.IApp;
import com.elraren.didi.app.api.impl.AppImpl;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.db.SystemPreferences;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 引导页面
 * */
public class GuidanceActivity extends BaseActivity  implements View.OnClickListener  {
    private LinearLayout layoutPoint;
    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;
    private TextView tvStart;
    private ArrayList<View> views;
    private int[] images;
    public int oldIndex = 0;
    public int curIndex = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, otherwise it
        // throws at runtime.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // From KitKat on, translucent status and navigation bars let the images draw behind the
        // system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setContentView(R.layout.activity_guidance);
        // The length of this array sets both the number of pages and the number of dots.
        images = new int[]{R.drawable.g_bg1,R.drawable.g_bg2,R.drawable.g_bg3,R.drawable.g_bg4};
        initial();

    }
    private void initial() {    	 
    	layoutPoint=(LinearLayout)findViewById(R.id.guidance_point_layout);
    	LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
    	  // Each dot is inflated from its own item layout and starts in the unselected icon.
    	  for (int i = 0; i < images.length; i++) {
    	            View childView = inflater.inflate(R.layout.item_bottom_point, null);
    	            ImageView pointView = (ImageView) childView.findViewById(R.id.point_view);
    	            pointView.setImageResource(R.drawable.icon);
    	            layoutPoint.addView(childView);
    	        }
    	viewPager = (ViewPager)findViewById(R.id.viewpage);
        tvStart = (TextView) findViewById(R.id.tv_start);
        // The start button takes a third of the window height.
        tvStart.getLayoutParams().height = getWindowHeight()/3; /*按钮高度为窗口高度的三分之一*/
        tvStart.setOnClickListener(this);
        // The first dot is highlighted up front to match page 0, since no page change fires for
        // the initial page.
        View view = layoutPoint.getChildAt(0);
        ImageView pointView = (ImageView) view.findViewById(R.id.point_view);
        pointView.setImageResource(R.drawable.icon_pre);
        views = new ArrayList<View>();   
      	for(int i=0;i<images.length;i++){
      		 ImageView imageView = new ImageView(this);
      		 imageView.setBackgroundResource(images[i]);
      		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
    		views.add(imageView);
    	}
      	pagerAdapter = new GuidancePagerAdapter(views );
      	viewPager.setAdapter(pagerAdapter);
      	viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Only the last page, index 3 of 4, shows the start button and hides the dots; any
				// other page does the reverse.
				if(position==(views.size()-1)){
					tvStart.setVisibility(View.VISIBLE);
					layoutPoint.setVisibility(View.GONE);
				}else{
					tvStart.setVisibility(View.GONE);
					layoutPoint.setVisibility(View.VISIBLE);
				}

	                // Positions are already within the image count, so the modulo leaves them
	                // unchanged; for example, moving from page 1 to 2 resets dot 1, highlights dot
	                // 2 and stores 2 in oldIndex.
	                curIndex = position % images.length;
	                ImageView vimageview = (ImageView) layoutPoint.getChildAt(oldIndex).findViewById(R.id.point_view);
	                vimageview.setImageResource(R.drawable.icon);

	                View view = layoutPoint.getChildAt(curIndex);
	                ImageView pointView = (ImageView) view.findViewById(R.id.point_view);
	                pointView.setImageResource(R.drawable.icon_pre);
	                oldIndex = curIndex;
			 
				
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

	}

	@Override
	public void onClick(View v) {
        // The start report is sent without a callback, and the screen moves on without waiting for
        // a reply.
        appStart();
        // Marks the guide as seen in preferences before leaving.
        SystemPreferences.save(HomeConfig.KEY_IS_FIRST, false);
        Intent intent = new Intent(getApplicationContext(), TabHostActivity.class);
        startActivity(intent);
        finish();
	}
    
	
	/**
	 * app启动接口
	 */
	private void appStart(){
		  
		IApp appImpl = new AppImpl();
		HashMap<String, String> params = new HashMap<String, String>();
		// The request carries the device id and package name stored in preferences.
		params.put("code", SystemPreferences.getString(HomeConfig.KEY_DEVICE_ID));
		params.put("package", SystemPreferences.getString(HomeConfig.KEY_PACKAGE_NAME));
		appImpl.appStart(params);		 	
	}

}
