// The start: hosts the plugins and ReadFile as Cordova and the app would, with Robolectric as
// Android, and stands in for the user and the Bluetooth radio. It runs one calls file:
// mvn -q test -Dtest=CordovaHost -Dcalls=FILE (README.md lists the lines that it reads).
package net.quamebex.hsrd;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;

import com.example.testfunction.ktread.ReadFile;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.CordovaPlugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;

/**
 * Acts as the CordovaInterface that every plugin receives, so plugins get this activity, this
 * thread pool and this startActivityForResult.
 */
@RunWith(RobolectricTestRunner.class)
public class CordovaHost implements CordovaInterface {
	/**
	 * Each execute runs on its own pooled thread, so a plugin may block while the calling thread
	 * keeps running the main looper.
	 */
	private final ExecutorService threadPool = Executors.newCachedThreadPool();
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	private final Map<String, CordovaPlugin> plugins = new HashMap<>();
	/**
	 * Filled by device lines in call order; radio reports these in discovery and derives the
	 * bonded set from them.
	 */
	private final List<BluetoothDevice> inRange = new ArrayList<>();

	/**
	 * Grants the runtime Bluetooth permissions up front so calls that check them are not refused.
	 */
	public CordovaHost() {
		shadowOf(activity.getApplication()).grantPermissions(permission.BLUETOOTH_CONNECT,
				permission.BLUETOOTH_SCAN);
	}

	@Test
	public void run() throws Exception {
		// Without -Dcalls the file is calls.txt in the working directory.
		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "calls.txt")))) {
			if (!line.isBlank()) {
				System.out.println("> " + line);
				System.out.println(call(line.trim()));
			}
		}
	}

	/** Runs one line of a calls file and returns what it printed. */
	public String call(String line) throws Exception {
		// Split into at most three parts, so the rest of the line stays whole: "device
		// 66:77:88:99:AA:BB My Scanner" gives the name "My Scanner", and JSON arguments may
		// contain spaces.
		String[] words = line.split(" ", 3);
		switch (words[0]) {
		case "install":
			PackageInfo info = new PackageInfo();
			info.packageName = words[1];
			info.applicationInfo = new ApplicationInfo();
			info.applicationInfo.packageName = words[1];
			shadowOf(activity.getPackageManager()).installPackage(info);
			return "installed " + words[1];
		case "device":
			BluetoothDevice device = adapter.getRemoteDevice(words[1]);
			shadowOf(device).setName(words[2]);
			// setCreatedBond(true) makes Robolectric's createBond return true for this device; a
			// repeated address is added to inRange again and is found twice.
			shadowOf(device).setCreatedBond(true);
			inRange.add(device);
			return "in range " + words[1];
		case "close":
			for (CordovaPlugin plugin : plugins.values()) {
				plugin.onDestroy();
			}
			return "closed";
		case "ReadFile":
			// substring(9) drops "ReadFile " (eight letters and a space), so "ReadFile
			// /sdcard/a.pdf" passes "/sdcard/a.pdf".
			String msg = new ReadFile().ReadPDFandEDC(activity, line.substring(9));
			Intent started = shadowOf(activity).getNextStartedActivity();
			ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
			// The dialog is reported only when ReadFile returned null and started nothing; the
			// text begins with a newline.
			return "\nreturned " + msg + (started != null ? ", started " + started + " " + started.getExtras()
					: msg == null ? ", dialog " + dialog.getTitle() + ": " + dialog.getMessage() : "");
		default:
			String answer = execute(words[0], words[1], new JSONArray(words.length > 2 ? words[2] : "[]"));
			// For any write action the first argument is the device address; reading all available
			// bytes drains the sink, so each write reports only its own bytes.
			if (words[1].startsWith("write")) {
				// Robolectric gives all devices one socket.
				InputStream sink = shadowOf(adapter.getRemoteDevice(new JSONArray(words[2]).getString(0))
						.createRfcommSocketToServiceRecord(UUID.randomUUID())).getOutputStreamSink();
				answer += "; device received " + Arrays.toString(sink.readNBytes(sink.available()));
			} else if (words[1].equals("disconnect")) {
				ShadowBluetoothDevice.reset(); // the next connect gets a new socket
			}
			return answer;
		}
	}

	/** Calls execute off the main thread, as Cordova does, and runs the main looper until the answer. */
	private String execute(String pluginName, String action, JSONArray args) throws Exception {
		// Plugins are built by reflection from org.apache.cordova.plugin plus the name,
		// initialized once with a null web view, and cached, so their state lasts for this host's
		// lifetime.
		CordovaPlugin plugin = plugins.get(pluginName);
		if (plugin == null) {
			plugin = (CordovaPlugin) Class.forName("org.apache.cordova.plugin." + pluginName)
					.getDeclaredConstructor().newInstance();
			plugin.initialize(this, null);
			plugins.put(pluginName, plugin);
		}
		final BlockingQueue<PluginResult> answers = new LinkedBlockingQueue<>();
		final CallbackContext callbackContext = new CallbackContext() {
			@Override
			public void sendPluginResult(PluginResult pluginResult) {
				answers.add(pluginResult);
			}
		};
		final CordovaPlugin target = plugin;
		threadPool.execute(() -> {
			try {
				target.execute(action, args, callbackContext);
			} catch (Exception e) {
				// A thrown exception becomes an error answer carrying its toString.
				callbackContext.error(e.toString());
			}
		});
		// Each round lets the radio act, runs posted main-thread work and then waits 10 ms; only
		// the first answer is returned, and any later ones are dropped with the queue.
		long deadline = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < deadline) {
			radio();
			shadowOf(Looper.getMainLooper()).idle();
			PluginResult result = answers.poll(10, TimeUnit.MILLISECONDS);
			if (result != null) {
				// String concatenation prints a null message as "null", which gives "success
				// null".
				return (result.getStatus() == PluginResult.Status.OK ? "success " : "error ")
						+ result.getMessage();
			}
		}
		// After 30 seconds the plugin thread is left running.
		return "no answer";
	}

	/** The radio: discovery finds the devices in range, and the adapter lists those bonded. */
	private void radio() {
		// Discovery is noticed by polling: it is cancelled at once and the whole sequence of
		// started, found for each in-range device and finished is broadcast before the looper is
		// idled.
		if (adapter.isDiscovering()) {
			adapter.cancelDiscovery();
			activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
			for (BluetoothDevice device : inRange) {
				activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
						.putExtra(BluetoothDevice.EXTRA_DEVICE, device));
			}
			activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		}
		// Rebuilt on every round, so a bond made or removed shows in the adapter's list by the
		// next round.
		Set<BluetoothDevice> bonded = new HashSet<>();
		for (BluetoothDevice device : inRange) {
			if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
				bonded.add(device);
			}
		}
		shadowOf(adapter).setBondedDevices(bonded);
	}

	/** The user allows the request to turn Bluetooth on, and refuses any other. */
	@Override
	public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
		// Posted to the main looper, so the result reaches the plugin only when execute idles the
		// looper; the plugin gets no data intent, and a refusal comes back as RESULT_CANCELED.
		new Handler(Looper.getMainLooper()).post(() -> {
			boolean allowed = BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(intent.getAction()) && adapter.enable();
			command.onActivityResult(requestCode, allowed ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
		});
	}

	@Override
	public Activity getActivity() {
		return activity;
	}

	@Override
	public ExecutorService getThreadPool() {
		return threadPool;
	}
}
