// Stand-in for the Facebook SDK's ShareLinkContent under its obfuscated name com.facebook.e.b.c_2 (not served: the SDK does not resolve).
package com.facebook.e.b;

import android.net.Uri;

/** A link to share with an optional text; built by c_2.a_2. */
public final class c_2 {
    private final Uri contentUrl;
    private final String quote;

    private c_2(a_2 builder) {
        this.contentUrl = builder.contentUrl;
        this.quote = builder.quote;
    }

    public Uri getContentUrl() {
        return contentUrl;
    }

    public String getQuote() {
        return quote;
    }

    /** The builder: a(Uri) sets the link, e(String) the text, a() builds. */
    public static final class a_2 {
        private Uri contentUrl;
        private String quote;

        public a_2() {
        }

        public a_2 a(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public a_2 e(String quote) {
            this.quote = quote;
            return this;
        }

        public c_2 a() {
            return new c_2(this);
        }
    }
}
