package unnamed;

import android.content.DialogInterface;

import cn.melleza.R;
import cn.melleza.view.PersonalInformation;

public class AvatarResetListener implements android.content.DialogInterface.OnClickListener {
    final PersonalInformation personalInfo;

    public AvatarResetListener(PersonalInformation personalinformation) {
        personalInfo = personalinformation;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        // The stored bitmap is a static field on PersonalInformation, so every instance sees the
        // same one; null falls back to the bundled default drawable.
        if (PersonalInformation.avatarBitmap != null) {
            personalInfo.avatarView.setImageBitmap(PersonalInformation.avatarBitmap);
        } else {
            personalInfo.avatarView.setImageResource(R.drawable.def_photo_big);
        }
    }
}
