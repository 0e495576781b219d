/*
 * Stand-in for the QQ Connect SDK's com.tencent.tauth.IUiListener (the QQ SDK is not served by
 * the Maven registry): receives the outcome of a QQ login, share or Open API request.
 */
package com.tencent.tauth;

public interface IUiListener {

    /** Success; response is the JSONObject the request returned. */
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    /** Advisory codes; ignored unless overridden. */
    default void onWarning(int code) {
    }
}
