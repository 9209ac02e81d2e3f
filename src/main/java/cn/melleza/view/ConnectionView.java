/*
 * Shows an animated connecting screen while a login runs off the UI thread, then opens BuddyList
 * or reports failure. onCreate posts the request to start the animation and calls startConnecting,
 * which builds a LooperThread and sends message 100 to a ConnectionViewHandler on its looper;
 * connect() runs EngineStarter on a separate max-priority thread, and connectSucc or connectFail
 * ends the attempt. The static accessors let those helper classes reach this activity's private
 * dialog, animation and handler.
 */
package cn.melleza.view;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import cn.melleza.R;

import unnamed.ConnectionViewHandler;
import unnamed.ConnectionViewHandler2;
import unnamed.EngineStarter;
import unnamed.LooperThread;

public class ConnectionView extends XMLPreferencesActivity  {
	
	private Dialog progressDialog;
	private LooperThread looperThread;
	private ConnectionViewHandler connectionHandler;
	private boolean connecting = false;
	private ImageView animationView = null;
	private AnimationDrawable animation = null;

	private Handler handler = new ConnectionViewHandler2(this);
	
	

	
	/**
	 * Stores the dialog so gotoBuddyList can dismiss it, and returns the same dialog.
	 */
	public static Dialog setProgressDialog(ConnectionView view,Dialog progressDialog){
		view.progressDialog = progressDialog;
		return progressDialog;
	}
	
	public static AnimationDrawable getAnimation(ConnectionView view){
		return view.animation;
	}

	public static Handler getHandler(ConnectionView view){
		return view.handler;
	}
	
	public static Dialog getProgressDialog(ConnectionView  connectionView){
		return connectionView.progressDialog;
	}
	private void startAnimation() {
		if (!animation.isRunning()) {
			// Only checks the animation here; the handler decides what message 0 does.
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
		}
	}

	private void stopAnimation() {
		if (animation.isRunning()) {
			animation.stop();
			// Runs only while the animation is running, so a second call after a stop quits
			// nothing.
			looperThread.quitLooper();
			if (connectionHandler != null) {
				connectionHandler = null;
			}
		}
	}

	/**
	 * 登录判断
	 */	
	public void connect(){

		// Set before the thread starts, so a startConnecting call made meanwhile skips creating a
		// second looper.
		connecting = true;
		Runnable runable = new EngineStarter(this);
		Thread thread = new Thread(runable);
		thread.setPriority(Thread.MAX_PRIORITY);
		thread.start();
	}

	@Override
	public void connectFail() {
		Log.e("WinHo-ConnectionView", "connectFail()");
		Toast.makeText(this, R.string.network_unavailableinfo, Toast.LENGTH_SHORT).show();
		// The attempt is over: a start of the animation still pending is dropped, the animation
		// stops and the looper thread that ran connect() quits.
		connecting = false;
		handler.removeCallbacksAndMessages(null);
		animation.stop();
		looperThread.quitLooper();
	}

	@Override
	public void connectSucc() {
		Log.e("WinHo-ConnectionView", "connectSucc()");
		gotoBuddyList();
		// Clearing the field drops this activity's reference to the handler of the finished
		// attempt.
		connecting = false;
		if (connectionHandler != null) {
			connectionHandler = null;
		}
	}

	public void startConnecting() {
		// This flag stops a second looper thread and handler from being created. connect() sets it
		// and connectSucc() or connectFail() clears it.
		if (!connecting) {
			looperThread = new LooperThread("connection");			
			connectionHandler = new ConnectionViewHandler(this,looperThread.getLooper());
			connectionHandler.obtainMessage(100).sendToTarget();
		}
	}

	
	public void gotoBuddyList() {		
		Intent intent = new Intent(this, BuddyList.class);
		startActivity(intent);
		// progressDialog stays null unless setProgressDialog was called.
		if( progressDialog != null )
			progressDialog.dismiss();
		// finish only schedules the end of the activity, so stopAnimation below still runs and, if
		// the animation is running, quits the looper thread.
		finish();
		stopAnimation();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) // 切换为横屏时显示的内容
		{
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) // 切换为竖屏时显示的内容
		{
		}

		if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) // 键盘可用
		{

		} else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) // 键盘不可用
		{

		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		setContentView(R.layout.connectionview);
		this.animationView = (ImageView) findViewById(R.id.animationView);
		// The layout must give animationView an AnimationDrawable background, or this cast throws
		// ClassCastException.
		animation = (AnimationDrawable) animationView.getBackground();
		startAnimation();
		startConnecting();		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The connection's looper thread ends with the screen.
		looperThread.quitLooper();
	}
	
}
