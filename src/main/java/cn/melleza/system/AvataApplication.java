/*
 * Keeps the running Application object in a static field, set in the constructor and again in
 * onCreate, so any code can use it as a Context without one being passed in, alongside static
 * settings shared by screens.
 */
package cn.melleza.system;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import org.jivesoftware.smack.ReconnectionManager;

public class AvataApplication extends Application {

	private static AvataApplication instance;

	public AvataApplication() {
		instance = this;
	}

	/**
	 * 获得当前进程的AvataApplication对象
	 */
	public static AvataApplication getInstance() {
		return instance;
	}

	/**
	 * 获得当前进程的context
	 */
	public static Context getContext() {
		return instance;
	}

	/**
	 * BuddyInfo.onResume reads it: 0 sensor, 1 portrait, 2 landscape.
	 */
	public static int screenOrientation = 0;

	public static boolean enabled = false;

	public boolean isEmulator() {
		TelephonyManager tm = (TelephonyManager) getApplicationContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = tm.getDeviceId();
		return deviceId == null || deviceId.equals("000000000000000");
	}

	@Override
	public void onCreate() {

		super.onCreate();
		instance = this;
		// 加载ReconnectionManager类
		final ClassLoader cl = instance.getClassLoader();
		try {
			// Passing true makes the class's static initializers run now, through this
			// application's class loader.
			Class.forName(ReconnectionManager.class.getName(), true, cl);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

}
