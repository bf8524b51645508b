/*
 * Builds an email Intent for sending feedback. It uses the configured recipient and subject, falls
 * back to a subject made from a fixed text and the app name, and fills the body with device
 * information from the API client.
 */
package de.mirorix.links;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.zendelix.eggental.R;

import de.mirorix.api.ApiClient;
import de.mirorix.application.MyApplication;

public final class FeedbackMenuHandler extends UriHandler {

    public FeedbackMenuHandler() {
        super("menu://feedback");
    }

    @Override
    public Intent createIntent(Context context, String name, String uri) {
        String recipient = MyApplication.getResourceString(R.string.feedback_recipient);
        String subject = null;
        // The subject resource may be absent. A missing subject leaves it null, and the fallback
        // below replaces it.
        try {
            subject = MyApplication.getResourceString(R.string.feedback_subject);
        } catch (Resources.NotFoundException ex) {
            // no configured subject, the default one is used below
        }

        // An empty configured subject also triggers the fallback, which joins the "Feedback for"
        // text with the app name.
        if (subject == null || subject.equals("")){
            subject = MyApplication.getResourceString(R.string.Feedback_fuer_).concat(MyApplication.getResourceString(R.string.app_name));
        }
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {recipient});
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        // The body starts with two blank lines and a device-info heading, followed by the device
        // details and a newline.
        intent.putExtra(android.content.Intent.EXTRA_TEXT, "\n\nGeräteinformationen:\n".concat(ApiClient.getInstance(context).getDeviceInfo().concat("\n")));
        // The message/rfc822 type limits the chooser to apps that handle email.
        intent.setType("message/rfc822");

        return intent;
    }
}
