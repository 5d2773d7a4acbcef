/*
 * Drives the app's plugins and ReadFile end to end through CordovaHost.call and checks the text
 * each call prints. JUnit makes a new AppTest for each test, so every test starts with a new host
 * where only the Printer device is in range and Bluetooth is off. Each plugin answer is "success"
 * or "error" followed by the result message, and write calls also append the bytes that the
 * device's socket received. Steps within a test depend on order: writes need Bluetooth on, the
 * device bonded and a connection, in that sequence.
 */
package net.quamebex.hsrd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;

import com.sun.net.httpserver.HttpServer;

import java.util.UUID;

import callserver.CallServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's actions, through the plugins and ReadFile as the start joins them. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
	/**
	 * Single-quoted so it can sit inside the JSON array text that bluetooth builds; org.json's
	 * parser accepts single-quoted strings.
	 */
	private static final String PRINTER = "'00:11:22:33:44:55'";
	private final CordovaHost host = new CordovaHost();

	public AppTest() throws Exception {
		// Puts Printer in range and has the host mark it so a bond request on it succeeds.
		host.call("device 00:11:22:33:44:55 Printer");
	}

	private String bluetooth(String action, String args) throws Exception {
		// args is the comma-separated inside of a JSON array, so an empty string sends "[]".
		return host.call("BluetoothPlugin " + action + " [" + args + "]");
	}

	@Test
	public void turnsBluetoothOnAndOff() throws Exception {
		assertEquals("success false", bluetooth("isBTEnabled", ""));
		assertEquals("success null", bluetooth("enableBT", ""));
		assertEquals("success true", bluetooth("isBTEnabled", ""));
		assertEquals("success true", bluetooth("disableBT", ""));
		assertEquals("success false", bluetooth("isBTEnabled", ""));
	}

	@Test
	public void pairsAndUnpairs() throws Exception {
		// Bonding needs no enableBT first here; listBoundDevices reflects the bonded set that the
		// host rebuilds from in-range devices on every call.
		assertEquals("success true", bluetooth("boundBT", PRINTER));
		assertEquals("success true", bluetooth("isBoundBT", PRINTER));
		assertEquals("success [{\"name\":\"Printer\",\"address\":\"00:11:22:33:44:55\"}]",
				bluetooth("listBoundDevices", ""));
		assertEquals("success true", bluetooth("unBoundBT", PRINTER));
		assertEquals("success false", bluetooth("isBoundBT", PRINTER));
	}

	@Test
	public void discoversDevicesInRange() throws Exception {
		host.call("device 66:77:88:99:AA:BB Scanner");
		bluetooth("enableBT", "");
		bluetooth("boundBT", PRINTER);
		// Results come in the order devices were put in range, Printer first from the constructor;
		// the bonded Printer carries a suffix, and the unbonded Scanner does not.
		assertEquals("success [{\"name\":\"Printer(已绑定)\",\"address\":\"00:11:22:33:44:55\"},"
				+ "{\"name\":\"Scanner\",\"address\":\"66:77:88:99:AA:BB\"}]", bluetooth("discoverDevices", ""));
		assertEquals("success true", bluetooth("stopDiscoverDevices", ""));
		// close runs onDestroy on every plugin this host has created.
		assertEquals("closed", host.call("close"));
	}

	@Test
	public void connectsAndDisconnects() throws Exception {
		// Connecting needs neither enableBT nor boundBT in this setup.
		assertEquals("success null", bluetooth("connect", PRINTER));
		assertEquals("success true", bluetooth("isConnect", PRINTER));
		assertEquals("success true", bluetooth("disconnect", PRINTER));
		assertEquals("success false", bluetooth("isConnect", PRINTER));

		// Robolectric's socket refuses to connect once closed.
		BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")
				.createRfcommSocketToServiceRecord(UUID.randomUUID()).close();
		// The socket closed above is a fresh one, because the host reset devices after disconnect,
		// so connect now gets the closed socket and fails.
		assertTrue(bluetooth("connect", PRINTER).startsWith("error"));
		assertEquals("success false", bluetooth("isConnect", PRINTER));
	}

	@Test
	public void writesToConnectedDevice() throws Exception {
		bluetooth("enableBT", "");
		bluetooth("boundBT", PRINTER);
		bluetooth("connect", PRINTER);
		// Hello goes out as its character codes: H=72, e=101, l=108, l=108, o=111.
		assertEquals("success null; device received [72, 101, 108, 108, 111]",
				bluetooth("writeString", PRINTER + ",'Hello'"));
		// writeASCII takes decimal codes, so '72,105' sends bytes 72 and 105; the first write's
		// bytes are absent because reading them drained the sink.
		assertEquals("success null; device received [72, 105]", bluetooth("writeASCII", PRINTER + ",'72,105'"));
	}

	@Test
	public void refusesWritesUntilReadyAndInvalidCodes() throws Exception {
		String write = PRINTER + ",'Hello'";
		// The checks come in a fixed order (adapter, then bond, then connection), so each step
		// taken reveals the next refusal; only the start of each message is compared.
		assertTrue(bluetooth("writeString", write).startsWith("error 蓝牙适配器暂不能用"));
		bluetooth("enableBT", "");
		assertTrue(bluetooth("writeString", write).startsWith("error 该设备未绑定"));
		bluetooth("boundBT", PRINTER);
		assertTrue(bluetooth("writeString", write).startsWith("error 该设备未链接"));
		bluetooth("connect", PRINTER);
		// The empty byte list shows that one bad code in '7x,1' stops the whole write, so even the
		// valid 1 is not sent.
		assertEquals("error ASCII码无效，无法写入数据!; device received []",
				bluetooth("writeASCII", PRINTER + ",'7x,1'"));
	}

	@Test
	public void callsServer() throws Exception {
		// Port 0 lets the system pick a free port, which the URL then reads back from the server.
		HttpServer server = CallServer.start(0);
		String url = "'http://localhost:" + server.getAddress().getPort() + "/'";
		assertEquals("success {\"id\":1}", host.call("CallserverPlugin call [" + url + ",'{\"id\":1}']"));
		server.stop(0);
		// Once the server is stopped, the same call ends in an error answer.
		assertTrue(host.call("CallserverPlugin call [" + url + ",'{\"id\":2}']").startsWith("error"));
	}

	@Test
	public void opensDocumentInReader() throws Exception {
		// With no reader installed, ReadFile returns null and shows a dialog instead of starting
		// anything.
		assertTrue(host.call("ReadFile /sdcard/a.pdf").endsWith("returned null, dialog 提示: 未装凯特阅读器请下载..."));
		host.call("install com.kinsec.readersim");
		String opened = host.call("ReadFile /sdcard/a.pdf");
		// opened is passed as the failure message so a mismatch shows the whole output.
		assertTrue(opened, opened.contains("returned success, started Intent { act=android.intent.action.VIEW "
				+ "cmp=com.kinsec.readersim/com.kinsec.pdfread.PdfKt"));
		assertTrue(opened, opened.contains("ktpath=/sdcard/a.pdf") && opened.contains("key=KTread"));
	}
}
