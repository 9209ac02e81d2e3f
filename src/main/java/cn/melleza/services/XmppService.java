/*
 * Service whose only work is starting a max-priority login-check thread in onCreate, and only
 * while AvataApplication.enabled is false. onBind returns null, so it can be started but not
 * bound.
 */
package cn.melleza.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import cn.melleza.system.AvataApplication;

import unnamed.XmppLoginCheckRunnable;

public class XmppService extends Service {
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	@Override
	public void onCreate() {
		Log.d("winho","XmppService onCreate");
		// onCreate runs once per service instance, so repeated startService calls do not start
		// further check threads.
		if(!AvataApplication.enabled ){
	    	Thread thread = new Thread(new XmppLoginCheckRunnable(this));
			thread.setPriority(Thread.MAX_PRIORITY);
			thread.start();
		}
	}
	@Override
	public void onDestroy() {
		Log .e("WinHo-Service","onDestroy()");
		super.onDestroy();
	}
}
