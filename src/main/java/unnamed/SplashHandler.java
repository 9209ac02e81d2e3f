/*
 * Dispatcher for the splash screen that maps message codes 0 to 3 to an error dialog with the
 * matching text: closed on error, authenticated, no account and time-out. Other codes only reach
 * the base Handler. SplashButtonListener acts on which of these texts was shown.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import cn.melleza.R;
import cn.melleza.view.Splash;

public class SplashHandler extends Handler {
    final Splash splash;

    public SplashHandler(Splash splash1) {
        splash = splash1;
    }

    public void handleMessage(Message message) {
        switch (message.what) {
        case 0:
            Splash.showErrorDialogFrom(splash, R.string.onConnectionClosedOnError);
            break;

        case 1:
            Splash.showErrorDialogFrom(splash, R.string.connectionAuthenticated);
            break;

        case 2:
            Splash.showErrorDialogFrom(splash, R.string.No_Account_Alarm);
            break;

        case 3:
            Splash.showErrorDialogFrom(splash, R.string.Time_Out_Alarm);
            break;
        }
        super.handleMessage(message);
    }
}
