/*
 * Applies one fixed set of timeouts and headers to a connection. Call it before connecting, since
 * HttpURLConnection refuses request properties once connected. Connect gets 15 seconds and reads
 * get 30.
 */
package de.mirorix.application;

import android.content.Context;

import java.net.HttpURLConnection;

/**
 * Gives every connection of the app the same timeouts and headers; called before connecting.
 */
public class ConnectionConfigurator {

	private static final int CONNECT_TIMEOUT_MILLIS = 15000;
	private static final int READ_TIMEOUT_MILLIS = 30000;

	public static void configure(Context context, HttpURLConnection connection) {
		connection.setConnectTimeout(CONNECT_TIMEOUT_MILLIS);
		connection.setReadTimeout(READ_TIMEOUT_MILLIS);
		// A User-Agent set by the caller is kept.
		if (connection.getRequestProperty("User-Agent") == null) {
			connection.setRequestProperty("User-Agent", new DeviceInfo(context).getUserAgent());
		}
		// Any Accept-Language the caller set is always overwritten with the current content
		// language.
		connection.setRequestProperty("Accept-Language", AppSettings.getAppConfig().getContentLanguage());
	}
}
