package com.lanrato.riversdk.core.share;

/**
 * The share targets, each with the package of its app.
 */
public enum SocialType {
    FACEBOOK_TYPE("com.facebook.katana"),
    MESSENGER_TYPE("com.facebook.orca"),
    LINE_TYPE("jp.naver.line.android"),
    TWITTER_TYPE("com.twitter.android"),
    KAKAO_TYPE("com.kakao.talk");

    private final String packageName;

    SocialType(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}
