/*
 * Holds the URL fragments the SDK's network code combines into request addresses. Only
 * LOG_CENTER_URL and PARAMS_REPORT_BASE_URL are full addresses; every other constant is a
 * fragment, and none of the paths starts with a slash.
 */
package com.lanrato.riversdk.core.constant;

/**
 * {@link ApiEndpoints}
 * RiverSDK API Endpoints
 */
public interface ApiEndpoints  {

    String LOG_CENTER_URL = "https://logs.example/sdkLog/";
    String CREATE_UPLOAD_PATH = "createUpload";
    String UPLOAD_PART_PATH = "uploadPart";
    String RESUME_UPLOAD_PATH = "resumeUpload";
    String SDK_INIT_PATH = "sdkInit";
    String APP_SCORE_BASIC_PATH = "appScore/basic";
    String APP_SCORE_COLLECT_PATH = "appScore/collectData";
    String ENTER_SERVER_PATH = "sdkInit/enterServer";
    /**
     * CustomDialogManager passes these two paths to ResourceHostProvider.buildUrl, one to fetch a
     * prompt config and one to report that the prompt was shown.
     */
    String DIALOG_INFO_PATH = "sdkDialog/getInfo";
    String DIALOG_SHOW_CALLBACK_PATH = "sdkDialog/showCallback";
    String RESERVE_DOMAIN_PATH = "sdkInit/reserveDomain";
    String SERIAL_EXCHANGE_AWARD_PATH = "serial_exchange/getAwardSdk";

    /**
     * Pieces for composing a host and URL; each separator is its own constant, so callers insert
     * every DOT and SLASH themselves.
     */
    String HTTPS_SCHEME = "https://";
    String DOT = ".";
    String SLASH = "/";
    String DOMAIN_COM = "com";
    String DOMAIN_CN = "cn";
    String DOMAIN_VN = "vn";
    String WWW_PREFIX = "www";

    String TIME_PATH = "common/time";
    String SHARE_CONTENT_PATH = "ingame/get_share_content";
    String SHARE_REWARD_PATH = "ingame/get_share_reward";
    String SOCIAL_BASIC_PATH = "social/basic";
    String SOCIAL_SHARE_CONTENT_PATH = "social/share_content";
    String SOCIAL_FRIEND_LIST_PATH = "social/getfriendlist";
    String SOCIAL_REWARD_LIST_PATH = "social/reward_list";
    String SOCIAL_REWARD_RECORD_PATH = "social/reward_record";
    String SOCIAL_REWARD_PATH = "social/reward";
    String SOCIAL_INIT_STATUS_PATH = "social/initstatus";
    String SOCIAL_SEND_GIFT_PATH = "social/sendgift";
    String SOCIAL_RECEIVE_GIFT_PATH = "social/receivegift";
    String SOCIAL_LIKE_PATH = "social/like";
    String SOCIAL_SHARE_PATH = "social/share";
    String SOCIAL_INVITE_PATH = "social/invite";

    String SDK_SEGMENT = "sdk";
    /**
     * Uses plain http, unlike the https log center URL and HTTPS_SCHEME.
     */
    String PARAMS_REPORT_BASE_URL = "http://params.example/";
    /**
     * Carries its routing in a query string rather than in path segments.
     */
    String RECEIVE_PARAMS_PATH = "index.php?c=gameParams-checkParams&a=receiveParams";

    String KAKAO_REWARD_PATH = "ingame/get_kakao_reward";
    String TWITTER_REWARD_PATH = "ingame/get_twitter_reward";
    String KAKAO_CONTENT_PATH = "ingame/get_kakao_content";
    String TWITTER_CONTENT_PATH = "ingame/get_twitter_content";

}
