/*
 * Reports the outcome of JSON-RPC calls to one configured endpoint as an info event on the
 * module's bus. logCubeResultFromJsonResponse extracts a numeric error code from the response's
 * error object and passes it to logCubeResult. logCubeResult builds a string map of method,
 * success, HTTP status, error class and error code. Both entry points return early unless the
 * remote flag is on and the URL contains the module's API URL.
 */
package com.fenvevo.merchant.reader.monitoring;

import com.fenvevo.merchant.reader.ReaderModuleCoreState;
import com.fenvevo.merchant.Network.json.JsonHelperFactory;

import analytics.RemoteConfiguration;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONObject;

public class JsonRpcCallResultLogger {

	private final RemoteConfiguration mRemoteConfiguration;

	@Inject
	public JsonRpcCallResultLogger() {
		// The remote configuration is fetched once at construction from the module's shared state,
		// not through field injection.
		mRemoteConfiguration = ReaderModuleCoreState.Instance().get(RemoteConfiguration.class);
	}

	private boolean shouldLogCubeCallResult(String url) {
		return mRemoteConfiguration.boolForIdentifier("cube_metric_collection_enabled") && url.contains(ReaderModuleCoreState.getApiTriangleUrl());
	}

	@SuppressWarnings("SameParameterValue")
	public void logCubeResultFromJsonResponse(String urlString, Integer httpStatusCode, JSONObject request, Class<? extends Exception> errorClass, JSONObject response) {
		if (!shouldLogCubeCallResult(urlString)) {
			return;
		}

		// Stays null when there is no response, no error member, or parsing fails, which
		// logCubeResult treats as no error code.
		Integer jsonRpcErrorCode = null;
		if (response != null && response.has("error")) {
			try {
				JSONObject jsonRpcError = response.getJSONObject("error");

				com.fenvevo.merchant.reader.serverdriven.model.Error parsedError = JsonHelperFactory.getParser().parseModel(jsonRpcError.toString(), com.fenvevo.merchant.reader.serverdriven.model.Error.class);
				jsonRpcErrorCode = parsedError.getCode();
			} catch (Exception e) {
				// do nothing, code remains null
			}
		}

		logCubeResult(urlString, httpStatusCode, request, errorClass, jsonRpcErrorCode);
	}

	@SuppressWarnings("SameParameterValue")
	public void logCubeResult(String urlString, Integer httpStatusCode, JSONObject request, Class<? extends Exception> errorClass, Integer errorCodeAsInt) {
		if (!shouldLogCubeCallResult(urlString)) {
			return;
		}

		// Success needs status 200, no exception class and no error code. Example: status 200 with
		// error code 5 gives success false and error_reason 5; a null status gives success false
		// and http_status_code n/a.
		boolean success = (httpStatusCode != null && httpStatusCode == 200 && errorClass == null && errorCodeAsInt == null);
		String method = "n/a";

		// A request without a readable string method field is logged with method n/a.
		if (request.has("method")) {
			try {
				method = request.getString("method");
			} catch (Exception e) {
				// do nothing, method remains n/a
			}
		}

		Map<String, String> metadata = new HashMap<>();

		metadata.put("method", method);
		metadata.put("success", (success) ? "true" : "false");
		metadata.put("http_status_code", (httpStatusCode == null) ? "n/a" : String.valueOf(httpStatusCode));
		// Only the exception class's simple name is logged.
		metadata.put("error_domain", (errorClass == null) ? "n/a" : errorClass.getSimpleName());
		metadata.put("error_reason", (errorCodeAsInt == null) ? "n/a" : errorCodeAsInt.toString());

		// The event is posted to the module's shared bus, where its subscribers receive it.
		ReaderModuleCoreState.getBus().post(new PythiaLogEvent(LogType.INFO, "Cube Call Result", metadata));
	}
}
