package com.lanrato.riversdk.core.login.model;

/**
 * {@link UserType}
 * The login and bind platform of an account. toString() is the stored form and toUserType its
 * inverse.
 */
public enum UserType {
    NULL_TYPE,
    ANYNOMOUS_TYPE,
    MIGRATE_CODE,
    FACEBOOK_TYPE,
    TWITTER_TYPE,
    GOOGLE_TYPE,
    GOOGLE_GAME_TYPE,
    LINE_TYPE,
    NAVER_TYPE,
    HUAWEI_TYPE,
    VK_TYPE,
    DMM_TYPE;

    /**
     * An empty or unknown value gives NULL_TYPE.
     */
    public static UserType toUserType(String value) {
        if (value != null) {
            for (UserType type : values()) {
                if (type.name().equals(value)) {
                    return type;
                }
            }
        }
        return NULL_TYPE;
    }
}
