package cn.melleza.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.melleza.services.XmppService;

/**
 * Starts the background login when the phone has booted.
 */
public class BootUpReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, XmppService.class));
	}
}
