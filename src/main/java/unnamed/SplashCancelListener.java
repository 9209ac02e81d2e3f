/*
 * Cancel handler for a splash dialog that logs the cancel, dismisses the dialog when one is
 * passed, and always closes the splash screen.
 */
package unnamed;

import android.content.DialogInterface;
import android.util.Log;

import cn.melleza.view.Splash;

public class SplashCancelListener implements android.content.DialogInterface.OnCancelListener {
    final Splash splash;

    public SplashCancelListener(Splash splash1) {
        splash = splash1;
    }

    public void onCancel(DialogInterface dialogInterface) {
        Log.e("App-Splash", "dialog--onCancel()");
        if (dialogInterface != null) {
            dialogInterface.dismiss();
        }
        splash.finish();
    }
}
