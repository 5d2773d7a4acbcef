// Stand-in for Apache Cordova 2.x's PluginResult: an answer's status and its value.
package org.apache.cordova.api;

public class PluginResult {
	/**
	 * Cordova's Status also has NO_RESULT and several exception values.
	 */
	public enum Status { OK, ERROR }

	private final Status status;
	private final Object message;

	public PluginResult(Status status, Object message) {
		this.status = status;
		this.message = message;
	}

	public Status getStatus() {
		return status;
	}

	public Object getMessage() {
		return message;
	}
}
