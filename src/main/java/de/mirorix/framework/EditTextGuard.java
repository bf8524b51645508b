/*
 * Makes EditText fields ignore long presses, double taps and any touch-down that comes less than
 * 500 ms after the previous one, on releases before Android M only. All fields guarded by one
 * instance send their touches through a single GestureDetector created lazily, so they share one
 * debounce timer.
 */
package de.mirorix.framework;

import android.content.Context;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class EditTextGuard {

    private Context context;
    private GestureDetector detector;


    public EditTextGuard(Context context) {
        this.context = context;
    }

    // below Android M: disables long-press and swallows double taps and rapid repeated touches

    public void guardEditText(EditText editText) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            editText.setLongClickable(false);
            editText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true consumes the event so the EditText never sees it, and false
                    // lets its normal touch handling go on.
                    return getDetector().onTouchEvent(event);
                }
            });
        }
    }

    private GestureDetector getDetector() {
        if(detector == null) {
            detector = new GestureDetector(context, new DebounceListener());
        }
        return detector;
    }

    private class DebounceListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * The field starts at 0, so the first touch's difference is the whole current clock value
         * and that touch always passes.
         */
        private long lastDownTime = 0;

        @Override
        public boolean onDown(MotionEvent e) {
            long now = System.currentTimeMillis();
            long diff = now - lastDownTime;
            // The time is stored even for touches that are swallowed. With touch-downs at 0, 300
            // and 700 ms, both the second and the third are consumed.
            lastDownTime = now;

            // SimpleOnGestureListener.onDown returns false, so a touch outside the window is
            // passed on to the field.
            return diff < 500 || super.onDown(e);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return true;
        }

    }

}
