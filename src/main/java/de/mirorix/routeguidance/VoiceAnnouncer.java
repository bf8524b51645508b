/*
 * Speaks guidance phrases through the platform TextToSpeech engine while holding transient audio
 * focus that lets other audio duck. initialize must be called before announce or isSpeaking, since
 * it creates the engine and the phrase formatter. Speech only happens after onInit reports success
 * and while voice is enabled in the region preferences. Audio focus is requested before each
 * utterance and given up in the completion callbacks. The static helpers build the engine's
 * check-data and install-data intents and test whether they resolve.
 */
package de.mirorix.routeguidance;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import com.zendelix.framework.util.StringUtils;

import de.mirorix.application.MyApplication;
import de.mirorix.application.Services;
import de.mirorix.format.DistanceFormatter;
import de.mirorix.format.FormatterFactory;

import java.util.HashMap;
import java.util.Locale;

public class VoiceAnnouncer implements AudioManager.OnAudioFocusChangeListener, TextToSpeech.OnInitListener {

	private Context context;

	private TextToSpeech tts;
	private AudioManager audioManager;
	private DistanceFormatter phraseBuilder;

	/**
	 * Set only by onInit on success and cleared by shutdownTts.
	 */
	private boolean ready;

	public VoiceAnnouncer(Context context) {
		this.context = context;
		ready = false;
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	public void initialize() {
		phraseBuilder = FormatterFactory.getInstance(context).getDistanceFormatter();
		tts = new TextToSpeech(context, this);
		// Below API 15 only the completion listener exists; it has no error callback, so there
		// focus is only released on completion.
		if (Build.VERSION.SDK_INT < 15) {
			// older API levels only offer the completion listener
			tts.setOnUtteranceCompletedListener(
					new TextToSpeech.OnUtteranceCompletedListener() {
						@Override
						public void onUtteranceCompleted(String utteranceId) {
							audioManager.abandonAudioFocus(VoiceAnnouncer.this);
						}
					}
			);
		} else {
			tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
				@Override
				public void onStart(String utteranceId) {

				}

				@Override
				public void onDone(String utteranceId) {
					audioManager.abandonAudioFocus(VoiceAnnouncer.this);
				}

				@Override
				public void onError(String utteranceId) {
					audioManager.abandonAudioFocus(VoiceAnnouncer.this);
				}
			});
		}
	}

	public void shutdownTts() {
		ready = false;
		if (tts != null)
			tts.shutdown();
	}

	@Override
	public void onInit(int status) {
		ready = (status == TextToSpeech.SUCCESS);
		if (!ready) {
			Log.e(getClass().getName(), "Error while initializing tts engine");
		} else {
			// The default locale is applied only when it is fully available; other results, such
			// as a country-only match, keep the engine's language.
			if (tts.isLanguageAvailable(Locale.getDefault()) == TextToSpeech.LANG_AVAILABLE)
				tts.setLanguage(Locale.getDefault());
		}
	}

	@SuppressLint("NewApi")
	public boolean speak(String text) {
		// Returns false without touching audio focus when the engine is not ready or voice is
		// disabled.
		if (ready && Services.getRegionPreferences().isVoiceEnabled()) {
			audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				// The text doubles as the utterance ID so the completion callbacks fire.
				HashMap<String, String> params = new HashMap<String, String>();
				params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, text);
				// QUEUE_FLUSH drops any phrase still queued or speaking, so the newest
				// announcement replaces older ones.
				tts.speak(text, TextToSpeech.QUEUE_FLUSH, params);
			} else {
				tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, text);
			}
			return true;
		}
		return false;
	}


	public boolean announce(float distance, float speed, String prompt) {
		final String announce = phraseBuilder.buildPhrase(distance, speed, prompt);
		// A blank phrase from the formatter is not spoken and yields false.
		return StringUtils.isNotBlank(announce) && speak(announce);
	}

	public boolean isSpeaking() {
		return tts.isSpeaking();
	}

	@Override
	public void onAudioFocusChange(int focusChange) {

	}

	public static boolean canCheckTtsData(Context context) {
		// True when some installed activity can handle the check-data intent.
		return MyApplication.isIntentResolvable(context, createCheckDataIntent());
	}

	public static boolean canInstallTtsData(Context context) {
		return MyApplication.isIntentResolvable(context, createInstallDataIntent());
	}

	public static Intent createCheckDataIntent() {
		return new Intent("android.speech.tts.engine.CHECK_TTS_DATA");
	}

	public static Intent createInstallDataIntent() {
		return new Intent("android.speech.tts.engine.INSTALL_TTS_DATA");
	}


}
