/*
 * Collects the string keys the SDK uses for config values, request parameters, response fields and
 * stored user data. The values mix upper-case, camelCase and snake_case spellings, and several
 * differ from their constant names, so code should use the constant rather than retype the name. A
 * few pairs share a value or differ only in case.
 */
package com.lanrato.riversdk.core.constant;

/**
 * {@link ParamKeys}
 * Define the parameter constants
 */
public class ParamKeys {

    /**
     * Key lookups are exact-string, so changing any value here changes which field every user of
     * the constant reads or writes.
     */
    public static final String APP_LANGUAGE = "appLanguage";
    /**
     * Upper-case keys such as AREA and SID sit beside camelCase ones like appLanguage; each
     * value's spelling must stay as it is.
     */
    public static final String AREA = "AREA";
    public static final String TIMESTAMP = "TIMESTAMP";
    public static final String SID = "SID";
    public static final String GAME_ID = "GAME_ID";
    public static final String EMAIL = "EMAIL";
    public static final String LOGIN_TOKEN = "LOGIN_TOKEN";
    public static final String SDK_LOG = "SDK_LOG";
    /**
     * device and riverSdk are lower-case or camelCase among upper-case neighbours such as SDK_LOG
     * and LOGIN_ACCOUNT.
     */
    public static final String DEVICE = "device";
    public static final String RIVER_SDK = "riverSdk";
    public static final String LOGIN_ACCOUNT = "LOGIN_ACCOUNT";
    public static final String ANDROID_TERMS_STATE = "ANDROID_TERMS_STATE";
    public static final String LOGIN_UNIQUEID = "LOGIN_UNIQUEID";
    public static final String PID = "PID";
    public static final String SDK_POPUP = "sdkPopup";
    public static final String SDK_STATE = "sdk_state";
    public static final String ANDROID_STATE = "ANDROID_STATE";
    public static final String THIRD_LOGIN_LIST = "thirdLoginList";
    public static final String GAME_BUTTON = "gameButton";
    public static final String PLAY_POINTS_PRODUCT_IDS = "playPointsProductIds";
    public static final String SDK_ICON = "sdk_icon";
    public static final String APP_SCORE = "appScore";
    public static final String APP_OWNER = "appOwner";
    public static final String PACKAGE_INTEGRITY = "packageIntegrity";
    public static final String DEVICE_LEGALITY = "deviceLegality";
    public static final String SDK_SECURITY_LEVEL = "sdkSecurityLevel";

    public static final String USER_TYPE = "USER_TYPE";
    public static final String ORIGIN_USER_TYPE = "ORIGIN_USER_TYPE";

    public static final String FB_LOGIN_TYPE = "fbLoginType";
    public static final String TW_LOGIN_TYPE = "twLoginType";
    /**
     * These constants hold only the names of the Twitter consumer fields; no credential value is
     * stored in this class.
     */
    public static final String TW_CONSUMER_SECRET = "twConsumerSecret";
    public static final String TW_CONSUMER_KEY = "twConsumerKey";

    public static final String CUSTOM_DIALOG = "CUSTOM_DIALOG";
    public static final String RULE_STYLE = "RULE_STYLE";
    public static final String DOWNLOAD_URL = "DOWNLOAD_URL";
    public static final String REMARK = "REMARK";
    public static final String NEED_POPUP = "NEED_POPUP";
    /**
     * ERROR_CODE and ERROR_CODE_V2 are separate upper-case keys, and ERROR_CODE_KEY below holds
     * snake_case error_code, so none of the three match.
     */
    public static final String ERROR_CODE = "ERROR_CODE";
    public static final String ERROR_CODE_V2 = "ERROR_CODE_V2";
    /**
     * RESULT is the upper-case key; RESULT_KEY below holds lower-case result, the field
     * CustomDialogManager reads as a literal from dialog responses.
     */
    public static final String RESULT = "RESULT";
    /**
     * Lower-case data, the same value CustomDialogManager reads as a literal from a successful
     * dialog config response.
     */
    public static final String DATA_KEY = "data";
    public static final String IS_BINDING = "IS_BINDING";
    public static final String LOG_ID = "logId";
    public static final String BINDING_USER = "BINDING_USER";
    public static final String CO_ORDER_ID = "coOrderId";
    public static final String GAME_TOKEN = "GAME_TOKEN";
    public static final String UPLOAD_ID = "uploadId";
    public static final String PRE_REGISTER_PRODUCT_ID = "preRegisterProductId";
    public static final String GIFT_CARD_PRODUCT_IDS = "giftCardProductIds";

