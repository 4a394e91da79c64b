/*
 * Collects the app's fixed settings as public static constants: server addresses, paging and
 * timing numbers, keys for stored preferences, image and web page prefixes, and one constant per
 * server endpoint. The port is read from a system property once, when the class is first
 * initialized. BASE_URL is built from it, then API, H5 and IMG, then every address below, by
 * string concatenation in declaration order. With the property unset the port is 18090, so
 * APP_LOGIN ends in ":18090/dddb/api/app_login". Because Integer.getInteger uses Integer.decode, a
 * value that is not a number falls back to 18090, and a leading 0 is read as octal. Setting the
 * property after the class has loaded changes nothing.
 */
package com.elraren.didi.app.config;

/**
 * 全局配置：服务器地址、接口地址、图片地址、偏好设置键和常量。
 * 所有地址都由 {@link #BASE_URL} 拼出，它指向本机的后台（测试与启动时由 stubs/server 提供）。
 */
public class HomeConfig {

    /** 后台端口，可由系统属性 didi.server.port 指定 */
    public static final int SERVER_PORT = Integer.getInteger("didi.server.port", 18090);
    /** 后台根地址（路径里带 "dddb"，网页界面只放行含它的地址） */
    public static final String BASE_URL = "http://127.0.0.1:" + SERVER_PORT + "/dddb/";
    /** 接口前缀 */
    public static final String API = BASE_URL + "api/";
    /** 网页前缀 */
    public static final String H5 = BASE_URL + "h5/";
    /** 图片前缀 */
    public static final String IMG = BASE_URL + "img/";

    /** 是否打印日志 */
    public static final boolean IS_PRINT_LOG = false;
    /** 每页条数 */
    public static final int PAGE_SIZE = 10;
    /** 刷新时最多重新加载的页数 */
    public static final int REFRESH_PAGESIZE_LIMIT = 50;
    /** 广告轮播间隔（毫秒） */
    public static final long SCROLL_TIME = 4000;
    /** 再次获取验证码的等待时间（秒） */
    public static final int GET_VERCODE_TIME = 60;

    /** 第三方平台的 key（占位） */
    public static final String APP_ID = "APP_ID_PLACEHOLDER";
    /**
     * These literal values, APP_ID included, are compile-time constants, so the compiler copies
     * them into each class that uses them; after changing one, rebuild those classes as well, or
     * they keep the old text.
     */
    public static final String APP_SECRET = "APP_SECRET_PLACEHOLDER";
    public static final String APP_QQ_ID = "APP_QQ_ID_PLACEHOLDER";
    public static final String APP_KEY = "APP_KEY_PLACEHOLDER";
    public static final String UDESK_DOMAIN = "UDESK_DOMAIN_PLACEHOLDER";
    public static final String UDESK_SECRETKEY = "UDESK_SECRETKEY_PLACEHOLDER";

    /** 偏好设置键 */
    public static final String KEY_ACCOUNT = "account";
    /**
     * The key strings are what gets saved, so renaming a constant is harmless, but changing its
     * value leaves data stored under the old string unread. Like other literal constants, reading
     * these keys does not initialize the class or read the port property.
     */
    public static final String KEY_BIND_EMAIL = "bind_email";
    /**
     * Every key in this group has a distinct value; reusing one would make two settings overwrite
     * each other in the same store.
     */
    public static final String KEY_CID = "cid";
    public static final String KEY_DEVICE_ID = "device_id";
    public static final String KEY_HISTORY_SEARCH = "history_search";
    public static final String KEY_INSTALLTION_ID = "installtion_id";
    public static final String KEY_IS_FIRST = "is_first";
    public static final String KEY_IS_NONE_PIC = "is_none_pic";
    public static final String KEY_NEW_TASK_FLAG = "new_task_flag";
    public static final String KEY_PACKAGE_NAME = "package_name";
    public static final String KEY_PW = "pw";
    /**
     * The version code and the version name are stored under two separate keys, so writing one
     * does not update the other.
     */
    public static final String KEY_SET_VERSION_CODE = "set_version_code";
    public static final String KEY_SET_VERSION_NAME = "set_version_name";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_USER = "user";

