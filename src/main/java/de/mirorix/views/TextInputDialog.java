/*
 * Builds and shows a single-line text prompt in one call chain. create fixes the context and
 * listener, the setters record resource ids and an optional validator, and show builds the
 * AlertDialog from them. A title or error id of 0 means none. The positive button's click handler
 * is replaced after showing, so it runs the validator itself and dismisses only on acceptance,
 * while the negative button just closes.
 */
package de.mirorix.views;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

/**
 * A dialog asking for one line of text. The text goes to the {@link OnInputListener} when the
 * positive button is pressed and the validator accepts it; otherwise the validation error is shown
 * on the input and the dialog stays open.
 */
public class TextInputDialog {

	public interface OnInputListener {

		void onInput(String text);
	}

	public interface InputValidator {

		boolean isValid(String text);
	}

	private final Context context;
	private final OnInputListener listener;
	/**
	 * Null means every text, including an empty one, is accepted.
	 */
	private InputValidator validator;
	private int titleRes;
	private int positiveButtonRes = android.R.string.ok;
	/**
	 * With 0 a rejected input stays silent: the dialog stays open but shows no error.
	 */
	private int validationErrorRes;

	private TextInputDialog(Context context, OnInputListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public static TextInputDialog create(Context context, OnInputListener listener) {
		return new TextInputDialog(context, listener);
	}

	public TextInputDialog setValidator(InputValidator validator) {
		this.validator = validator;
		return this;
	}

	public TextInputDialog setTitle(int titleRes) {
		this.titleRes = titleRes;
		return this;
	}

	public TextInputDialog setPositiveButton(int textRes) {
		this.positiveButtonRes = textRes;
		return this;
	}

	public TextInputDialog setValidationError(int errorRes) {
		this.validationErrorRes = errorRes;
		return this;
	}

	public AlertDialog show() {
		final EditText input = new EditText(context);
		input.setSingleLine(true);
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setView(input)
				.setPositiveButton(positiveButtonRes, null)
				.setNegativeButton(android.R.string.cancel, null);
		if (titleRes != 0) {
			builder.setTitle(titleRes);
		}
		final AlertDialog dialog = builder.show();
		// Set after show, so an invalid input does not close the dialog.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is passed untrimmed, so the validator and listener see leading or
				// trailing spaces as typed.
				String text = input.getText().toString();
				if (validator != null && !validator.isValid(text)) {
					if (validationErrorRes != 0) {
						input.setError(context.getString(validationErrorRes));
					}
					return;
				}
				// Dismissed before onInput, so the listener runs with the dialog already closed.
				dialog.dismiss();
				listener.onInput(text);
			}
		});
		// Returned so the caller can keep or dismiss the shown dialog.
		return dialog;
	}
}
