// Stand-in for Google Play services Ads' AdRequest (not served: an ad service).
package com.google.android.gms.ads;

public final class AdRequest {
    /** The ad server answered with no ad: what every request gets here. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
