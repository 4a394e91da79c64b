/*
 * Shows each Area's name as a plain text row. getView ignores the recycled view and builds a new
 * MyAdapterView on every call.
 */
package com.elraren.didi.app.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elraren.didi.R;
import com.elraren.didi.app.bean.Area;

public class AreaAdapter extends BaseArrayListAdapter<Area> {

	public AreaAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		return new MyAdapterView(position);
	}

	/**
	 * A horizontal LinearLayout holding one TextView with the Area name. The TextView fills its
	 * parent, has an x16 dimension margin on all four sides, and uses the platform's
	 * background_dark color for its text.
	 */
	class MyAdapterView extends LinearLayout {

		public MyAdapterView(int pos) {
			super(AreaAdapter.this.mContext);
			setOrientation(HORIZONTAL);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			params.setMargins(getResources().getDimensionPixelSize(R.dimen.x16), getResources().getDimensionPixelSize(R.dimen.x16),
					getResources().getDimensionPixelSize(R.dimen.x16), getResources().getDimensionPixelSize(R.dimen.x16));
			TextView name = new TextView(AreaAdapter.this.mContext);
			name.setText(mList.get(pos).getName());
			addView(name, params);
			name.setTextColor(getResources().getColor(android.R.color.background_dark));
		}
	}
}
