/*
 * Dialog that lists Area items under a title, reports the tapped item together with that title
 * through ISelectArea, then closes. showDialog sizes the window to its content, at most half the
 * screen height, before showing it. context must be an Activity, since both the adapter and the
 * display lookup cast it.
 */
package com.elraren.didi.app.customView;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elraren.didi.R;
import com.elraren.didi.app.adapter.AreaAdapter;
import com.elraren.didi.app.bean.Area;
import com.elraren.didi.app.utils.ResourceUtils;

import java.util.ArrayList;

public class SelectAreaDialog extends Dialog implements AdapterView.OnItemClickListener {
	private Context context;
	public AreaAdapter adapter; 
	ListView lt;
	TextView tvTitle;
	ISelectArea choiceTT;
	
	public interface ISelectArea {
		void selectItem(Area selectedItem ,String title);
	}

	public SelectAreaDialog(Context context, int theme,String dialogTitle,ArrayList<Area> areas) {
		super(context, theme);
		this.context=context;
		
		/* 获取标签集合各布局属性 将标签显示在屏幕上 */
		View dialogView = LinearLayout.inflate(context,R.layout.dialog_area, null);

		lt = (ListView) dialogView.findViewById(R.id.dialog_lv);
		tvTitle=(TextView) dialogView.findViewById(R.id.dialog_title);
		tvTitle.setText(dialogTitle);
		
		/* 设置title对应的条目集合 */
		adapter = new AreaAdapter((Activity) context);
		lt.setAdapter(adapter);
		adapter.setList(areas);

		lt.setOnItemClickListener(this);
		setContentView(dialogView);
	}

	/**
	 * Does nothing when the dialog is already showing, so repeated calls never re-measure or
	 * re-show.
	 */
	public void showDialog() {
		/* 判断dialog是否显示 显示则不执行任何任务 否则显示dialog */
		if (!isShowing()) {
			int totalHeight = 0;
			int len = adapter.getCount();
			// Measures each row unconstrained (measure(0,0) is an UNSPECIFIED spec) and adds the
			// divider; e.g. 5 rows of 100px with 2px dividers give 510.
			for (int i = 0; i < len; i++) { // adapter.getCount()返回数据项的数目
				View listItem = adapter.getView(i, null, lt);
				listItem.measure(0, 0); // 计算子项View 的宽高
				int item_height = listItem.getMeasuredHeight() + lt.getDividerHeight();
				totalHeight += item_height; 
			}
			
			DisplayMetrics dm = new DisplayMetrics();   
			((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);  
			totalHeight+=ResourceUtils.getXml_Dp(context, R.dimen.dialog_title_bar_size);
			int height=dm.heightPixels;
			
			// 最高不超过屏幕高度的一半
			if(totalHeight>height/2){
				// Continuing the example with a 48px title bar: 558 on a 1000px-tall screen is
				// capped to 500, and the list scrolls for the rest.
				totalHeight=height/2;
			}
			
			/* 设置dialogWindow属性 */
			Window dialogWindow = getWindow();
			dialogWindow.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, totalHeight);
			dialogWindow.setBackgroundDrawableResource(R.drawable.custom_dialog_bg);
			show();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Area area=(Area) adapter.getItem(position);
		String title=tvTitle.getText().toString();
		// choiceTT is called without a null check, so itemClick must be set before any row can be
		// tapped.
		choiceTT.selectItem(area,title);
		dismiss();
	}

	/**
	 * 设置选择回调接口
	 * @param choiceTT
	 */
	public void itemClick(ISelectArea choiceTT) {
		this.choiceTT = choiceTT;
	}

}
