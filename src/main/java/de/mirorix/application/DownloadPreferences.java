/*
 * Tracks download prompts and pause state in the shared store. The presence of the DownloadPaused
 * key, not its value, marks a download as started.
 */
package de.mirorix.application;

import android.content.Context;

import com.zendelix.framework.preferences.BasePreferences;

public class DownloadPreferences extends BasePreferences {

	public DownloadPreferences(Context context) {
		super(context, "ApplicationPreferences");
	}


	/**
	 * Stored inverted as DontAskAgain, so an unset key means asking again.
	 */
	public boolean shouldAskAgain(){
		return !getBoolean("DontAskAgain", false);
	}

	public void setShouldAskAgain(boolean b){
		putBoolean("DontAskAgain", !b);
	}


	public boolean shouldShowIntro() {
		return getBoolean("showIntro", true);
	}

	public void setShouldShowIntro(boolean showIntro) {
		putBoolean("showIntro", showIntro);
	}

	public int getPausedFileIndex(){
		return getInt("DownloadPaused", 0);
	}
	public boolean isAudioDownloadStarted(){
		return contains("DownloadPaused");
	}
	public void setPausedFileIndex(int i){
		putInt("DownloadPaused", i);
	}
	/**
	 * Clears the paused index, so isAudioDownloadStarted becomes false, and stores DontAskAgain as
	 * true.
	 */
	public void resumeDownload(){
		resetPausedFileIndex();
		setShouldAskAgain(false);
	}
	public void resetPausedFileIndex(){
		remove("DownloadPaused");
	}
}
