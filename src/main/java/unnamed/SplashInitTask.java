package unnamed;

import android.os.Looper;

import cn.melleza.view.Splash;

public class SplashInitTask implements Runnable {
    final Splash splash;

    public SplashInitTask(Splash splash1) {
        splash = splash1;
    }

    /**
     * Logs in only when not yet logged in, then reports the login result in either case.
     */
    public void run() {
    	Looper.prepare();
        if (!Engine.getInstance().isLoggedIn()) {
            Engine.getInstance().login();
        }
        Engine.getInstance().notifyLoginResult();
    }
}
