/*
 * Draws a track, tick marks, the selected span and two thumbs, mapping indices to x positions
 * inside the padding and thumb radius. A touch picks a thumb on down, and each down and move snaps
 * that thumb to the nearest tick. The listener hears of a drag only when an index changes, but
 * always hears of a setter call. The parent is asked not to intercept touches while dragging, so a
 * scrolling container does not take the gesture.
 */
package com.zendelix.framework.views.rangebar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zendelix.framework.util.DisplayUtils;

/**
 * A horizontal bar of evenly spaced ticks with two thumbs that snap to ticks; the left thumb never
 * passes the right one. Indices run from 0 to tickCount - 1.
 */
public class RangeBar extends View {

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Also insets the track at both ends, so thumbs on the first and last ticks are drawn fully
     * inside the view.
     */
    private final float thumbRadius;

    /**
     * Defaults give two ticks with the thumbs at both ends.
     */
    private int tickCount = 2;
    private int leftIndex;
    private int rightIndex = 1;
    /**
     * Chosen on ACTION_DOWN and kept for the whole gesture, so the dragged thumb never switches
     * mid-drag.
     */
    private boolean draggingLeft;
    private OnRangeBarChangeListener listener;

    public RangeBar(Context context) {
        this(context, null);
    }

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Falls back to dark grey when the theme defines no accent colour.
        TypedArray colors = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        int accent = colors.getColor(0, Color.DKGRAY);
        colors.recycle();

        thumbRadius = DisplayUtils.dpToPx(context, 10);
        barPaint.setColor(Color.LTGRAY);
        barPaint.setStrokeWidth(DisplayUtils.dpToPx(context, 2));
        rangePaint.setColor(accent);
        rangePaint.setStrokeWidth(DisplayUtils.dpToPx(context, 4));
    }

    /**
     * Sets the number of ticks and moves the thumbs to both ends.
     */
    public void setTickCount(int tickCount) {
        this.tickCount = tickCount;
        this.leftIndex = 0;
        // Thumbs are reset and the listener is notified even when the count is unchanged.
        this.rightIndex = tickCount - 1;
        invalidate();
        notifyListener();
    }

    /**
     * Moves the thumbs, clamped to the ticks and to left <= right, and tells the listener.
     */
    public void setThumbIndices(int leftIndex, int rightIndex) {
        this.leftIndex = clamp(leftIndex);
        // Clamping left first and then raising right to it keeps left <= right: (5, 2) on 4 ticks
        // gives 3 and 3.
        this.rightIndex = Math.max(this.leftIndex, clamp(rightIndex));
        invalidate();
        notifyListener();
    }

    public int getLeftIndex() {
        return leftIndex;
    }

    public int getRightIndex() {
        return rightIndex;
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height wraps the thumb diameter plus padding, and resolveSize lets an exact or at-most
        // spec override it; width takes what the parent offers.
        int height = resolveSize((int) (2 * thumbRadius) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The track runs through the vertical centre of the content area.
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float tickHalf = thumbRadius / 2;

        // Drawing order puts the accent span and thumbs over the grey track and ticks.
        canvas.drawLine(xOf(0), y, xOf(tickCount - 1), y, barPaint);
        for (int i = 0; i < tickCount; i++) {
            canvas.drawLine(xOf(i), y - tickHalf, xOf(i), y + tickHalf, barPaint);
        }
        canvas.drawLine(xOf(leftIndex), y, xOf(rightIndex), y, rangePaint);
        canvas.drawCircle(xOf(leftIndex), y, thumbRadius, rangePaint);
        canvas.drawCircle(xOf(rightIndex), y, thumbRadius, rangePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        int index = indexAt(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is taken; on a tie the one that can move towards the touch.
                float toLeft = Math.abs(event.getX() - xOf(leftIndex));
                float toRight = Math.abs(event.getX() - xOf(rightIndex));
                // For example, with both thumbs on tick 2, a touch at tick 1 has index < leftIndex
                // and takes the left thumb, while a touch at tick 3 takes the right.
                draggingLeft = toLeft < toRight || (toLeft == toRight && index < leftIndex);
                // Keeps a scrolling parent from intercepting the moves that follow.
                getParent().requestDisallowInterceptTouchEvent(true);
                // A tap jumps the chosen thumb straight to the touched tick.
                moveThumb(index);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveThumb(index);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveThumb(int index) {
        // The dragged thumb stops at the other one instead of passing it, and the other thumb
        // stays put.
        int newLeft = draggingLeft ? Math.min(index, rightIndex) : leftIndex;
        int newRight = draggingLeft ? rightIndex : Math.max(index, leftIndex);
        // Moves within the same tick change nothing and send no callback.
        if (newLeft != leftIndex || newRight != rightIndex) {
            leftIndex = newLeft;
            rightIndex = newRight;
            invalidate();
            notifyListener();
        }
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onRangeChanged(this, leftIndex, rightIndex);
        }
    }

    private float xOf(int index) {
        float start = getPaddingLeft() + thumbRadius;
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius;
        // Ticks are evenly spaced: with 300 px of usable width and 4 ticks they sit 0, 100, 200
        // and 300 px from start. A single tick sits at start.
        return tickCount > 1 ? start + width * index / (tickCount - 1) : start;
    }

    private int indexAt(float x) {
        float start = getPaddingLeft() + thumbRadius;
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius;
        // Before layout, or with no room left for the track, every touch maps to tick 0.
        if (tickCount < 2 || width <= 0) {
            return 0;
        }
        // Inverse of xOf, rounded to the nearest tick: 160 px from start on that width gives 1.6,
        // so tick 2. Positions beyond the ends clamp.
        return clamp(Math.round((x - start) / width * (tickCount - 1)));
    }

    private int clamp(int index) {
        // Keeps an index within 0 to tickCount - 1.
        return Math.max(0, Math.min(tickCount - 1, index));
    }
}
