package cn.melleza.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part of a run under Robolectric (what a device does by itself): grants the manifest's
 * permissions, gives the telephony values, mounts the external storage, starts the services the app
 * asks for, keeps ActivityManager's running task on the screen in front, runs the main looper,
 * builds the next activity from the intent the current one started, prints toasts and
 * notifications, and saves a PNG of each screen it reaches.
 */
public class Device {

	public final Application app = RuntimeEnvironment.getApplication();
	public final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
	public final List<Intent> external = new ArrayList<>();
	public final List<Service> services = new ArrayList<>();
	public final Providers.PhoneBook phoneBook;
	private final String lineNumber;
	private File shots;
	private int shotCount;
	private Object lastShown;
	private int toasts = ShadowToast.shownToastCount();
	private final List<Notification> notices = new ArrayList<>(
			shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications());
	private ShadowSmsManager.TextSmsParams incoming;
	private long arrival;

	/**
	 * A device with the given IMEI (null or fifteen zeros: an emulator), SIM subscriber id and line
	 * number (an SMS sent to it arrives in its own inbox).
	 */
	public Device(String deviceId, String subscriberId, String lineNumber) {
		AppState.reset(app);
		this.lineNumber = lineNumber;
		this.phoneBook = Providers.install();
		OutsideApps.install();
		try {
			PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
					PackageManager.GET_PERMISSIONS);
			shadowOf(app).grantPermissions(info.requestedPermissions);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
		ShadowTelephonyManager phone = shadowOf(app.getSystemService(android.telephony.TelephonyManager.class));
		phone.setDeviceId(deviceId);
		phone.setSubscriberId(subscriberId);
		phone.setLine1Number(lineNumber);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Stores an account as the Register screen does after the registration service answered
	 * (asking that service for the number's password), so that the next launch logs in.
	 */
	public void signIn(String number) {
		app.getSharedPreferences("login_configs", Context.MODE_PRIVATE).edit().putString("user", number)
				.putString("password", Peer.password(number))
				.putString("imsiOld", app.getSystemService(android.telephony.TelephonyManager.class)
						.getSubscriberId())
				.commit();
	}

	/** Puts another SIM into the phone. */
	public void sim(String subscriberId) {
		shadowOf(app.getSystemService(android.telephony.TelephonyManager.class)).setSubscriberId(subscriberId);
	}

	/**
	 * Wifi comes up (true) or every network goes (false); the system then tells the app with a
	 * CONNECTIVITY_CHANGE broadcast.
	 */
	public void network(boolean up) {
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(up
				? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
						0, true, NetworkInfo.State.CONNECTED)
				: null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		settle();
	}

	/**
	 * Starts the app's service of that class name, as the system does (am startservice): NAME in
	 * the services package, or PACKAGE.NAME under the app's package.
	 */
	public void service(String name) {
		app.startService(new Intent().setClassName(app,
				app.getPackageName() + (name.contains(".") ? "." : ".services.") + name));
		settle();
	}

	/** Delivers BOOT_COMPLETED to the app's manifest receivers, as the system does once the phone has booted. */
	public void bootCompleted() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		settle();
	}

	/** Stops the app's running service of that class, as the system does on stopService. */
	public void stopService(String className) {
		for (Service s : new ArrayList<>(services)) {
			if (s.getClass().getName().equals(className)) {
				services.remove(s);
				s.onDestroy();
			}
		}
		settle();
	}

	/** Saves a PNG of each screen reached into the folder, and prints the screen's name. */
	public Device recordScreens(File folder) {
		shots = folder;
		folder.mkdirs();
		return this;
	}

	/** Starts the manifest's launcher activity, as the home screen does. */
	public Activity launch() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		return open(main);
	}

