/*
 * Submit handler for the register screen. It reads the code input as the account and disables the
 * submit button. It then either reports a missing account or missing network through the screen's
 * handler, or starts RegisterCheckTask on a new thread.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import cn.melleza.system.AvataApplication;
import cn.melleza.view.Register;

public class RegisterClickListener implements View.OnClickListener {
    final Register register;

    public RegisterClickListener(Register register1) {
        register = register1;
    }

    public void onClick(View view) {
        // subSequence over the full length takes the whole input text as the account.
        Register.setAccount(register, Register.getCodeInput(register).getText().subSequence(0, Register.getCodeInput(register).getText().length()).toString());
        ConnectivityManager connectivitymanager = (ConnectivityManager) AvataApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkinfo = connectivitymanager.getActiveNetworkInfo();
        // Disabled before any check, so repeated taps cannot start a second task; the register
        // cancel listeners turn it back on.
        Register.getSubmitButton(register).setClickable(false);
        if (Register.getAccount(register) != null && !Register.getAccount(register).equals("")) {
            if (networkinfo == null) {
                // Codes 9 and 8 below match RegisterHandler's no-network and no-account cases.
                register.sendHandlerMessage(9);
                return;
            } else {
                (new Thread(new RegisterCheckTask(this))).start();
                return;
            }
        } else {
            register.sendHandlerMessage(8);
            return;
        }
    }

}
