/*
 * Counts constructions in the activity's private preferences and, on every tenth, requests a
 * fullscreen interstitial ad that is shown as soon as it has loaded.
 */
package de.mirorix.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdsFullscreenManager {

    private InterstitialAd interstitialAd;

    public AdsFullscreenManager(Activity activity) {
        SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
        // Counts how many times this manager was created for the activity, starting at 0 and reset
        // after each ad request.
        int launches = preferences.getInt("AdsFullscreenManagerLaunchCounter", 0);

        // every tenth launch shows an interstitial and resets the counter
        if (++launches >= 10) {
            loadInterstitial(activity);
            launches = 0;
        }

        preferences.edit().putInt("AdsFullscreenManagerLaunchCounter", launches).commit();
    }

    private void loadInterstitial(Activity activity) {
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                AppLog.error(getClass(), "Failed to receive. Error code: " + errorCode);
            }

            @Override
            public void onAdLoaded() {
                // The ad is shown right after it loads. If loading fails, only the error code is
                // logged and nothing is shown.
                interstitialAd.show();
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

}
