/*
 * Signs the user in, either with an account and password or through QQ or WeChat authorization via
 * the Umeng social SDK, and then uploads the locally stored cart. Several requests share one
 * callback, result, which tells them apart by the integer flag in object[1]. In that callback,
 * object[0] says whether the call succeeded, and object[2] holds a map on success or an error
 * string on failure. Startup first asks the app endpoint which social buttons to show. The social
 * path runs otherlogin, then the platform-info listener, then thirdLogin, and falls back to
 * isBindThird and the bind screen; the fields openid and thirdtype carry state between these
 * steps.
 */
package com.elraren.didi.app.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elraren.didi.R;
import com.elraren.didi.app.BaseApplication;
import com.elraren.didi.app.api.IActive;
import com.elraren.didi.app.api.IApp;
import com.elraren.didi.app.api.ICart;
import com.elraren.didi.app.api.IHttpResult;
import com.elraren.didi.app.api.IUser;
import com.elraren.didi.app.api.impl.ActiveImpl;
import com.elraren.didi.app.api.impl.AppImpl;
import com.elraren.didi.app.api.impl.CartImpl;
import com.elraren.didi.app.api.impl.UserImpl;
import com.elraren.didi.app.bean.Cart;
import com.elraren.didi.app.bean.User;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.customView.ClearEditText;
import com.elraren.didi.app.db.HomeDb;
import com.elraren.didi.app.db.SystemPreferences;
import com.elraren.didi.app.utils.StringUtil;
import com.elraren.didi.xutils.db.sqlite.Selector;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.Config;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登录
 */
public class UserLoginActivity extends BaseActivity implements View.OnClickListener, IHttpResult {
    ClearEditText etUserName;
    ClearEditText etPassword;
    TextView tvLogin;
    TextView tvForgetPw;
    TextView tvRegisterUser;
    ImageView imgQQ;
    ImageView imgWx;
    TextView tvBack;
    RelativeLayout layoutHint;

