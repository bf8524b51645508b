/*
 * Wraps an EditText inflated from a layout together with a clear button and an inline label, and
 * acts as the text watcher, focus listener and click handler for its own children. Text changes,
 * clear clicks and the search IME action are each forwarded to every registered listener in the
 * order they were added, passing the window token and the view's tag as a String. The clear button
 * is kept visible only while the input holds text, and a focus change also hides it when the input
 * loses focus.
 */
package de.mirorix.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendelix.eggental.R;
import com.zendelix.framework.util.DisplayUtils;

import de.mirorix.helpers.AppLog;

import java.util.ArrayList;
import java.util.List;

public class ClearableEditText extends FrameLayout implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener
{

  private EditText                         input;
  private ImageView                        clearButton;
  private TextView                         inlineLabel;
  private List<ClearableEditTextListener>  listeners;

  public ClearableEditText(final Context context)
  {
    this(context, null);
  }

  public ClearableEditText(final Context context, final AttributeSet attrs)
  {
    this(context, attrs, 0);
  }

  public ClearableEditText(final Context context, final AttributeSet attrs, final int defStyle)
  {
    super(context, attrs, defStyle);
    AppLog.error(getClass(), "Constructor called");

    // The hint is read from index 7 and the left drawable from index 2 of the shared Common
    // styleable, and that array is recycled before the second lookup.
    TypedArray ta = getContext().obtainStyledAttributes(attrs, de.mirorix.resources.R.styleable.Common);
    final String hint = ta.getString(7);
    final Drawable drawable = ta.getDrawable(2);
    ta.recycle();
    // A separate lookup for the platform imeOptions attribute alone; the default of -1 marks it as
    // unset, so the input keeps its own IME options.
    ta = getContext().obtainStyledAttributes(attrs, new int[]
    { android.R.attr.imeOptions });
    final int imeOptions = ta.getInteger(0, -1);
    ta.recycle();

    // Must exist before the input gets this view as a text watcher, because every text change
    // iterates this list.
    listeners = new ArrayList<ClearableEditText.ClearableEditTextListener>();

    LayoutInflater.from(context).inflate(R.layout.clearable_edittext, this, true);
    inlineLabel = (TextView)findViewById(R.id.clearable_edittext_inlinelabel);
    input = (EditText)findViewById(R.id.clearable_edittext_input);
    input.setOnFocusChangeListener(this);
    input.addTextChangedListener(this);
    input.setOnEditorActionListener(new TextView.OnEditorActionListener()
    {
      @Override
      public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event)
      {
        // Only the search action is consumed and reported as a submit; any other action returns
        // false so the default editor handling still runs.
        if (actionId == EditorInfo.IME_ACTION_SEARCH)
        {
          notifyEditorAction(v);
          return true;
        }
        else
        {
          return false;
        }
      }
    });

    if (hint != null)
    {
      input.setHint(hint);
    }
    if (drawable != null)
    {
      // setCompoundDrawables uses the drawable's own bounds, so it is sized to 25dp before being
      // attached on the left.
      DisplayUtils.setDrawableWidthDp(getContext(), drawable, 25);
      input.setCompoundDrawables(drawable, null, null, null);
    }
    if (imeOptions != -1)
    {
      input.setImeOptions(imeOptions);
    }

    clearButton = (ImageView)findViewById(R.id.clearable_edittext_clear);
    clearButton.setOnClickListener(this);
  }

  /**
   * Adds rather than replaces, and skips a listener that is already registered, so repeated calls
   * never cause duplicate notifications.
   */
  public void setListener(final ClearableEditTextListener listener)
  {
    if (!listeners.contains(listener))
    {
      listeners.add(listener);
    }
  }

  public void setInlineText(final int resId)
  {
    inlineLabel.setVisibility(View.VISIBLE);
    inlineLabel.setText(resId);
    // Also resets the top and bottom padding to zero, with 40dp on the left and 50dp on the right.
    input.setPadding(DisplayUtils.dpToPxRounded(getContext(), 40f), 0, DisplayUtils.dpToPxRounded(getContext(), 50f), 0);
  }

  public void setInlineTextSize(final int unit, final float size)
  {
    // Changes the input's text size, not the label's.
    input.setTextSize(unit, size);
  }

  public void setHint(final int hint)
  {
    input.setHint(hint);
  }

  public void setHint(final String hint)
  {
    input.setHint(hint);
  }

  public void setImeOptions(final int options)
  {
    input.setImeOptions(options);
  }

  public void setText(final String text)
  {
    input.setText(text);
  }

  public void setInputType(final int type)
  {
    input.setInputType(type);
  }

  public void setSelection(final int index)
  {
    input.setSelection(index);
  }

  public void clearText()
  {
    // Goes through the click handler so listeners get onClear exactly as for a tap on the button.
    onClick(clearButton);
  }

  public String getText()
  {
    // Never returns null; empty or missing text yields an empty string.
    return input.getText() != null && input.getText().length() > 0 ? input.getText().toString() : "";
  }

  @Override
  public void onFocusChange(final View v, final boolean hasFocus)
  {
    clearButton.setVisibility(hasFocus && input.getText().length() > 0 ? View.VISIBLE : View.GONE);
  }

  @Override
  public void onClick(final View v)
  {
    // Clearing runs afterTextChanged first, so listeners receive onTextChanged2 and the button is
    // hidden before onClear arrives.
    input.setText("");
    notifyClear();
  }

  @Override
  public void afterTextChanged(final Editable s)
  {
    notifyTextChanged();
    clearButton.setVisibility(s.toString().length() == 0 ? View.GONE : View.VISIBLE);
  }

  @Override
  public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after)
  {};

  @Override
  public void onTextChanged(final CharSequence s, final int start, final int before, final int count)
  {};

  private void notifyEditorAction(final TextView input)
  {
    for (final ClearableEditTextListener listener : listeners)
    {
      if (listener != null)
      {
        // The view's tag must be a String or null because of this cast.
        listener.onSubmit(getWindowToken(), (String)getTag(), getText());
      }
    }
  }

  private void notifyTextChanged()
  {
    for (final ClearableEditTextListener listener : listeners)
    {
      if (listener != null)
      {
        listener.onTextChanged2();
      }
    }
  }

  private void notifyClear()
  {
    for (final ClearableEditTextListener listener : listeners)
    {
      if (listener != null)
      {
        listener.onClear(getWindowToken(), (String)getTag());
      }
    }
  }

  public interface ClearableEditTextListener
  {
    public void onTextChanged2();

    public void onClear(IBinder callingWindowToken, String tag);

    public void onSubmit(IBinder callingWindowToken, String tag, String text);
  }
}
