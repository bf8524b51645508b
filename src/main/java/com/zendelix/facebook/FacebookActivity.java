package com.zendelix.facebook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;

import java.util.Collections;

/**
 * The Class FacebookActivity.
 */
public class FacebookActivity extends Activity {
    /**
     * The callback manager.
     */
    CallbackManager callbackManager;

    /**
     * The share dialog.
     */
    com.facebook.share.widget.ShareDialog shareDialog;

    /**
     * The share content.
     */
    ShareLinkContent shareContent;

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle intentBundle) {
        super.onCreate(intentBundle);

        // Initialize the Facebook SDK.
        if (!FacebookSdk.isInitialized()) {
            // The SDK must be initialized before the callback manager and dialogs below are
            // created.
            FacebookSdk.sdkInitialize(this);
        }

        // Callbacks.
        this.callbackManager = CallbackManager.Factory.create();

        // Instantiate the dialog for the share content object.
        this.shareDialog = new com.facebook.share.widget.ShareDialog(this);
        // Share results are announced by broadcast with a boolean "result" extra; cancellation
        // sends nothing, so listeners cannot tell it from no answer.
        this.shareDialog.registerCallback(this.callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onError(FacebookException error) {
                Intent intent = new Intent();
                intent.setAction("com.zendelix.facebook");
                intent.putExtra("result", false);

                sendBroadcast(intent);
            }

            @Override
            public void onSuccess(Sharer.Result result) {
                Intent intent = new Intent();
                intent.setAction("com.zendelix.facebook");
                intent.putExtra("result", true);

                sendBroadcast(intent);
            }

            @Override
            public void onCancel() {
            }
        });

        // Sharing resumes only after a successful login; login errors or cancel leave the activity
        // without sharing.
        LoginManager.getInstance().registerCallback(this.callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                share();
            }

            @Override
            public void onError(FacebookException error) {
            }

            @Override
            public void onCancel() {
            }
        });

        // The "Content" bundle must be present; a share without its "link" is refused.
        this.shareContent = buildShareContent(getIntent().getBundleExtra("Content"));

        // Share immediately when the token already has publish_actions, else ask for it first.
        if (hasPublishPermission()) {
            share();
        }
        else {
            requestPublishPermission();
        }
    }

    /**
     * Checks for publish permission.
     *
     * @return true, if successful
     */
    public boolean hasPublishPermission() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        // A missing access token counts as no permission.
        return accessToken != null && accessToken.getPermissions().contains("publish_actions");
    }

    /**
     * Request publish permission.
     */
    public void requestPublishPermission() {
        LoginManager.getInstance().logInWithPublishPermissions(this, Collections.singletonList("publish_actions"));
    }

    /**
     * Share.
     */
    public void share() {
        this.shareDialog.show(this.shareContent);
    }

    /**
     * Builds the share content.
     *
     * @param content the content
     * @return the share content
     */
    public ShareLinkContent buildShareContent(Bundle content) {
        ShareLinkContent.Builder builder = new ShareLinkContent.Builder();

        // ShareData leaves the link out where there is none (private content, no address).
        if (content.containsKey("link")) {
            builder.setContentUrl(Uri.parse(content.getString("link")));
        }

        // The message is optional; only the link is required.
        if (content.containsKey("message")) {
            builder.setQuote(content.getString("message"));
        }

        return builder.build();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both login and share dialogs report through this callback manager, so it must receive
        // every result.
        this.callbackManager.onActivityResult(requestCode, resultCode, data);

        // A granted login goes on to the share dialog, whose result then closes the activity.
        if (requestCode != CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode() || !hasPublishPermission()) {
            finish();
        }
    }
}
