package com.lanrato.riversdk.core.callback;

/**
 * {@link ResultCallback2}
 * An async result with a status code: onSuccess carries the payload, onFailure a failed server
 * result, onError a transport or parse error.
 */
public interface ResultCallback2<T> {
    void onSuccess(int statusCode, T data);

    void onFailure(int statusCode, String errorMsg);

    void onError(int statusCode, String errorMsg);
}