    /**
     * Snake_case list key; the FUNCTION_* keys after it are upper-case and must be used as
     * written.
     */
    public static final String FUNCTION_LISTS = "function_lists";
    public static final String FUNCTION_NAME = "FUNCTION_NAME";
    public static final String FUNCTION_ICON = "FUNCTION_ICON";
    public static final String FUNCTION_TYPE = "FUNCTION_TYPE";
    public static final String FUNCTION_OPEN = "FUNCTION_OPEN";
    public static final String FUNCTION_CONFIG_ID = "FUNCTION_CONFIG_ID";
    /**
     * ID_FIELD and ID_PARAM below both hold ID, so either constant reads the same field.
     */
    public static final String ID_FIELD = "ID";

    /**
     * Mostly camelCase keys in this group; ACTIVITY_ID and SHOW_RED_TIME are the upper-case
     * exceptions.
     */
    public static final String IS_CONTINUE = "isContinue";
    public static final String USER_MODE = "userMode";
    public static final String BRAND_SLD = "brandSLD";
    public static final String BRAND_TLD = "brandTLD";
    public static final String SDK_USE_PARAMS_ENCRYPT = "sdkUseParamsEncrypt";
    public static final String INNER_DOMAIN = "innerDomain";
    public static final String PURCHASE_MODE = "purchaseMode";
    public static final String ACTIVITY_ID = "ACTIVITY_ID";
    public static final String TOKEN = "token";
    /**
     * CP_ORDER_ID (cpOrderId) and CO_ORDER_ID (coOrderId) differ by one letter and name different
     * keys.
     */
    public static final String CP_ORDER_ID = "cpOrderId";
    public static final String SHOW_RED_TIME = "SHOW_RED_TIME";
    public static final String SHOW_NOTIFICATION_DIALOG = "showNotificationDialog";
    public static final String SHOW_KOREAN_PRE_LOGIN_VIEW = "showKoreanPreLoginView";
    public static final String KOREAN_AGE_LEVEL = "koreanAgeLevel";
    public static final String USER_CENTER_TAG = "userCenterTag";

    public static final String RESULT_KEY = "result";
    public static final String CODE_KEY = "code";
    public static final String ERROR_CODE_KEY = "error_code";
    /**
     * CallbackHelper.notifyResult stores a non-empty message under this key in the extras map it
     * hands to the callback.
     */
    public static final String MSG_KEY = "msg";
    /**
     * The leading underscore keeps these distinct from SIGN_KEY (sign) and TIMESTAMP (TIMESTAMP).
     */
    public static final String SIGN_PARAM = "_sign";
    public static final String TIMESTAMP_PARAM = "_timestamp";
    public static final String CONFIG_KEY = "config";
    public static final String SIGN_KEY = "sign";
    public static final String REQUEST_ID = "requestId";
    public static final String URL_KEY = "url";
    /**
     * VERSION_KEY is lower-case version, while VERSION further down is upper-case VERSION; they
     * are different keys.
     */
    public static final String VERSION_KEY = "version";
    public static final String DOMAIN_KEY = "domain";
    public static final String ID_PARAM = "ID";

    public static final String MERCHANT_NAME = "merchantName";
    public static final String BAN_REASON = "BAN_REASON";
    public static final String IS_ALLOWED = "isAllowed";
    /**
     * Value ISLAST has no underscore between the words.
     */
    public static final String ISLAST = "ISLAST";
    public static final String BLOCK_NET_REPORT_URL_PATH_LIST = "blockNetReportUrlPathList";
    public static final String ALLOW_NET_REPORT_URL_PATH_LIST = "allowNetReportUrlPathList";
    public static final String FORWARD_LINK = "FORWARD_LINK";
    public static final String REGISTER_TIME = "REGISTER_TIME";
    public static final String ACCOUNT_BAN = "ACCOUNT_BAN";
    public static final String BAN_START_DATE = "BAN_START_DATE";
    public static final String IS_UPGRADE = "IS_UPGRADE";
    /**
     * ruleStyle is camelCase, while RULE_STYLE above holds upper-case RULE_STYLE; the two are
     * different keys.
     */
    public static final String RULE_STYLE_KEY = "ruleStyle";
    public static final String ORDER_ID = "orderId";
    public static final String PRODUCT_ID = "productId";
    public static final String PARTS = "parts";
    public static final String PART = "part";
    public static final String OPEN_LOGIN_CACHE = "openLoginCache";

