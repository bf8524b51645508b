// Stand-in for Google Play services' Api (not served: Play services live on a device).
package com.google.android.gms.common.api;

/** Names one Play services API a GoogleApiClient is built with. */
public final class Api<O extends Api.ApiOptions> {

    public interface ApiOptions {
        /** Options that may be left out when the API is added. */
        interface NotRequiredOptions extends ApiOptions {
        }

        /** The options of an API that takes none. */
        final class NoOptions implements NotRequiredOptions {
            private NoOptions() {
            }
        }
    }

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
