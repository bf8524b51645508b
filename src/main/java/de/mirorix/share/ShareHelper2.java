/*
 * A static entry point with two paths. Without a configured Facebook id it goes straight to the
 * system chooser. Otherwise it first shows a two-item dialog that asks whether to post to Facebook
 * or to share with friends. Both paths use the same text, and the Facebook path also passes a link
 * taken from that text.
 */
package de.mirorix.share;

import android.content.Context;
import android.content.Intent;
import android.util.Patterns;

import com.zendelix.eggental.R;
import com.zendelix.framework.dialog.AlertDialogFragment;
import com.zendelix.framework.dialog.DialogResults;

import de.mirorix.activities.BaseActivity;
import de.mirorix.application.AppSettings;
import de.mirorix.tools.CollectorTexts;
import de.mirorix.views.DialogListeners;

import java.util.Arrays;
import java.util.regex.Matcher;

/**
 * Offers a prepared share text to the apps that can send plain text. An app with a Facebook id
 * offers Facebook first (FacebookSharer), with the text's first web address as the shared link.
 */
public class ShareHelper2
{
    public static void showSharingOptions(final BaseActivity activity, final String text)
    {
        if (!AppSettings.hasFacebookId())
        {
            showChooser(activity, text);
            return;
        }
        activity.showDialog(AlertDialogFragment.newBuilder().setTitle(R.string.Weiterempfehlen)
                .setItems(Arrays.asList(activity.getString(R.string.Auf_Facebook_veröffentlichen), activity.getString(R.string.Mit_Freunden_teilen)))
                .setNegativeButton(R.string.Abbrechen).setCancelable(true),
            DialogListeners.wrap(new DialogResults.ResultHandler() {
                @Override
                public boolean onResult(int requestCode, DialogResults.ButtonAction action, Intent result) {
                    // Item 0 is the Facebook entry and item 1 is the chooser, matching the order
                    // given to setItems. Cancelling or pressing the negative button does nothing.
                    if (action == DialogResults.ButtonAction.ITEM_SELECTED && DialogResults.getSelectedIndex(result) == 0) {
                        // Only the first match of Android's WEB_URL pattern is used; when nothing
                        // matches, the link passed on is null.
                        Matcher link = Patterns.WEB_URL.matcher(text);
                        new FacebookSharer(activity).share(new ShareData(new CollectorTexts.Facebook(text, link.find() ? link.group() : null)));
                    } else if (action == DialogResults.ButtonAction.ITEM_SELECTED) {
                        showChooser(activity, text);
                    }
                    // The result always counts as consumed, whatever the user chose.
                    return true;
                }
            }));
    }

    private static void showChooser(Context context, String text)
    {
        // ACTION_SEND with type text/plain reaches every app that accepts plain text, and
        // createChooser always shows the picker, even when a default app is set.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.Mit_Freunden_teilen)));
    }
}