    private HomeDb db;
    private UMShareAPI mShareAPI = null;
    /**
     * Set in otherlogin's authorization callback and read by isBindThird and the bind-screen
     * intent. Those steps therefore use the id from the authorization step, not the one passed to
     * thirdLogin.
     */
    private String openid = "";
    /**
     * Set only inside isBindThird and reused to repeat the check when the bind screen returns 33.
     */
    private String thirdtype = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched first so onActivityResult can hand SDK results to it; onDestroy clears it.
        mShareAPI = UMShareAPI.get(this);
        setContentView(R.layout.activity_user_login);
        loadTitleBar(true, "登录", null);
        db = HomeDb.getInstance(this);
        initialView();
    }

    private void initialView() {
        layoutHint = (RelativeLayout) findViewById(R.id.layout_login_hint);
        tvBack = (TextView) findViewById(R.id.left_btn);
        tvBack.setOnClickListener(this);

        etUserName = (ClearEditText) findViewById(R.id.et_username);
        etPassword = (ClearEditText) findViewById(R.id.et_password);
        tvLogin = (TextView) findViewById(R.id.tv_login);
        tvForgetPw = (TextView) findViewById(R.id.tv_forget_pw);
        tvRegisterUser = (TextView) findViewById(R.id.tv_register_user);
        tvLogin.setOnClickListener(this);
        tvForgetPw.setOnClickListener(this);
        tvRegisterUser.setOnClickListener(this);
        imgQQ = (ImageView) findViewById(R.id.img_qq);
        imgWx = (ImageView) findViewById(R.id.img_wx);
        imgQQ.setOnClickListener(this);
        imgWx.setOnClickListener(this);
        // Pre-fills the account that was saved after the last successful password login.
        String account = SystemPreferences.getString(HomeConfig.KEY_ACCOUNT);
        if (!TextUtils.isEmpty(account)) {
            etUserName.setText(account);
        }
        // The hint layout and the QQ/WeChat buttons change only when this reply reaches case 4 of
        // result.
        appLogin();
    }

    private void appLogin() {
        showProgressToast("");
        IApp api = new AppImpl();
        HashMap<String, String> params = new HashMap<>();
        api.appLogin(params, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login:     //登录
                // The account is not trimmed. It must be non-empty and pass StringUtil.isPhone or
                // StringUtil.isEmail before the password is checked.
                String username = etUserName.getText().toString();
                String password = etPassword.getText().toString();
                if (TextUtils.isEmpty(username)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.none_account_hint), Toast.LENGTH_SHORT).show();
                } else if (!StringUtil.isPhone(username) && !StringUtil.isEmail(username)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.error_account_hint), Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(password)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.none_pwd_hint), Toast.LENGTH_SHORT).show();
                } else {
                    userLogin(username, password);
                }
                break;
            case R.id.tv_forget_pw:     //忘记密码
                // onActivityResult tells the child screens apart by request codes 1, 2 and 3.
                startActivityForResult(new Intent(getApplicationContext(), UserForgetPwActivity.class), 1);
                break;
            case R.id.tv_register_user: //注册用户
                startActivityForResult(new Intent(getApplicationContext(), UserRegisterActivity.class), 2);
                break;
            case R.id.img_qq:
                // Only the QQ path shows a progress toast before authorization.
                showProgressToast("正在加载...");
                otherlogin(SHARE_MEDIA.QQ);
                break;
            case R.id.img_wx:
                otherlogin(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.left_btn:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onPause() {
        // Hiding the keyboard and the progress toast keeps them from lingering while the SDK or a
        // child activity is in front.
        hideSoftInput(tvLogin);
        hideProgressToast();
        super.onPause();
    }

    private void userLogin(String username, String password) {
        showProgressToast("正在登录...");
        HashMap<String, String> params = new HashMap<>();
        IUser api = new UserImpl();
        // Besides the credentials, the request carries the client id, the package name and the
        // device id from SystemPreferences, sent under "clientid", "package" and "code".
        params.put("from", "2");
        params.put("account", username);
        params.put("password", password);
        params.put("clientid", SystemPreferences.getString(HomeConfig.KEY_CID));
        params.put("source", "4");
        params.put("package", SystemPreferences.getString(HomeConfig.KEY_PACKAGE_NAME));
        params.put("code", SystemPreferences.getString(HomeConfig.KEY_DEVICE_ID));
        api.userLogin(params, this);
    }

    private void cartSave() {
        // Every stored cart row goes out in one request, keyed by product id; for example, product
        // 12 with 3 pieces becomes "data[12]" = "3". If two rows share a product id, only the last
        // count is kept. An empty cart still sends the request, with no entries.
        ArrayList<Cart> carts = db.queryAllOfWhere(new Cart(), Selector.from(Cart.class));
        HashMap<String, String> params = new HashMap<>();
        if (carts != null && carts.size() != 0) {
            for (int i = 0; i < carts.size(); i++) {
                Cart cart = carts.get(i);
                params.put("data[" + cart.getProduct_id() + "]", "" + cart.getNums());
            }
        }
        ICart api = new CartImpl();
        api.cartSave(params, this);
    }


    /**
     * 第三方账号是否绑定
     *
     * @param thirdtype
     */
    private void isBindThird(String thirdtype) {
        showProgressToast("正在登录...");
        // Stored so a 33 result from the bind screen can repeat this check with the same type.
        this.thirdtype = thirdtype;
        HashMap<String, String> params = new HashMap<>();
        IUser api = new UserImpl();
        params.put("from", "2");
        // Reads the openid field, not a parameter.
        params.put("openid", openid);
        params.put("thirdtype", thirdtype);
        params.put("clientid", SystemPreferences.getString(HomeConfig.KEY_CID));
        params.put("source", "4");
        params.put("package", SystemPreferences.getString(HomeConfig.KEY_PACKAGE_NAME));
        params.put("code", SystemPreferences.getString(HomeConfig.KEY_DEVICE_ID));
        api.isBindThird(params, this);
    }

    /**
     * 社交账号登录
     */
    public void thirdLogin(final String nickname, final String openid, final String headImg, String thirdtype) {
        showProgressToast("正在登录...");
        HashMap<String, String> params = new HashMap<String, String>();
        new UserImpl();
        params.put("from", "2");
        params.put("openid", openid);
        params.put("nickname", nickname);
        params.put("headimg", headImg);
        params.put("thirdtype", thirdtype);
        params.put("clientid", SystemPreferences.getString(HomeConfig.KEY_CID));
        params.put("source", "4");
        // This request is built here as a Volley GET, with the parameters appended to
        // HomeConfig.THIRD_LOGIN, and queued on the application's request queue. Its reply
        // therefore comes to onResponse, not to result.
        String newUrl = StringUtil.appendGetUrl(params, HomeConfig.THIRD_LOGIN);
        StringRequest request = new StringRequest(Request.Method.GET, newUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject json = new JSONObject(s);
                    // A non-null token is saved even when state is not 1.
                    if (!json.isNull("token")) {
                        String token = json.getString("token");
                        SystemPreferences.save(HomeConfig.KEY_TOKEN, token);
                    }
                    // With state 1 the user info is stored and the cart is uploaded; any other or
                    // missing state goes on to the bind check.
                    if (json.has("state") && json.getInt("state") == 1) {
                        saveUser(json.getString("userinfo"), headImg);
                        cartSave();
                    } else {
                        isBindThird(thirdtype);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "登录失败", Toast.LENGTH_SHORT).show();
                    hideProgressToast();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network error only clears the progress toast; no message is shown.
                hideProgressToast();
            }
        });
        BaseApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * 把信息写入到preferrence
     *
     * @param json
     */
    public void saveUser(String json, String headimg) {
        // The user is parsed and serialized again with Gson, so the stored JSON holds only what
        // the User class maps. The head image is saved under the literal key "headimg", apart from
        // the HomeConfig keys.
        User user = new Gson().fromJson(json, User.class);
        SystemPreferences.save("headimg", headimg);
        BaseApplication.getInstance().user = user;
        String strUser = new Gson().toJson(user);
        SystemPreferences.save(HomeConfig.KEY_USER, strUser);
        // Keeps the bind-email key in step with the current user, so an empty email removes any
        // value left by an earlier user.
        if (!TextUtils.isEmpty(user.getEmail())) {
            SystemPreferences.save(HomeConfig.KEY_BIND_EMAIL, user.getEmail());
        } else {
            SystemPreferences.remove(HomeConfig.KEY_BIND_EMAIL);
        }
    }

    public void loginSuccess() {  // 登录打点
        IActive api = new ActiveImpl();
        HashMap<String, String> params = new HashMap<>();
        params.put("token", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
        // Reports the sign-in with the saved token and type "3"; the reply comes back through
        // result.
        params.put("type", "3");
        api.getShareSuccess(params, this);
    }

    @Override
    public void result(Object... object) {
        // On success object[2] is cast to a Map and on failure to a String, so every API behind
        // this callback must supply those types in those slots.
        boolean isTrue = (boolean) object[0];
        int flag = (int) object[1];
        if (isTrue) {
            Map<String, Object> map = (Map<String, Object>) object[2];
            switch (flag) {
                case 1:
                    if (map != null && map.size() != 0) {
                        // On success the typed account and password are saved and the cart upload
                        // follows, with the progress toast left up until that reply. On failure
                        // the server's errorMsg is shown.
                        boolean isSuc = (boolean) map.get("flag");
                        if (isSuc) {
                            SystemPreferences.save(HomeConfig.KEY_ACCOUNT, etUserName.getText().toString());
                            SystemPreferences.save(HomeConfig.KEY_PW, etPassword.getText().toString());
                            cartSave();
                        } else {
                            String errorMsg = (String) map.get("errorMsg");
                            Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
                            hideProgressToast();
                        }
                    }
                    break;
                case 5:
                    if (map != null && map.size() != 0) {
                        // A bound social account goes straight to the cart upload. An unbound one
                        // opens the bind screen with openid and thirdtype, and a 33 result from
                        // that screen repeats isBindThird.
                        boolean isBind = (boolean) map.get("isBind");
                        if (isBind) {
                            cartSave();
                        } else {
                            startActivityForResult(new Intent(getApplicationContext(), UserLoginBindActivity.class).
                                    putExtra("openid", openid).putExtra("thirdtype", thirdtype), 3);
                            hideProgressToast();
                        }
                    }

                    break;
                case 4:
                    if (map != null && map.size() != 0) {
                        boolean isShowQQ = (boolean) map.get("isShowQQ");
                        boolean isShowWx = (boolean) map.get("isShowWx");
                        // The hint layout is only ever made visible here, never hidden, while each
                        // button is set to VISIBLE or GONE on its own.
                        if (isShowQQ || isShowWx) {
                            layoutHint.setVisibility(View.VISIBLE);
                        }

                        imgQQ.setVisibility(isShowQQ ? View.VISIBLE : View.GONE);
                        imgWx.setVisibility(isShowWx ? View.VISIBLE : View.GONE);
                    }
                    hideProgressToast();
                    break;
                case 8:
                    if (map != null && map.size() != 0) {
                        // Closes through onBackPressed, so the caller receives 11 here too. The
                        // Umeng profile sign-in uses the id of the user held by BaseApplication.
                        Toast.makeText(getApplicationContext(), "登录成功", Toast.LENGTH_SHORT).show();
                        delCartGoods();
                        onBackPressed();
                        hideProgressToast();
                        MobclickAgent.onProfileSignIn(BaseApplication.getInstance().user.getId());
                    }
                    break;
            }
        } else {
            // A failed case 8 reply still shows the success text, clears the cart and closes, and
            // then also shows the error string.
            if (flag == 8) {
                Toast.makeText(getApplicationContext(), "登录成功", Toast.LENGTH_SHORT).show();
                delCartGoods();
                onBackPressed();
            }
            String error = (String) object[2];
            Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
            hideProgressToast();
        }
    }

    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // QQ and WeChat return the same data under different keys, which are mapped to common
            // values here, with thirdtype "1" for QQ and "2" for WeChat. Any other platform leaves
            // all four null but still reaches thirdLogin.
            String nickname = null, openid = null, headimg = null, thirdType = null;
            if (data != null) {
                if (platform == SHARE_MEDIA.QQ) {
                    nickname = data.get("screen_name");
                    openid = data.get("openid");
                    headimg = data.get("profile_image_url");
                    thirdType = "1";
                } else if (platform == SHARE_MEDIA.WEIXIN) {
                    nickname = data.get("nickname");
                    openid = data.get("openid");
                    headimg = data.get("headimgurl");
                    thirdType = "2";
                }
                thirdLogin(nickname, openid, headimg, thirdType);
            } else {
                String showText = "登录失败";
                Toast.makeText(getApplicationContext(), showText, Toast.LENGTH_SHORT).show();
                hideProgressToast();
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            // Neither error nor cancel clears the progress toast shown before getPlatformInfo.
            Toast.makeText(getApplicationContext(), "get fail", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Toast.makeText(getApplicationContext(), "get cancel", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * 授权 别的登录
     *
     * @param platform
     */
    private void otherlogin(final SHARE_MEDIA platform) {
        // The loading dialog is handed to the SDK through Config.dialog.
        View view = LinearLayout.inflate(this, R.layout.dialog_loading, null);
        Dialog dialog = new Dialog(this, R.style.dialog_tran);
        dialog.setContentView(view);
        Config.dialog = dialog;
        mShareAPI.doOauthVerify(this, platform, new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                // Authorization yields only the openid. The profile comes from a second call,
                // whose reply goes to umAuthListener.
                if (data != null) {
                    openid = data.get("openid");
                    showProgressToast("获取用户信息...");
                    mShareAPI.getPlatformInfo(UserLoginActivity.this, platform, umAuthListener);
                } else
                    Toast.makeText(getApplicationContext(), "授权失败...", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                Toast.makeText(getApplicationContext(), "授权错误", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {

                Toast.makeText(getApplicationContext(), "取消授权", Toast.LENGTH_SHORT).show();
            }
        });
        // Runs as soon as doOauthVerify returns, not from its callbacks.
        hideProgressToast();
    }

    @Override
    public void onBackPressed() {
        // Every exit returns 11, including after a successful login or registration, since those
        // paths also call this method.
        setResult(11);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A return from forgot-password with 11 needs no action. Registration with 22 closes this
        // screen too, and the bind screen with 33 repeats the bind check.
        if (requestCode == 1 && resultCode == 11) {         // 从忘记密码页返回，不做处理
        } else if (requestCode == 2 && resultCode == 22) {       // 注册成功
            onBackPressed();
        } else if (requestCode == 3 && resultCode == 33) {
            isBindThird(thirdtype);
        }
        super.onActivityResult(requestCode, resultCode, intent);
        try{
            // Every result is passed on to the Umeng API so it can finish authorization; any
            // exception is only printed.
            mShareAPI.onActivityResult(requestCode, resultCode, intent);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mShareAPI = null;
    }
}
