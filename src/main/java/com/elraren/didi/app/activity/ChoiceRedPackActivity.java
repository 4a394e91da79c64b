/*
 * Lets the user choose red packets from a JSON list passed in as "strPList" and returns the chosen
 * ones as JSON. onCreate decodes the list with Gson and initialView binds it to the adapter.
 * onItemClick toggles selections so that at most one packet per type is chosen. The pay button
 * collects every chosen packet and finishes with result 55 and the "strChoice" extra.
 */
package com.elraren.didi.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elraren.didi.R;
import com.elraren.didi.app.adapter.ChoiceRedPacketListAdapter;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.bean.RedPacket;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class ChoiceRedPackActivity extends BaseActivity implements
		IHttpResult, AdapterView.OnItemClickListener, View.OnClickListener {

	private ListView mLvAvailableRedPack;
	private ChoiceRedPacketListAdapter adapter;
	private TextView tvPay;
	private TextView tvHelp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_available_red_pack);
		loadTitleBar(true, "选择红包", null);
		String strPList = (String) getIntent().getStringExtra("strPList");
		Gson gson = new Gson();
		// The TypeToken subclass keeps the generic element type, so Gson builds RedPacket objects
		// rather than maps.
		ArrayList<RedPacket> pList = gson.fromJson(strPList,
				new TypeToken<ArrayList<RedPacket>>() {
				}.getType());
		initialView(pList);
	}

	private void initialView(ArrayList<RedPacket> pList) {
		tvPay = (TextView) findViewById(R.id.tv_pay);
		tvPay.setOnClickListener(this);
		tvHelp = (TextView) findViewById(R.id.help_red_packet);
		tvHelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChoiceRedPackActivity.this,
						RedPacketRegularWebActivity.class);
				startActivity(intent);
			}
		});
		mLvAvailableRedPack = (ListView) findViewById(R.id.lv_available_red_pack);
		mLvAvailableRedPack.setOnItemClickListener(this);
		adapter = new ChoiceRedPacketListAdapter(this);
		mLvAvailableRedPack.setAdapter(adapter);
		adapter.setList(pList);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		RedPacket packet = adapter.getList().get(position);
		boolean isChoice = packet.isChoice();
		int type = packet.getType();
		if (!isChoice) {// 以前选择的不是当前的点击item 将之前的selector 都 变为false
			for (int i = 0; i < adapter.getList().size(); i++) {
				if (type == adapter.getList().get(i).getType()) {
					adapter.getList().get(i).setIsChoice(false);
				}
			}
		}
		// Example: A (type 1, chosen), B (type 1) and C (type 2). Tapping B clears A, because it
		// has the same type, and then sets B; C is untouched. Tapping B again skips the loop and
		// unsets it.
		adapter.getList().get(position).setIsChoice(!isChoice);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		ArrayList<RedPacket> choices = new ArrayList<RedPacket>();
		// The cast assumes the adapter returns an ArrayList.
		ArrayList<RedPacket> pList = (ArrayList<RedPacket>) adapter.getList();
		for (int i = 0; i < pList.size(); i++) {
			if (pList.get(i).isChoice()) {
				choices.add(pList.get(i));
			}
		}
		// With nothing chosen, the result is the JSON of an empty list.
		String strChoice = new Gson().toJson(choices);
		setResult(55, new Intent().putExtra("strChoice", strChoice));
		finish();
	}

}
