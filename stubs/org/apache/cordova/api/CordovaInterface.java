// Stand-in for Apache Cordova 2.x's CordovaInterface, which the host hands to each plugin.
package org.apache.cordova.api;

import android.app.Activity;
import android.content.Intent;

import java.util.concurrent.ExecutorService;

public interface CordovaInterface {
	/** Starts the activity; its result reaches command.onActivityResult on the main thread. */
	void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode);

	Activity getActivity();

	/** For work that would block the thread that calls execute. */
	ExecutorService getThreadPool();
}
