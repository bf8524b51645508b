/*
 * Shares content through FacebookActivity and reports the outcome. The constructor registers a
 * receiver for the result broadcast. share remembers the data and starts the activity with the
 * data's extras. A positive result shows a toast and records the share for the remembered tour or
 * POI; any other result shows an error toast.
 */
package de.mirorix.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zendelix.async.ThreadUtils;
import com.zendelix.eggental.R;
import com.zendelix.facebook.FacebookActivity;

import de.mirorix.tracing.AspectTracker;
import de.mirorix.tracing.AspectX;

public class FacebookSharer
{
    private Context context;
    /**
     * Kept until the result broadcast arrives. Its tour or POI is null when the data was built
     * from Facebook texts.
     */
    private ShareData pendingData;

    public FacebookSharer(Context context)
    {
        this.context = context;
        context.registerReceiver(new FacebookResultReceiver(), new IntentFilter("com.zendelix.facebook"));
    }

    public void share(ShareData data)
    {
        this.pendingData = data;

        Intent myIntent = new Intent(context, FacebookActivity.class);
        myIntent.putExtra("Content", data.getExtras());
        context.startActivity(myIntent);
    }

    private class FacebookResultReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // A missing result extra counts as failure.
            if (intent.getBooleanExtra("result", false))
            {
                ThreadUtils.showToastResource(FacebookSharer.this.context, R.string.Inhalt_geteilt_Facebook);
                AspectTracker.getInstance().trackAspect2(AspectX.SHARED_FACEBOOK, pendingData.getTourOrPoi());
            }
            else
            {
                ThreadUtils.showToastResource(FacebookSharer.this.context, R.string.Beim_Senden_der_Daten_trat_ein_Fehler_auf_);
            }
        }
    }
}
