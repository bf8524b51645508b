// Stand-in for the Facebook SDK's FacebookCallback (not served: the SDK does not resolve).
package com.facebook;

/** How a login or share ended. */
public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
