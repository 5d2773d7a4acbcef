/*
 * Exposes Bluetooth adapter operations to Cordova JavaScript by dispatching execute on the action
 * name. A broadcast receiver is registered in initialize and unregistered in onDestroy. It appends
 * found devices to m_discoveredDevices and toggles m_discovering. Connected RFCOMM sockets live in
 * bluetoothSocketMap, keyed by the address string; connect, isConnect, disconnect and both write
 * actions share it. enableBT and discoverDevices answer from a pool thread that polls a volatile
 * flag every 100 ms until onActivityResult or the receiver clears it. Exceptions inside execute
 * become error callbacks carrying their message.
 */
package org.apache.cordova.plugin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.CordovaPlugin;
import org.apache.cordova.api.CordovaWebView;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BluetoothPlugin extends CordovaPlugin {

	/**
	 * Compared with equals against the action string sent from JavaScript, so the case must match
	 * exactly.
	 */
	private static final String ACTION_IS_BT_ENABLED = "isBTEnabled";
	private static final String ACTION_ENABLE_BT = "enableBT";
	private static final String ACTION_DISABLE_BT = "disableBT";
	private static final String ACTION_IS_BOUND_BT = "isBoundBT";
	private static final String ACTION_BOUND_BT = "boundBT";
	private static final String ACTION_UNBOUND_BT = "unBoundBT";
	private static final String ACTION_IS_CONNECT = "isConnect";
	private static final String ACTION_CONNECT = "connect";
	private static final String ACTION_DISCONNECT = "disconnect";
	private static final String ACTION_DISCOVERDEVICES = "discoverDevices";
	private static final String ACTION_STOP_DISCOVERDEVICES = "stopDiscoverDevices";
	private static final String ACTION_LIST_BOUND_DEVICES = "listBoundDevices";
	private static final String ACTION_WRITE_STRING = "writeString";
	private static final String ACTION_WRITE_ASCII = "writeASCII";

	private BluetoothAdapter m_bluetoothAdapter = null;
	private BPBroadcastReceiver m_bpBroadcastReceiver = null;
	/**
	 * Volatile because the UI thread writes these flags while pool threads poll them.
	 */
	private volatile boolean m_discovering = false;
	private volatile boolean m_stateChanging = false;
	/**
	 * Replaced at the start of each discovery; the receiver appends to it and the discovery poller
	 * returns it.
	 */
	private JSONArray m_discoveredDevices = null;
	private JSONArray m_boundDevices = null;

	/**
	 * An entry exists only after connect succeeded and stays until disconnect removes it.
	 */
	private Map<String, BluetoothSocket> bluetoothSocketMap = new HashMap<String, BluetoothSocket>();

	public BluetoothPlugin() {
		m_bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		m_bpBroadcastReceiver = new BPBroadcastReceiver();
	}

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
		// Covers the three broadcasts BPBroadcastReceiver handles; discovery results are collected
		// only while this registration is active.
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		cordova.getActivity().registerReceiver(m_bpBroadcastReceiver, filter);
	}

	/**
	 * Answers that need the user or the radio (enableBT, discoverDevices) wait on the thread pool.
	 */
	@Override
	public boolean execute(String action, JSONArray args,
			final CallbackContext callbackContext) throws JSONException {
		Log.d("BluetoothPlugin", "Action: " + action);
		try {
			if (ACTION_IS_BT_ENABLED.equals(action)) {
				// answer reports a boolean through an OK result, so false is a normal answer, not
				// an error.
				answer(callbackContext, m_bluetoothAdapter.isEnabled());
			} else if (ACTION_ENABLE_BT.equals(action)) {
				// If the adapter is already on, success is sent without asking the user.
				if (m_bluetoothAdapter.isEnabled()) {
					callbackContext.success();
					return true;
				}
				// Set before the request so the poller waits; onActivityResult clears it for
				// request code 1.
				m_stateChanging = true;
				cordova.startActivityForResult(this, new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1);
				cordova.getThreadPool().execute(new Runnable() {
					public void run() {
						while (m_stateChanging) {
							SystemClock.sleep(100);
						}
						// Success depends on the adapter state after the user responds, not on the
						// activity's result code.
						if (m_bluetoothAdapter.isEnabled()) {
							callbackContext.success();
						} else {
							callbackContext.error("蓝牙未能打开!");
						}
					}
				});
			} else if (ACTION_DISABLE_BT.equals(action)) {
				answer(callbackContext, m_bluetoothAdapter.disable());
			} else if (ACTION_LIST_BOUND_DEVICES.equals(action)) {
				// Rebuilt from the bonded set on each call; each entry carries "name" and
				// "address".
				m_boundDevices = new JSONArray();
				for (BluetoothDevice device : m_bluetoothAdapter.getBondedDevices()) {
					JSONObject item = new JSONObject();
					item.put("name", device.getName());
					item.put("address", device.getAddress());
					m_boundDevices.put(item);
				}
				callbackContext.success(m_boundDevices);
			} else if (ACTION_IS_BOUND_BT.equals(action)) {
				// args[0] is the device address; an invalid address makes getRemoteDevice throw,
				// which ends in the error callback.
				answer(callbackContext, device(args).getBondState() == BluetoothDevice.BOND_BONDED);
			} else if (ACTION_BOUND_BT.equals(action)) {
				// createBond's boolean says whether bonding started; the final bond state comes
				// later.
				answer(callbackContext, device(args).createBond());
			} else if (ACTION_UNBOUND_BT.equals(action)) {
				// removeBond is hidden API.
				BluetoothDevice device = device(args);
				// Invoked through reflection, so a missing method or a failed call surfaces as an
				// exception and an error callback.
				answer(callbackContext, (Boolean) device.getClass().getMethod("removeBond").invoke(device));
			} else if (ACTION_DISCOVERDEVICES.equals(action)) {
				m_discoveredDevices = new JSONArray();
				// Counts as discovering until BPBroadcastReceiver sees the discovery finish, which
				// may be before startDiscovery returns.
				setDiscovering(true);
				// If discovery cannot start, the flag is cleared so the poller returns the empty
				// array at once.
				if (!m_bluetoothAdapter.startDiscovery()) {
					setDiscovering(false);
				}
				// The poller answers once the receiver sees DISCOVERY_FINISHED, including a finish
				// caused by stopDiscoverDevices.
				cordova.getThreadPool().execute(new Runnable() {
					public void run() {
						while (m_discovering) {
							SystemClock.sleep(100);
						}
						callbackContext.success(m_discoveredDevices);
					}
				});
			} else if (ACTION_STOP_DISCOVERDEVICES.equals(action)) {
				answer(callbackContext, m_bluetoothAdapter.cancelDiscovery());
			} else if (ACTION_CONNECT.equals(action)) {
				BluetoothSocket socket = device(args).createRfcommSocketToServiceRecord(
						UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
				// Blocks until the link is up or throws IOException; on failure nothing is stored
				// and the catch sends the error.
				socket.connect();
				bluetoothSocketMap.put(args.getString(0), socket);
				callbackContext.success();
			} else if (ACTION_IS_CONNECT.equals(action)) {
				// Tests only whether the map holds a socket, not whether the link is still alive.
				answer(callbackContext, bluetoothSocketMap.containsKey(args.getString(0)));
			} else if (ACTION_DISCONNECT.equals(action)) {
				// The entry is removed before closing; the answer is true only if a socket was
				// present.
				BluetoothSocket socket = bluetoothSocketMap.remove(args.getString(0));
				if (socket != null) {
					socket.close();
				}
				answer(callbackContext, socket != null);
			} else if (ACTION_WRITE_STRING.equals(action)) {
				// isReady sends its own error callback when it fails, so no else branch is needed.
				if (isReady(callbackContext, args.getString(0))) {
					// getBytes encodes with the platform default charset.
					write(callbackContext, args.getString(0), args.getString(1).getBytes());
				}
			} else if (ACTION_WRITE_ASCII.equals(action)) {
				if (isReady(callbackContext, args.getString(0))) {
					// For example, "72,105" becomes the bytes 72 and 105, and a null result means
					// the text could not be parsed.
					byte[] data = toASCII(args.getString(1));
					if (data == null) {
						callbackContext.error("ASCII码无效，无法写入数据!");
					} else {
						write(callbackContext, args.getString(0), data);
					}
				}
			}
		} catch (Exception e) {
			Log.d("BluetoothPlugin", "Got Exception " + e.getMessage());
			callbackContext.error(e.getMessage());
		}
		return true;
	}

	private BluetoothDevice device(JSONArray args) throws JSONException {
		return m_bluetoothAdapter.getRemoteDevice(args.getString(0));
	}

	private void answer(CallbackContext callbackContext, boolean value) {
		callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, value));
	}

	private void write(CallbackContext callbackContext, String addressDevice, byte[] data)
			throws IOException {
		// isReady has already confirmed the map entry; an IOException from the stream reaches
		// execute's catch.
		bluetoothSocketMap.get(addressDevice).getOutputStream().write(data);
		callbackContext.success();
	}

	public void setDiscovering(boolean state) {
		m_discovering = state;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the enable request (code 1) matters here, and resultCode is ignored.
		if (requestCode == 1) {
			m_stateChanging = false;
		}
	}

	@Override
	public void onDestroy() {
		Log.i("BluetoothPlugin", "onDestroy " + this.getClass());
		// Pairs with the registration in initialize.
		cordova.getActivity().unregisterReceiver(m_bpBroadcastReceiver);
		super.onDestroy();
	}

	private class BPBroadcastReceiver extends BroadcastReceiver {

		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			Log.d("BluetoothPlugin", "Action: " + action);

			if (BluetoothDevice.ACTION_FOUND.equals(action)) { // When discovery finds a device
		    	BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
		        // Add the name and address to the discovered devices list
		        try {
		            JSONObject item = new JSONObject();
		            // Bonded devices get a suffix on their name so the list marks them.
		            if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
		            	item.put("name", device.getName() +"(已绑定)");
		            } else {
		            	item.put("name", device.getName());
		            }
		            
		            item.put("address", device.getAddress());
		            m_discoveredDevices.put(item);
		            Log.i("BluetoothPlugin", "Device[" + device.getName()	+ " " + device.getAddress() + "] add to discoveredDevices");
		        }
		        catch (JSONException e) {
		            Log.e("BluetoothPlugin", e.getMessage());
		        }

		    }
		    else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
		    	Log.i("BluetoothPlugin", "Discovery started");
		    	// Also set here so a discovery started elsewhere holds a pending poller.
		    	setDiscovering(true);
		    }
		    else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
		    	Log.i("BluetoothPlugin", "Discovery finished");
		    	setDiscovering(false);
		    }

		}

	}

	/**
	 * Checks run in order: adapter enabled, device lookup, bond state, socket in the map. The
	 * first failing check sends the error and returns false.
	 */
	private boolean isReady(CallbackContext callbackContext, String addressDevice) {
		if (!m_bluetoothAdapter.isEnabled()) {
			Log.d("BluetoothPlugin", "m_bluetoothAdapter isEnabled 不可用，无法写入.");
			callbackContext.error("蓝牙适配器暂不能用，无法写入数据!");
			return false;
		}

		BluetoothDevice bluetoothDevice = m_bluetoothAdapter.getRemoteDevice(addressDevice);
		if (bluetoothDevice == null) {
			Log.d("BluetoothPlugin", "系统找不到蓝牙设备，无法写入.");
			callbackContext.error("系统找不到蓝牙设备，无法写入数据!");
			return false;
		}

		if (bluetoothDevice.getBondState() != BluetoothDevice.BOND_BONDED) {
			Log.d("BluetoothPlugin", "该设备未绑定，无法写入.");
			callbackContext.error("该设备未绑定，无法写入数据!");
			return false;
		}

		if (!bluetoothSocketMap.containsKey(addressDevice)) {
			Log.d("BluetoothPlugin", "该设备未链接，无法写入.");
			callbackContext.error("该设备未链接，无法写入数据!");
			return false;
		}

		return true;
	}

	/**
	 * Parses comma-separated decimals, and each value is narrowed to a byte, so 255 becomes -1 and
	 * 256 becomes 0. Any unparsable piece gives null: an empty string, or " 66" with a space.
	 */
	private byte[] toASCII(String ascii) {
		byte[] data = null;
		try {
			String[] ascArr = ascii.split(",");
			int len = ascArr.length;
			data = new byte[len];
			for (int i = 0; i < len; i++) {
				data[i] = (byte) Integer.parseInt(ascArr[i]);
			}
		} catch (Exception e) {
			Log.d("BluetoothPlugin", "Invalid ASCII code.");
			data = null;
		}
		return data;
	}

}
