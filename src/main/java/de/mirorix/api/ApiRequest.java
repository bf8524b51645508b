/*
 * Describes one HTTP call as a method, a relative path and an optional JSON body, and is built
 * only through the static factories. execute prefixes the path with a base URL and logs the method
 * and URL. perform then issues the call on a new HttpRequest and wraps that request in an
 * ApiResponse.
 */
package de.mirorix.api;

import android.content.Context;

import de.mirorix.framework.HttpRequest;
import de.mirorix.framework.HttpRequest.HttpMethod;
import de.mirorix.helpers.AppLog;

import org.json.JSONObject;

public class ApiRequest {

	private JSONObject body;
	private String path;
	private HttpMethod method;

	private ApiRequest(HttpMethod method, String path, JSONObject body) {
		this(method, path);
		this.body = body;
	}
	
	private ApiRequest(HttpMethod method, String path) {
		this.method = method;
		this.path = path;
	}

	public static ApiRequest get(String path) {
		return new ApiRequest(HttpMethod.GET, path);
	}

	public static ApiRequest put(String path, JSONObject body) {
		return new ApiRequest(HttpMethod.PUT, path, body);
	}

	public static ApiRequest post(String path, JSONObject body) {
		return new ApiRequest(HttpMethod.POST, path, body);
	}

	public static ApiRequest delete(String path) {
		return new ApiRequest(HttpMethod.DELETE, path);
	}

	public ApiResponse execute(Context context, String baseUrl) {
		// Plain concatenation, so a base ending in a slash and a path without one give exactly one
		// separator.
		String requestUrl = baseUrl + path;
		AppLog.info(getClass(), method.name() + ": " + requestUrl);
		return perform(context, requestUrl);
	}

	private ApiResponse perform(Context context, String url) {
		HttpRequest request = new HttpRequest(context);
		switch (method) {
		case PUT:
			// PUT and POST fall back to the body-less call when the factory got a null body; get
			// and delete never set a body.
			if (body != null) {
				AppLog.info(getClass(), "content: " + body.toString());
				request.putJson(url, body);
			} else {
				request.put(url);
			}
			break;
		case POST:
			if (body != null) {
				AppLog.info(getClass(), "content: " + body.toString());
				request.postJson(url, body);
			} else {
				request.post(url);
			}
			break;
		case GET:
			request.get(url);
			break;
		case DELETE:
			request.delete(url);
			break;
		}
		// Status code and body are read from the request inside the ApiResponse constructor.
		return new ApiResponse(request);
	}
}
