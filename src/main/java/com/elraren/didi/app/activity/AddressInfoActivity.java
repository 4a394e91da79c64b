/*
 * Lets the user enter, edit or delete a delivery address and, in confirm mode, attach that address
 * with a chosen delivery time and remark to an order. onCreate reads the launch extras that
 * newIntent packs: flag 1 fills the form from a passed Address and shows the delete action, while
 * flag 2 starts empty. Saving checks the form and sends it through InfoImpl. Every server reply
 * comes back through result, which switches on a callback number, and order confirmation is sent
 * only from the branch for a successful save. The province, city and district pickers chain
 * through selectItem and fill the strProvId, strCityId and strAreaId fields that the save request
 * sends.
 */
package com.elraren.didi.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elraren.didi.R;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.adapter.PopupWindowAdapter;
import com.elraren.didi.app.anim.Effectstype;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.IInfo;
import com.elraren.didi.app.api.IRecord;
import com.elraren.didi.app.api.impl.InfoImpl;
import com.elraren.didi.app.api.impl.RecordImpl;
import com.elraren.didi.app.bean.Address;
import com.elraren.didi.app.bean.Area;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.customView.ClearEditText;
import com.elraren.didi.app.customView.CustomDialog;
import com.elraren.didi.app.customView.SelectAreaDialog;
import com.elraren.didi.app.db.LocalDb;
import com.elraren.didi.app.db.SystemPreferences;
import com.elraren.didi.app.utils.DialogUtil;
import com.elraren.didi.app.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * @ClassName: AddressInfoActivity
 * @Description: 添加地址
 */
