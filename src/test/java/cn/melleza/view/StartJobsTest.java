/*
 * Tests the start paths: launching with a saved account, login refused after a SIM change and its
 * retry dialog, registration with and without SMS, ConnectionView failing or being left
 * mid-connect, and login started at boot. Helpers poll the Device for its top activity, the text
 * of the showing dialog and the services it started. account reads the login_configs preferences
 * where the login is saved.
 */
package cn.melleza.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import cn.melleza.R;
import cn.melleza.host.Device;
import cn.melleza.host.Peer;
import cn.melleza.services.MessageReceiverService;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import unnamed.Engine;
import unnamed.LooperThread;

/** Start, registration, connection and the background login, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

	/**
	 * Switching a signed-in device to OTHER_SIM makes the saved login be refused until SIM is
	 * restored.
	 */
	private static final String SIM = "460001234567890";
	private static final String OTHER_SIM = "460009876543210";

	private static boolean on(Device device, Class<?> screen) {
		return device.top() != null && device.top().getClass() == screen;
	}

	/**
	 * True only while a dialog is showing and its textView holds exactly the given string.
	 */
	private static boolean says(Device device, int text) {
		return device.dialog() != null && device.view("textView") != null
				&& ((TextView) device.view("textView")).getText().toString().equals(device.app.getString(text));
	}

	private static SharedPreferences account(Device device) {
		return device.app.getSharedPreferences("login_configs", Context.MODE_PRIVATE);
	}

	private static boolean started(Device device, Class<?> service) {
		return device.services.stream().anyMatch(s -> s.getClass() == service);
	}

	@Test
	public void savedAccountLogsInAndFailedLoginOffersRetry() {
		Device device = new Device("000000000000000", SIM, null);
		device.signIn(Peer.newNumber());
		device.sim(OTHER_SIM);
		device.launch();
		device.waitFor(10000, () -> says(device, R.string.onConnectionClosedOnError));
		assertTrue("a changed SIM is refused", says(device, R.string.onConnectionClosedOnError));
		android.app.Dialog first = device.dialog();
		device.view("button_ok").performClick();
		// Waits for a dialog other than the first one, so the error still showing from before is
		// not taken as the retry's answer.
		device.waitFor(10000, () -> device.dialog() != null && device.dialog() != first);
		assertTrue("retry fails again", says(device, R.string.onConnectionClosedOnError));
		// With the original SIM back, OK retries and the login succeeds. The message service is
		// started.
		device.sim(SIM);
		device.view("button_ok").performClick();
		device.waitFor(10000, () -> on(device, BuddyList.class));
		assertTrue(on(device, BuddyList.class));
		assertTrue(Engine.getInstance().isLoggedIn());
		assertTrue(started(device, MessageReceiverService.class));
	}

	@Test
	public void loginErrorDialogExitsOrCancels() {
		Device device = new Device("000000000000000", SIM, null);
		device.signIn(Peer.newNumber());
		device.sim(OTHER_SIM);
		// The same device is launched once for each way of closing: the cancel button and Back.
		// Either way no activity may remain on top.
		for (String close : new String[] { "exit", "cancel" }) {
			device.launch();
			device.waitFor(10000, () -> device.dialog() != null);
			if (close.equals("exit")) {
				device.view("button_cancel").performClick();
			} else {
				device.dialog().onBackPressed();
			}
			device.settle();
			assertNull(close, device.top());
		}
	}

	@Test
	public void registerOnEmulatorAfterMistakes() {
		Device device = new Device("000000000000000", SIM, null);
		device.launch();
		assertTrue(on(device, Register.class));
		device.view("register_submit").performClick();
		device.waitFor(2000, () -> says(device, R.string.no_account));
		assertTrue(says(device, R.string.no_account));
		// The submit button stays disabled while the error dialog shows. Dismissing it with Back
		// enables the button again.
		assertFalse(device.view("register_submit").isClickable());
		device.dialog().onBackPressed();
		device.settle();
		assertTrue("cancelling gives the button back", device.view("register_submit").isClickable());

		String number = Peer.newNumber();
		((TextView) device.view("register_number")).setText(number);
		device.network(false);
		device.view("register_submit").performClick();
		device.waitFor(2000, () -> says(device, R.string.no_network));
		assertTrue(says(device, R.string.no_network));
		device.view("button_ok").performClick();
		device.network(true);

		// No proxy answers: upload.example cannot be reached.
		System.setProperty("socksProxyHost", "unreachable.invalid");
		try {
			device.view("register_submit").performClick();
			device.waitFor(10000, () -> says(device, R.string.no_service));
		} finally {
			System.clearProperty("socksProxyHost");
		}
		assertTrue(says(device, R.string.no_service));
		// OK on the no_service dialog retries. The retry registers and saves the number, its Peer
		// password and SIM as imsiOld.
		device.view("button_ok").performClick();
		device.waitFor(15000, () -> on(device, BuddyList.class));
		assertTrue("retry registers", on(device, BuddyList.class));
		assertTrue(Engine.getInstance().isLoggedIn());
		assertEquals(number, account(device).getString("user", null));
		assertEquals(Peer.password(number), account(device).getString("password", null));
		assertEquals(SIM, account(device).getString("imsiOld", null));
	}

	@Test
	public void registerOnDeviceVerifiesSelfSentSms() {
		// This device's own line differs from the number typed in. The SMS it receives does not
		// complete registration, and no user is saved.
		Device elsewhere = new Device("356938035643809", SIM, "13800000000");
		elsewhere.launch();
		((TextView) elsewhere.view("register_number")).setText(Peer.newNumber());
		elsewhere.view("register_submit").performClick();
		elsewhere.waitFor(1500, () -> false);
		elsewhere.receiveSms("10086", "3030");
		elsewhere.waitFor(1500, () -> false);
		assertTrue("another line's number is not verified", on(elsewhere, Register.class));
		assertNull(account(elsewhere).getString("user", null));

		String number = Peer.newNumber();
		// Here the typed number is the device's own line, so registration finishes without any SMS
		// delivered by the test.
		Device device = new Device("356938035643809", SIM, number);
		device.launch();
		((TextView) device.view("register_number")).setText(number);
		device.view("register_submit").performClick();
		device.waitFor(15000, () -> on(device, BuddyList.class));
		assertTrue(on(device, BuddyList.class));
		assertEquals(number, account(device).getString("user", null));
	}

	@Test
	public void connectionFailureShowsToastAndStopsAndLeavingEndsTheConnectionThread() throws Exception {
		Device device = new Device("000000000000000", SIM, null);
		String number = Peer.newNumber();
		device.signIn(number);
		// A wrong saved password makes the connection fail. The network_unavailableinfo toast
		// shows, the screen stays, its animation stops and its looper thread ends.
		account(device).edit().putString("password", "wrong").commit();
		device.open(new Intent(device.app, ConnectionView.class));
		device.waitFor(10000, () -> ShadowToast.shownToastCount() > 0);
		assertEquals(device.app.getString(R.string.network_unavailableinfo), ShadowToast.getTextOfLatestToast());
		assertTrue(on(device, ConnectionView.class));
		device.waitFor(200, () -> false);
		assertFalse(ConnectionView.getAnimation((ConnectionView) device.top()).isRunning());
		assertEnds(connectionThread(device.top()));
		// left while connecting (this time with the right password)
		device.signIn(number);
		Activity view = device.open(new Intent(device.app, ConnectionView.class));
		Thread thread = connectionThread(view);
		view.finish();
		device.settle();
		assertEnds(thread);
	}

	private static Thread connectionThread(Activity view) throws Exception {
		// Reads the private looperThread field by reflection. The thread checked is the one
		// running that looper.
		Field field = ConnectionView.class.getDeclaredField("looperThread");
		field.setAccessible(true);
		return ((LooperThread) field.get(view)).getLooper().getThread();
	}

	private static void assertEnds(Thread thread) throws InterruptedException {
		// Waits up to 3 s before checking that the thread has ended.
		thread.join(3000);
		assertFalse(thread.isAlive());
	}

	@Test
	public void backgroundLoginStartsAtBootAndFollowsNetwork() {
		Device device = new Device("000000000000000", SIM, null);
		device.signIn(Peer.newNumber());
		device.bootCompleted();
		// Engine.getInstance is first called by the service's thread, as in a new process.
		device.waitFor(10000, () -> started(device, MessageReceiverService.class));
		assertTrue(started(device, MessageReceiverService.class));
		assertTrue(Engine.getInstance().isLoggedIn());
		// Turning the network off logs out at once. Turning it back on logs in again within 10 s
		// without any user action.
		device.network(false);
		assertFalse(Engine.getInstance().isLoggedIn());
		device.network(true);
		device.waitFor(10000, () -> Engine.getInstance().isLoggedIn());
		assertTrue("reconnects", Engine.getInstance().isLoggedIn());
	}
}
