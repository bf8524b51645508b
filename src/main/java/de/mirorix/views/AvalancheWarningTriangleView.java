package de.mirorix.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import de.mirorix.fragments.ResourceHelper;
import de.mirorix.resources.R;

/**
 * Displays a triangle in a themed color, with optional secondary elements like a label and a secondary triangle.
 */
public class AvalancheWarningTriangleView extends View
{
  /** @see #getMode() */
  private TriangleMode mode;

  /** @see #setRoundCorners(boolean) */
  private boolean      roundCorners;

  /** @see #setUseHalfViewWidth(boolean) */
  private boolean      useHalfViewWidth;

  /** @see #setMainColor(int) */
  private int          mainColor;

  /** @see #setSecondaryColor(int) */
  private int          secondaryColor;

  /** @see #setTextColor(int) */
  private int          textColor;

  /** @see #setAdditionalTextColor(int) */
  private int          additionalTextColor;

  /** @see #setMainText(String) */
  private String       mainText;

  /** @see #setSecondaryText(String) */
  private String       secondaryText;

  /** @see #setAdditionalText(String) */
  private String       additionalText;

  /** @see #onDraw(Canvas) */
  private Paint        paint;

  /** @see #onDraw(Canvas) */
  private Path         path;

  /** @see #drawTriangle(Canvas, float, float, int, float, Path, Paint, PathEffect, int) */
  private PathEffect   cornerEffect;

  /** @see #onDraw(Canvas) */
  private float        heightFactor;

  /** @see #onDraw(Canvas) */
  private int          viewWidth;

  /** @see #onDraw(Canvas) */
  private int          viewHeight;

  /**
   * Layout and label placement for the triangle. The ordinal of each constant is what the XML mode
   * attribute selects in the constructor, so reordering the constants changes which mode a layout
   * gets.
   */
  public static enum TriangleMode
  {
    /** Displays a single triangle with one inline label. */
    SINGLE,

    /** Displays two triangles with two inline labels. */
    SPLIT,

    /** Displays two triangles with three labels, the third aligned to the left side. */
    SPLIT_TEXT_LEFT,

    /** Displays two triangles with three labels, the third aligned to the right side. */
    SPLIT_TEXT_RIGHT;

    /**
     * Returns true for the modes {@link #SPLIT_TEXT_LEFT} and {@link #SPLIT_TEXT_RIGHT}.
     */
    public boolean isSplitText()
    {
      return this == SPLIT_TEXT_LEFT || this == SPLIT_TEXT_RIGHT;
    }
  }

  // region java constructors

  public AvalancheWarningTriangleView(Context context)
  {
    this(context, null);
  }

  public AvalancheWarningTriangleView(Context context, AttributeSet attrs)
  {
    this(context, attrs, 0);
  }

  public AvalancheWarningTriangleView(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);