	/** Builds and shows the activity that the intent names or resolves to in this app. */
	public Activity open(Intent intent) {
		ComponentName component = resolve(intent);
		try {
			Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type,
					new Intent(intent).setComponent(component));
			if (!screens.isEmpty() && !top().isFinishing()) {
				topController().pause();
			}
			screens.add(controller);
			controller.setup();
			screenshot();
			settle();
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private ComponentName resolve(Intent intent) {
		if (intent.getComponent() != null) {
			return intent.getComponent();
		}
		ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
		if (info == null || !app.getPackageName().equals(info.activityInfo.packageName)) {
			return null;
		}
		return new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
	}

	public ActivityController<? extends Activity> topController() {
		return screens.get(screens.size() - 1);
	}

	public Activity top() {
		return screens.isEmpty() ? null : topController().get();
	}

	/**
	 * Runs the main looper, starts requested services, follows started activities and drops finished
	 * ones, until nothing more happens.
	 */
	public void settle() {
		for (int round = 0; round < 50; round++) {
			boolean changed = false;
			ShadowLooper.idleMainLooper();
			Intent service;
			while ((service = shadowOf(app).getNextStartedService()) != null) {
				startService(service);
				changed = true;
			}
			for (ActivityController<? extends Activity> c : new ArrayList<>(screens)) {
				Intent next;
				while ((next = shadowOf(c.get()).getNextStartedActivity()) != null) {
					follow(next);
					changed = true;
				}
			}
			Intent next;
			while ((next = shadowOf(app).getNextStartedActivity()) != null) {
				follow(next);
				changed = true;
			}
			for (ActivityController<? extends Activity> c : new ArrayList<>(screens)) {
				if (c.get().isFinishing()) {
					System.out.println("finished: " + c.get().getClass().getSimpleName() + " result "
							+ shadowOf(c.get()).getResultCode() + " " + (shadowOf(c.get()).getResultIntent() == null ? null
									: shadowOf(c.get()).getResultIntent().getExtras()));
					screens.remove(c);
					c.pause().stop().destroy();
					changed = true;
				}
			}
			if (!screens.isEmpty() && top().isFinishing() == false) {
				ActivityController<? extends Activity> c = topController();
				if (!c.get().isResumed()) {
					c.resume().visible();
				}
			}
			changed |= deliverSms();
			updateRunningTask();
			screenshot();
			if (ShadowToast.shownToastCount() > toasts) {
				toasts = ShadowToast.shownToastCount();
				System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			}
			for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
				if (!notices.contains(n)) {
					notices.add(n);
					System.out.println("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
							+ n.extras.getCharSequence(Notification.EXTRA_TEXT));
				}
			}
			if (!changed) {
				return;
			}
		}
	}

