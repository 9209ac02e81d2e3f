package unnamed;

import android.os.Looper;

import cn.melleza.view.Splash;

public class SplashInitTask implements Runnable {
    final Splash splash;

    public SplashInitTask(Splash splash1) {
        splash = splash1;
    }

    /**
     * Logs in only when not yet logged in, then refreshes the settings view in either case.
     */
    public void run() {
    	Looper.prepare();
        if (!Engine.getInstance().isLoggedIn()) {
            Engine.getInstance().login2();
        }
        Engine.getInstance().updateSettingsView();
    }
}
