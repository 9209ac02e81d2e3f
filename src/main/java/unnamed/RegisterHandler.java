/*
 * Message dispatcher for the register screen that turns codes into screen actions. 0 starts
 * verification, 4 saves and opens the connection, and 6 shows the progress dialog with the
 * processing text. 7, 8 and 9 show the no-service, no-account and no-network messages. Any other
 * code only reaches the base Handler.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import cn.melleza.R;
import cn.melleza.view.Register;

public class RegisterHandler extends Handler {
    final Register register;

    public RegisterHandler(Register register1) {
        register = register1;
    }

    public void handleMessage(Message message) {
        switch (message.what) {
        case 0:
            Register.startVerification(register);
            break;

        case 4:
            Register.runSaveAndOpenConnection(register);
            break;

        case 6:
            Register.getProgressDialog(register).setMessage(register.getText(R.string.processing_register));
            Register.getProgressDialog(register).show();
            break;

        case 7:
            Register.showMessage(register, R.string.no_service);
            break;

        case 8:
            Register.showMessage(register, R.string.no_account);
            break;

        case 9:
            Register.showMessage(register, R.string.no_network);
            break;
        }
        super.handleMessage(message);
    }
}