	/**
	 * Waits up to the given milliseconds for work on other threads, running the looper and its clock
	 * meanwhile.
	 */
	public void waitFor(long millis, java.util.function.BooleanSupplier done) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			settle();
			if (done.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
			// The device's clock goes on too, so that delayed messages come due.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
		}
		settle();
	}

	private void follow(Intent intent) {
		if (resolve(intent) == null) {
			external.add(intent);
			System.out.println("external intent: " + intent);
			return;
		}
		open(intent);
	}

	/**
	 * An SMS that the app sent to this device's own number arrives in the inbox, as on a phone: half
	 * a second later, so that the app has done what it does right after sending.
	 */
	private boolean deliverSms() {
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		ShadowSmsManager.TextSmsParams sent = sms.getLastSentTextMessageParams();
		if (sent != null) {
			sms.clearLastSentTextMessageParams();
			if (lineNumber != null && lineNumber.equals(sent.getDestinationAddress())) {
				incoming = sent;
				arrival = System.currentTimeMillis() + 500;
			}
			return true;
		}
		if (incoming == null || System.currentTimeMillis() < arrival) {
			return false;
		}
		receiveSms(incoming.getDestinationAddress(), incoming.getText());
		incoming = null;
		return true;
	}

	/** A text from that number arrives in the inbox. */
	public void receiveSms(String from, String body) {
		ContentValues values = new ContentValues();
		values.put("address", from);
		values.put("body", body);
		values.put("date", System.currentTimeMillis());
		Uri uri = app.getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
		app.getContentResolver().notifyChange(uri, null);
		app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
	}

	/** A service already running is only handed the intent; another one is created first. */
	private void startService(Intent intent) {
		System.out.println("service: " + intent.getComponent().getShortClassName());
		for (Service running : services) {
			if (running.getClass().getName().equals(intent.getComponent().getClassName())) {
				running.onStartCommand(intent, 0, services.size() + 1);
				return;
			}
		}
		try {
			Class<? extends Service> type = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Service.class);
			Service s = Robolectric.buildService(type, intent).create().startCommand(0, services.size() + 1)
					.get();
			services.add(s);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private void updateRunningTask() {
		if (screens.isEmpty()) {
			return;
		}
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = top().getComponentName();
		task.baseActivity = screens.get(0).get().getComponentName();
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
	}

	/** The list or grid in front with that id name (an app id, else an android one such as "list"). */
	public AdapterView<?> list(String idName) {
		int id = id(idName, "id");
		return top().findViewById(id != 0 ? id : app.getResources().getIdentifier(idName, "id", "android"));
	}

	/** Taps item N of the list or grid. */
	public void pick(String listId, int n) {
		AdapterView<?> list = list(listId);
		list.performItemClick(list.getChildAt(n - list.getFirstVisiblePosition()), n, list.getItemIdAtPosition(n));
		settle();
	}

	/** Taps child C of group G in the expandable list in front, opening the group first. */
	public void child(int group, int child) {
		ExpandableListView list = (ExpandableListView) list("list");
		list.expandGroup(group);
		settle();
		pick("list", list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)));
	}

	/** Long-presses row N of the list: its long-click listener, then its context menu. */
	public void hold(String listId, int n) {
		AbsListView list = (AbsListView) list(listId);
		list.showContextMenuForChild(list.getChildAt(n - list.getFirstVisiblePosition()));
		settle();
	}

	/** The view with that id name in row N of the list. */
	public View row(String listId, int n, String idName) {
		AdapterView<?> list = list(listId);
		return list.getChildAt(n - list.getFirstVisiblePosition()).findViewById(id(idName, "id"));
	}

	/** The id of the app's resource with that name and type. */
	public int id(String name, String type) {
		return app.getResources().getIdentifier(name, type, app.getPackageName());
	}

	/** The view with the id of that name in the dialog in front, else in the screen in front. */
	public View view(String idName) {
		int id = id(idName, "id");
		Dialog d = dialog();
		View v = d != null ? d.findViewById(id) : null;
		return v != null ? v : top().findViewById(id);
	}

	/** The dialog in front, if one is showing. */
	public Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	private void screenshot() {
		if (shots == null || screens.isEmpty()) {
			return;
		}
		Dialog d = dialog();
		Object shown = d != null ? d : top();
		if (shown == lastShown) {
			return;
		}
		lastShown = shown;
		View view = d != null ? d.getWindow().getDecorView() : top().getWindow().getDecorView();
		String name = top().getClass().getSimpleName() + (d != null ? "-dialog" : "");
		System.out.println("screen: " + name);
		save(view, String.format("%02d-%s.png", ++shotCount, name));
	}

	/** Draws the view into a PNG file in the screens folder. */
	public void save(View view, String fileName) {
		if (view.getWidth() == 0) {
			view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		}
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(new File(shots, fileName))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The window content in front: the showing dialog's, else the screen's. */
	public View front() {
		Dialog d = dialog();
		return d != null ? d.getWindow().getDecorView() : top().getWindow().getDecorView();
	}

	/** Presses and releases the back key on the dialog or screen in front. */
	public void pressBack() {
		Window.Callback front = dialog() != null ? dialog() : top();
		front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		settle();
	}

	/** Taps the view showing that text (a radio button, say) in the window in front. */
	public boolean tapText(String text) {
		return tapText(front(), text);
	}

	private static boolean tapText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view.performClick();
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (tapText(((ViewGroup) view).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	/** The row of group g (of its child c, if given) in the expandable list in front, laid out. */
	public View listRow(int g, int... c) {
		ExpandableListView list = top().findViewById(android.R.id.list);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		int flat = list.getFlatListPosition(c.length > 0 ? ExpandableListView.getPackedPositionForChild(g, c[0])
				: ExpandableListView.getPackedPositionForGroup(g));
		return list.getChildAt(flat - list.getFirstVisiblePosition());
	}

	/** Taps group g of the expandable list in front, which opens or closes it. */
	public void tapGroup(int g) {
		View row = listRow(g);
		ExpandableListView list = (ExpandableListView) row.getParent();
		int flat = list.getPositionForView(row);
		list.performItemClick(row, flat, list.getItemIdAtPosition(flat));
		settle();
	}

	/** Long-presses child c of group g in the expandable list in front, then picks the menu item. */
	public void holdRow(int g, int c, String itemIdName) {
		View row = listRow(g, c);
		row.getParent().showContextMenuForChild(row);
		settle();
		ListView menu = ((AlertDialog) dialog()).getListView();
		for (int i = 0; i < menu.getCount(); i++) {
			if (((MenuItem) menu.getItemAtPosition(i)).getItemId() == id(itemIdName, "id")) {
				menu.performItemClick(menu.getChildAt(i), i, i);
			}
		}
		settle();
	}
}
