/*
 * Shows the ranking rules. One request to ActiveImpl.getHonourDesc returns a rule list for the
 * ListView adapter and a description text. If the device is offline at start, the no-network page
 * is shown instead of sending the request, and its retry button calls getData. On success, result
 * fills the adapter and description and reveals the scroll container; on failure it only shows a
 * toast. The progress toast opened in getData is closed at the end of result on both paths.
 */
package com.elraren.didi.app.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.elraren.didi.R;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.adapter.HonourRuleAdapter;
import com.elraren.didi.app.api.IActive;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.impl.ActiveImpl;
import com.elraren.didi.app.bean.HonourRule;
import com.elraren.didi.app.utils.ViewFindUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HonourRuleActivity extends BaseActivity implements IHttpResult,View.OnClickListener {

    ListView lvRule;
    Button btNoNet;
    ScrollView mHonourBox;
    TextView mHonourDesc;
    RelativeLayout layoutNoNet;
    HonourRuleAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_honour_rule);
        View view = getWindow().getDecorView();
        loadTitleBar(true,"上榜规则",null);

        lvRule = (ListView)ViewFindUtils.find(view,R.id.lv_rule);
        mHonourBox = (ScrollView) ViewFindUtils.find(view, R.id.honour_box);
        mHonourDesc = (TextView) ViewFindUtils.find(view, R.id.honour_desc);
        layoutNoNet = (RelativeLayout)ViewFindUtils.find(view,R.id.no_net_page);
        btNoNet = (Button)ViewFindUtils.find(view,R.id.no_net_btn);
        btNoNet.setOnClickListener(this);
        adapter = new HonourRuleAdapter(this);
        lvRule.setAdapter(adapter);

        // Without a network no request is sent; the retry button on the no-network page starts it
        // later.
        if(BaseApplication.getInstance().isNetworkAvailable()){
            getData();
        }else{
            layoutNoNet.setVisibility(View.VISIBLE);
        }
    }

    private void getData() {
        showProgressToast("");
        IActive api = new ActiveImpl();
        HashMap<String,String> params = new HashMap<>();
        // The parameter map is empty, so this screen adds no arguments to the request.
        api.getHonourDesc(params,this);
    }

    @Override
    public void result(Object... object) {
        boolean isSuc = (Boolean)object[0];
        if(isSuc){//成功
            Map<String,Object> map = (Map<String,Object>)object[2];
            if(map != null && map.size() != 0){
                ArrayList<HonourRule> list = (ArrayList<HonourRule>)map.get("list");
                // Passed to setList even when the list key is missing from the reply.
                adapter.setList(list);
                String desc = (String) map.get("desc");
                // An empty or missing desc leaves the layout's existing text in place.
                if (!TextUtils.isEmpty(desc)) {
                    mHonourDesc.setText(desc);
                }
            }
            // Runs even when the map is empty, so a successful but empty reply still reveals the
            // content area.
            layoutNoNet.setVisibility(View.GONE);
            mHonourBox.setVisibility(View.VISIBLE);
        }else{//失败
            // On failure the no-network page keeps its current visibility; only a toast is shown.
            String msg ="";
            if(!BaseApplication.getInstance().isNetworkAvailable()){//没网
                msg = getString(R.string.pull_to_refresh_network_error);
            }else{//异常
                msg = (String)object[2];
            }
            Toast.makeText(getApplicationContext(),msg,Toast.LENGTH_SHORT).show();
        }
        hideProgressToast();
    }

    @Override
    public void onClick(View v) {
        getData();
    }
}
