/*
 * Click handler that closes the splash screen on any tap of its view.
 */
package unnamed;

import android.view.View;

import cn.melleza.view.Splash;

public class SplashExitListener implements View.OnClickListener {

    final Splash splash;

    public SplashExitListener(Splash splash1) {
        splash = splash1;
    }

    public void onClick(View view) {
        splash.finish();
    }
}