    // Load custom parameters if we got an AttributeSet
    final TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.AvalanceWarningTriangleView, 0, 0);
    try
    {
      // The attribute value indexes values() directly. Any value outside 0..3 throws
      // ArrayIndexOutOfBoundsException during inflation.
      mode = TriangleMode.values()[ta.getInteger(4, 0)];

      roundCorners = ta.getBoolean(5, true);

      useHalfViewWidth = ta.getBoolean(9, false);

      mainColor = ta.getColor(2, 0xFFFF0000);

      secondaryColor = ta.getColor(6, 0xFFFF0000);

      textColor = ta.getColor(8, 0xFFFFFFFF);

      additionalTextColor = ta.getColor(1, 0xFF888888);

      mainText = ta.getString(3);
      if (mainText == null)
      {
        mainText = "";
      }

      secondaryText = ta.getString(7);
      if (secondaryText == null)
      {
        secondaryText = "";
      }

      // Unlike the two other labels, this one stays null when unset. onDraw uses null to skip the
      // third label and its separator line.
      additionalText = ta.getString(0);
    }
    finally
    {
      ta.recycle();
    }

    paint = new Paint();
    path = new Path();
    cornerEffect = null;
    // Height of an equilateral triangle per unit of side length, about 0.866. For example, a side
    // of 100 px gives a height of about 86.6 px.
    heightFactor = (float)Math.sqrt(3) / 2f;
    // A value of -1 marks that onSizeChanged has not run yet, and onDraw draws nothing until then.
    viewWidth = -1;
    viewHeight = -1;
  }

  // endregion

  // region View lifecycle

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh)
  {
    super.onSizeChanged(w, h, oldw, oldh);

    viewWidth = w;
    viewHeight = h;

    // We want to use the shorter side length, because that is what ends up used when squeezing to fit.
    if (roundCorners)
    {
      // In split text modes the triangle occupies width / 1.75 of the view, so the corner radius
      // follows that part. For example, a width of 350 and a height of 200 give 200, and the
      // radius becomes 30.
      w = mode.isSplitText() ? (int)(w / 1.75f) : w;
      w = w > h ? h : w; // Use height instead if width is larger

      // The corner effect is only created here. Changing setRoundCorners after the first layout
      // therefore has no effect on cornerEffect until the size changes again.
      cornerEffect = new CornerPathEffect(w * 0.15f);

      paint.setPathEffect(cornerEffect);
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    int w = getMeasuredWidth();
    int h = getMeasuredHeight();

    // If one of the measured dimensions is zero, use the other one for it.
    w = w != 0 ? w : h;
    // If both dimensions are zero, both stay zero and the view measures as 0x0.
    h = h != 0 ? h : w;

    // Use the shorter dimension as the view width
    w = w > h ? h : w;

    // Depending on the mode apply final size.
    if (mode.isSplitText())
    {
      // The view height is half the view width.

      setMeasuredDimension(w, w / 2);
    }
    else
    {
      // The view is a square, or half as high as wide if requested.

      setMeasuredDimension(w, useHalfViewWidth ? w / 2 : w);
    }
  }

  @Override
  public void onDraw(Canvas canvas)
  {
    // When the view is drawn before it has been sized, the method returns without drawing
    // anything.
    if (viewWidth == -1 || viewHeight == -1)
    {
      // Bail out if the view size is not known yet.
      return;
    }

    // Use the shorter side length, because that is what ends up used when squeezing to fit.
    int width = viewWidth != 0 ? viewWidth : viewHeight;
    // A zero dimension is replaced by the other one, matching onMeasure.
    int side = viewHeight != 0 ? viewHeight : viewWidth;

    // Adjust core dimensions depending on the mode
    // The view width is the full left+right triangle width, so divide by 1.75 to get the cut-off point.
    width = mode.isSplitText() ? (int)(width / 1.75f) : width;
    // The side length is the smaller of the triangle's horizontal space and the view height. For
    // example, a 200x100 view in a split text mode gives width 114 and side 100.
    side = width <= side ? width : side;

    // One quarter of the side length should be about right
    float textSize = side * 0.25f;

    // The height of an equilateral triangle with the side length "a" is sqrt(3) / 2 * a
    float height = heightFactor * side;

    // Setting x is easy for the default cases
    float x = width / 2f;

    // Setting y to half of the triangle height
    float y = height / 2f;

    // In SPLIT_TEXT_LEFT mode the triangle is aligned to the right edge of the view.
    if (mode == TriangleMode.SPLIT_TEXT_LEFT)
    {
      // This shift moves the triangle to the right edge, leaving the free space on the left for
      // the third label. For example, with viewWidth 200 and width 114, x goes from 57 to 143.
      x += viewWidth - width;
    }

    // Draw the background triangle
    drawTriangle(canvas, x, 0f, side, height, path, paint, cornerEffect, mainColor);

    // Draw text as needed
    switch (mode)
    {
      case SINGLE:

        drawCenteredText(canvas, x, y, textSize, mainText, paint, textColor);

        break;

      case SPLIT:
      case SPLIT_TEXT_LEFT:
      case SPLIT_TEXT_RIGHT:

        // Draw inner triangle
        int roofSize = (int)(side * 0.65f);
        float roofHeight = heightFactor * roofSize;
        drawInnerTriangle(canvas, x, 0f, roofSize, roofHeight, path, paint, cornerEffect, secondaryColor);

        // Draw main warning label
        float mainTextY = y + roofHeight / 3f;
        drawCenteredText(canvas, x, mainTextY, textSize, mainText, paint, textColor);

        // Draw secondary warning label
        float secondaryTextY = roofHeight / 2f;
        drawCenteredText(canvas, x, secondaryTextY, textSize, secondaryText, paint, textColor);

        // Draw third label and separator line when additionalText is set and we are in a split text mode
        if (mode.isSplitText() && additionalText != null)
        {
          float lineTextSize = side * 0.2f;

          // Measure the additional text with the label text size
          paint.setTextSize(lineTextSize);
          float secondaryTextWidth = paint.measureText(additionalText);

          // This is a baseline slightly above the separator line at roofHeight, so the label text
          // sits on the line.
          float labelTextY = roofHeight - lineTextSize / 3.5f;

          float lineLength;
          float lineX;
          float labelX;

          if (mode == TriangleMode.SPLIT_TEXT_RIGHT)
          {
            lineX = x - roofSize / 2f;
            // The line runs from the inner triangle's left base corner towards the right view
            // edge, stopping 5% short. The label's right end then aligns with the line's end.
            lineLength = (viewWidth - lineX) * .95f;
            labelX = lineX + lineLength - secondaryTextWidth;
          }
          else
          {
            lineX = x + roofSize / 2f;
            // A negative length draws the line leftwards from the inner triangle's right base
            // corner, covering 95% of the way to x = 0.
            lineLength = -(lineX * .95f);
            labelX = .05f * viewWidth;
          }

          // The stroke width scales with the inner triangle but never drops below 1 px.
          drawSeparatorLine(canvas, lineX, roofHeight, lineLength, Math.max(1f, roofSize / 50f), paint, additionalTextColor);

          drawLeftText(canvas, labelX, labelTextY, lineTextSize, additionalText, paint, additionalTextColor);
        }

        break;
    }
  }

  /**
   * Render an equilateral triangle on the canvas.
   * 
   * @param x The X position of the top point
   * @param y The Y position of the top point
   * @param a The side length
   * @param h The height of an equilateral triangle is sqrt(3) / 2 * a
   * @param paint The paint to use
   * @param cornerEffect The corner effect to use
   * @param color The color to use
   */
  private void drawTriangle(Canvas canvas, float x, float y, int a, float h, Path path, Paint paint, PathEffect cornerEffect, int color)
  {
    // The reset clears state left by the text and line helpers, which share this Paint, before it
    // is used for filling.
    paint.reset();
    paint.setStrokeWidth(0);
    paint.setStyle(Paint.Style.FILL_AND_STROKE);
    paint.setAntiAlias(true);

    path.reset();
    path.moveTo(x, y);
    path.lineTo(x + a / 2f, h);
    path.lineTo(x - a / 2f, h);
    path.close();

    if (cornerEffect != null)
    {
      paint.setPathEffect(cornerEffect);
    }
    paint.setColor(color);

    canvas.drawPath(path, paint);
  }

  /**
   * Render an inner equilateral triangle with certain dimensions calculated based on the main size.
   */
  private void drawInnerTriangle(Canvas canvas, float x, float y, int side, float height, Path path, Paint paint, PathEffect cornerEffect, int color)
  {
    drawTriangle(canvas, x, y, side, height, path, paint, cornerEffect, color);

    // The trapezoid below the inner triangle fills the band that rounding would leave between its
    // base and the labels. It is drawn without the corner effect, so its edges stay sharp.
    if (roundCorners)
    {
      // Extend the triangle downwards by a trapezoid in the same color
      paint.reset();
      paint.setStrokeWidth(0);
      paint.setStyle(Paint.Style.FILL_AND_STROKE);
      paint.setAntiAlias(true);
      paint.setColor(color);

      float side2 = side * .65f;
      float height2 = heightFactor * side2;

      path.reset();
      path.moveTo(x + side / 2f, height);
      path.lineTo(x - side / 2f, height);
      path.lineTo(x - side2 / 2f, y + height2);
      path.lineTo(x + side2 / 2f, y + height2);
      path.close();

      canvas.drawPath(path, paint);
    }
  }

  /**
   * Render centered text.
   * 
   * @param canvas The canvas
   * @param x The horizontal center
   * @param y The vertical center
   * @param textSize The text size to use
   * @param text The text itself
   * @param color The color to use
   */
  private void drawCenteredText(Canvas canvas, float x, float y, float textSize, String text, Paint paint, int color)
  {
    paint.reset();
    paint.setAntiAlias(true);
    paint.setPathEffect(null);
    paint.setColor(color);
    paint.setTypeface(Typeface.DEFAULT_BOLD);
    paint.setTextSize(textSize);

    float tw = paint.measureText(text);
    // Adding textSize / 1.5 to y turns the requested vertical centre into an approximate baseline,
    // so the text appears centred on y.
    canvas.drawText(text, x - tw / 2f, y + textSize / 1.5f, paint);
  }

  /**
   * Render a horizontal line.
   * 
   * @param canvas The canvas
   * @param x The horizontal start position
   * @param y The vertical position
   * @param length The length of the divider line
   * @param width The stroke width
   * @param color The color to use
   */
  private void drawSeparatorLine(Canvas canvas, float x, float y, float length, float width, Paint paint, int color)
  {
    paint.reset();
    paint.setAntiAlias(true);
    paint.setPathEffect(null);
    paint.setColor(color);
    paint.setStrokeWidth(width);
    canvas.drawLine(x, y, x + length, y, paint);
  }

  /**
   * Render text aligned to the left.
   * 
   * @param canvas the canvas
   * @param x the left text start
   * @param y the text baseline
   * @param textSize the text size to use
   * @param text the text itself
   * @param color the color to use
   */
  private void drawLeftText(Canvas canvas, float x, float y, float textSize, String text, Paint paint, int color)
  {
    paint.reset();
    paint.setAntiAlias(true);
    paint.setPathEffect(null);
    paint.setColor(color);
    paint.setTextSize(textSize);
    canvas.drawText(text, x, y, paint);
  }

  // endregion

  // region View parameters

  public TriangleMode getMode()
  {
    return mode;
  }

  public void setMode(TriangleMode mode)
  {
    this.mode = mode;
  }

  /**
   * Set true if the corners on the main triangle shape should be rounded.
   * 
   * @param roundCorners
   */
  public void setRoundCorners(boolean roundCorners)
  {
    this.roundCorners = roundCorners;
  }

  /**
   * Used in non-split modes.
   * Set true to make the view height half of the view width.
   * 
   * @param useHalfViewWidth
   */
  public void setUseHalfViewWidth(boolean useHalfViewWidth)
  {
    this.useHalfViewWidth = useHalfViewWidth;
  }

  public int getMainColor()
  {
    return mainColor;
  }

  public void setMainColor(int mainColor)
  {
    this.mainColor = mainColor;
  }

  public int getSecondaryColor()
  {
    return secondaryColor;
  }

  public void setSecondaryColor(int secondaryColor)
  {
    this.secondaryColor = secondaryColor;
  }

  public int getTextColor()
  {
    return textColor;
  }

  public void setTextColor(int textColor)
  {
    this.textColor = textColor;
  }

  public int getAdditionalTextColor()
  {
    return additionalTextColor;
  }

  public void setAdditionalTextColor(int additionalTextColor)
  {
    this.additionalTextColor = additionalTextColor;
  }

  public String getMainText()
  {
    return mainText;
  }

  public void setMainText(String mainText)
  {
    this.mainText = mainText;
  }

  public String getSecondaryText()
  {
    return secondaryText;
  }

  public void setSecondaryText(String secondaryText)
  {
    this.secondaryText = secondaryText;
  }

  public String getAdditionalText()
  {
    return additionalText;
  }

  public void setAdditionalText(String additionalText)
  {
    this.additionalText = additionalText;
  }

  // endregion

  // region Generate own content

  /**
   * Creates a View, loads in the given content and renders a Bitmap from the View
   * 
   * @param context The context to use for creating the temporary View
   * @param width The width of the image
   * @param height The height of the image
   * @param colors The values for the main and the optional secondary triangle
   * @return A bitmap version of the layout or null
   */
  public static Bitmap renderToBitmap(Context context, int width, int height, int[] colors)
  {
    if (colors == null || colors.length <= 0)
    {
      return null;
    }

    // Create view
    AvalancheWarningTriangleView view = new AvalancheWarningTriangleView(context);

    // Load data
    view.setTextColor(Color.WHITE);
    view.setMainColor(ResourceHelper.getColor(context, colors[0]));
    view.setMainText(ResourceHelper.getLevelText(colors[0]));

    if (colors.length > 1)
    {
      view.setMode(TriangleMode.SPLIT);
      view.setSecondaryColor(ResourceHelper.getColor(context, colors[1]));
      view.setSecondaryText(ResourceHelper.getLevelText(colors[1]));
    }

    // Measure and draw
    view.setDrawingCacheEnabled(true);
    // Measuring with EXACTLY still goes through onMeasure, which shrinks the result to a square,
    // or to half height. The bitmap can therefore be smaller than width x height.
    view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    view.buildDrawingCache();
    // A copy is taken before the drawing cache is destroyed, so the bitmap that is returned stays
    // valid afterwards.
    Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
    view.destroyDrawingCache();

    return bitmap;
  }

  // endregion
}
