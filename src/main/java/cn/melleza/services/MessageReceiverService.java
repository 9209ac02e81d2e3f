package cn.melleza.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import cn.melleza.system.AvataApplication;

import unnamed.Engine;
import unnamed.MessageProvider;
import unnamed.MessageReceiver;

/**
 * 消息侦听服务，用于处理实时消息的接收
 */
public class MessageReceiverService extends Service{
	private Thread workerThread = null;
	private MessageReceiver receiver = null;
	public IBinder onBind(Intent intent) {
		return null;
	}
	public void onCreate() {
		Log .e("WinHo-MessageReceiverService","onCreate()");
	}
	public void onDestroy() {
		Log .e("WinHo-MessageReceiverService","onDestroy()");
		stopReceiver();
		super.onDestroy();
	}
	/**
	 * The running receiver, if any, takes no more messages: its collector leaves the connection
	 * and its thread ends.
	 */
	private void stopReceiver() {
		if (receiver != null) {
			receiver.running = false;
			receiver.collector.cancel();
			workerThread.interrupt();
			receiver = null;
		}
	}
	public void onStart(Intent intent, int startId) {
		Log .e("WinHo-MessageReceiverService","onStart()");
		// A receiver thread starts only when the engine is logged in. Each such onStart stops the
		// receiver of the one before and starts another thread.
		if (Engine.getInstance().isLoggedIn()) {
			stopReceiver();
			SharedPreferences preferences = AvataApplication.getContext().getSharedPreferences("login_configs", Context.MODE_PRIVATE);
			// If no user is stored, the value is a single space.
			String user = preferences.getString("user", " ");
			receiver = new MessageReceiver(user);
			receiver.setListener(MessageProvider.getInstance());
			workerThread = new Thread(receiver);
			workerThread.start();
			Log .e("WinHo-MessageReceiverService","sendBroadcast-UpdateBroadcastReceiver");
			// This broadcast is sent only after the receiver thread has started.
			sendBroadcast(new Intent("cn.melleza.UpdateBroadcastReceiver"));
		}else {
			Log.e("WinHo-MessageReceiverService","con is not exist!");
		}
	}
}
