package de.mirorix.share;

import android.content.Context;
import android.content.Intent;

import com.zendelix.eggental.R;

/**
 * Offers a prepared share text to the apps that can send plain text.
 */
public class ShareHelper2
{
    public static void showSharingOptions(Context context, String text)
    {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.Mit_Freunden_teilen)));
    }
}
