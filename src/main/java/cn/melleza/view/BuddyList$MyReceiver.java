/*
 * Receiver that runs initContent on the held BuddyList once the Engine roster exists; buddyList
 * must be assigned before any broadcast arrives, because this class never sets it.
 */
package cn.melleza.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.Engine;

public class BuddyList$MyReceiver extends BroadcastReceiver {

    /**
     * Reload the list content when the roster is available
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
    	if(Engine.getInstance().getRoster() != null) {
			buddyList.initContent();
		}
    }
    
    BuddyList buddyList;
}
