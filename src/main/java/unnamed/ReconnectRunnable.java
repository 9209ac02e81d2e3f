package unnamed;

import cn.melleza.receivers.ConnectionChangeReceiver;

public class ReconnectRunnable implements Runnable  {
	final ConnectionChangeReceiver receiver;
	public ReconnectRunnable(ConnectionChangeReceiver receiver) {
		this.receiver = receiver;
	}
	/**
	 * Always calls login, without checking the current login state.
	 */
	public void run() {

		Engine.getInstance().login();
	}
};
