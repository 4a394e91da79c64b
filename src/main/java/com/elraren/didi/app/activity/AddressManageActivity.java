/*
 * Shows the user's saved addresses as real and virtual kinds, and lets the user open, add or
 * delete them. Every server call passes this activity as the callback, so list loads and delete
 * replies all arrive in result(), told apart by the flag in results[1]. A flag array passed to
 * ViewUtil.setVisibility is matched by position to mLayouts: the data page, the no-network page
 * and the empty-list page. Edit and add screens report back through onActivityResult, where result
 * code 11 reloads the list and 22 passes 11 up to the caller and closes.
 */
package com.elraren.didi.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elraren.didi.R;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.adapter.AddressListAdapter;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.impl.InfoImpl;
import com.elraren.didi.app.bean.Address;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.customView.ChooseAddrDialog;
import com.elraren.didi.app.db.SystemPreferences;
import com.elraren.didi.app.utils.CommonUtil;
import com.elraren.didi.app.utils.DialogUtil;
import com.elraren.didi.app.utils.Logger;
import com.elraren.didi.app.utils.ViewUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 地址管理列表界面
 */
public class AddressManageActivity extends BaseActivity implements IHttpResult, ChooseAddrDialog.ChooseAddrTypeListener,
        View.OnClickListener {

    /**
     * Request code used for every edit and add screen started here; onActivityResult reads only
     * the result code, never this value.
     */
    private static final int REQUESTCODE_ADD_REAL = 0x01;
    private static final int REQUESTCODE_ADD_VIR = 0x02;
    private ListView mLvAddress;
    private AddressListAdapter mAddrAdapter;
    private ChooseAddrDialog mChooseAddrDialog;
    /**
     * Measured height of the bottom add button, used to slide it open again after the choose
     * dialog hides it; it stays 0 until the layout pass posted in initialView has run.
     */
    private int mBottomHeight;
    private TextView tvAdd;
    /**
     * Set from the "isConfirmAdrs" extra: true when the screen is used to pick a delivery address,
     * which changes the title and is passed on to AddressInfoActivity together with orderId.
     */
    private boolean isConfirmAdrs = false;

    String orderId = "";

    public static Intent newIntent(Context context) {
        Intent i = new Intent(context, AddressManageActivity.class);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_adds_manage);
        isConfirmAdrs = getIntent().getBooleanExtra("isConfirmAdrs", false);
        orderId = getIntent().getStringExtra("orderId");
        boolean showTitle = true;
        loadTitleBar(showTitle, isConfirmAdrs ? "选择收货地址" : "地址管理", null);
        initialView();
        // Views must exist before afreshData, since it switches mLayouts and starts the first
        // load.
        afreshData();
    }

    // 重新获取数据
    private void afreshData() {
        // Without a network only the no-network page is shown and no request is sent; its retry
        // button calls this method again.
        if (!BaseApplication.getInstance().isNetworkAvailable()) {
            ViewUtil.setVisibility(mLayouts, new int[]{0, 1, 0});
            return;
        }
        ViewUtil.setVisibility(mLayouts, new int[]{1, 0, 0});
        showProgressToast("正在加载...");
        getAllAddresslist();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    private View[] mLayouts = null;

    private void initialView() {
        mLvAddress = (ListView) findViewById(R.id.lv_address);
        mAddrAdapter = new AddressListAdapter(this);
        mLvAddress.setAdapter(mAddrAdapter);
        mAddrAdapter.setOnItemDeleteListener(new AddressListAdapter.OnItemOperateLisener() {

            @Override
            public void onItemDelete(int position) {
                if (!BaseApplication.getInstance().isNetworkAvailable()) {
                    Toast.makeText(getApplicationContext(), R.string.pull_to_refresh_network_error,
                            Toast.LENGTH_SHORT).show();
                } else {
                    // View type 0 is a real address and goes to the real-address delete call;
                    // every other type goes to the virtual-address delete call.
                    if (mAddrAdapter.getItemViewType(position) == 0) {
                        String addressId = ((Address) mAddrAdapter.getList().get(position)).getId();
                        delAddress(addressId);
                    } else {
                        // 删除虚拟地址接口。
                        Address address = (Address) mAddrAdapter.getItem(position);
                        deleteVirtualAddress(address.getId());
                    }
                    // The row is removed at once, without waiting for the server; a failed
                    // delete response (flag 2) reloads the list so the row comes back.
                    mAddrAdapter.getList().remove(position);
                    mAddrAdapter.notifyDataSetChanged();
                    // Deleting the last row switches straight to the empty-list page.
                    if (CommonUtil.isEmpty(mAddrAdapter.getList())) {
                        ViewUtil.setVisibility(mLayouts, new int[]{0, 0, 1});
                    }
                }

            }

            @Override
            public void onItemClick(int position) {
                Address adds = (Address) mAddrAdapter.getList().get(position);
                // Type 0 opens the real-address editor in mode 1 with this address, whereas
                // onChooseRealAddr uses mode 2 with no address. Types 1 to 3 open the
                // virtual-address editor with a different type tag each.
                switch (mAddrAdapter.getItemViewType(position)) {
                case 0:
                    startActivityForResult(
                            AddressInfoActivity.newIntent(AddressManageActivity.this, adds,
                                    1, getIntent().getBooleanExtra("isAct", false),
                                    isConfirmAdrs, orderId), REQUESTCODE_ADD_REAL);
                    break;
                case 1:
                    startActivityForResult(
                            EditVertualAddressActivity.newIntent(AddressManageActivity.this,
                                    "tb", adds), REQUESTCODE_ADD_REAL);
                    break;
                case 2:
                    startActivityForResult(
                            EditVertualAddressActivity.newIntent(AddressManageActivity.this,
                                    "dh", adds), REQUESTCODE_ADD_REAL);
                    break;
                case 3:
                    startActivityForResult(
                            EditVertualAddressActivity.newIntent(AddressManageActivity.this,
                                    "qb", adds), REQUESTCODE_ADD_REAL);
                    break;
                }
            }
        });
        tvAdd = (TextView) findViewById(R.id.tv_affirm);
        findViewById(R.id.tv_add_address).setOnClickListener(this);
        tvAdd.setOnClickListener(this);
        // A view's height is 0 until it has been laid out, so the read is posted to run after the
        // first layout pass.
        tvAdd.post(new Runnable() {

            @Override
            public void run() {
                mBottomHeight = tvAdd.getHeight();
            }
        });
        View layoutNoNetPage = findViewById(R.id.no_net_page);
        View layoutNotAddress = findViewById(R.id.layout_not_address);
        View layoutDataPage = findViewById(R.id.layout_data_page);
        // Order matters: index 0 data page, 1 no-network page, 2 empty-list page, matching every
        // flag array in this class.
        mLayouts = new View[]{layoutDataPage, layoutNoNetPage, layoutNotAddress};
        ViewUtil.setVisibility(mLayouts, new int[]{1, 0, 0});
        Button mNoNetBtn = (Button) findViewById(R.id.no_net_btn);
        mNoNetBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                afreshData();
            }
        });
    }

    private void deleteVirtualAddress(String addressId) {
        HashMap<String, String> params = new HashMap<String, String>();
        InfoImpl api = new InfoImpl();
        params.put("addressId", addressId);
        params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
        api.deleteVirtualAddress(params, this);
    }

    /*
     * 获取用户全部地址列表
     */
    private void getAllAddresslist() {
        showProgressToast("");
        InfoImpl api = new InfoImpl();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
        api.getAllAddresslist(params, this);
    }

    /*
     * 删除用户地址
     */
    private void delAddress(String addressId) {
        HashMap<String, String> params = new HashMap<String, String>();
        InfoImpl api = new InfoImpl();
        params.put("addressId", addressId);
        params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
        api.delAddress(params, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opens the bar again only when a height is known and the bar is collapsed or gone, for
        // example after showChooseDialog closed it and another screen was opened from the dialog.
        if (mBottomHeight != 0 && (tvAdd.getHeight() == 0 || tvAdd.getVisibility() == View.GONE)) {
            ViewUtil.animateOpen(tvAdd, mBottomHeight);
        }
    }

    private void showChooseDialog() {
        // The add button slides shut while the dialog is up; onChooseCanceled and onResume open it
        // again.
        ViewUtil.animateClose(tvAdd);
        if (null == mChooseAddrDialog) {
            // The dialog is built once and reused; onDestroy dismisses it and clears the
            // reference.
            mChooseAddrDialog = new ChooseAddrDialog(this);
            mChooseAddrDialog.setChooseAddrTypeListener(this);
        }
        DialogUtil.show(mChooseAddrDialog);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogUtil.dismiss(mChooseAddrDialog);
        mChooseAddrDialog = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 11 means an address changed, so the whole list is fetched again. Code 22
        // closes this screen and returns 11 to the caller.
        if (resultCode == 11) {
            showProgressToast("正在加载...");
            getAllAddresslist();
        } else if (resultCode == 22) {
            setResult(11);
            finish();
        }
    }

    @SuppressWarnings("unchecked")
    private void processAddressList(List<Address> addresses) {
        // A null or empty list shows the empty-list page and leaves the adapter's old data in
        // place.
        if (!CommonUtil.isEmpty(addresses)) {
            mAddrAdapter.setList(addresses);
            ViewUtil.setVisibility(mLayouts, new int[]{1, 0, 0});
        } else {
            ViewUtil.setVisibility(mLayouts, new int[]{0, 0, 1});
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public void result(Object... results) {
        // results[0] tells success; on success results[1] is the flag and results[2] a map, on
        // failure results[2] is the error text.
        boolean isTrue = (Boolean) results[0];
        if (isTrue) {
            int flag = (Integer) results[1];
            Map<String, Object> map = (Map<String, Object>) results[2];
            switch (flag) {
                case 1:
                    // A null or empty map leaves the current page as it is.
                    if (map == null || map.size() == 0)
                        break;
                    List<Address> addresses = (List<Address>) map.get("allAdrs");
                    processAddressList(addresses);
                    break;
                case 2:
                    // Boolean.TRUE.equals treats a missing or null "isSuc" as a failure, so the
                    // list is reloaded.
                    boolean isSuc = Boolean.TRUE.equals(map.get("isSuc"));
                    String msg = (String) map.get("msg");
                    Logger.i("ads_del", msg);
                    if (!isSuc) {
                        if (msg != null) {
                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        }
                        getAllAddresslist();
                    }
                    break;
                // Flag 3 needs no handling here; the shared code below still runs.
                case 3:
                    break;
            }
        } else {
            if (!BaseApplication.getInstance().isNetworkAvailable()) {
                Toast.makeText(getApplicationContext(), R.string.pull_to_refresh_network_error,
                        Toast.LENGTH_SHORT).show();
            } else {
                String error = (String) results[2];
                Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                hideProgressToast();
            }
        }
        // Runs after every reply, success or failure, so the list and add button are shown again
        // and the progress toast is hidden.
        mLvAddress.setVisibility(View.VISIBLE);
        tvAdd.setVisibility(View.VISIBLE);
        hideProgressToast();
    }

    @Override
    public void onChooseVirAddr() {
        startActivityForResult(AddVertualAddress.newIntent(this), REQUESTCODE_ADD_REAL);
    }

    @Override
    public void onChooseRealAddr() {
        startActivityForResult(
                AddressInfoActivity.newIntent(this, null, 2,
                        getIntent().getBooleanExtra("isAct", false), isConfirmAdrs, orderId),
                REQUESTCODE_ADD_REAL);
    }

    @Override
    public void onChooseCanceled() {
        ViewUtil.animateOpen(tvAdd, mBottomHeight);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_add_address:
        case R.id.tv_affirm:
            showChooseDialog();
            break;
        }
    }
}
