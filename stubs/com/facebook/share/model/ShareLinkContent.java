// Stand-in for the Facebook SDK's ShareLinkContent (not served: the SDK does not resolve).
package com.facebook.share.model;

import android.net.Uri;

/** A link to share with an optional text; built by ShareLinkContent.Builder. */
public final class ShareLinkContent {
    private final Uri contentUrl;
    private final String quote;

    private ShareLinkContent(Builder builder) {
        this.contentUrl = builder.contentUrl;
        this.quote = builder.quote;
    }

    public Uri getContentUrl() {
        return contentUrl;
    }

    public String getQuote() {
        return quote;
    }

    /** The builder: setContentUrl sets the link, setQuote the text, build builds. */
    public static final class Builder {
        private Uri contentUrl;
        private String quote;

        public Builder() {
        }

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder setQuote(String quote) {
            this.quote = quote;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
