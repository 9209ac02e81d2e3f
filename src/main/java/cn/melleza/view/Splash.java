package cn.melleza.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.melleza.R;

import unnamed.SplashButtonListener;
import unnamed.SplashCancelListener;
import unnamed.SplashExitListener;
import unnamed.SplashHandler;
import unnamed.SplashInitTask;

/**
 * Start screen. Without a saved account it opens Register; with one it logs in on a worker
 * thread and opens BuddyList, or shows an error dialog when the login fails.
 */
public class Splash extends XMLPreferencesActivity {

	/**
	 * The user saved in login_configs; empty when none was saved.
	 */
	public String account;

	private Dialog dialog;

	private Handler handler = new SplashHandler(this);

	public static Dialog getDialog(Splash splash) {
		return splash.dialog;
	}

	public static void runCheckAccount(Splash splash) {
		splash.checkAccount();
	}

	public static void showErrorDialogFrom(Splash splash, int textId) {
		splash.showErrorDialog(textId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);
		checkAccount();
	}

	/**
	 * No saved account opens Register and closes this screen. Otherwise SplashInitTask logs in on
	 * a new thread, and Engine.notifyLoginResult answers through connectSucc or connectFail.
	 */
	private void checkAccount() {
		account = getSharedPreferences("login_configs", Context.MODE_PRIVATE).getString("user", "");
		if (account.length() == 0) {
			startActivity(new Intent(this, Register.class));
			finish();
		} else {
			new Thread(new SplashInitTask(this)).start();
		}
	}

	/**
	 * Error dialog: the text, a button that retries or goes to Register (SplashButtonListener),
	 * and one that closes this screen. Cancelling the dialog closes the screen too.
	 */
	private void showErrorDialog(int textId) {
		View layout = LayoutInflater.from(this).inflate(R.layout.alert_dialog, null);

		TextView text = (TextView) layout.findViewById(R.id.textView);
		text.setText(getText(textId));

		Button retryButton = (Button) layout.findViewById(R.id.button_ok);
		retryButton.setText(getText(R.string.Button_OK));
		retryButton.setOnClickListener(new SplashButtonListener(this, textId, retryButton));

		Button exitButton = (Button) layout.findViewById(R.id.button_cancel);
		exitButton.setText(getText(R.string.main_exit));
		exitButton.setOnClickListener(new SplashExitListener(this));

		dialog = new Dialog(this, R.style.DefaultDialog);
		dialog.setContentView(layout);
		dialog.setOnCancelListener(new SplashCancelListener(this));
		dialog.show();
	}

	@Override
	public void connectSucc() {
		Log.e("App-Splash", "connectSucc()");
		startActivity(new Intent(this, BuddyList.class));
		finish();
	}

	@Override
	public void connectFail() {
		Log.e("App-Splash", "connectFail()");
		// Called on the login thread; the dialog is shown on the UI thread by SplashHandler.
		Message msg = new Message();
		msg.what = 0;
		handler.sendMessage(msg);
	}
}
