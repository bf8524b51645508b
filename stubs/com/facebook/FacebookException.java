// Stand-in for the Facebook SDK's FacebookException (not served: the SDK does not resolve).
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