    public static final String MONEY = "money";
    public static final String SDK_ORDER_ID = "sdkOrderId";
    public static final String EXT_RESERVED = "extReserved";
    /**
     * Every IS_BIND_* value in this class is upper-case with underscores and equals its constant
     * name.
     */
    public static final String IS_BIND_EMAIL = "IS_BIND_EMAIL";
    public static final String NEED_COMPLETE = "NEED_COMPLETE";
    public static final String IS_BIND_GP = "IS_BIND_GP";
    public static final String IS_BIND_VK = "IS_BIND_VK";
    public static final String IS_BIND_LINE = "IS_BIND_LINE";
    public static final String OPEN_PRODUCT_CACHE = "openProductCache";
    public static final String OPEN_SDK_UPDATE = "openSDKUpdate";
    public static final String ZA_STATE = "ZA_STATE";
    public static final String SHOW_RED_POINT = "SHOW_RED_POINT";
    public static final String IS_BIND_NAVER = "IS_BIND_NAVER";
    public static final String IS_BIND_THIRD = "IS_BIND_THIRD";
    public static final String COLLECT_PP_ACTION = "collectPPAction";
    public static final String IS_BIND_FB = "IS_BIND_FB";
    public static final String IS_BIND_TW = "IS_BIND_TW";
    public static final String IS_BIND_HW = "IS_BIND_HW";
    public static final String PRODUCT_MEMO_CACHE_EXPIRED_TIME =
            "productMemoCacheExpiredTime";
    public static final String PRODUCT_FILE_CACHE_EXPIRED_TIME =
            "productFileCacheExpiredTime";
    /**
     * From FB_NAME through GP_NAME, every value equals its constant name.
     */
    public static final String FB_NAME = "FB_NAME";
    public static final String FB_ACCOUNT = "FB_ACCOUNT";
    public static final String VK_NAME = "VK_NAME";
    public static final String VK_ACCOUNT = "VK_ACCOUNT";
    public static final String TW_ACCOUNT = "TW_ACCOUNT";
    public static final String HUAWEI_NAME = "HUAWEI_NAME";
    public static final String HUAWEI_ACCOUNT = "HUAWEI_ACCOUNT";
    public static final String LINE_ACCOUNT = "LINE_ACCOUNT";
    public static final String LINE_NAME = "LINE_NAME";
    public static final String NAVER_ACCOUNT = "NAVER_ACCOUNT";
    public static final String GP_ACCOUNT = "GP_ACCOUNT";
    public static final String POPUP_BTN_TEXT = "POPUP_BTN_TEXT";
    public static final String POPUP_BTN_URL = "POPUP_BTN_URL";
    public static final String EMAIL_NAME = "EMAIL_NAME";
    public static final String TW_NAME = "TW_NAME";
    public static final String NAVER_NAME = "NAVER_NAME";
    public static final String GP_NAME = "GP_NAME";
    /**
     * The four token_* keys are lower-case snake_case, unlike the upper-case account keys around
     * them.
     */
    public static final String TOKEN_Z = "token_z";
    public static final String TOKEN_D = "token_d";
    public static final String TOKEN_U = "token_u";
    public static final String TOKEN_V = "token_v";
    public static final String UID = "UID";
    public static final String SHOW_BILLING_ERROR_DIALOG = "showBillingErrorDialog";
    public static final String TA_LIST = "taList";
    public static final String TCA = "tca";
    public static final String SHOW_TOAST = "SHOW_TOAST";
    public static final String ROLE_LEVEL_LIMIT = "ROLE_LEVEL_LIMIT";
    public static final String UPGRADE_NAME = "UPGRADE_NAME";
    public static final String DISPLAY_NAME = "DISPLAY_NAME";
    public static final String UPDATE = "UPDATE";
    public static final String VERSION = "VERSION";
    public static final String HAS_RED_POINT = "HAS_RED_POINT";
    public static final String IS_BIND_PGS = "IS_BIND_PGS";
    public static final String WEB_VIEW_TOKEN = "WEB_VIEW_TOKEN";
    /**
     * The constant name has an underscore but the value ISLOGOUT does not, so code must use the
     * constant.
     */
    public static final String IS_LOGOUT = "ISLOGOUT";
    /**
     * The last four keys are camelCase except FIRST_PLAY, which equals its constant name.
     */
    public static final String ALLOW_CLOSE_LOGIN_VIEW = "allowCloseLoginView";
    public static final String SHOW_WELCOME_DIALOG = "showWelcomeDialog";
    public static final String SHOW_SDK_LOGO = "showSDKLogo";
    public static final String FIRST_PLAY = "FIRST_PLAY";

}
