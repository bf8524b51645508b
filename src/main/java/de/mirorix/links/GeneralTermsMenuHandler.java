/*
 * Opens the general terms in FragmentDisplayActivity as a TermsFragment with a fixed title and its
 * accept option hidden.
 */
package de.mirorix.links;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zendelix.eggental.R;

import de.mirorix.activities.FragmentDisplayActivity;
import de.mirorix.fragments.TermsFragment;

public class GeneralTermsMenuHandler extends UriHandler {

    public GeneralTermsMenuHandler () {
        super("menu://generalTerms");
    }

    @Override
    public Intent createIntent(Context context, String name, String uri) {
        Intent intent = new Intent(context, FragmentDisplayActivity.class);

        intent.putExtra("actionbar_title", context.getString(R.string.AGB));
        // The fragment is named by its class name, and FragmentDisplayActivity receives its
        // arguments through the "fragment_bundle" extra.
        intent.putExtra("fragment_class", TermsFragment.class.getName());

        // the terms are only shown here, without an accept option
        Bundle b = new Bundle();
        b.putBoolean("key_hide_accept", true);
        intent.putExtra("fragment_bundle", b);

        return intent;
    }
}
