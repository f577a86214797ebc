/*
 * Sends a delivery report: opens a connection to the manifest base URL plus the method name,
 * writes the params as a UTF-8 JSON body and checks the status code.
 */
package com.pushwoosh.internal.request;

import android.content.Context;

import com.pushwoosh.internal.utils.ManifestHelper;
import com.pushwoosh.internal.utils.PWLog;

import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class RequestSender {
	/**
	 * POSTs the params as JSON to the server; failures are only logged
	 */
	public static void sendRequest(Context context, JSONObject params, PushStatRequest request) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(ManifestHelper.get(context).getBaseUrl() + request.getMethod()).openConnection();
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json");
			connection.getOutputStream().write(params.toString().getBytes(StandardCharsets.UTF_8));
			// Reading the response code completes the exchange. A status other than 200 is only
			// logged, and nothing is retried.
			if (connection.getResponseCode() != 200) {
				PWLog.warn("RequestSender", request.getMethod() + " refused: " + connection.getResponseCode());
			}
			connection.disconnect();
		} catch (IOException e) {
			PWLog.exception(e);
		}
	}
}
