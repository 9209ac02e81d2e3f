/*
 * Dialog button handler that restores the avatar view to the stored avatar bitmap, or to the
 * default large photo when that bitmap is null.
 */
package unnamed;

import android.content.DialogInterface;

import cn.melleza.R;
import cn.melleza.view.PersonalInformation;

public class AvatarResetSecondaryListener implements android.content.DialogInterface.OnClickListener {
    final PersonalInformation personalInfo;

    public AvatarResetSecondaryListener(PersonalInformation personalinformation) {
        personalInfo = personalinformation;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        // Reads the static bitmap shared by every PersonalInformation instance. Null leads to the
        // bundled default drawable instead of an empty view.
        if (PersonalInformation.avatarBitmap != null) {
            personalInfo.avatarView.setImageBitmap(PersonalInformation.avatarBitmap);
        } else {
            personalInfo.avatarView.setImageResource(R.drawable.def_photo_big);
        }
    }
}
