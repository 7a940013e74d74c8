package com.lanrato.riversdk.core.firebase;

/**
 * {@link FirebaseTokenCallback}
 * 获取 Firebase 推送 token 的异步结果
 */
public interface FirebaseTokenCallback<T> {

    void onSuccess(T t);

    void onFailed(int code, String msg);
}
