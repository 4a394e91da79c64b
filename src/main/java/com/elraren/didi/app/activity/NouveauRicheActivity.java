/*
 * Shows a leaderboard list. onCreate sets the layout and title, then initialView binds a
 * NouveauRicheAdapter to the ListView and fills it with twenty generated labels, 土豪0 through 土豪19.
 */
package com.elraren.didi.app.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.elraren.didi.R;
import com.elraren.didi.app.adapter.NouveauRicheAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 土豪榜
 *
 */
public class NouveauRicheActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nouveau_riche);
		loadTitleBar(true,"土豪榜",null);
		initialView();
	}
	
	private void initialView() {
		//土豪榜列表
		ListView mLvFind = (ListView) findViewById(R.id.lv_nouveau_riche);
		NouveauRicheAdapter mNouveauRicheAdapter = new NouveauRicheAdapter(this);
		mLvFind.setAdapter(mNouveauRicheAdapter);
		//在ListView中加入数据
		List<String> listData = new ArrayList<String>();
		for(int i = 0;i < 20; i++){
			listData.add("土豪" + i);
		}
		// The adapter is attached first; setList then supplies its rows.
		mNouveauRicheAdapter.setList(listData);
	}
}
