/*
 * Process-wide singleton holding login state, the XMPP roster, the contact list built from it and
 * the current activity. login reads stored credentials, refuses when the SIM's subscriber id
 * differs from the stored one, connects through XmppConnectionProvider, then fetches the roster,
 * builds a ContactListManager and starts MessageReceiverService. notifyLoginResult reports the
 * flag to the stored activity, so setActivity must have been called first with an
 * XMLPreferencesActivity.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.Log;

import cn.melleza.services.MessageReceiverService;
import cn.melleza.system.AvataApplication;
import cn.melleza.view.XMLPreferencesActivity;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPException;

public final class Engine {

	private static Engine instance = null;
	protected final NotificationManager notificationManager;
	protected final Vibrator vibrator;
	private ContactListManager contactList = null;
	/**
	 * Read once when the instance is built; if it is null the constructor leaves
	 * notificationManager null and login fails at its first preferences call.
	 */
	private Application application = AvataApplication.getInstance();
	private boolean loggedIn;
	private Roster roster;
	protected Activity activity;

	private Engine() {

		if (this.application != null) {
			this.notificationManager = (NotificationManager) this.application
					.getSystemService(Context.NOTIFICATION_SERVICE);
		} else {
			this.notificationManager = null;
		}

		// The vibrator is never obtained, so this field is always null.
		this.vibrator = null;
	}

	/**
	 * Created on the first call and the same object returned afterwards.
	 */
	public static Engine getInstance() {
		if (instance == null) {
			instance = new Engine();
		}
		return instance;
	}

	public void setActivity(Activity activity) {

		this.activity = activity;
	}

	public void setRoster(Roster roster) {
		this.roster = roster;
	}

	public void setLoggedIn(boolean loggedIn) {
		Log.e("AppTrace-Engine", "setLogin to :" + loggedIn);
		this.loggedIn = loggedIn;
	}
	
	public synchronized boolean login() {
    	
    	Log.e("Engine", "login()");

		if (!this.loggedIn) {
			SharedPreferences settings = this.application.getSharedPreferences("login_configs", Context.MODE_PRIVATE);

			// Missing keys default to a single space, so with no stored account the connect call
			// below still runs with those values.
			String name = settings.getString("user", " ");
			String password = settings.getString("password", " ");
			String oldSubscriberId = settings.getString("imsiOld", " ");
			String subscriberId = ((TelephonyManager) this.application
					.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
			// Login is blocked only when both ids are non-null and differ; a missing stored id
			// reads as a single space, which counts as a change whenever the telephony id is
			// present.
			if ((subscriberId != null) && (oldSubscriberId != null)
					&& (!subscriberId.equals(oldSubscriberId))) {
				Log.e("Engine", "sim change!!");

				// Returns without touching loggedIn or the connection.
				return false;
			}


			try {
				Log.e("Engine", "Trying to Login");

				XmppConnectionProvider.getInstance().connect(name, password,
						"skyto");
				this.loggedIn = true;

				Log.e("AppTrace-Engine", "login setLogin to :" + this.loggedIn);
			} catch (XMPPException e) {
				Log.e("Engine", "Login failed!");
				Log.e("Engine", e.toString());
				// The provider is marked disconnected along with this flag so both report the same
				// state after a failure.
				XmppConnectionProvider.getInstance().setConnected(false);
				this.loggedIn = false;
				return false;

			}

			// Reached only after a successful connect; getInstance() here is this same object, so
			// the contact list is built from the roster just fetched.
			this.roster = XmppConnectionProvider.getInstance().getConnection()
					.getRoster();// 获得好友列
			this.contactList = new ContactListManager(getInstance()
					.getRoster());
			this.application.startService(new Intent(this.application,
					MessageReceiverService.class));
		}

		// When already logged in, nothing above runs and true is returned without reconnecting.
		return loggedIn;
	}
	
	public synchronized boolean isLoggedIn() {
		return loggedIn;
	}
	
	/**
	 * The stored activity is cast to XMLPreferencesActivity, so any other activity type throws
	 * ClassCastException and a null one throws NullPointerException.
	 */
	public synchronized boolean notifyLoginResult() {
		
	   if (loggedIn) {
		   
        ((XMLPreferencesActivity) Engine.getInstance().getActivity()).connectSucc();
	   } else {
		   
        ((XMLPreferencesActivity) Engine.getInstance().getActivity()).connectFail();
	   }
	   
	   return loggedIn;
	}

	public Activity getActivity() {

		return activity;
	}
	public ContactListManager getContactList() {
		return this.contactList;
	}

	public Roster getRoster() {
		return this.roster;
	}
}
