/*
 * Runnable for a background thread: prepares a Looper, logs in through Engine only when not logged
 * in, then reports the result to the activity.
 */
package unnamed;

import android.os.Looper;

import cn.melleza.view.ConnectionView;

public class EngineStarter implements Runnable {
    
    final ConnectionView view;
    
    public EngineStarter(final ConnectionView cv) {
        super();
        this.view = cv;
    }

    public void run() {

        Looper.prepare();

        if (!Engine.getInstance().isLoggedIn()) {
            Engine.getInstance().login();
        }

        Engine.getInstance().notifyLoginResult();

    }
}
