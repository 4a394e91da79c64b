/*
 * Shows a task hub with three rows, and tapping a row opens that row's task screen. The activity
 * is the one click listener for all three rows, and onClick picks the target screen by view id.
 */
package com.elraren.didi.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.elraren.didi.R;

/**
 * 我的夺宝任务
 */
public class MyTaskActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * These row views are looked up in initialView and must exist in activity_my_task, otherwise
	 * the setOnClickListener calls there fail on null.
	 */
	private RelativeLayout layoutNewTaskLine;// 新手任务
	private RelativeLayout layoutDailyTaskLine;// 每日任务
	private RelativeLayout layoutGrowUpTaskLine;// 成长任务

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_task);
		loadTitleBar(true, "我的任务", null);

		initialView();
	}

	/**
	 * 初始化界面
	 */
	private void initialView() {
		layoutNewTaskLine = (RelativeLayout) findViewById(R.id.layout_new_task);
		layoutDailyTaskLine = (RelativeLayout) findViewById(R.id.layout_daily_task);
		layoutGrowUpTaskLine = (RelativeLayout) findViewById(R.id.layout_grow_up_task);

		layoutNewTaskLine.setOnClickListener(this);
		layoutDailyTaskLine.setOnClickListener(this);
		layoutGrowUpTaskLine.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Because the routing is by id, any other view given this listener falls to the default
		// branch and does nothing.
		switch (v.getId()) {
		case R.id.layout_new_task:// 新手任务
			startActivity(new Intent(this, NewTaskActivity.class));
			break;
		case R.id.layout_daily_task:// 每日任务
			startActivity(new Intent(this, DailyTaskActivity.class));
			break;
		case R.id.layout_grow_up_task:// 成长任务
			startActivity(new Intent(this, GrowUpTaskActivity.class));
			break;
		default:
			break;
		}
	}
}
