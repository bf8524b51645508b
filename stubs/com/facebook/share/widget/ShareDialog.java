// Stand-in for the Facebook SDK's ShareDialog (not served: the SDK does not resolve).
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.Sharer;

/**
 * Shares a link through the SDK's screen (started for a result); the result, handed to the
 * CallbackManager, reaches the registered callback.
 */
public class ShareDialog {
    /** The request code of the share screen. */
    public static final int SHARE_REQUEST_CODE = CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode();

    private final Activity activity;

    public ShareDialog(Activity activity) {
        if (!FacebookSdk.isInitialized()) {
            throw new FacebookException("The SDK has not been initialized, make sure to call FacebookSdk.sdkInitialize() first.");
        }
        this.activity = activity;
    }

    /** Registers the callback for the share's result. */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(SHARE_REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK || data == null) {
                    callback.onCancel();
                } else if (data.getStringExtra(FacebookActivity.EXTRA_ERROR) != null) {
                    callback.onError(new FacebookException(data.getStringExtra(FacebookActivity.EXTRA_ERROR)));
                } else {
                    callback.onSuccess(new Sharer.Result(data.getStringExtra(FacebookActivity.EXTRA_POST_ID)));
                }
                return true;
            }
        });
    }

    /** Opens the share screen for the content. */
    public void show(ShareLinkContent content) {
        Intent intent = new Intent(activity, FacebookActivity.class);
        intent.setAction(FacebookActivity.ACTION_SHARE);
        if (content.getContentUrl() != null) {
            intent.putExtra(FacebookActivity.EXTRA_LINK, content.getContentUrl().toString());
        }
        intent.putExtra(FacebookActivity.EXTRA_QUOTE, content.getQuote());
        activity.startActivityForResult(intent, SHARE_REQUEST_CODE);
    }
}
