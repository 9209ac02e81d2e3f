/*
 * Dialog cancel handler that makes the register screen's submit button clickable again after
 * RegisterClickListener turned it off.
 */
package unnamed;

import android.content.DialogInterface;

import cn.melleza.view.Register;

public class RegisterCancelListener2 implements android.content.DialogInterface.OnCancelListener {
    final Register register;

    public RegisterCancelListener2(Register register1) {
        register = register1;
    }

    public void onCancel(DialogInterface dialogInterface) {
        Register.getSubmitButton(register).setClickable(true);
    }
}
