// Stand-in for the obfuscated camera scanner view b.a.a.b.a_2 (a QR code scanner view under another name; not served): no camera here, the decoding is handed on to the served zxing core.
package b.a.a.b;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * The scanner view: a() starts the preview, b() stops it, a(handler) resumes it after a result.
 * There is no camera: the preview frames come through onPreviewFrame (NV21, luminance first).
 * A frame with a barcode, while the preview runs, pauses it and hands the result to the result
 * handler on the main thread.
 */
public class a_2 extends FrameLayout {

    /** Gets each decoded barcode. */
    public interface a_3 {
        void a(Result result);
    }

    private final MultiFormatReader reader = new MultiFormatReader();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private a_3 resultHandler;
    private boolean previewing;

    public a_2(Context context) {
        super(context);
    }

    public void setResultHandler(a_3 resultHandler) {
        this.resultHandler = resultHandler;
    }

    /** startCamera. */
    public void a() {
        previewing = true;
    }

    /** stopCamera. */
    public void b() {
        previewing = false;
    }

    /** resumeCameraPreview. */
    public void a(a_3 resultHandler) {
        this.resultHandler = resultHandler;
        previewing = true;
    }

    /** A camera frame of width x height pixels; false when the preview is off or it has no barcode. */
    public boolean onPreviewFrame(byte[] data, int width, int height) {
        if (!previewing || resultHandler == null) {
            return false;
        }
        Result result;
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (NotFoundException e) {
            return false;
        } finally {
            reader.reset();
        }
        previewing = false;
        final a_3 handler = resultHandler;
        final Result decoded = result;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.a(decoded);
            }
        });
        return true;
    }
}
