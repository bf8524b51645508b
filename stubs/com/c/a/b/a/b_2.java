// Stand-in for the obfuscated image loader com.c.a (Universal Image Loader under other names; not served under these names): FailReason, of the served universal-image-loader.
package com.c.a.b.a;

import com.nostra13.universalimageloader.core.assist.FailReason;

/** Why a load failed; a() is the cause. */
public class b_2 extends FailReason {

    public b_2(FailReason reason) {
        super(reason.getType(), reason.getCause());
    }

    public Throwable a() {
        return getCause();
    }
}
