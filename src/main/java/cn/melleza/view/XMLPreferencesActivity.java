package cn.melleza.view;

import android.app.Activity;
import android.os.Bundle;

import unnamed.Engine;

/**
 * Base of the screens that wait for a login. Each one hands itself to Engine when created, so
 * that Engine.notifyLoginResult reports the login result to the current one.
 */
public abstract class XMLPreferencesActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Engine.getInstance().setActivity(this);
	}

	/**
	 * Called by Engine.notifyLoginResult after a successful login, on the thread that logged in.
	 */
	public abstract void connectSucc();

	/**
	 * Called by Engine.notifyLoginResult after a failed login, on the thread that logged in.
	 */
	public abstract void connectFail();
}
