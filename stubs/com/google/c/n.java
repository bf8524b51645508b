// Stand-in for the obfuscated barcode result com.google.c.n (ZXing's Result under another name): wraps the served zxing core's Result.
package com.google.c;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

/** A decoded barcode: a() is its text, d() its format. */
public final class n {
    private final Result result;

    public n(Result result) {
        this.result = result;
    }

    public String a() {
        return result.getText();
    }

    public BarcodeFormat d() {
        return result.getBarcodeFormat();
    }
}
