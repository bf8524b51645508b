// Stand-in for the Facebook SDK's FacebookActivity, the screen its login and share dialogs open (not served: the SDK does not resolve).
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Answers the login and share requests at once, as a user who accepts: a login grants the asked
 * permissions under a new token; a share of a link is posted under a new post id; a share without
 * a link is refused with an error. The answer goes back as this activity's result.
 */
public class FacebookActivity extends Activity {
    public static final String ACTION_LOGIN = "com.facebook.login";
    public static final String ACTION_SHARE = "com.facebook.share";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_LINK = "link";
    public static final String EXTRA_QUOTE = "quote";
    public static final String EXTRA_TOKEN = "access_token";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_POST_ID = "post_id";
    public static final String EXTRA_ERROR = "error";
    static final String USER_ID = "local-user";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike the Facebook SDK's FacebookActivity, which shows the login or share screen and
        // waits for the user, this stub sets its answer in onCreate and finishes at once.
        Intent request = getIntent();
        Intent answer = new Intent();
        if (ACTION_LOGIN.equals(request.getAction())) {
            ArrayList<String> permissions = request.getStringArrayListExtra(EXTRA_PERMISSIONS);
            answer.putStringArrayListExtra(EXTRA_PERMISSIONS, permissions != null ? permissions : new ArrayList<String>());
            answer.putExtra(EXTRA_TOKEN, UUID.randomUUID().toString());
            answer.putExtra(EXTRA_USER_ID, USER_ID);
            setResult(RESULT_OK, answer);
        } else if (ACTION_SHARE.equals(request.getAction())) {
            if (request.getStringExtra(EXTRA_LINK) == null) {
                answer.putExtra(EXTRA_ERROR, "nothing to share");
            } else {
                answer.putExtra(EXTRA_POST_ID, USER_ID + "_" + UUID.randomUUID());
            }
            setResult(RESULT_OK, answer);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
