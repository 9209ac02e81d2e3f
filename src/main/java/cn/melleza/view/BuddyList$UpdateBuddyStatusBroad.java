/*
 * Receiver that BuddyList.onCreate registers for the update broadcast; each broadcast re-registers
 * the activity's roster and packet listeners and then reloads the Engine roster.
 */
package cn.melleza.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import unnamed.Engine;

public class BuddyList$UpdateBuddyStatusBroad extends BroadcastReceiver {
	final BuddyList buddyList;

	public BuddyList$UpdateBuddyStatusBroad (BuddyList buddylist) {
		super();
		buddyList = buddylist;
		Log.d("Debug-MyBroadCast_TAG", "UpdateBroadcastReceiver");
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("Debug-MyBroadCast_TAG", "onReceive");
		// registerListeners acts only while logged in, and getRoster must be non-null for the
		// reload that follows.
		buddyList.registerListeners();
		//reload data when receive broadcast
		Engine.getInstance().getRoster().reload();
	}

}
