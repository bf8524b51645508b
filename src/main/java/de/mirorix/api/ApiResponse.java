/*
 * Turns a finished HttpRequest into an ApiResult plus optional parsed JSON, or carries a bare
 * status for calls that never reached the network. The constructor checks the HTTP code first and
 * then classifies the body. isSuccess and hasJson combine both checks.
 */
package de.mirorix.api;

import com.zendelix.framework.util.StringUtils;

import de.mirorix.api.ApiResult.Status;
import de.mirorix.framework.HttpRequest;
import de.mirorix.helpers.AppLog;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponse {
	private JSONObject json;
	private ApiResult status;
	private int httpStatus;

	public ApiResponse(HttpRequest request) {
		this.httpStatus = request.getResponseCode();
		// Any code outside 200..299 ends here without reading the body, leaving json null.
		if (!isHttpSuccess()) {
			status = ApiResult.fromStatus(Status.INVALID_HTTP);
		} else {
			String jsonString = request.execute();
			if (StringUtils.isNotBlank(jsonString)) {
				// An HTML page in a 2xx answer counts as no valid result rather than as a JSON
				// parse error.
				if (jsonString.startsWith("<html>")) {
					status = ApiResult.fromStatus(Status.NO_VALID_RESULT);
				} else {
					try {
						json = new JSONObject(jsonString);
						// A missing status field counts as success; a field whose text differs
						// from the success message is mapped through ApiResult.fromMessage.
						if (json.has("status")) {
							String statusMsg = json.getString("status");
							if (!Status.SUCCESS.getMessage().equals(statusMsg)) {
								status = ApiResult.fromMessage(statusMsg);
							}
						}
						if (status == null) {
							status = ApiResult.fromStatus(Status.SUCCESS);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						status = ApiResult.fromStatus(Status.NO_VALID_RESULT);
					}
				}
			} else if (httpStatus == HttpURLConnection.HTTP_NO_CONTENT
					|| httpStatus == HttpURLConnection.HTTP_OK) {
				status = ApiResult.fromStatus(Status.SUCCESS);
			} else {
				status = ApiResult.fromStatus(Status.EMPTY_RESULT);
			}
		}
		AppLog.info(getClass(), "HTTP status code: " + httpStatus);
		AppLog.info(getClass(), "response: " + (json != null ? json.toString() : "null"));
		AppLog.info(getClass(), "status message: " + getStatusMessage());
	}
	
	/**
	 * httpStatus stays 0 here, so isSuccess is false for every response built by fromStatus.
	 */
	private ApiResponse(Status status) {
		this.status = ApiResult.fromStatus(status);
	}
	
	public static ApiResponse fromStatus(Status status) {
		return new ApiResponse(status);
	}

	public boolean isSuccess() {
		return (isHttpSuccess() && getStatus().getStatus() == Status.SUCCESS);
	}

	public boolean hasJson() {
		return (isSuccess() && json != null);
	}

	public JSONObject getJson() {
		return json;
	}

	public String getBodyString() {
		return json.toString();
	}

	public ApiResult getStatus() {
		return status != null ? status : ApiResult.fromStatus(Status.INTERNAL_ERROR);
	}

	public String getStatusMessage() {
		return status.getMessage();
	}

	private boolean isHttpSuccess() {
		return httpStatus >= 200 && httpStatus < 300; 
	}
}
