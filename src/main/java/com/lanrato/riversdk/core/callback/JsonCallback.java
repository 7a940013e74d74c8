package com.lanrato.riversdk.core.callback;

/**
 * {@link JsonCallback}
 * The result sink of NetRequestManager.request: the parsed reply, or an error text.
 */
public abstract class JsonCallback<T> {
    public abstract void callbackSuccess(T result);

    public abstract void callbackError(String errorMsg);
}
