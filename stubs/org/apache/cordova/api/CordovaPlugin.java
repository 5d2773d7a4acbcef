// Stand-in for Apache Cordova 2.x's CordovaPlugin, which no registry serves: the members that the
// plugins and the start call.
package org.apache.cordova.api;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class CordovaPlugin {
	public CordovaInterface cordova;

	/** The host calls this once, after creating the plugin and before any execute. */
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		// The webView argument is ignored here; Cordova's version keeps it in a field.
		this.cordova = cordova;
	}

	public abstract boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException;

	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	}

	public void onDestroy() {
	}
}
