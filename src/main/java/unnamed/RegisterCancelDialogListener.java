/*
 * Cancel handler for a register dialog that makes the register screen's submit button clickable
 * again, undoing the disable that each submit press applies.
 */
package unnamed;

import android.content.DialogInterface;

import cn.melleza.view.Register;

public class RegisterCancelDialogListener implements android.content.DialogInterface.OnCancelListener {
    final Register register;

    public RegisterCancelDialogListener(Register register1) {
        register = register1;
    }

    public void onCancel(DialogInterface dialogInterface) {
        Register.getSubmitButton(register).setClickable(true);
    }
}
