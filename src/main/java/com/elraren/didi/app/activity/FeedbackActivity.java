/*
 * Collects a feedback report made of a problem type, a contact phone number or email, and a
 * description, then submits it to the server. The problem type is picked from a drop-down popup
 * list, and an arrow icon rotates to show whether the list is open. The chosen list position is
 * kept as the numeric type sent with the request, while the shown text is used only to check that
 * a choice was made. Submission runs checks in a fixed order and stops at the first one that
 * fails. The server reply comes back through result(), which closes the screen on success and
 * always shows the returned message.
 */
package com.elraren.didi.app.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elraren.didi.R;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.adapter.PopupWindowAdapter;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.ISuggestion;
import com.elraren.didi.app.api.impl.SuggestionImpl;
import com.elraren.didi.app.customView.ClearEditText;
import com.elraren.didi.app.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, IHttpResult{
	ClearEditText etContactWay;
	TextView tvTypeValue;
    TextView tvSubmit;
    RelativeLayout layoutType;
    EditText etInfo;
    ImageView arrows;

    private PopupWindowAdapter popAdapter;
	private PopupWindow pWindow;
	private RotateAnimation mArrowAnim;
	private RotateAnimation mArrowReverseAnim;
    /**
     * Holds the index of the chosen list item, and stays -1 until onItemClick sets it. It is sent
     * as a string in the "type" parameter.
     */
    int type = -1;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		loadTitleBar(true, "意见反馈",null);
		initialView();
	}

	private void initialView(){
		tvTypeValue = (TextView) findViewById(R.id.tv_type_value);
		tvSubmit = (TextView) findViewById(R.id.tv_submit);
		layoutType = (RelativeLayout) findViewById(R.id.layout_type);
		etContactWay = (ClearEditText) findViewById(R.id.et_contact_way);
		etInfo = (EditText) findViewById(R.id.et_info);
        arrows = (ImageView) findViewById(R.id.img_arrows_bottom);

		tvSubmit.setOnClickListener(this);
		layoutType.setOnClickListener(this);

        Interpolator interpolator = new LinearInterpolator();
        // Both rotations pivot on the icon's centre and last 10 ms. setFillAfter keeps the arrow
        // flipped 180 degrees while the list is open and restores it when the list closes.
        mArrowAnim = new RotateAnimation(0, -180,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        mArrowAnim.setInterpolator(interpolator);
        mArrowAnim.setDuration(10);
        mArrowAnim.setFillAfter(true);

        mArrowReverseAnim = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        mArrowReverseAnim.setInterpolator(interpolator);
        mArrowReverseAnim.setDuration(10);
        mArrowReverseAnim.setFillAfter(true);

        configPopupWindow();

	}

    /**
     * Builds the popup once from the string-array resource. The adapter keeps that list, so
     * onItemClick can look up the label by position.
     */
    public void configPopupWindow() {
        String[] tempArrys = getResources().getStringArray(R.array.popwindow_choice_feedback);
        final ListView lv = new ListView(getApplicationContext());
		lv.setBackgroundResource(R.color.more_light_gray);
        lv.setOnItemClickListener(this);
        popAdapter = new PopupWindowAdapter(this);
        lv.setAdapter(popAdapter);
        popAdapter.setList(tempArrys);

        pWindow = new PopupWindow(lv, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, false);
        // Setting a background drawable and outside-touchable lets a tap outside the popup dismiss
        // it. A dismiss by any route then triggers the reverse arrow animation below.
        pWindow.setBackgroundDrawable(new BitmapDrawable());
        pWindow.setOutsideTouchable(true);
        pWindow.setFocusable(true);
        // Because this listener already plays the reverse animation, the layout_type branch and
        // onItemClick can close the popup without resetting the arrow themselves.
        pWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                arrows.clearAnimation();
                arrows.startAnimation(mArrowReverseAnim);
            }
        });

    }

    private void sendData(String info, String contactWay) {
        ISuggestion api = new SuggestionImpl();
        HashMap<String,String>params = new HashMap<>();
        params.put("content",info);
        params.put("contact",contactWay);
        params.put("type",type+"");
        api.Suggestion(params,this);
        // The progress toast is shown after the request starts, and result() hides it whether the
        // submission succeeds or fails.
        showProgressToast("正在提交...");
    }

    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_submit:
			// This local string hides the int field of the same name. It is used only to check
			// that a label is shown, while sendData sends the field.
			String type = tvTypeValue.getText().toString();
			String contactWay = etContactWay.getText().toString();
			String info = etInfo.getText().toString();
			if(TextUtils.isEmpty(type)){
				Toast.makeText(getApplicationContext(), "请选择问题类型", Toast.LENGTH_SHORT).show();
				break;
			}
			if(TextUtils.isEmpty(contactWay)){
				Toast.makeText(getApplicationContext(), "请输入您的联系方式", Toast.LENGTH_SHORT).show();
				break;
			}
			// A contact value that is neither a phone number nor an email address is cleared and
			// focused, so the user types it again from scratch.
			if (!(StringUtil.isPhone(contactWay) || StringUtil.isEmail(contactWay))) {
                Toast.makeText(getApplicationContext(), "联系方式格式有误，请重新输入！", Toast.LENGTH_SHORT).show();
                etContactWay.setText("");
                etContactWay.requestFocus();
                break;
            }
            if(TextUtils.isEmpty(info)){
                Toast.makeText(getApplicationContext(), "请输入问题描述内容", Toast.LENGTH_SHORT).show();
                break;
            }
            // The description needs at least 50 characters. For example, a 49-character text is
            // rejected and the cursor is placed at its end so the user can keep typing.
            if(info.length()<50){
                Toast.makeText(getApplicationContext(), "请输入问题描述字数太少", Toast.LENGTH_SHORT).show();
                etInfo.requestFocus();
                etInfo.setSelection(info.length());
                break;
            }
            sendData(info,contactWay);
			break;
        case R.id.layout_type:
            // Tapping the type row toggles the popup, and the arrow direction follows whether it
            // opens or closes.
            if(pWindow.isShowing()){
                arrows.clearAnimation();
                arrows.startAnimation(mArrowReverseAnim);
                pWindow.dismiss();
            }else{
                arrows.clearAnimation();
                arrows.startAnimation(mArrowAnim);
                pWindow.showAsDropDown(v);
            }
		default:
			break;
		}
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // The position is stored before the popup closes, so the numeric type and the shown label
        // always refer to the same item.
        type = pos;
        String str = (String) popAdapter.getList().get(pos);
        tvTypeValue.setText(str);
        pWindow.dismiss();
    }

    @Override
    public void result(Object... args) {
        // args[0] is the success flag. On success args[2] is a map carrying "isSubmitSuc" and
        // "msg"; on failure args[2] is an error string.
        boolean isSuc = (boolean) args[0];
        if(isSuc){
            Map<String,Object> map = (Map<String, Object>) args[2];
            if(map != null && map.size() != 0){
                boolean isSubmitSuc = (boolean) map.get("isSubmitSuc");
                // Even after finish() the toast still runs, so the server's message is shown
                // whatever the outcome.
                if(isSubmitSuc){
                    finish();
                }
                String msg = (String) map.get("msg");
                Toast.makeText(getApplicationContext(),msg,Toast.LENGTH_SHORT).show();
            }
        }else{
            // Checks connectivity first, so an offline failure shows the standard network-error
            // text instead of the server error string.
            if(!BaseApplication.getInstance().isNetworkAvailable()){
                Toast.makeText(getApplicationContext(), R.string.pull_to_refresh_network_error, Toast.LENGTH_SHORT).show();
            }else{
                String error = (String) args[2];
                Toast.makeText(getApplicationContext(),""+error,Toast.LENGTH_SHORT).show();
            }
        }
        hideProgressToast();
    }
}
