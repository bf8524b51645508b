// Stand-in for the Facebook SDK's CallbackManager (not served: the SDK does not resolve).
package com.facebook;

import android.content.Intent;

/** Routes the activity results of the SDK's login and share screens to their callbacks. */
public interface CallbackManager {

    /** True when the result belonged to a registered login or share. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
