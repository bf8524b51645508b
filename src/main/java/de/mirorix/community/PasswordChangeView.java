/*
 * Password screen callbacks: passwords submitted as a Bundle, terms reading, and progress.
 */
package de.mirorix.community;

import android.os.Bundle;

import de.mirorix.framework.ProgressCallback;

public interface PasswordChangeView extends ProgressCallback {
	public void onPasswordSubmit(Bundle passwords);

	public void onReadTerms();
}
