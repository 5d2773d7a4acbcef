/*
 * Offers one action, "call", which POSTs args[1] as the form field "json" to the URL in args[0]
 * using Jsoup with a 10-second timeout. The response is parsed as HTML, and its text content is
 * sent to the success callback. Any failure, such as a timeout, a bad URL or a missing argument,
 * sends the exception message as the error. Other actions get no callback, and execute returns
 * true in every case.
 */
package org.apache.cordova.plugin;

import android.content.Intent;
import android.util.Log;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class CallserverPlugin extends CordovaPlugin {
	
	private static final String ACTION_CALL = "call";
	
	@Override
	public boolean execute(String action, JSONArray args,
			final CallbackContext callbackContext) throws JSONException {
		Log.d("CallserverPlugin", "Action: " + action);
		if (ACTION_CALL.equals(action)) {
		    try {
		    	String url = args.getString(0);
		    	String data = args.getString(1);
		    	Log.d("CallserverPlugin", "call...");
		    	Log.d("CallserverPlugin", "url=" + url);
		    	Log.d("CallserverPlugin", "data=" + data);
		    	// The timeout is 10000 ms; text() strips markup, so a plain-text or JSON reply
		    	// comes back as its body text.
		    	Document doc = Jsoup.connect(url).data("json", data).timeout(10000).post();
		    	Log.d("CallserverPlugin", "result=" + doc.text());
		    	callbackContext.success(doc.text());
		    } catch (Exception Ex)  {
		        Log.d("BluetoothPlugin", "Got Exception " + Ex.getMessage());
		        callbackContext.error(Ex.getMessage());
		    }									
		}
		return true;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
	
	@Override
	public void onDestroy() {
		Log.i("BluetoothPlugin", "onDestroy " + this.getClass());
		super.onDestroy();
	}

}
