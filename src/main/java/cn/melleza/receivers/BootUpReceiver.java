package cn.melleza.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Every broadcast received is ignored, because onReceive is empty.
 */
public class BootUpReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context socketFactory, Intent intent) {
	}
}