    /** 图片地址 */
    public static final String HOME_IMG_WEBSITE = IMG + "home_img_website/";
    /**
     * Every image prefix in this group ends with a slash, so a file name is appended directly:
     * HOME_IMG_WEBSITE plus "a.jpg" gives IMG followed by "home_img_website/a.jpg". Adding another
     * slash would produce a double slash.
     */
    public static final String HOME_IMG_WEBSITE_MEDIUM = IMG + "home_img_website_medium/";
    /**
     * ProductInfo.picture is a bare file name meant to follow this prefix; the _BIG variant below
     * differs only in its folder name.
     */
    public static final String HOME_IMG_WEBSITE_OF_ZERO_BUY = IMG + "home_img_website_of_zero_buy/";
    public static final String HOME_IMG_WEBSITE_OF_ZERO_BUY_BIG = IMG + "home_img_website_of_zero_buy_big/";
    /**
     * User.avatar is a bare file name meant to follow this prefix; values that are already
     * complete addresses must not be prefixed again.
     */
    public static final String HOME_USER_IMG_WEBSITE = IMG + "home_user_img_website/";
    public static final String HOME_USER_IMG_WEBSITE_ORG = IMG + "home_user_img_website_org/";
    public static final String HOME_USER_POST_WEBSITE = IMG + "home_user_post_website/";
    public static final String HOME_USER_SHARE_WEBSITE = IMG + "home_user_share_website/";
    public static final String RICH_TITLE_IMG = IMG + "rich_title_img/";

    /** 网页地址 */
    public static final String H5_ABOUT = H5 + "h5_about";
    /**
     * The web page addresses in this group have no trailing slash and no query string, so they are
     * used as they stand rather than as prefixes.
     */
    public static final String H5_AGREEMENT = H5 + "h5_agreement";
    public static final String H5_HELP = H5 + "h5_help";
    public static final String H5_MSG_LIST = H5 + "h5_msg_list";
    public static final String H5_NEW = H5 + "h5_new";
    public static final String INVITE_HONOR_ROLL = H5 + "invite_honor_roll";
    public static final String MY_CODES = H5 + "my_codes";
    public static final String RELATIONME = H5 + "relationme";
    public static final String RICH_DAY_DESC = H5 + "rich_day_desc";
    public static final String RICH_MONTH_DESC = H5 + "rich_month_desc";
    public static final String SHARE_DOWN = H5 + "share_down";
    public static final String default_SHARE_URL = H5 + "default_share_url";
    /** 计算详情，后接 "pnum=..&pid=.." */
    public static final String H5_COMPUTE = H5 + "h5_compute?";
    /** 图文详情，"xx" 换成商品 id */
    public static final String TEXT_IMG_WEBSITE = H5 + "text_img?id=xx";
    /**
     * Uses the same "xx" token as TEXT_IMG_WEBSITE; the base address contains no other "xx", so
     * replacing every "xx" touches only the id: for id 42 the result is H5 followed by
     * "zero_buy_text_img?id=42".
     */
    public static final String ZERO_BUY_TEXT_IMG_WEBSITE = H5 + "zero_buy_text_img?id=xx";
    /** 晒单分享页，"xx" 换成晒单 id */
    public static final String SHARE_SHAIDAN_WEBSITE = H5 + "share_shaidan?id=xx";
    /** 中奖分享页，"xx" 换成 id */
    public static final String SHARE_ORDERINFO_WEBSITE = H5 + "share_orderinfo?id=xx";
    /** 红包规则（红包规则页只放行含 "shopone" 的地址） */
    public static final String RED_PACK_HELP = H5 + "shopone/red_pack_help";
    /** 分享图标 */
    public static final String SHARE_ICON = IMG + "share_icon.png";

