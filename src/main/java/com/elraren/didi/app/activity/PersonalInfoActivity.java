/*
 * Shows a read-only profile card for the User passed in the intent extra "user". setData fills the
 * views once from that object. For sex and progress to the next level, it compares the shown
 * user's id with the signed-in user in BaseApplication and gives the fuller view only on a match.
 * Tapping the avatar opens ShowBigPicActivity with the larger image address kept in headUrlOrg.
 */
package com.elraren.didi.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elraren.didi.R;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.bean.User;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.utils.StringUtil;
import com.elraren.didi.app.utils.TextViewUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 个人名片界面
 */
public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener{
    TextView tvName;
    TextView tvTel;
    TextView tvSex;
    TextView tvLiveAdrs;
    TextView tvHomeTownAdrs;
    TextView tvValue;
    TextView tvLevel;
    TextView tvSign;
    ImageView imgHead;
    /**
     * Avatar address built with the ORG prefix for the full-size view. It stays empty when the
     * user has no avatar, so a tap then passes an empty headUrl.
     */
    String headUrlOrg = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_info);
        loadTitleBar(true, "个人名片", null);
        intialView();
        User user = (User)getIntent().getSerializableExtra("user");
        setData(user);
    }

    private void intialView() {
        tvName = (TextView)findViewById(R.id.tv_name);
        tvTel = (TextView)findViewById(R.id.tv_tel);
        tvSex = (TextView)findViewById(R.id.tv_sex);
        tvLiveAdrs = (TextView)findViewById(R.id.tv_live_adrs);
        tvHomeTownAdrs = (TextView)findViewById(R.id.tv_hometown_adrs);
        tvValue = (TextView)findViewById(R.id.tv_value);
        tvLevel = (TextView)findViewById(R.id.tv_level);
        tvSign = (TextView)findViewById(R.id.tv_sign);
        imgHead = (ImageView)findViewById(R.id.img_head);
        imgHead.setOnClickListener(this);
    }

    private void setData(User user){
        String nickName = user.getNickname();
        String username = user.getUsername();
        String email = user.getEmail();
        // Name order: the nickname wins, then the username, then the email. With an empty nickname
        // and username the email is shown, trimmed.
        if(TextUtils.isEmpty(username)) username = email;
        if(!TextUtils.isEmpty(nickName)) username = nickName;
        if(!TextUtils.isEmpty(username))  username = username.trim();//去空格
        tvName.setText(username);

        String headUrl = user.getAvatar();
        if(!TextUtils.isEmpty(headUrl)){
            headUrlOrg = HomeConfig.HOME_USER_IMG_WEBSITE_ORG + headUrl;
            headUrl = HomeConfig.HOME_USER_IMG_WEBSITE + headUrl;
            // The view tag remembers the loaded address, so the same image is not requested again
            // when the address has not changed.
            if(!headUrl.equals(imgHead.getTag())){
                imgHead.setTag(headUrl);
                ImageLoader imageLoader = ImageLoader.getInstance();
                imageLoader.displayImage(headUrl, imgHead, BaseApplication.getInstance().getListOptions(R.drawable.mine_head_default));
            }
        }
        String phone = user.getPhone();
        if(!TextUtils.isEmpty(phone)){
            // The masking bounds follow the number's length: for an 11-digit number the call gets
            // 3, 7 and 4.
            phone = StringUtil.phoneHide(phone,3,phone.length()-4,4);
            tvTel.setText(phone);
        }

        if(BaseApplication.getInstance().user!=null) {
            // Sex is shown only on the signed-in user's own card, and then it is read from the
            // signed-in User object. Other users' cards show 保密, and codes other than 1, 2 and 3
            // leave the text as laid out.
            if (user.getId().equals(BaseApplication.getInstance().user.getId()))
                switch (BaseApplication.getInstance().user.getSex()) {
                    case 1:
                        tvSex.setText("男");
                        break;
                    case 2:
                        tvSex.setText("女");
                        break;
                    case 3:
                        tvSex.setText("保密");
                        break;
                }
            else
                tvSex.setText("保密");
        }else
            tvSex.setText("保密");
        String liveAdrs = user.getLivecityname();
        tvLiveAdrs.setText(liveAdrs);
        String homeTownAdrs = user.getHometownname();
        tvHomeTownAdrs.setText(homeTownAdrs);
        tvValue.setText(user.getExperience());
        String name = user.getLevel().getName();
        if(BaseApplication.getInstance().user!=null) {
            if (user.getId().equals(BaseApplication.getInstance().user.getId())){
                String nextName = user.getLevel().getNext_level();
                String remainExpr = user.getLevel().getRemain_expr();
                String hineName = name+"（还差"+remainExpr+"经验达到"+nextName+"）";
                // On the user's own card, the level name is followed by the remaining experience
                // and the next level. Everything from index name.length() to the end is drawn in
                // #999999 at 12 converted by dip2px; for the name "L2" the styled part starts at
                // index 2.
                SpannableString setForegroundColorSpanAndSize = TextViewUtil.setForegroundColorSpanAndSize(
                        hineName, name.length(), hineName.length(), "#999999", dip2px(this,12));
                tvLevel.setText(setForegroundColorSpanAndSize);
            }else
                tvLevel.setText(name);
        }else
            tvLevel.setText(name);
        tvSign.setText(user.getIntro());
    }

    @Override
    public void onClick(View v) {
        startActivity(new Intent(getApplicationContext(),ShowBigPicActivity.class)
        .putExtra("headUrl", headUrlOrg));
    }
}
