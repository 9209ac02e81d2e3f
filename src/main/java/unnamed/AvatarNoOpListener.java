/*
 * Dialog button handler whose click does nothing. It keeps the PersonalInformation screen it was
 * built with but never reads it.
 */
package unnamed;

import android.content.DialogInterface;

import cn.melleza.view.PersonalInformation;

public class AvatarNoOpListener implements android.content.DialogInterface.OnClickListener {
    final PersonalInformation personalInfo;

    public AvatarNoOpListener(PersonalInformation personalinformation) {
        personalInfo = personalinformation;
    }

    public void onClick(DialogInterface dialoginterface, int i) {
    }
}
