/*
 * Reacts to each connectivity broadcast by first marking the XMPP connection as down. If the
 * active network is mobile or Wi-Fi it starts a max-priority thread running ReconnectRunnable;
 * with no active network it also marks the engine as logged out.
 */
package cn.melleza.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import unnamed.Engine;
import unnamed.ReconnectRunnable;
import unnamed.XmppConnectionProvider;

public class ConnectionChangeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log .e("winho","Network Chnaged");
        // Done before looking at the network, so the connection counts as down during any
        // reconnect attempt.
        XmppConnectionProvider.getInstance().setConnected(false);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null) {
            int netType = networkInfo.getType();
            // An active network of any other type neither reconnects nor changes the login flag.
            if (netType == ConnectivityManager.TYPE_MOBILE || netType == ConnectivityManager.TYPE_WIFI) {
            	Log.e("winho", "Trying to reconect");
            	Thread thread = new Thread(new ReconnectRunnable(this));
                thread.setPriority(Thread.MAX_PRIORITY);
                thread.start();
            }
        } else {
        	Log.e("WinHo", "No active Network");
            XmppConnectionProvider.getInstance().setConnected(false);
            Engine.getInstance().setLoggedIn(false);
        }
	}
}
