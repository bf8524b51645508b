/*
 * Gate for API calls: execute answers with a status-only ApiResponse when there is no network or
 * no request, and otherwise hands the request to ApiRequest.execute with the subclass's
 * getRequestPath as the base URL.
 */
package de.mirorix.api;

import android.content.Context;

import de.mirorix.api.ApiResult.Status;
import de.mirorix.application.AppConfig;
import de.mirorix.application.AppSettings;
import de.mirorix.helpers.NetworkUtils;

public abstract class ApiExecutor {
	private Context context;
	private AppConfig config;

	protected ApiExecutor(Context context) {
		this.context = context;
		this.config = AppSettings.getAppConfig();
	}

	public ApiResponse execute(ApiRequest request) {
		ApiResponse response = null;

		if (!NetworkUtils.isConnected()) {
			response = ApiResponse.fromStatus(Status.NO_NETWORK);
		} else if (request == null) {
			response = ApiResponse.fromStatus(Status.INTERNAL_ERROR);
		} else {
			response = request.execute(context, getRequestPath());
		}

		return response;
	}

	/**
	 * Used as the prefix of every request path; ApiRequest joins the two with no separator in
	 * between.
	 */
	protected abstract String getRequestPath();

	protected AppConfig getConfig() {
		return config;
	}
}
