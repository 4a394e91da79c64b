/*
 * Shows the product category list and opens AllGoodsActivity filtered by the chosen row. onCreate
 * sets up the list and the retry button, then afreshData either shows the no-network panel or
 * starts the category request. result() receives the categories and puts three fixed entries in
 * front of them. onItemClick depends on that order: rows 0 to 2 are the fixed entries and later
 * rows are server categories.
 */
package com.elraren.didi.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.elraren.didi.R;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.adapter.GoodsCatListAdapter;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.IProduct;
import com.elraren.didi.app.api.impl.ProductImpl;
import com.elraren.didi.app.bean.GoodsCat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GoodsCatlistActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, IHttpResult {
	ListView lvCatList;
	RelativeLayout mNoNetPage;
	GoodsCatListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_catlist);
		// The search icon in the title bar opens GoodsSearchActivity through onClick.
		ImageView img = loadTitleBar(true, "商品分类", R.drawable.search_icon_01);
		img.setOnClickListener(this);
		initialView();
		afreshData();
	}

	private void initialView() {
		lvCatList = (ListView) findViewById(R.id.lv_catlist);
		lvCatList.setOnItemClickListener(this);
		adapter = new GoodsCatListAdapter(this);
		lvCatList.setAdapter(adapter);
		mNoNetPage = (RelativeLayout) findViewById(R.id.no_net_page);
		Button mNoNetBtn = (Button) findViewById(R.id.no_net_btn);
		mNoNetBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				afreshData();
			}
		});
	}

	/**
	 * Connectivity is checked first so the no-network panel and the list are never shown together;
	 * the retry button calls this method again.
	 */
	public void afreshData() {
		if (!BaseApplication.getInstance().isNetworkAvailable()) {
			mNoNetPage.setVisibility(View.VISIBLE);
			lvCatList.setVisibility(View.GONE);
			return;
		} else {
			mNoNetPage.setVisibility(View.GONE);
			lvCatList.setVisibility(View.VISIBLE);
		}
		showProgressToast("正在加载...");
		getData();
	}

	private void getData() {
		HashMap<String, String> params = new HashMap<>();
		IProduct api = new ProductImpl();
		api.getGoodsCatList(params, this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
		GoodsCat cat = (GoodsCat) adapter.getList().get(index);
		String catId = "";
		String limit = "";
		String buyUnit = "";

		// Row 0 passes limit "all" with an empty catId, row 1 passes limit "1", and row 2 passes
		// catId "0", limit "0" and buyUnit "10". Any later row passes limit "0" and its category's
		// id, so a category with id 7 at row 4 gives catId "7".
		if (index == 0) {
			limit = "all";
		} else if (index == 1) {
			limit = "1";
		} else if (index == 2) {
			catId = "0";
			limit = "0";
			buyUnit = "10";
		} else {
			limit = "0";
			catId = cat.getId() + "";
		}
		startActivity(new Intent(getApplicationContext(),
				AllGoodsActivity.class).putExtra("catId", catId)
				.putExtra("limit", limit)
				.putExtra("buyUnit", buyUnit));

	}

	@Override
	public void onClick(View arg0) {
		startActivityForResult(new Intent(getApplicationContext(),
				GoodsSearchActivity.class), 1);
	}

	@Override
	public void result(Object... objects) {
		boolean isSuc = (Boolean) objects[0];
		if (isSuc) {
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) objects[2];
			// A missing or empty map leaves the adapter's earlier list in place.
			if (map != null && map.size() != 0) {
				@SuppressWarnings("unchecked")
				ArrayList<GoodsCat> cList = (ArrayList<GoodsCat>) map
						.get("cList");
				// The three fixed rows come first so that positions 0, 1 and 2 match onItemClick;
				// a null cList still gives these three rows.
				ArrayList<GoodsCat> newList = new ArrayList<>();
				GoodsCat all = new GoodsCat();
				all.setName("全部商品");
				newList.add(all);
				GoodsCat limitZone = new GoodsCat();
				limitZone.setName("限购专区");
				newList.add(limitZone);
				// 添加十元专区
				GoodsCat tenYuan = new GoodsCat();
				tenYuan.setName("十元专区");
				newList.add(tenYuan);
				if (cList != null) {
					newList.addAll(cList);
				}
				adapter.setList(newList);
			}
		}
		hideProgressToast();
	}


}
