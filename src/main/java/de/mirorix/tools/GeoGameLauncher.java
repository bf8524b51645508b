/*
 * Runs geogames with static helpers. It starts a game, loading it first if it is not stored yet,
 * and keeps the current station, answered state, solution and mail flag in the game's
 * GamePreferences. While a station is open, a proximity alert bound through the local service
 * marks it reached when the user gets there. The answer helpers advance to the next station or
 * solve the game, then show the solution in a dialog. Only one station alert exists at a time,
 * held in a static field and cancelled before it is replaced.
 */
package de.mirorix.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.zendelix.async.ParallelTask;
import com.zendelix.eggental.R;

import de.mirorix.activities.BaseActivity;
import de.mirorix.api.ApiClient;
import de.mirorix.application.AppSettings;
import de.mirorix.application.GamePreferences;
import de.mirorix.application.PermissionRequester;
import de.mirorix.location.LocalService;
import de.mirorix.location.ProximityAlert;
import de.mirorix.location.ProximityServiceConnection;
import de.mirorix.objects.GeoGame;
import de.mirorix.objects.TourOrPoi;

import java.util.Collections;
import java.util.HashSet;

/**
 * Runs a geogame from its links: starts it at its first station, and answers the stations' quiz
 * (right, wrong, skipped, final) with the solution so far. The state is kept in the game's
 * {@link GamePreferences}.
 */
public class GeoGameLauncher {

	/** The alert over the current station of the game played last. */
	private static ProximityServiceConnection stationAlert;

