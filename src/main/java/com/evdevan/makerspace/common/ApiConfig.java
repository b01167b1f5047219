/*
 * Holds the HTTP endpoints the client calls, as public static final strings on one holder class.
 * Apart from the last field, every value is the same base prefix followed by a query naming three
 * parameters, g, m and a. Only the values of those parameters differ. No method builds or checks
 * these strings, so callers read a field and add their own request data. The query already opens
 * with "?" and has parameters, so any further parameter a caller appends must begin with "&". The
 * final token field ends in a bare "?" instead.
 */
package com.evdevan.makerspace.common;

/**
 * Has no methods and no instance state, only immutable string fields read statically. A change
 * here affects every request that reads the edited field, and no other code in this class adapts
 * to it.
 */
public class ApiConfig {
    //验证码
    public static final String URL_VALIDATE_CODE = "http://api.shop.example/index.php?g=user&m=register&a=app_sms_ver_code";
    //注册
    public static final String URL_REGIST = "http://api.shop.example/index.php?g=user&m=register&a=app_register_v2";
    //登录
    public static final String URL_LOGIN = "http://api.shop.example/index.php?g=user&m=login&a=app_login";
    //个人信息设置
    public static final String URL_USER_INFO = "http://api.shop.example/index.php?g=user&m=profile&a=app_user_edit";
    /**
     * From here on, most values are joined with String.concat rather than written as one literal.
     * A method call is not a constant expression, so these fields are set when the class
     * initializes. Callers read them at run time instead of holding a copy. By contrast, the
     * plain-literal fields above and the three upload fields below are Java constant variables. A
     * class that reads one of those keeps its own copy of the value, so editing it needs the
     * reading classes rebuilt too.
     */
    public static final String ADD_CRASH_INFO = "http://api.shop.example/index.php?".concat("g=user&m=public&a=app_android_log_add");
    public static final String CRASH_INFO_LIST = "http://api.shop.example/index.php?".concat("g=user&m=public&a=app_android_log_add");
    /**
     * The order-creating action carries a version suffix, add3 here. The matching fields in other
     * groups carry their own suffixes: add2 under the DAPENG_ prefix and add_v3 for the wstore
     * group. Changing a suffix sends requests to a different server action, so the request body
     * the caller builds must match whichever version is named.
     */
    public static final String URL_SCHOOL_ORDER = "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_retail_order_add3");

    /**
     * Has the same value as URL_SCHOOL_ADDHISTORY further down; both end in a=app_browse_add. The
     * two are separate fields, so editing one leaves the other unchanged. Because concat makes a
     * fresh String object at run time, comparing the two with == gives false; only equals reports
     * them as equal.
     */
    public static final String ORDER_BROWING_HISTORY = "http://api.shop.example/index.php?".concat("g=user&m=favorite&a=app_browse_add");
    /**
     * Uses m=public, like the other lookup values for types, banks, classifications, schools and
     * time areas. User-specific actions such as profile, wallet and biz go through other m values
     * instead.
     */
    public static final String GET_MERCHANTSTYPE = "http://api.shop.example/index.php?".concat("g=user&m=public&a=app_main_merchant");
    public static final String MARKET_ORDER_DETAIL = "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_retail_order_detail");
    /**
     * The collect action for the base group. The same action with "dp_" or "wstore_" inserted
     * after "app_" appears in DAPENG_URL_SCHOOL_COLLECT and URL_THIRD_COLLECT. Those related
     * cancel and list actions follow the same pattern.
     */
    public static final String URL_SCHOOL_COLLECT ="http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_collection_retail");
    /**
     * One of four cart actions for the base group: update here, plus delete, list and add
     * elsewhere in the class. Each action name is app_shopping_cart_ followed by the verb. The
     * DAPENG_ group inserts "dp_" (for example app_dp_shopping_cart_update), and the THIRD group
     * inserts "wstore_". When changing one group's cart calls, the sibling groups keep their own
     * unchanged fields.
     */
    public static final String URL_SCHOOL_CAR_NUM = "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_shopping_cart_update");
    public static final String URL_SCHOOL_HOME = "http://api.shop.example/index.php?".concat("g=user&m=profile&a=app_rol_campus_market");
    public static final String SUBMIT_RETAIL_EXPRESS = "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_retail_delivery_information");
    /**
     * Identical in value to URL_GROUP_TYPE; both name a=app_main_groupbuying_type. Either field
     * can be read, but they are maintained independently.
     */
    public static final String GROUP_TYPE = "http://api.shop.example/index.php?".concat("g=user&m=public&a=app_main_groupbuying_type");
    public static final String CREATE_RECHARGE_ORDER = "http://api.shop.example/index.php?".concat("g=user&m=profile&a=app_recharge_order");
    /**
     * The order list for the base group. Pairs with MARKET_ORDER_DETAIL, CANCLE_ORDERS,
     * SURE_ORDERS and MARKET_ORDER_EVALUATE, which all use app_retail_order_ plus a verb. The
     * DAPENG_ and THIRD groups repeat this set with "dp_" or "wstore_" inserted into the action.
     */
    public static final String MARKET_ORDER_LIST ="http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_retail_order_list");
    public static final String URL_SCHOOL_CAR_DELETE = "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_shopping_cart_delete");
    public static final String URL_SCHOOL_GOODS_LIST = "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_retail_list");

    /**
     * Written as a whole literal rather than joined with concat, like its two neighbours. That
     * makes these three Java constant variables, unlike the concat-built fields around them.
     */
    public static final String USER_AMRLUYIN = "http://api.shop.example/index.php?g=user&m=public&a=app_upload_sound";
    /**
     * Has the same text as URL_USER_INFO near the top, both naming a=app_user_edit under
     * m=profile. Because both are compile-time constants, the two values are also the same
     * interned String instance, so == between them is true.
     */
    public static final String USER_MODUSR = "http://api.shop.example/index.php?g=user&m=profile&a=app_user_edit";
    public static final String USER_SAVEIMG = "http://api.shop.example/index.php?g=user&m=public&a=app_upload";

    /**
     * The trailing _b in the action picks one list variant, and URL_C_GROUP_ALL_LIST uses _c for
     * the other. The same b/c letters appear in pairs such as app_main_order_list_b_v3 and
     * app_main_order_list_c_v2.
     */
    public static final String B_GROUP_LIST = "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_buying_list_b");
    public static final String URL_LOGIN_OTHER = "http://api.shop.example/index.php?".concat("g=user&m=login&a=app_login_other");
    /**
     * Has the same value as C_GROUP_ALL_LIST further down.
     */
    public static final String URL_C_GROUP_ALL_LIST ="http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_buying_list_c");//获取所有的拼团及团长的团
    public static final String URL_GROUP_EVALUATE_LIST = "http://api.shop.example/index.php?".concat("g=comment&m=comment&a=app_comments_buying_list");
    public static final String GP_RECHAGE_INFO = "http://api.shop.example/index.php?".concat("g=user&m=public&a=app_main_recharge_discount");
    /**
     * Goes with URL_CHECK_COUPON on the next line. This one names app_buying_exchange_content and
     * that one names app_buying_exchange_code; only the last word of the action differs.
     */
    public static final String URL_CHECEK_COUPON_INFO = "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_buying_exchange_content");
    public static final String URL_CHECK_COUPON = "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_buying_exchange_code");
    /**
     * Names a versioned action, add_v3. The caller's request must match that version's parameters.
     */
    public static final String C_PAY_BANLANCE = "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_buying_order_add_v3");
    public static final String DELIVERY_MONEY = "http://api.shop.example/index.php?".concat("g=user&m=public&a=app_main_distribution_condition");//判定是否满足起送分界线和配送费
    public static final String URL_GROUP_TYPE = "http://api.shop.example/index.php?".concat("g=user&m=public&a=app_main_groupbuying_type");
    public static final String URL_GROUP_REFUND_TYPE = "http://api.shop.example/index.php?".concat("g=user&m=public&a=app_main_groupbuying_refund");
    /**
     * Sends to the register module, as URL_FORGET_PWD does. URL_USER_UPDATE_PWD sits under
     * m=profile instead. Code-request actions and the action they serve are kept in separate
     * fields, such as app_sms_return_code beside app_reset_pwd.
     */
    public static final String URL_FORGETPWD_CODE = "http://api.shop.example/index.php?".concat("g=user&m=register&a=app_sms_return_code");
    public static final String URL_FORGET_PWD = "http://api.shop.example/index.php?".concat("g=user&m=register&a=app_reset_pwd");
    public static final String URL_USER_UPDATE_PWD = "http://api.shop.example/index.php?".concat("g=user&m=profile&a=app_password");
    /**
     * A code-request field paired with URL_SMSLOGIN on the next line. URL_BIND_CODE likewise sits
     * beside URL_BIND and URL_BIND_LOGIN, all under m=login.
     */
    public static final String URL_SMSLOGIN_CODE = "http://api.shop.example/index.php?".concat("g=user&m=login&a=app_sms_return_login");
    public static final String URL_SMSLOGIN = "http://api.shop.example/index.php?".concat("g=user&m=login&a=app_pwd_login");

    /**
     * All three bind fields use m=login. They differ only in their action: app_sms_return_other,
     * app_tie_other and app_tie_other_update.
     */
    public static final String URL_BIND_CODE = "http://api.shop.example/index.php?".concat("g=user&m=login&a=app_sms_return_other");
    public static final String URL_BIND = "http://api.shop.example/index.php?".concat("g=user&m=login&a=app_tie_other");
    public static final String URL_BIND_LOGIN = "http://api.shop.example/index.php?".concat("g=user&m=login&a=app_tie_other_update");

    /**
     * Editing and issuing group listings use separate _v2 actions: app_group_buying_edit_v2 here
     * and app_group_buying_add_v2 in ISSUE_GROUP.
     */
    public static final String URL_EDIT_GROUP = "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_group_buying_edit_v2");
    public static final String URL_SHOP_LIST ="http://api.shop.example/index.php?".concat("g=user&m=profile&a=app_wstore_list");//商户信息    列表
    /**
     * The list action of the base group's cart set. It sits apart from its update and delete
     * siblings above but keeps the same app_shopping_cart_ naming.
     */
    public static final String URL_SCHOOL_CAR_LIST = "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_shopping_cart_list");
    public static final String URL_SCHOOL_CLASSIFY = "http://api.shop.example/index.php?".concat("g=user&m=public&a=app_commodity_classification");
    /**
     * Same value as ORDER_BROWING_HISTORY. Under the DAPENG_ prefix the same duplication exists
     * between DAPENG_ORDER_BROWING_HISTORY and DAPENG_URL_SCHOOL_ADDHISTORY.
     */
    public static final String URL_SCHOOL_ADDHISTORY = "http://api.shop.example/index.php?".concat("g=user&m=favorite&a=app_browse_add");
    public static final String URL_SCHOOL_GOODS_DETAIL = "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_retail_detail");
    /**
     * One of several address actions under m=profile, all named app_location_ plus a verb. The add
     * and edit actions use _v2 versions.
     */
    public static final String DEFAULT_ADDRESS = "http://api.shop.example/index.php?".concat("g=user&m=profile&a=app_location_default");
    /**
     * Uses m=wallet, as the signature, coin list, withdrawal and payment-password fields do.
     */
    public static final String USER_WALLET_INFO = "http://api.shop.example/index.php?".concat("g=user&m=wallet&a=app_my_wallet");
    /**
     * This signature action and GENERATE_WEIPAY_SIGNATURE both sit under m=wallet. The latter's
     * action, a=wxpay, is the one wallet action here without the app_ prefix, so it must be kept
     * exact when editing.
     */
    public static final String GENERATE_SIGNATURE = "http://api.shop.example/index.php?".concat("g=user&m=wallet&a=app_generate_signature");
    public static final String MICRO_SHOP_DETAIL = "http://api.shop.example/index.php?".concat("g=user&m=profile&a=app_wstore_info");
    public static final String USER_GETINFO = "http://api.shop.example/index.php?".concat("g=user&m=profile&a=app_user_get");
    public static final String MERCHANT_GET_INFO ="http://api.shop.example/index.php?".concat("g=user&m=profile&a=app_biz_get");
    public static final String GET_BANKS ="http://api.shop.example/index.php?".concat("g=user&m=public&a=app_main_bank");
    public static final String MERCHANT_SET_INFO = "http://api.shop.example/index.php?".concat("g=user&m=profile&a=app_biz_edit");
    public static final String USER_GOLDINGOT_LIST = "http://api.shop.example/index.php?".concat("g=user&m=wallet&a=app_coin_list");
    /**
     * A payment-password action. The same app_presentpwd_update action appears twice:
     * CHANGE_DEPOSIT_PASSWORD sends it to m=register, and CHANGE_MONEY_PASSWORD sends it to
     * m=wallet. Because m differs, these are two distinct routes, not duplicates.
     */
    public static final String SETDEPOSIT_PASSWORD = "http://api.shop.example/index.php?".concat("g=user&m=wallet&a=app_presentpwd_set");//用户提现密码设置
    public static final String EDIT_ADDRESS_V2 ="http://api.shop.example/index.php?".concat("g=user&m=profile&a=app_location_edit_v2");
    /**
     * The add action paired with URL_EDIT_GROUP, both at version _v2.
     */
    public static final String ISSUE_GROUP ="http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_group_buying_add_v2");
    /**
     * Routes through m=register, not m=wallet. This sets it apart from CHANGE_MONEY_PASSWORD,
     * which has the same action name.
     */
    public static final String CHANGE_DEPOSIT_PASSWORD = "http://api.shop.example/index.php?".concat("g=user&m=register&a=app_presentpwd_update");
    /**
     * One of the fields with g=comment instead of g=user. In this class only comment and user
     * appear as g values.
     */
    public static final String GROUP_EVALUATE ="http://api.shop.example/index.php?".concat("g=comment&m=comment&a=app_comment_buying_add");
    public static final String ADD_RESSADE_V2 = "http://api.shop.example/index.php?".concat("g=user&m=profile&a=app_location_add_v2");
    /**
     * Reads withdrawal times with app_withdrawals_time_list. SETLET_MONEY writes them through
     * app_withdrawals_time; the two actions differ only by the _list suffix.
     */
    public static final String GET_MY_MONET ="http://api.shop.example/index.php?".concat("g=user&m=wallet&a=app_withdrawals_time_list");
    public static final String UPDATE_OSVERSION = "http://api.shop.example/index.php?".concat("g=user&m=public&a=app_user_phone");
    public static final String APP_UPDATE_VERSION = "http://api.shop.example/index.php?".concat("g=user&m=public&a=app_system_version");//获取最新版本信息
    public static final String GENERATE_WEIPAY_SIGNATURE ="http://api.shop.example/index.php?".concat("g=user&m=wallet&a=wxpay");
    public static final String SETLET_MONEY ="http://api.shop.example/index.php?".concat("g=user&m=wallet&a=app_withdrawals_time");//设置提现时间
    public static final String MY_GROUP_DETAIL ="http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_purchase_detail");//我的拼团的详情
    public static final String TAKE_GOODS ="http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_purchase_confirm_receipt");
    public static final String CHECKDEPOSIT_PASSWORD = "http://api.shop.example/index.php?".concat("g=user&m=wallet&a=app_presentpwd_verification");
    public static final String SUBMIT_EXPRESS =  "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_purchase_delivery_information");
    /**
     * Together with CLEAR_HISTORY and COLLECTION_HOSTORY_NUM, forms the browse-history set under
     * m=favorite. The DAPENG_ and THIRD groups repeat it with "dp_" or "wstore_" in the action.
     */
    public static final String ORDER_BROWING_HISTORY_LIST = "http://api.shop.example/index.php?".concat("g=user&m=favorite&a=app_browse_list");
    public static final String CLEAR_HISTORY = "http://api.shop.example/index.php?".concat("g=user&m=favorite&a=app_browse_delete");
    public static final String COLLECTION_HOSTORY_NUM = "http://api.shop.example/index.php?".concat("g=user&m=favorite&a=app_browse_collection_num");
    /**
     * The delete, set-default and list address actions have no version suffix, while the add and
     * edit actions name _v2.
     */
    public static final String DELETE_ADDRESS = "http://api.shop.example/index.php?".concat("g=user&m=profile&a=app_location_delete");
    public static final String SET_DEFAULT_ADDRESS = "http://api.shop.example/index.php?".concat("g=user&m=profile&a=app_location_set_default");
    public static final String ADDRESS_LIST = "http://api.shop.example/index.php?".concat("g=user&m=profile&a=app_location_list");
    public static final String COLLECTION_LIST = "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_collection_retail_list");
    public static final String CANCEL_COLLECTION = "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_collection_retail_cancel");
    public static final String URL_SCHOOL_ADDTOCAR = "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_shopping_cart_add");
    /**
     * Checks whether a payment password is set, using the same app_presentpwd_ stem as the set,
     * verify and update fields.
     */
    public static final String IS_PASSWORD_SET = "http://api.shop.example/index.php?".concat("g=user&m=wallet&a=app_presentpwd_set_if");
    public static final String CHANGE_MONEY_PASSWORD = "http://api.shop.example/index.php?".concat("g=user&m=wallet&a=app_presentpwd_update");
    public static final String PAY_SUCCESS_ORDER_DETAIL = "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_order_detail");
    /**
     * Same value as URL_C_GROUP_ALL_LIST; the two fields are separate and change independently.
     */
    public static final String C_GROUP_ALL_LIST ="http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_buying_list_c");
    public static final String GROUP_DETAIL = "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_buying_detail_b");
    public static final String BUSINESS_GET_INFO ="http://api.shop.example/index.php?".concat("g=user&m=profile&a=app_user_type");
    /**
     * Belongs to the g=comment group. Its DAPENG_ counterpart inserts "dp_" into the action, while
     * the THIRD group's evaluate list uses app_comments_list with no store-specific token.
     */
    public static final String EVALUATE_GOOD_LIST = "http://api.shop.example/index.php?".concat("g=comment&m=comment&a=app_comments_retail_list");
    public static final String CANCLE_ORDERS ="http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_retail_order_cancel");
    public static final String SURE_ORDERS ="http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_retail_order_updatestate");
    public static final String MARKET_ORDER_EVALUATE ="http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_retail_order_goods_evaluate");
    /**
     * Starts the set whose actions all begin app_unmanned_supermarket_: cart add, list, delete and
     * update, order add2, list, cancel, detail and evaluate, cart count, confirm, and a list_b
     * variant. The DAPENG_FREE_ fields repeat most of these with "dp_" inserted.
     */
    public static final String FREE_ADD_MARKET_CART = "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_unmanned_supermarket_cart_add");
    public static final String FREE_MARKET_CART_LIST = "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_unmanned_supermarket_cart_list");
    public static final String FREE_MARKET_CART_DELETE = "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_unmanned_supermarket_cart_delete");
    public static final String FREE_MARKET_CART_UPDATE = "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_unmanned_supermarket_cart_update");
    /**
     * Uses version add2. DAPENG_FREE_CREATE_ORDERID names the same add2 version with "dp_"
     * inserted.
     */
    public static final String FREE_CREATE_ORDERID = "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_unmanned_supermarket_order_add2");
    public static final String FREE_MARKET_ORDER_LIST = "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_unmanned_supermarket_order_list");
    public static final String FREE_CANCLE_ORDERS ="http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_unmanned_supermarket_order_cancel");
    public static final String FREE_ORDER_DETAIL ="http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_unmanned_supermarket_order_detail");
    public static final String FREE_ORDER_EVALUATE ="http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_unmanned_supermarket_order_goods_evaluate");
    public static final String FREE_CART_NUMBER = "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_unmanned_supermarket_cart_num");
    public static final String GET_USER_MOBILE ="http://api.shop.example/index.php?".concat("g=user&m=profile&a=app_user_get_mob");
    /**
     * The _b variant of the order list, and a separate action from FREE_MARKET_ORDER_LIST. Its
     * DAPENG_ counterpart is DAPENG_MY_MARKET_ORDERS.
     */
    public static final String MY_MARKET_ORDERS ="http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_unmanned_supermarket_order_list_b");
    public static final String FREE_CART_SUREGOOD = "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_unmanned_supermarket_order_confirm");
    /**
     * Starts the shopping-card fields, whose actions use app_main_shopping_card_ or app_vcard_.
     * The vcard fields cover a cart (add, list, delete, update, count) and order submission, while
     * the shopping-card fields cover creating, claiming, cancelling and listing.
     */
    public static final String CREATE_SHOP_CARD ="http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_main_shopping_card_add");
    public static final String GET_CARD_ORDER_LIST = "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_main_shopping_card_order_list");
    /**
     * The only claim action in the shopping-card set carrying "dp_". BIND_MYCARD uses a separate
     * batchclaim action without it.
     */
    public static final String BIND_SHOP_CARD = "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_dp_main_shopping_card_claim");
    public static final String ADD_CARD_TOCART ="http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_vcard_shoppingcart_add");
    public static final String GET_IS_MARKET ="http://api.shop.example/index.php?".concat("g=user&m=public&a=app_main_selfsupport");
    public static final String GET_GOOD_DETAIL_BYCODE ="http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_unmanned_supermarket_info");
    public static final String GET_SHOPCARD_CART ="http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_vcard_shoppingcart_list");
    public static final String SHOPCARD_CART_DETETE ="http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_vcard_shoppingcart_delete");
    public static final String CHANGE_SHOPCARD_CARTNUM = "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_vcard_shoppingcart_update");
    /**
     * The count action for the vcard cart, read by callers that show the cart's item number.
     */
    public static final String GET_CARDCART_NUMBER = "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_app_vcard_shoppingcart_list_num");
    public static final String SUBMIT_CARDCART_ORDER =  "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_vcard_order_add");
    public static final String CANCLE_CARD_ORDER = "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_main_shopping_card_cancel");
    public static final String GET_PAY_NOBIND_CARD ="http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_main_shopping_card_list_me");
    public static final String BIND_MYCARD ="http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_main_shopping_card_batchclaim");
    public static final String GET_CARD_LIST ="http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_main_shopping_card_list");
    /**
     * Starts the DAPENG_ and DAPENG-named fields. Most of their actions are the base group's
     * actions with "dp_" inserted after "app_". For example, URL_SCHOOL_CLASSIFY's
     * app_commodity_classification becomes app_dp_commodity_classification in URL_DAPENG_CLASSIFY.
     */
    public static final String GET_DAPENG_SHOPLISTS ="http://api.shop.example/index.php?".concat("g=user&m=public&a=app_main_marketlist");
    public static final String URL_DAPENG_HOME ="http://api.shop.example/index.php?".concat("g=user&m=profile&a=app_dp_rol_campus_market");
    public static final String URL_DAPENG_CLASSIFY = "http://api.shop.example/index.php?".concat("g=user&m=public&a=app_dp_commodity_classification");
    public static final String URL_DAPENG_GOODS_LIST = "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_dp_retail_list");
    public static final String DAPENG_ORDER_BROWING_HISTORY = "http://api.shop.example/index.php?".concat("g=user&m=favorite&a=app_dp_browse_add");
    /**
     * Has the same value as DAPENG_URL_SCHOOL_ADDTOCAR. Likewise, URL_DAPENG_GOODS_LIST matches
     * DAPENG_URL_SCHOOL_GOODS_LIST, so both fields of each pair need editing together if the
     * action changes.
     */
    public static final String URL_DAPENG_ADDTOCAR = "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_dp_shopping_cart_add");
    public static final String URL_DAPENG_CAR_DELETE = "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_dp_shopping_cart_delete");
    public static final String URL_DAPENG_CAR_NUM = "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_dp_shopping_cart_update");
    public static final String URL_DAPENG_CAR_LIST = "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_dp_shopping_cart_list");
    public static final String DAPENG_FREE_MARKET_CART_UPDATE = "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_dp_unmanned_supermarket_cart_update");//大鹏无人超市修改购物车的数量
    public static final String DAPENG_FREE_MARKET_CART_DELETE = "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_dp_unmanned_supermarket_cart_delete");
    /**
     * One of the DAPENG_FREE_ fields, each an app_dp_unmanned_supermarket_ action mirroring a
     * FREE_ field.
     */
    public static final String DAPENG_FREE_MARKET_CART_LIST = "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_dp_unmanned_supermarket_cart_list");
    public static final String DAPENG_FREE_MARKET_ORDER_LIST = "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_dp_unmanned_supermarket_order_list");
    public static final String DAPENG_FREE_ORDER_DETAIL ="http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_dp_unmanned_supermarket_order_detail");
    public static final String DAPENG_COLLECTION_HOSTORY_NUM = "http://api.shop.example/index.php?".concat("g=user&m=favorite&a=app_dp_browse_collection_num");
    public static final String DAPENG_FREE_CART_NUMBER = "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_dp_unmanned_supermarket_cart_num");
    public static final String DAPENG_FREE_ADD_MARKET_CART = "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_dp_unmanned_supermarket_cart_add");
    /**
     * Mirrors GET_GOOD_DETAIL_BYCODE with "dp_" inserted into app_unmanned_supermarket_info.
     */
    public static final String DAPENG_GET_GOOD_DETAIL_BYCODE ="http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_dp_unmanned_supermarket_info");
    public static final String DAPENG_CLEAR_HISTORY = "http://api.shop.example/index.php?".concat("g=user&m=favorite&a=app_dp_browse_delete");
    public static final String DAPENG_ORDER_BROWING_HISTORY_LIST = "http://api.shop.example/index.php?".concat("g=user&m=favorite&a=app_dp_browse_list");
    public static final String DAPENG_COLLECTION_LIST = "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_dp_collection_retail_list");
    public static final String DAPENG_URL_SCHOOL_ADDHISTORY = "http://api.shop.example/index.php?".concat("g=user&m=favorite&a=app_dp_browse_add");
    public static final String DAPENG_URL_SCHOOL_ADDTOCAR = "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_dp_shopping_cart_add");
    public static final String DAPENG_CANCEL_COLLECTION = "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_dp_collection_retail_cancel");
    public static final String DAPENG_URL_SCHOOL_GOODS_DETAIL = "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_dp_retail_detail");
    /**
     * Time-area lookups differ only by the token after app_: dp_ here, fy_ in SELECT_DATE_TIME.
     * Both are in m=public.
     */
    public static final String DAPENG_SELECT_DATE_TIME = "http://api.shop.example/index.php?".concat("g=user&m=public&a=app_dp_timearea");
    public static final String DAPENG_ELIVERY_MONEY = "http://api.shop.example/index.php?".concat("g=user&m=public&a=app_dp_main_distribution_condition");
    /**
     * Names the add2 order version for this group, while the base group's URL_SCHOOL_ORDER names
     * add3. Each group builds requests against its own version.
     */
    public static final String DAPENG_SUBMIT_ORDER = "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_dp_retail_order_add2");
    public static final String DAPENG_MARKET_ORDER_LIST = "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_dp_retail_order_list");
    public static final String DAPENG_FREE_CREATE_ORDERID = "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_dp_unmanned_supermarket_order_add2");
    public static final String DAPENG_EVALUATE_GOOD_LIST = "http://api.shop.example/index.php?".concat("g=comment&m=comment&a=app_dp_comments_retail_list");
    /**
     * Two market-list lookups sit side by side, app_main_self_marketlist and
     * app_main_zyg_marketlist. GET_DAPENG_SHOPLISTS names a third, app_main_marketlist; each is a
     * separate route.
     */
    public static final String GET_SHOPLISTS = "http://api.shop.example/index.php?".concat("g=user&m=public&a=app_main_self_marketlist");
    public static final String GET_ALL_SHOPLISTS = "http://api.shop.example/index.php?".concat("g=user&m=public&a=app_main_zyg_marketlist");
    public static final String DAPENG_MY_MARKET_ORDERS = "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_dp_unmanned_supermarket_order_list_b");
    public static final String DAPENG_SUBMIT_RETAIL_EXPRESS = "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_dp_retail_delivery_information");
    public static final String DAPENG_URL_SCHOOL_COLLECT ="http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_dp_collection_retail");
    public static final String DAPENG_CANCLE_ORDERS ="http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_dp_retail_order_cancel");
    public static final String DAPENG_MARKET_ORDER_DETAIL = "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_dp_retail_order_detail");
    public static final String DAPENG_MARKET_ORDER_EVALUATE ="http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_dp_retail_order_goods_evaluate");
    public static final String DAPENG_FREE_CANCLE_ORDERS ="http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_dp_unmanned_supermarket_order_cancel");
    /**
     * The fy_ time-area action, the counterpart of DAPENG_SELECT_DATE_TIME.
     */
    public static final String SELECT_DATE_TIME = "http://api.shop.example/index.php?".concat("g=user&m=public&a=app_fy_timearea");
    public static final String DAPENG_FREE_CART_SUREGOOD = "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_dp_unmanned_supermarket_order_confirm");
    public static final String DAPENG_SURE_ORDERS = "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_dp_retail_order_updatestate");
    public static final String DAPENG_URL_SCHOOL_GOODS_LIST = "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_dp_retail_list");
    /**
     * Reads card lists through an action with "dp_", unlike GET_CARD_LIST, which has none.
     */
    public static final String GET_ALL_MYCARD_LIST ="http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_dp_main_shopping_card_list");
    public static final String GET_REDPACK_DETAIL = "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_dp_main_redenvelopes");//获取红包的详情
    public static final String GET_REDPACK_LIST = "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_dp_main_redenvelopes_list");//获取所有的红包列表
    /**
     * The only field here under m=public whose action ends in shopping_bag.
     */
    public static final String GTE_PACKAGE_INFO = "http://api.shop.example/index.php?".concat("g=user&m=public&a=app_main_shopping_bag");
    public static final String GET_ALL_REDPACK_MONEY = "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_main_redenvelopes_money");//获取所有的红包金额数
    /**
     * The home data action ends in a numeric suffix that is part of the action name. It must be
     * matched exactly; the value is not computed here.
     */
    public static final String NET_HOME_DATA = "http://api.shop.example/index.php?".concat("g=user&m=profile&a=app_rol_change_b2c_201903");/**获取b2c的数据*/
    public static final String ALL_GOODS_SEARCH_LIST = "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_main_retails_list");/**所有的商品根据名称查找列表*/
    public static final String GET_GOODINFO = "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_main_barcode_search");/**获取商品的信息*/
    /**
     * The base cart count. DAPENG_GET_CART_NUM inserts "dp_" into the same action, and
     * THIRD_GET_CART_NUM inserts "wstore_".
     */
    public static final String GET_CART_NUM = "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_supermarket_cart_num");/**获取购物车的数量*/
    public static final String DAPENG_GET_CART_NUM = "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_dp_supermarket_cart_num");/**获取购物车的数量*/
    /**
     * A c-side order list at version _v2. GET_BNEWORDER_LIST_V3 is the b-side list at _v3; the two
     * versions move independently.
     */
    public static final String GTE_CORDERS_LIST2 = "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_main_order_list_c_v2");/**获取服务订单列表*/
    /**
     * First-level and second-level categories come from separate actions. The second action is the
     * first one's name plus _second.
     */
    public static final String GET_REMAND_TYPES ="http://api.shop.example/index.php?".concat("g=user&m=public&a=app_main_demand_category");/**获取一级分类*/
    public static final String GET_SECOND_CLASS = "http://api.shop.example/index.php?".concat("g=user&m=public&a=app_main_demand_category_second");/**获取二级分类*/
    public static final String GET_NEWSERVICE_INFO = "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_main_new_service");/**提交需求*/
    public static final String GET_USER_STATE_INFO = "http://api.shop.example/index.php?".concat("g=user&m=profile&a=app_biz_home_page");/**获取订单数量等*/
    public static final String GET_NEW_SHOPDETAIL = "http://api.shop.example/index.php?".concat("g=user&m=profile&a=app_wstore_info_v2");/**获取商家信息*/
    /**
     * Starts the THIRD and URL_THIRD fields, whose actions mostly insert "wstore_" after "app_".
     * For example, app_shopping_cart_add becomes app_wstore_shopping_cart_add. Field names in this
     * group keep their spellings as written, such as URL_THIDR_CAR_DELETE and
     * THIED_MARKET_ORDER_LIST.
     */
    public static final String URL_THIRD_ADDTOCAR = "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_wstore_shopping_cart_add");
    public static final String URL_THIDR_CAR_DELETE = "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_wstore_shopping_cart_delete");
    public static final String URL_THIRD_CAR_NUM = "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_wstore_shopping_cart_update");
    public static final String URL_THIRD_CAR_LIST = "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_wstore_shopping_cart_list");
    public static final String URL_THIRD_CLASSIFY = "http://api.shop.example/index.php?".concat("g=user&m=public&a=app_wstore_commodity_classification");
    /**
     * Names version add_v3 of the wstore order action.
     */
    public static final String URL_THIRD_ORDER3 ="http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_wstore_retail_order_add_v3");
    public static final String THIED_MARKET_ORDER_LIST = "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_wstore_retail_order_list");
    public static final String THIRD_SURE_ORDERS = "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_wstore_retail_order_updatestate");
    public static final String THIRD_CLEAR_HISTORY = "http://api.shop.example/index.php?".concat("g=user&m=favorite&a=app_wstore_browse_delete");
    public static final String THIRD_ORDER_BROWING_HISTORY_LIST = "http://api.shop.example/index.php?".concat("g=user&m=favorite&a=app_wstore_browse_list");
    public static final String THIRD_COLLECTION_LIST = "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_wstore_collection_retail_list");
    public static final String THIRD_CANCEL_COLLECTION = "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_wstore_collection_retail_cancel");
    public static final String THIRD_COLLECTION_HOSTORY_NUM = "http://api.shop.example/index.php?".concat("g=user&m=favorite&a=app_wstore_browse_collection_num");
    /**
     * Uses g=comment with the plain action app_comments_list and no "wstore_" token, unlike most
     * fields in this group.
     */
    public static final String THIRD_EVALUATE_GOOD_LIST ="http://api.shop.example/index.php?".concat("g=comment&m=comment&a=app_comments_list");
    public static final String URL_THIRD_ADDHISTORY ="http://api.shop.example/index.php?".concat("g=user&m=favorite&a=app_wstore_browse_add");
    public static final String THIRD_GET_CART_NUM = "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_wstore_supermarket_cart_num");
    public static final String URL_THIRD_COLLECT ="http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_wstore_collection_retail");
    public static final String URL_THIRD_GOODS_DETAIL = "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_wstore_retail_detail");
    public static final String THIRD_MARKET_ORDER_DETAIL = "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_wstore_retail_order_detail");
    public static final String THIRD_CANCLE_ORDERS ="http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_wstore_retail_order_cancel");
    /**
     * Evaluates an order through app_wstore_retail_order_evaluate. The base and DAPENG_ groups
     * instead end in order_goods_evaluate.
     */
    public static final String THIRD_MARKET_ORDER_EVALUATE = "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_wstore_retail_order_evaluate");
    public static final String  GET_BNEWORDER_LIST_V3 ="http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_main_order_list_b_v3");
    /**
     * Submits orders through app_order_add_n2, a version suffix different from the add2, add3 and
     * v3 forms elsewhere.
     */
    public static final String NEW_C_ORDER_SUBMMIT = "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_order_add_n2");
    public static final String URL_THIRD_GOODS_LIST = "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_wstore_retail_list");
    /**
     * The BTHIRD_ fields use different stems. One is app_main_retail_orderb_cancel; the other is
     * the wstore delivery-information action.
     */
    public static final String BTHIRD_CANCLE_ORDERS ="http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_main_retail_orderb_cancel");
    public static final String BTHIRD_BSEND_GOODS = "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_wstore_retail_delivery_information");
    public static final String DAPENG_CHANGE_ADUID = "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_dp_unmanned_supermarket_updateuid");
    /**
     * Confirms orders through app_main_retail_orderc_confirm. Here the c sits inside the action
     * name, not in a separate parameter.
     */
    public static final String C_CONFIRM_ORDER ="http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_main_retail_orderc_confirm");
    public static final String GROUP_CANCLE_ORDER = "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_group_order_cancel");
    /**
     * Three school lookups, the plain action and its _v2 and _v3 forms, are kept as three fields.
     * Each caller picks its version by the field it reads.
     */
    public static final String GET_ALL_SCHOOL = "http://api.shop.example/index.php?".concat("g=user&m=public&a=app_main_training_school");/**获取所有的学校*/
    public static final String GET_ALL_SCHOOL_V2="http://api.shop.example/index.php?".concat("g=user&m=public&a=app_main_training_school_v2");/**获取所有的2级分类学校*/
    public static final String GET_ALL_SCHOOL_V3="http://api.shop.example/index.php?".concat("g=user&m=public&a=app_main_training_school_v3");/**获取所有二级 三级分类*/
    public static final String PRINT_ALL_ORDERS = "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_main_confirmation_delivery");/**D端配送*/
    public static final String B_RECEIVEGOOD = "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_main_confirm_receipt");/**D端配送*/
    /**
     * Member-related actions share the app_main_member_ stem: home, index and order.
     */
    public static final String GET_USER_INFO = "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_main_member_home");/**C端点击我的获取信息*/
    public static final String GO_VIP_PAGE = "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_main_member_index");
    public static final String SUBMIT_OPENVIP ="http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_main_member_order");/**C端提交购买会员*/
    /**
     * The repeat-purchase action is pinned to version _v2.
     */
    public static final String RE_PAT_AGAIN ="http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_main_order_again_v2");/**C端再次购买*/
    /**
     * Starts the refund set: read refund info, apply, read the detail and agree. Their actions are
     * app_main_refund_index, app_main_apply_refund, app_main_refund_detail and
     * app_main_b_agree_refund.
     */
    public static final String BACK_MONEY = "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_main_refund_index");/**获取退款的相关信息*/
    public static final String SUBMIT_BACKMONEY_MONEY ="http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_main_apply_refund");/**提交退款的相关申请*/
    public static final String BACK_MONEY_DETAIL =  "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_main_refund_detail");
    public static final String AGREERE_FUND = "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_main_b_agree_refund");
    /**
     * Preview actions for store and group purchases both end in _preview_content_v1, so moving
     * either to a new version means editing only its own field.
     */
    public static final String TO_ORDER_PREVIEW =  "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_main_wstore_preview_content_v1");/**C端购买*/
    /**
     * The wrcs order detail and list actions share the app_main_wrcs_order_ stem. The door list
     * sits beside them.
     */
    public static final String NOMAN_GOOD_DETAIL = "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_main_wrcs_order_detail");
    public static final String NOMAN_OREDER_LIST ="http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_main_wrcs_order_list");
    public static final String GET_OPEN_DOOR_LIST = "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_main_door_list");
    public static final String TO_GROUP_ORDERPREVIEW = "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_main_group_preview_content_v1");
    /**
     * The two wrcs actions here, living_test and face_register, use the app_wrcs_ stem without
     * app_main_.
     */
    public static final String LIVEING_TEST = "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_wrcs_living_test");
    public static final String ADD_USER_PHOTO =  "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_wrcs_face_register");/**C端增加照片*/
    public static final String GET_MARKET_PHOTO =  "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_main_person_photo");/**D端获取照片*/
    /**
     * The meeting list, detail and sign-up actions. The sign-up action is pinned to _v2.
     */
    public static final String GET_SIGNUP_LIST =  "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_main_attend_meeting");/**D端获取会议列表*/
    public static final String GET_SIGNUP_DETAIL =  "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_main_meeting_detail");/**D端获取会议详情*/
    public static final String SUBMIT_SIGNUP = "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_main_participants_user_v2");/**D端获取提交报名*/
    /**
     * Reads a retail price through app_main_retail_price under m=biz.
     */
    public static final String GO_IFUREEGO_PAY = "http://api.shop.example/index.php?".concat("g=user&m=biz&a=app_main_retail_price");
    /**
     * The last field built with concat. It sits under m=wallet, unlike most other payment-related
     * order fields, which use m=biz.
     */
    public static final String CARD_PAY = "http://api.shop.example/index.php?".concat("g=user&m=wallet&a=app_main_vcard_payment");
    /**
     * 百度接口授权Token
     */
    public static final String GET_BAIDU_TOKEN = "https://aip.baidubce.com/oauth/2.0/token?";

}
