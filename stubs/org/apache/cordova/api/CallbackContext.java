// Stand-in for Apache Cordova 2.x's CallbackContext: each answer goes to sendPluginResult, which
// whoever made the context overrides to receive it.
package org.apache.cordova.api;

import org.json.JSONArray;

public class CallbackContext {
	/**
	 * Empty in this stub, so answers are dropped unless overridden; Cordova's sends them on.
	 */
	public void sendPluginResult(PluginResult pluginResult) {
	}

	public void success() {
		sendPluginResult(new PluginResult(PluginResult.Status.OK, null));
	}

	public void success(String message) {
		sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
	}

	public void success(JSONArray message) {
		sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
	}

	public void error(String message) {
		sendPluginResult(new PluginResult(PluginResult.Status.ERROR, message));
	}
}