	/**
	 * Starts (or continues) the game with the given id and opens its page.
	 */
	public static void startGeoGame(final BaseActivity context, final String gameId) {
		final ApiClient apiClient = ApiClient.getInstance(context);
		// A stored game starts at once. Otherwise it is loaded on a plain thread and the result is
		// handed back to the UI thread.
		GeoGame game = apiClient.getGeoGame(gameId);
		if (game != null) {
			start(context, game);
			return;
		}
		// not stored yet: load it first
		new Thread(new Runnable() {
			@Override
			public void run() {
				final GeoGame loaded = apiClient.loadGeoGame(gameId);
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A failed load shows an error. A loaded game starts only if the activity
						// is still alive, because it may have closed during the load.
						if (loaded == null) {
							context.showErrorMessage(R.string.Beim_Laden_der_Daten_trat_ein_Fehler_auf_);
						} else if (context.isAlive()) {
							start(context, loaded);
						}
					}
				});
			}
		}).start();
	}

	private static void start(final BaseActivity context, final GeoGame game) {
		GamePreferences preferences = new GamePreferences(context, game.getId());
		// Only a game neither started nor solved is reset to its first station. Passing null asks
		// the game for the station after none, which is the first.
		if (!preferences.hasGameStarted() && !preferences.isQuizAnswered()) {
			preferences.reset();
			preferences.setCurrentStation(game.getNextStationId(null));
		}
		preferences.startGame();
		// The game page and the station watch start only after the location permission request
		// finishes.
		context.requestPermissions(PermissionRequester.Permission.LOCATION, new PermissionRequester.OnFinishedListener() {
			@Override
			public void onFinished() {
				watchStation(context, game.getId());
				GeoGameWebActivity.start(context, game);
			}
		});
	}

	/**
	 * Until the current station is reached: an alert over its object (loaded in the background)
	 * marks it reached and notifies once the user is there.
	 */
	private static void watchStation(final BaseActivity context, String gameId) {
		final GamePreferences preferences = new GamePreferences(context, gameId);
		// Nothing is watched unless the preferences report the current station as started. This
		// also covers a call after the station was marked reached.
		if (!preferences.isStarted()) {
			return;
		}
		new ParallelTask<Void, Void, TourOrPoi>() {
			@Override
			protected TourOrPoi doInBackground(Void... params) {
				// Loads the full object of the current station in the background; without it, no
				// alert is set up.
				return ApiClient.getInstance(context).getDetailedTourOrPoi(preferences.getCurrentOoi().getId());
			}

			@Override
			protected void onPostExecute(TourOrPoi station) {
				if (station == null) {
					return;
				}
				// The alert covers just this one station; reaching it marks the station reached in
				// the game's preferences.
				ProximityAlert alert = new ProximityAlert(new HashSet<>(Collections.singleton(station)));
				alert.setContentText(context.getString(R.string.Die_naechste_Station_wurde_freigeschaltet_));
				alert.setNotificationIcon(R.drawable.icon_notification);
				alert.setListener(new ProximityAlert.AlertListener() {
					@Override
					public void onPoiReached(TourOrPoi poi) {
						preferences.markStationReached();
					}
				});
				if (stationAlert != null) {
					stationAlert.cancel();
				}
				stationAlert = new ProximityServiceConnection(context.getApplication(), alert);
				// Binds through the application context, so the alert's service connection does
				// not depend on the activity that started it.
				context.getApplication().bindService(new Intent(context, LocalService.class), stationAlert, Context.BIND_AUTO_CREATE);
			}
		}.executeOnPool();
	}

	/**
	 * The station's quiz was left unanswered: the game goes on with the next station; shows the
	 * solution so far. At the last station the game is solved, as with a right answer.
	 */
	public static void showNoAnswer(BaseActivity context, String gameId, boolean isLastStation, String solution) {
		if (isLastStation) {
			// At the last station an unanswered quiz solves the game, with the solution as both
			// message and mail text.
			solve(context, gameId, R.string.Die_vollstaendige_Loesung_lautet, solution, solution);
			return;
		}
		advance(context, gameId);
		showSolution(context, R.string.Die_Loesung_bis_hierher, solution, null);
	}

	public static void showWrongAnswer(BaseActivity context) {
		new AlertDialog.Builder(context)
				.setMessage(R.string.Leider_ist_die_Antwort_falsch_)
				.setPositiveButton(R.string.ok, null)
				.show();
	}

	/**
	 * Right answer at a station: the game goes on with the next station.
	 */
	public static void showAnswer(BaseActivity context, String gameId, String choice, String solution) {
		// Advances before the dialog shows, so the game already points to the next station when
		// the dialog is closed.
		advance(context, gameId);
		showSolution(context, R.string.Richtig_, choice + "\n\n" + context.getString(R.string.Loesung_bisher) + ": " + solution, null);
	}

	/**
	 * Right answer at the last station: the game is solved; the solution can be sent by mail once.
	 */
	public static void showFinalAnswer(BaseActivity context, String gameId, String choice, String solution) {
		solve(context, gameId, R.string.Richtig_, choice + "\n\n" + context.getString(R.string.Die_vollstaendige_Loesung_lautet) + ": " + solution, solution);
	}

	/** The game is solved: shows the message; the solution can be sent by mail once. */
	private static void solve(final BaseActivity context, final String gameId, int titleResId, String message, final String solution) {
		final GamePreferences preferences = new GamePreferences(context, gameId);
		// Storing the solution as the hint is what makes the game page show the full solution from
		// now on.
		preferences.answerQuiz();
		preferences.setQuizHint(solution);

		DialogInterface.OnClickListener sendMail = null;
		// The send button is offered only when a geogame mail address is configured and this
		// game's mail has not been sent yet. It is marked sent as soon as the chooser opens.
		if (AppSettings.hasGeogameEmail() && !preferences.isMailSent()) {
			sendMail = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + context.getString(R.string.geogame_email_address)));
					intent.putExtra(Intent.EXTRA_SUBJECT, AppSettings.getGeogameSubject(gameId));
					intent.putExtra(Intent.EXTRA_TEXT, solution);
					context.startActivity(Intent.createChooser(intent, context.getString(R.string.Senden)));
					preferences.markMailSent();
				}
			};
		}
		showSolution(context, titleResId, message, sendMail);
	}

	/** Marks the current station answered and moves on to the next one, if any. */
	private static void advance(final BaseActivity context, final String gameId) {
		GamePreferences preferences = new GamePreferences(context, gameId);
		preferences.answerQuiz();
		GeoGame game = ApiClient.getInstance(context).getGeoGame(gameId);
		// Without a stored game or a next station, the game stays at its current station,
		// answered, and no new watch starts.
		String next = game != null ? game.getNextStationId(preferences.getCurrentStationId()) : null;
		if (next != null) {
			preferences.setCurrentStation(next);
			// The new station goes back to the started, not yet reached state, so the page shows
			// the hint to go there instead of the question.
			preferences.startGame();
			context.requestPermissions(PermissionRequester.Permission.LOCATION, new PermissionRequester.OnFinishedListener() {
				@Override
				public void onFinished() {
					watchStation(context, gameId);
				}
			});
		}
	}

	private static void showSolution(BaseActivity context, int titleResId, String message, DialogInterface.OnClickListener sendMail) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setTitle(titleResId)
				.setMessage(message)
				.setPositiveButton(R.string.ok, null);
		if (sendMail != null) {
			builder.setNeutralButton(R.string.Senden, sendMail);
		}
		builder.show();
	}
}
