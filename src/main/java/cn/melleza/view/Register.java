package cn.melleza.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.melleza.R;

import unnamed.HttpUtil;
import unnamed.RegisterButtonListener;
import unnamed.RegisterCancelDialogListener;
import unnamed.RegisterCancelListener;
import unnamed.RegisterCancelListener2;
import unnamed.RegisterClickListener;
import unnamed.RegisterHandler;
import unnamed.SmsCodeObserver;
import unnamed.SmsReceiverRunnable;

/**
 * Registers the entered phone number. On a device the number is first verified: a text holding
 * the hex-encoded device id is sent to it and must come back. Then the registration service gives
 * the account's password, which is saved with the number before ConnectionView logs in.
 */
public class Register extends Activity {

	private String account;
	private String password;
	private EditText codeInput;
	private Button submitButton;
	private Dialog errorDialog;
	private ProgressDialog progressDialog;
	private SmsCodeObserver smsObserver;
	private SMSReceiver smsReceiver;

	private Handler handler = new RegisterHandler(this);

	/**
	 * Hands a received text over to SmsReceiverRunnable, which calls handleReceivedSms on a new
	 * thread.
	 */
	public static class SMSReceiver extends BroadcastReceiver {
		public Register owner;

		@Override
		public void onReceive(Context context, Intent intent) {
			new Thread(new SmsReceiverRunnable(this)).start();
		}
	}

	public static String getAccount(Register register) {
		return register.account;
	}

	public static void setAccount(Register register, String account) {
		register.account = account;
	}

	public static EditText getCodeInput(Register register) {
		return register.codeInput;
	}

	public static Button getSubmitButton(Register register) {
		return register.submitButton;
	}

	public static Dialog getErrorDialog(Register register) {
		return register.errorDialog;
	}

	public static ProgressDialog getProgressDialog(Register register) {
		return register.progressDialog;
	}

	/**
	 * The decoded text matches when it is this device's id. A null body (no unread text from the
	 * number) never matches.
	 */
	public static boolean isImeiMatch(Register register, String body) {
		String deviceId = ((TelephonyManager) register.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		return body != null && body.equals(deviceId);
	}

	public static void runSendWelcome(Register register) {
		register.sendWelcome();
	}

	public static void startVerification(Register register) {
		register.registerSmsListeners();
	}

	public static void runSaveAndOpenConnection(Register register) {
		register.saveAndOpenConnection();
	}

	public static void showMessage(Register register, int textId) {
		register.showErrorDialog(textId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register);

		codeInput = (EditText) findViewById(R.id.register_number);
		submitButton = (Button) findViewById(R.id.register_submit);
		submitButton.setOnClickListener(new RegisterClickListener(this));

		// RegisterHandler sets the message and shows it (code 6).
		progressDialog = new ProgressDialog(this);
		progressDialog.setOnCancelListener(new RegisterCancelDialogListener(this));
	}

	@Override
	protected void onDestroy() {
		// Without this the observer would keep reacting to the SMS store after the screen is gone.
		if (smsObserver != null) {
			getContentResolver().unregisterContentObserver(smsObserver);
		}
		if (smsReceiver != null) {
			unregisterReceiver(smsReceiver);
		}
		super.onDestroy();
	}

	public void sendHandlerMessage(int msgId) {
		Message msg = new Message();
		msg.what = msgId;
		handler.sendMessage(msg);
	}

	/**
	 * Asks the registration service for the account's password; runs on a worker thread (a retry
	 * from the error dialog runs it on the UI thread). A password gives code 4 (save and connect);
	 * no answer, an error or an empty body gives 7.
	 */
	public void fetchRegistrationStatus() {
		sendHandlerMessage(6);
		password = HttpUtil.httpGet("http://upload.example:9090/plugins/registration?user=" + Uri.encode(account));
		if (password.length() != 0) {
			sendHandlerMessage(4);
		} else {
			sendHandlerMessage(7);
		}
	}

	/**
	 * The broadcast may come before the text is in the SMS store; the observer checks the store
	 * again when it changes.
	 */
	public void handleReceivedSms() {
		smsObserver.onChange(false);
	}

	/**
	 * Texts the device id to the entered number, two hex digits a character as
	 * SmsCodeObserver.decodeHex reads it back, then starts listening for it (code 0).
	 */
	private void sendWelcome() {
		String deviceId = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < deviceId.length(); i++) {
			text.append(String.format("%02X", (int) deviceId.charAt(i)));
		}
		SmsManager.getDefault().sendTextMessage(account, null, text.toString(), null, null);
		sendHandlerMessage(0);
	}

	/**
	 * Watches the SMS store and the incoming texts for the one sent by sendWelcome.
	 */
	private void registerSmsListeners() {
		smsObserver = new SmsCodeObserver(this, handler, this);
		getContentResolver().registerContentObserver(Uri.parse("content://sms"), true, smsObserver);

		smsReceiver = new SMSReceiver();
		smsReceiver.owner = this;
		registerReceiver(smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
	}

	/**
	 * Saves the number, its password and the current subscriber id (Engine.login refuses a login
	 * after a SIM change), then lets ConnectionView log in.
	 */
	private void saveAndOpenConnection() {
		// The observer and the receiver can both find the text; only the first answer is used.
		if (isFinishing()) {
			return;
		}
		progressDialog.dismiss();
		SharedPreferences.Editor editor = getSharedPreferences("login_configs", Context.MODE_PRIVATE).edit();
		editor.putString("user", account);
		editor.putString("password", password);
		editor.putString("imsiOld", ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId());
		editor.commit();
		startActivity(new Intent(this, ConnectionView.class));
		finish();
	}

	/**
	 * Error dialog: the text, a button that closes the dialog (and retries after no_service), and
	 * one that closes this screen. Cancelling it gives the submit button back.
	 */
	private void showErrorDialog(int textId) {
		progressDialog.dismiss();
		View layout = LayoutInflater.from(this).inflate(R.layout.alert_dialog, null);

		TextView text = (TextView) layout.findViewById(R.id.textView);
		text.setText(getText(textId));

		Button okButton = (Button) layout.findViewById(R.id.button_ok);
		okButton.setText(getText(R.string.Button_OK));
		okButton.setOnClickListener(new RegisterButtonListener(this, textId));

		Button exitButton = (Button) layout.findViewById(R.id.button_cancel);
		exitButton.setText(getText(R.string.main_exit));
		exitButton.setOnClickListener(new RegisterCancelListener(this));

		errorDialog = new Dialog(this, R.style.DefaultDialog);
		errorDialog.setContentView(layout);
		errorDialog.setOnCancelListener(new RegisterCancelListener2(this));
		errorDialog.show();
	}
}
