/*
 * A single-layer LayerDrawable that tints its drawable with a MULTIPLY color filter, using the
 * pressed color while the state holds state_pressed and the normal color otherwise. All
 * constructors lead to the four-argument one, which turns color resource ids into colors. The
 * constructors without colors take them from the content provider's pressed and normal colors.
 */
package de.mirorix.images;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.content.ContextCompat;

import de.mirorix.application.AppSettings;
import de.mirorix.application.MyApplication;

public class TintedLayerDrawable extends LayerDrawable {

    private int pressedColor;
    private int normalColor;


    public TintedLayerDrawable(int drawableId) {
        this(ContextCompat.getDrawable(MyApplication.getAppContext(), drawableId));
    }

    public TintedLayerDrawable(int drawableId, int pressedColor, int normalColor) {
        this(ContextCompat.getDrawable(MyApplication.getAppContext(), drawableId), pressedColor, normalColor);
    }

    public TintedLayerDrawable(Drawable drawable) {
        this(drawable, AppSettings.getContentProvider().getPressedColor(), AppSettings.getContentProvider().getNormalColor());
    }

    public TintedLayerDrawable(Drawable drawable, int pressedColor, int normalColor) {
        // mutate gives this drawable its own state, so the color filter does not change other
        // users of the same resource.
        super(new Drawable[]{drawable.mutate()});

        this.pressedColor = ContextCompat.getColor(MyApplication.getAppContext(), pressedColor);
        this.normalColor = ContextCompat.getColor(MyApplication.getAppContext(), normalColor);

        drawable.setColorFilter(this.normalColor, PorterDuff.Mode.MULTIPLY);
    }

    @Override
    public boolean isStateful() {
        // With equal colors the tint never changes, so state handling is left to LayerDrawable.
        return pressedColor != normalColor;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        boolean stateChanged = true;

        if (isStateful()) {
            Drawable drawable = super.getDrawable(0);

            for (int state1 : state) {
                // Any pressed entry in the state set wins and stops the loop, and the method
                // reports a change.
                if (state1 == android.R.attr.state_pressed) {
                    drawable.setColorFilter(this.pressedColor, PorterDuff.Mode.MULTIPLY);
                    return stateChanged;
                }
            }

            drawable.setColorFilter(normalColor, PorterDuff.Mode.MULTIPLY);

        } else {
            stateChanged = super.onStateChange(state);
        }

        return stateChanged;
    }
}