public class AddressInfoActivity extends BaseActivity implements View.OnClickListener, SelectAreaDialog.ISelectArea,
        IHttpResult, AdapterView.OnItemClickListener {

    /**
     * Launch mode from the "flag" extra: 1 edits an existing address and 2 adds a new one. Any
     * other value, including the default 0, gets no title text and no prefilled form.
     */
    int flag;
    ClearEditText etName;
    ClearEditText etMobile;
    ClearEditText etAddrsInfo;
    ClearEditText etPostCode;
    LinearLayout layoutComfireAdrs;            //确定地址按钮layout
    RelativeLayout layoutCheck,                //设为默认地址
            layoutChoiceTime;              //选择物流派送时间
    ImageView imgCheck,
            imgArrows;
    /**
     * Tracks the default-address checkbox image and is sent as "1" or "0" in
     * default_address_status.
     */
    boolean isCheck = false;
    TextView tvAddrs,
            tvdeliver,  //送货时间
            tvTitle;
    /**
     * Stays empty for a new address. When editing it holds the address id, which both the save and
     * the delete requests send.
     */
    String addressId = "";
    /**
     * Region ids kept as strings, where empty means not chosen yet. Save refuses to submit while
     * any of the three is empty.
     */
    String strProvId = "", strCityId = "", strAreaId = "";
    /**
     * When true, confirmation is sent through actSubmitAddress instead of submitAddress.
     */
    private boolean isAct = false;
    /**
     * In confirm mode a successful save does not close the screen; it goes on to submit the
     * address for orderId.
     */
    private boolean isConfirmAdrs = false;
    /**
     * Starts as the edited address id and, in confirm mode, is replaced by the "id" from a
     * successful save before submitAddress sends it.
     */
    private String useraddressid = "";//选择的送货地址ID

    /**
     * Read from the intent only in confirm mode and sent only by submitAddress.
     */
    private String orderId = "";    //订单ID

    /**
     * Builds the launch intent. The extra keys here must match the ones onCreate reads. "adds"
     * must be present when flag is 1, because onCreate calls methods on it without a null check.
     */
    public static Intent newIntent(Context context, Address adds, int flag, boolean isAct, boolean isConfirmAdrs, String orderId) {
        Intent intent = new Intent(context, AddressInfoActivity.class);
        intent.putExtra("adds", adds);
        intent.putExtra("flag", flag);
        intent.putExtra("isAct", isAct);
        intent.putExtra("isConfirmAdrs", isConfirmAdrs);
        intent.putExtra("orderId", orderId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_info);
        isConfirmAdrs = getIntent().getBooleanExtra("isConfirmAdrs", false);
        isAct = getIntent().getBooleanExtra("isAct", false);
        tvDelete = loadTitleBar(true, "", "删 除");
        tvDelete.setOnClickListener(this);
        // initialView must run before initialData and the title changes below, because those write
        // into views that it looks up.
        initialView();
        flag = getIntent().getIntExtra("flag", 0);
        if (flag == 1) {
            tvTitle.setText("编辑收货地址");
            final Address address = (Address) getIntent().getSerializableExtra("adds");
            useraddressid = address.getId();
            initialData(address);
        } else if (flag == 2)
            tvTitle.setText("添加收货地址");
        // Runs after the flag-based titles, so the confirm title and button text replace them.
        if (isConfirmAdrs) {
            orderId = getIntent().getStringExtra("orderId");
            tvTitle.setText("确定地址");
            tvSave.setText("确定收货地址");
        }
        // Delete is offered only when editing, since a new address has no addressId to delete.
        if (flag == 1) {
            tvDelete.setVisibility(View.VISIBLE);
        } else {
            tvDelete.setVisibility(View.GONE);
        }
    }

    TextView tvSave;
    TextView tvDelete;

    LinearLayout layoutAddrs;

    LinearLayout layoutPhone;
    ClearEditText etPhone;
    View hr;

    private void initialView() {

        //手机和电话
        layoutPhone = (LinearLayout) findViewById(R.id.layout_phone);
        //手机和电话分割线
        hr = findViewById(R.id.hr_phone);
        etPhone = (ClearEditText) findViewById(R.id.et_phone);

        //添加/编辑
        tvSave = (TextView) findViewById(R.id.tv_save);
        tvSave.setOnClickListener(this);

        //所在区域
        layoutAddrs = (LinearLayout) findViewById(R.id.layout_addrs);
        layoutAddrs.setOnClickListener(this);

        tvTitle = (TextView) findViewById(R.id.title_tv);
        etName = (ClearEditText) findViewById(R.id.et_name);
        etMobile = (ClearEditText) findViewById(R.id.et_mobile);
        etAddrsInfo = (ClearEditText) findViewById(R.id.et_addrs_info);
        etPostCode = (ClearEditText) findViewById(R.id.et_postcode);
        imgCheck = (ImageView) findViewById(R.id.img_check);
        tvAddrs = (TextView) findViewById(R.id.tv_addrs);
        layoutCheck = (RelativeLayout) findViewById(R.id.layout_check);
        layoutCheck.setOnClickListener(this);
        layoutComfireAdrs = (LinearLayout) findViewById(R.id.layout_comfire_adrs);
        layoutChoiceTime = (RelativeLayout) findViewById(R.id.layout_choice_time);
        tvdeliver = (TextView) findViewById(R.id.tv_time_value);
        imgArrows = (ImageView) findViewById(R.id.img_arrows_bottom);
        etOrderRemark = (EditText) findViewById(R.id.et_order_remark);
        layoutChoiceTime.setOnClickListener(this);
        // Two 10 ms rotations about the arrow's centre flip it between 0 and -180 degrees.
        // fillAfter keeps the end angle so the arrow stays pointing up while the list is open.
        Interpolator interpolator = new LinearInterpolator();
        mArrowAnim = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF,
                0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mArrowAnim.setInterpolator(interpolator);
        mArrowAnim.setDuration(10);
        mArrowAnim.setFillAfter(true);
        mArrowReverseAnim = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF,
                0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mArrowReverseAnim.setInterpolator(interpolator);
        mArrowReverseAnim.setDuration(10);
        mArrowReverseAnim.setFillAfter(true);
        configPopupWindow();
    }

    /**
     * Builds the delivery-time dropdown from a string-array resource. The adapter holds the list
     * that onItemClick later indexes by position.
     */
    public void configPopupWindow() {
        String timeArrys[] = getResources().getStringArray(R.array.popwindow_choice_order_time);
        ListView list = new ListView(getApplicationContext());
        list.setBackgroundResource(R.color.more_light_gray);
        list.setOnItemClickListener(this);
        popAdapter = new PopupWindowAdapter(this);
        list.setAdapter(popAdapter);
        popAdapter.setList(timeArrys);
        pWindow = new PopupWindow(list, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT, false);
        // The background drawable, together with outside-touchable, lets a touch outside the popup
        // close it, and closing runs the dismiss listener.
        pWindow.setBackgroundDrawable(new BitmapDrawable());
        pWindow.setOutsideTouchable(true);
        pWindow.setFocusable(true);
        // Turns the arrow back whenever the popup closes, whether by an outside touch, a row tap
        // or a picked item.
        pWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                imgArrows.clearAnimation();
                imgArrows.startAnimation(mArrowReverseAnim);
            }
        });
    }

    private RotateAnimation mArrowAnim;
    private RotateAnimation mArrowReverseAnim;

    /**
     * Copies a saved address into the form. Empty text fields are skipped, so those views keep
     * their layout defaults. For example, names "A", "B" and "C" display as "A B C" in the region
     * row.
     */
    private void initialData(final Address address) {
        String name = address.getName();
        String mobile = address.getMobilephone();
        String strProv = address.getProvName();
        String strCity = address.getCityName();
        String strArea = address.getAreaName();
        String strPhone = address.getTelephone();
        String strAdds = strProv + " " + strCity + " " + strArea;
        String addressInfo = address.getAddress();
        String strPostCode = address.getCode();
        addressId = address.getId();
        // 0 means not the default address; any other value ticks the box.
        int flag = address.getDefault_address_status();
        if (flag == 0) {
            imgCheck.setImageResource(R.drawable.ic_select_normal);
            isCheck = false;
        } else {
            imgCheck.setImageResource(R.drawable.ic_select_click_orange);
            isCheck = true;
        }
        if (!TextUtils.isEmpty(name))
            etName.setText(name);
        if (!TextUtils.isEmpty(mobile))
            etMobile.setText(mobile);
        if (!TextUtils.isEmpty(strPhone))
            etPhone.setText(strPhone);
        if (!TextUtils.isEmpty(strAdds))
            tvAddrs.setText(strAdds);
        if (!TextUtils.isEmpty(addressInfo))
            etAddrsInfo.setText(addressInfo);
        if (!TextUtils.isEmpty(strPostCode))
            etPostCode.setText(strPostCode);
        // Copying the region ids lets an unchanged edit pass save's region check without reopening
        // the pickers.
        strProvId = address.getProv();
        strCityId = address.getCity();
        strAreaId = address.getArea();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_addrs:
                // Opens the first picker level with 0 as the parent id. selectItem opens the city
                // and district levels with the id picked at each step.
                ArrayList<Area> list = new LocalDb(this).getAreas(0);
                selectArea("请选择省", list);
                break;
            case R.id.layout_check:
                // Toggles the image and the flag together so the sent status matches what is
                // shown.
                if (isCheck) {
                    imgCheck.setImageResource(R.drawable.ic_select_normal);
                    isCheck = false;
                } else {
                    imgCheck.setImageResource(R.drawable.ic_select_click_orange);
                    isCheck = true;
                }
                break;
            case R.id.layout_choice_time:   //获取物流配送时间集合
                // Tapping the time row toggles the dropdown, and the arrow rotates to match.
                if (pWindow.isShowing()) {
                    imgArrows.clearAnimation();
                    imgArrows.startAnimation(mArrowReverseAnim);
                    pWindow.dismiss();
                } else {
                    imgArrows.clearAnimation();
                    imgArrows.startAnimation(mArrowAnim);
                    // Anchors the list just below the tapped row.
                    pWindow.showAsDropDown(v);
                }
                break;
            case R.id.tv_save:
                String name = etName.getText().toString().trim();
                String mobile = etMobile.getText().toString().trim();
                String tvPhone = etPhone.getText().toString().trim();
                String addrs = tvAddrs.getText().toString().trim();
                String addrsInfo = etAddrsInfo.getText().toString().trim();
                String code = etPostCode.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(getApplicationContext(), "请输入收件人姓名", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(mobile)) {
                    Toast.makeText(getApplicationContext(), "请输入您的手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!StringUtil.isPhone(mobile)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.error_mobile_hint), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Checking the visible text alone is not enough. Leaving the picker chain after
                // the province clears the city and district ids while tvAddrs keeps older text,
                // and this check catches that case.
                if (TextUtils.isEmpty(addrs) || TextUtils.isEmpty(strProvId) || TextUtils.isEmpty(strCityId)
                        || TextUtils.isEmpty(strAreaId)) {
                    Toast.makeText(getApplicationContext(), "请选择所在区域", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(addrsInfo)) {
                    Toast.makeText(getApplicationContext(), "请输入您的详细地址", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The postcode is optional, and only a non-empty value shorter than six characters
                // is rejected. For example, "1234" is stopped and "" passes.
                if (!TextUtils.isEmpty(code) && code.length() < 6) {
                    Toast.makeText(getApplicationContext(), "请输入您六位数邮编", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!isConfirmAdrs) {
                    showProgressToast("正在保存...");
                } else {
                    showProgressToast("正在确认...");
                }
                //添加/编辑地址
                addAddress(addrsInfo, code, name, tvPhone, mobile);
                break;
            // Any other view that reaches this listener opens the delete confirmation, and the
            // title-bar delete button is one such view.
            default://删除
                showDeleteDialog();
                break;
        }
    }

    /**
     * @Title: submitAddress
     * @Description: 确定收货地址接口
     */
    private void submitAddress(String ship_time, String mark_text) {
        // The reply arrives in result under callback number 7. ship_time is whatever text
        // tvdeliver shows, even if no time was picked.
        IRecord api = new RecordImpl();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("ship_time", ship_time);  //物流派送时间
        params.put("mark_text", mark_text);  //订单备注
        params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
        params.put("useraddressid", useraddressid);      //选择的送货地址ID
        params.put("orderId", orderId);      //订单ID
        if (!isAct) {
            api.submitAddress(params, this);
        } else {
            api.actSubmitAddress(params, this);
        }
    }

    /**
     * @Title: addAddress
     * @Description: 添加/编辑地址
     */
    private void addAddress(String address, String code, String name, String telephone, String mobilephone) {
        // One request covers both adding and editing. addressId is empty for a new address and
        // holds the edited id otherwise. The reply is handled as callback number 1.
        IInfo api = new InfoImpl();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("prov", strProvId);
        params.put("city", strCityId);
        params.put("area", strAreaId);
        params.put("address", address);
        params.put("code", code);
        params.put("name", name);
        params.put("telephone", telephone);
        params.put("mobilephone", mobilephone);
        params.put("default_address_status", isCheck ? "1" : "0");
        params.put("addressId", addressId);
        params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
        api.addAddress(params, this);
    }

    /**
     * @Title: delAddress
     * @Description: 删除地址
     */
    private void delAddress() {
        // The reply is handled as callback number 2, which closes the screen on success.
        showProgressToast("正在删除...");
        IInfo api = new InfoImpl();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("addressId", addressId);
        params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
        api.delAddress(params, this);
    }


    private void showDeleteDialog() {

        // The dialog is created once per activity and then reused. The content view is inflated
        // again on each call, so every showing gets fresh button listeners.
        if (null == mCustomDialog)
            mCustomDialog = CustomDialog.getInstance(this);

        View cView = LinearLayout.inflate(this, R.layout.dialog_address_delete, null);
        TextView tvLeft = (TextView) cView.findViewById(R.id.tv_left);
        TextView tvRight = (TextView) cView.findViewById(R.id.tv_right);

        // Nulls the built-in title, message and buttons so that only the inflated view shows.
        mCustomDialog.hideHorLine()
                .withTitle(null)
                .withMessage(null)
                .withDialogColor(getResources().getColor(R.color.white))
                .isCancelableOnTouchOutside(true)
                .withDuration(300)
                .withEffect(Effectstype.Fadein)
                .withButton1Text(null)
                .withButton2Text(null)
                .setCustomView(cView, this);

        // The left button only cancels.
        tvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCustomDialog.dismiss();
            }
        });

        // The right button starts the delete request and then closes the dialog; the reply is
        // handled later in result.
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delAddress();
                mCustomDialog.dismiss();
            }
        });

        DialogUtil.show(mCustomDialog);
    }

    private CustomDialog mCustomDialog;

    @Override
    protected void onDestroy() {
        // Closes any open dialog so its window does not outlive the activity, then drops the
        // reference.
        super.onDestroy();
        DialogUtil.dismiss(mCustomDialog);
        mCustomDialog = null;
    }

    /**
     * Each call opens a new dialog. The title string is the only thing selectItem uses to tell
     * which level answered.
     */
    private void selectArea(String title, ArrayList<Area> list) {
        SelectAreaDialog dialog = new SelectAreaDialog(this, R.style.ChoiceDialog, title,
                list);
        dialog.setCanceledOnTouchOutside(true);
        dialog.itemClick(this);
        dialog.showDialog();
    }

    /**
     * 所在区域的三级联动
     */
    String selectArea = "";

    /**
     * Advances the three-level picker and builds the region text in selectArea. For example,
     * picking province 11 sets strProvId "11", clears the city and district ids and opens the city
     * list. Picking city 1101 then sets strCityId "1101". Picking district 110105 sets strAreaId
     * "110105" and writes the three names to tvAddrs. Choosing a province again restarts the text
     * and the lower ids, so stale values are not kept.
     */
    @Override
    public void selectItem(Area area, String title) {
        String name = area.getName();
        LocalDb localDb = null;
        // These titles must match the ones passed to selectArea exactly, or the pick is ignored.
        if ("请选择省".equals(title)) {
            selectArea = "";
            selectArea += name + " ";
            int provinceId = area.getId();
            localDb = new LocalDb(this);
            ArrayList<Area> list = localDb.getAreas(provinceId);
            selectArea("请选择市", list);
            strProvId = provinceId + "";
            strCityId = "";
            strAreaId = "";
        } else if ("请选择市".equals(title)) {
            selectArea += name + " ";
            int cityId = area.getId();
            localDb = new LocalDb(this);
            ArrayList<Area> list = localDb.getAreas(cityId);
            selectArea("请选择区/镇", list);
            strCityId = cityId + "";
            strAreaId = "";
        } else if ("请选择区/镇".equals(title)) {
            selectArea += name + " ";
            int areaId = area.getId();
            // Only the district level writes the text to the screen. The buffer is then cleared
            // for the next round.
            tvAddrs.setText(selectArea);
            strAreaId = areaId + "";
            selectArea = "";
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void result(Object... object) {
        // object[0] tells whether the call succeeded. On success, object[1] is the callback number
        // and object[2] is a map with "isSuc" or "isSubmitSuc" and "msg". On failure, object[2] is
        // the error text.
        boolean isSuc = (Boolean) object[0];
        if (isSuc) {
            int callBackFlag = (Integer) object[1];
            Map<String, Object> map = (Map<String, Object>) object[2];
            switch (callBackFlag) {
                case 1: //添加/编辑收货地址返回结果
                    boolean is = (Boolean) map.get("isSuc");
                    String message = (String) map.get("msg");
                    if (is) {
                        // Result code 11 is also used after a delete. Result code 22 marks a
                        // confirmed order address.
                        if (!isConfirmAdrs) {
                            setResult(11);
                            finish();
                        } else {
                            useraddressid = (String) map.get("id");
                            // The current delivery-time text and order remark are read at this
                            // moment and go into the confirmation.
                            String time = tvdeliver.getText().toString();
                            String orderRemark = etOrderRemark.getText().toString();
                            // 确定收货地址
                            submitAddress(time, orderRemark);
                        }
                    }
                    // The server message is shown whether the save succeeded or failed.
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    break;
                case 2: //删除收货地址
                    boolean isDelete = (Boolean) map.get("isSuc");
                    String msg = (String) map.get("msg");
                    if (isDelete) {
                        setResult(11);
                        finish();
                    }
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                    break;
                case 7: //确定收货地址
                    // The confirmation reply reports its outcome under "isSubmitSuc" rather than
                    // "isSuc".
                    boolean isSubmitSuc = (Boolean) map.get("isSubmitSuc");
                    String submitMsg = (String) map.get("msg");
                    if (isSubmitSuc) {
                        setResult(22);
                        finish();
                    }
                    Toast.makeText(getApplicationContext(), submitMsg, Toast.LENGTH_SHORT).show();
                    break;
            }
        } else {//网络错误提示
            // With no network, a generic message is shown instead of the error text in object[2].
            if (!BaseApplication.getInstance().isNetworkAvailable())
                Toast.makeText(getApplicationContext(), R.string.pull_to_refresh_network_error, Toast.LENGTH_SHORT).show();
            else {
                String error = (String) object[2];
                Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                hideProgressToast();
            }
        }
        // The progress toast is hidden after every callback, whatever its outcome.
        hideProgressToast();
    }

    private PopupWindowAdapter popAdapter;
    private PopupWindow pWindow;
    EditText etOrderRemark;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the same array set in configPopupWindow. The chosen text fills
        // tvdeliver, which submitAddress later sends as ship_time.
        String timeItem = (String) popAdapter.getList().get(position);
        tvdeliver.setText(timeItem);
        pWindow.dismiss();
    }

}
