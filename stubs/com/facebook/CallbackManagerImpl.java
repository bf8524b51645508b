// Part of the stand-in for the Facebook SDK (not served: the SDK does not resolve).
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/** The CallbackManager: one handler per request code, registered by LoginManager and the share dialog. */
public final class CallbackManagerImpl implements CallbackManager {

    /** The request codes of the SDK's screens: the login screen and the share dialog. */
    public enum RequestCodeOffset {
        Login,
        Share;

        public int toRequestCode() {
            // This stub uses a fixed base of 64206; the Facebook SDK adds a configurable offset,
            // which defaults to 64206.
            return 64206 + ordinal();
        }
    }

    public interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    private final Map<Integer, Callback> callbacks = new HashMap<>();

    CallbackManagerImpl() {
    }

    public void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = callbacks.get(requestCode);
        return callback != null && callback.onActivityResult(resultCode, data);
    }
}