    /** 接口地址 */
    public static final String ACT_ORDER_LIST = API + "act_order_list";
    /**
     * Each endpoint is API plus a path equal to the constant's name in lower case: ACT_ORDER_LIST
     * gives API followed by "act_order_list". The group is in ASCII order of names, which puts the
     * two lower-case names last, so a new entry belongs at its sorted position.
     */
    public static final String ACT_SUBMIT_ADDRESS = API + "act_submit_address";
    public static final String ACT_SUBMIT_GOODS = API + "act_submit_goods";
    public static final String ADD_ADDRESS = API + "add_address";
    public static final String ADD_VIRTUAL_ADDRESS = API + "add_virtual_address";
    /**
     * Because API is not a compile-time constant, these strings are built when the class
     * initializes and are not interned, so compare them with equals: == against an identical
     * literal is false.
     */
    public static final String APP_LOGIN = API + "app_login";
    public static final String APP_NEW_PM = API + "app_new_pm";
    public static final String APP_OPENPIC = API + "app_openpic";
    public static final String APP_SDK = API + "app_sdk";
    public static final String APP_SEND_CODE = API + "app_send_code";
    public static final String APP_START = API + "app_start";
    public static final String APP_UPDATE = API + "app_update";
    public static final String BIND_PHONE = API + "bind_phone";
    public static final String BIND_SEND_MSG = API + "bind_send_msg";
    public static final String BIND_THIRD = API + "bind_third";
    public static final String BIND_VALID_MSG = API + "bind_valid_msg";
    public static final String CART_ADD = API + "cart_add";
    public static final String CART_CHANGENUM = API + "cart_changenum";
    public static final String CART_CHECK = API + "cart_check";
    public static final String CART_DEL = API + "cart_del";
    public static final String CART_INVALID = API + "cart_invalid";
    public static final String CART_SAVE = API + "cart_save";
    public static final String CHECK_ACCOUNT = API + "check_account";
    public static final String CHECK_CODE = API + "check_code";
    public static final String CHECK_PAYMENT_PW_MSG = API + "check_payment_pw_msg";
    public static final String CHECK_PHONE = API + "check_phone";
    public static final String CHECK_PPWD = API + "check_ppwd";
    public static final String CHECK_TOKEN = API + "check_token";
    public static final String CHECK_WINNING = API + "check_winning";
    public static final String CLOSE_PAY_PW = API + "close_pay_pw";
    public static final String CLOSE_SMALL_PW = API + "close_small_pw";
    public static final String COMMENT = API + "comment";
    public static final String COMMENT_HIT = API + "comment_hit";
    public static final String COMPLETE_TASK = API + "complete_task";
    public static final String CREATE_ORDER = API + "create_order";
    public static final String DATA_OPERATOR = API + "data_operator";
    public static final String DELETE_VIRTUAL_ADDRESS = API + "delete_virtual_address";
    public static final String DEL_ADDRESS = API + "del_address";
    public static final String EDIT_LOGIN_PWD = API + "edit_login_pwd";
    public static final String EDIT_PROFILE = API + "edit_profile";
    public static final String FIND_LIST_DATA = API + "find_list_data";
    public static final String FREE_BUY_BUY = API + "free_buy_buy";
    public static final String FREE_BUY_BUY_RESULT = API + "free_buy_buy_result";
    public static final String FREE_BUY_INVITE_LIST = API + "free_buy_invite_list";
    public static final String FREE_BUY_MY_CODES = API + "free_buy_my_codes";
    public static final String FREE_BUY_PERIOD_INFO = API + "free_buy_period_info";
    public static final String FREE_BUY_PERIOD_LIST = API + "free_buy_period_list";
    public static final String FREE_BUY_PRODUCT_IMAGES = API + "free_buy_product_images";
    public static final String FREE_BUY_PRODUCT_INFO = API + "free_buy_product_info";
    public static final String FREE_BUY_PRODUCT_LIST = API + "free_buy_product_list";
    public static final String GET_ACT_ORDE_INFO = API + "get_act_orde_info";
    public static final String GET_ADDRESS_LIST = API + "get_address_list";
    public static final String GET_ALL_ADDRESS_LIST = API + "get_all_address_list";
    public static final String GET_ALL_CODES = API + "get_all_codes";
    public static final String GET_BANNER_LIST = API + "get_banner_list";
    public static final String GET_BUY_LIST = API + "get_buy_list";
    public static final String GET_CARD_OPERATORS = API + "get_card_operators";
    public static final String GET_CARD_PWD_CAMI = API + "get_card_pwd_cami";
    public static final String GET_CART_LIST = API + "get_cart_list";
    public static final String GET_COMMENT_LIST = API + "get_comment_list";
    public static final String GET_COMMISSION_LIST = API + "get_commission_list";
    public static final String GET_EXCHANGE_RECORD = API + "get_exchange_record";
    public static final String GET_GOODS_CATLIST = API + "get_goods_catlist";
    public static final String GET_GOODS_INFO = API + "get_goods_info";
    public static final String GET_GOODS_LIST = API + "get_goods_list";
    public static final String GET_GOODS_PERIOD_LIST = API + "get_goods_period_list";
    public static final String GET_GROUP = API + "get_group";
    public static final String GET_GROW_UP_TASK_DATA = API + "get_grow_up_task_data";
    public static final String GET_HISTORY = API + "get_history";
    public static final String GET_HONOUR = API + "get_honour";
    public static final String GET_HONOUR_DESC = API + "get_honour_desc";
    public static final String GET_INTEGRAL_LIST = API + "get_integral_list";
    public static final String GET_INVITE_LIST = API + "get_invite_list";
    public static final String GET_INVITE_URL = API + "get_invite_url";
    public static final String GET_JD_CARD = API + "get_jd_card";
    public static final String GET_JD_CARD_LIST = API + "get_jd_card_list";
    public static final String GET_JD_CARD_PWD = API + "get_jd_card_pwd";
    public static final String GET_MENTION_APPLY = API + "get_mention_apply";
    public static final String GET_MENTION_LIST = API + "get_mention_list";
    public static final String GET_MONEY = API + "get_money";
    public static final String GET_MONEY_LOG = API + "get_money_log";
    public static final String GET_MY_BUY_RECORD = API + "get_my_buy_record";
    public static final String GET_MY_BUY_RECORD_DETAIL = API + "get_my_buy_record_detail";
    public static final String GET_OLD_PERIOD_LIST = API + "get_old_period_list";
    public static final String GET_ORDER_INFO = API + "get_order_info";
    public static final String GET_ORDER_LIST = API + "get_order_list";
    public static final String GET_PERIOD_INFO = API + "get_period_info";
    public static final String GET_PERIOD_LIST = API + "get_period_list";
    public static final String GET_PUBLISH_GOODS = API + "get_publish_goods";
    public static final String GET_SHARE_DETAIL = API + "get_share_detail";
    public static final String GET_SHARE_LIST = API + "get_share_list";
    public static final String GET_SHARE_SUCCESS = API + "get_share_success";
    public static final String GET_SHARE_TOPIC_LIST = API + "get_share_topic_list";
    public static final String GET_SHARE_URL = API + "get_share_url";
    public static final String GET_SIGN_BOARD_DATA = API + "get_sign_board_data";
    public static final String GET_START_RAFFLE_LIST = API + "get_start_raffle_list";
    public static final String GET_TOPIC_LIST = API + "get_topic_list";
    public static final String GET_USERCOUPONS_LIST = API + "get_usercoupons_list";
    public static final String GET_VIRTUAL_ADRS = API + "get_virtual_adrs";
    public static final String GET_WINNING_RECORD_DATA = API + "get_winning_record_data";
    public static final String HIT = API + "hit";
    public static final String IS_BIND_THIRD = API + "is_bind_third";
    public static final String IS_WINNING = API + "is_winning";
    public static final String LIMIT_JUMP = API + "limit_jump";
    public static final String LOAD_SIGN_LIST_DATA = API + "load_sign_list_data";
    public static final String MENTION_RECHARGE = API + "mention_recharge";
    public static final String OPEN_PAY_PW = API + "open_pay_pw";
    public static final String OPEN_SMALL_PW = API + "open_small_pw";
    public static final String PAY_ORDER = API + "pay_order";
    public static final String PAY_RESULT = API + "pay_result";
    public static final String RECEIVE_REWARD = API + "receive_reward";
    public static final String RECHARGE_FOR_CARD = API + "recharge_for_card";
    public static final String RECHARGE_RESULT = API + "recharge_result";
    public static final String RECHARGE_TRANSFER = API + "recharge_transfer";
    public static final String REVISE_PAY_PW = API + "revise_pay_pw";
    public static final String RICH_DETAIL = API + "rich_detail";
    public static final String SECURITY_SETTING_MSG = API + "security_setting_msg";
    public static final String SHARE_ADD = API + "share_add";
    public static final String SHARE_EDIT = API + "share_edit";
    public static final String SHARE_IMG_UPLOAD = API + "share_img_upload";
    public static final String SHOW_CARD_PWD_CAMI = API + "show_card_pwd_cami";
    public static final String SUBMIT_ADDRESS = API + "submit_address";
    public static final String SUBMIT_GOODS = API + "submit_goods";
    public static final String SUGGESTION = API + "suggestion";
    public static final String THIRD_LOGIN = API + "third_login";
    public static final String UPDATA_SMALL_PW = API + "updata_small_pw";
    public static final String UPLOAD_AVATAR = API + "upload_avatar";
    public static final String USERCOUPONS_EXCHANGE = API + "usercoupons_exchange";
    public static final String USERPAGE_GOODS_BUY_LIST = API + "userpage_goods_buy_list";
    public static final String USERPAGE_PRODUCT_LIST = API + "userpage_product_list";
    public static final String USERPAGE_SHARE_LIST = API + "userpage_share_list";
    public static final String USER_FIND_PASSWORD = API + "user_find_password";
    public static final String USER_INFO = API + "user_info";
    public static final String USER_LOGIN = API + "user_login";
    public static final String USER_LOGOUT = API + "user_logout";
    public static final String USER_PROFILE = API + "user_profile";
    public static final String USER_REGISTER = API + "user_register";
    public static final String VIRTUAL_CARD_DATA = API + "virtual_card_data";
    public static final String VIRTUAL_PRODUCT_SUBMIT = API + "virtual_product_submit";
    /**
     * These two names are lower case, so ASCII order puts them after every upper-case name; their
     * paths are exactly the names as written.
     */
    public static final String colse_entry_protection = API + "colse_entry_protection";
    public static final String open_entry_protection = API + "open_entry_protection";
}
