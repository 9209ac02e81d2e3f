/*
 * Button handler for the splash screen's alert dialog that dismisses the dialog and then acts on
 * which message it showed. The no-account alarm closes the splash. An empty account or the
 * time-out alarm opens Register and closes the splash. Any other case relabels the button and runs
 * the account check again.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import cn.melleza.R;
import cn.melleza.view.Register;
import cn.melleza.view.Splash;

public class SplashButtonListener implements View.OnClickListener {
    final Splash splash;
    final int textId;
    final Button button;

    public SplashButtonListener(Splash splash1, int textId, Button button1) {
        splash = splash1;
        this.textId = textId;
        button = button1;
    }

    public void onClick(View view) {
        Splash.getDialog(splash).dismiss();
        if (textId == R.string.No_Account_Alarm) {
        	splash.finish();
        } else if (splash.account.length() == 0) {
            splash.startActivity(new Intent(splash, Register.class));
            splash.finish();
        } else if (textId == R.string.Time_Out_Alarm) {
            splash.startActivity(new Intent(splash, Register.class));
            splash.finish();
        } else {
            button.setText(splash.getText(R.string.Register_request));
            Splash.runCheckAccount(splash);
        }
    }
}
