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
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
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
 * builds the next activity from the intent the current one started, plays the outside apps asked
 * for a result, and saves a PNG of each screen it reaches.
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
	private Toast lastToast = ShadowToast.getLatestToast();
	private final List<Notification> notices = new ArrayList<>(
			shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications());

	/**
	 * A device with the given IMEI (null or fifteen zeros: an emulator), SIM subscriber id and line
	 * number (an SMS sent to it arrives in its own inbox).
	 */
	public Device(String deviceId, String subscriberId, String lineNumber) {
		AppState.reset(app);
		this.lineNumber = lineNumber;
		this.phoneBook = Providers.install();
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
				if (!c.get().getWindow().getDecorView().isShown()) {
					c.resume().visible();
				}
			}
			changed |= deliverSms();
			updateRunningTask();
			screenshot();
			tell();
			if (!changed) {
				return;
			}
		}
	}

	/** Waits up to the given milliseconds for work on other threads, running the looper meanwhile. */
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

	/** An SMS that the app sent to this device's own number arrives in the inbox, as on a phone. */
	private boolean deliverSms() {
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		ShadowSmsManager.TextSmsParams sent = sms.getLastSentTextMessageParams();
		if (sent == null) {
			return false;
		}
		sms.clearLastSentTextMessageParams();
		if (lineNumber == null || !lineNumber.equals(sent.getDestinationAddress())) {
			return true;
		}
		ContentValues values = new ContentValues();
		values.put("address", sent.getDestinationAddress());
		values.put("body", sent.getText());
		values.put("date", System.currentTimeMillis());
		Uri uri = app.getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
		app.getContentResolver().notifyChange(uri, null);
		app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
		return true;
	}

	private void startService(Intent intent) {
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

	/** Prints each new toast and notification, as the user would see them. */
	private void tell() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast != null && toast != lastToast) {
			lastToast = toast;
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
			if (!notices.contains(n)) {
				notices.add(n);
				System.out.println("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
						+ n.extras.getCharSequence(Notification.EXTRA_TEXT));
			}
		}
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
		int n = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		pick("list", n);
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

	/** Taps item N of the list dialog in front (a chooser or a context menu). */
	public void item(int n) {
		ListView list = ((AlertDialog) dialog()).getListView();
		list.performItemClick(list.getChildAt(n), n, list.getItemIdAtPosition(n));
		settle();
	}

	/**
	 * The outside app that the screen in front asked for a result answers with a copy of the file:
	 * a gallery or the sound recorder hands out its media store entry, a camera writes the picture
	 * or video where it was asked to (and gives that address back for a video).
	 */
	public void answer(File file) throws java.io.IOException {
		Intent asked = shadowOf(top()).getNextStartedActivityForResult().intent;
		Uri output = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Intent data = null;
		if (output == null || MediaStore.Audio.Media.RECORD_SOUND_ACTION.equals(asked.getAction())) {
			File copy = new File(Environment.getExternalStorageDirectory(), "DCIM/" + file.getName());
			copy.getParentFile().mkdirs();
			Files.copy(file.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
			data = new Intent().setData(Providers.Media.add(app, copy));
		} else {
			String path = output.getPath();
			if ("content".equals(output.getScheme())) {
				try (Cursor c = app.getContentResolver().query(output, new String[] { "_data" }, null, null, null)) {
					c.moveToFirst();
					path = c.getString(0);
				}
			}
			Files.copy(file.toPath(), new File(path).toPath(), StandardCopyOption.REPLACE_EXISTING);
			data = MediaStore.ACTION_VIDEO_CAPTURE.equals(asked.getAction()) ? new Intent().setData(output) : null;
		}
		System.out.println("answer to " + asked + ": " + data);
		shadowOf(top()).receiveResult(asked, Activity.RESULT_OK, data);
		settle();
	}

	/** Turns the phone's network off or on (wifi), telling the app as Android does. */
	public void network(boolean on) {
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(on
				? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
						true, NetworkInfo.State.CONNECTED)
				: null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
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
}
