/*
 * Logs in through the shared Engine when it reports not logged in, and only writes a debug line
 * otherwise. The first log line reports whether the engine instance is null before it is used.
 */
package unnamed;

import android.util.Log;

import cn.melleza.services.XmppService;

public class XmppLoginCheckRunnable implements Runnable  {
	final XmppService service;
	public XmppLoginCheckRunnable(XmppService service) {
		this.service = service;
	}
	public void run() {
		Log.d("corvex","XmppService Engine.getInstance() is null:"+(Engine.getInstance()==null));
		Engine currentInstance = Engine.getInstance();
		if( ! currentInstance.isLoggedIn() ){
			currentInstance.login();
		}else{
			Log.d("corvex","XmppService isLogin");
		}
	}
};
