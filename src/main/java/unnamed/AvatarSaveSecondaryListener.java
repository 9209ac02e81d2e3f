/*
 * Saves the cropped picture as the user's avatar when the dialog button is pressed. The bitmap is
 * compressed to JPEG, stored in the shared vCard, and the vCard is saved over the screen's
 * connection; the screen then keeps its own byte copy and shows a success toast. On any failure
 * the previous avatar image comes back with an error toast. The crop file is deleted and the
 * dialog dismissed in both cases.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.Toast;

import cn.melleza.R;
import cn.melleza.view.PersonalInformation;

public class AvatarSaveSecondaryListener implements android.content.DialogInterface.OnClickListener {
    final PersonalInformation personalInfo;

    public AvatarSaveSecondaryListener(PersonalInformation personalinformation) {
        personalInfo = personalinformation;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        try {
        	// The vCard gets quality 75 JPEG bytes, while avatarBytes below gets quality 100, so
        	// the two arrays differ.
        	PersonalInformation.vCard.setAvatar(ImageUtils.compressToJpegBytes(PersonalInformation.getCropBitmap(personalInfo)));
            PersonalInformation.vCard.save(PersonalInformation.getConnectionProvider(personalInfo).getConnection());
            // Reached only after save returns, so a failed save leaves avatarBytes as it was.
            PersonalInformation.avatarBytes = ImageUtils.compressToBytes(PersonalInformation.getCropBitmap(personalInfo));
            Toast.makeText(personalInfo.getApplicationContext(), personalInfo.getString(R.string.ProfileSaveSuccess), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // Any exception from compressing, the vCard or the connection lands here, and the view
            // goes back to the stored bitmap or the default.
            if (PersonalInformation.avatarBitmap != null) {
                personalInfo.avatarView.setImageBitmap(PersonalInformation.avatarBitmap);
            } else {
                personalInfo.avatarView.setImageResource(R.drawable.def_photo_big);
            }
            Toast.makeText(personalInfo.getApplicationContext(), personalInfo.getString(R.string.profile_error_avatar), Toast.LENGTH_SHORT).show();
        }
        // Runs after success and failure alike, so the temporary crop file is removed either way.
        if (PersonalInformation.getCropFile(personalInfo).exists()) {
            PersonalInformation.getCropFile(personalInfo).delete();
        }
        dialogInterface.dismiss();
    }
}
