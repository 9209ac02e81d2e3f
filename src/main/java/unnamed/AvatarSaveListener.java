/*
 * Saves the camera picture as the user's avatar when the dialog button is pressed. The bitmap is
 * compressed to JPEG, stored in the shared vCard, and the vCard is saved over the screen's
 * connection; the screen then keeps its own byte copy and shows a success toast. On any failure
 * the previous avatar image comes back and an error toast shows. After either outcome the camera
 * file is deleted and the dialog dismissed.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.Toast;

import cn.melleza.R;
import cn.melleza.view.PersonalInformation;

public class AvatarSaveListener implements android.content.DialogInterface.OnClickListener {
    final PersonalInformation personalInfo;

    public AvatarSaveListener(PersonalInformation personalinformation) {
        personalInfo = personalinformation;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        try {
        	// The vCard receives quality 75 JPEG bytes, while avatarBytes below gets quality 100,
        	// so the two arrays differ.
        	PersonalInformation.vCard.setAvatar(ImageUtils.compressToJpegBytes(PersonalInformation.getCameraBitmap(personalInfo)));
            PersonalInformation.vCard.save(PersonalInformation.getConnectionProvider(personalInfo).getConnection());
            // Set only after save returns, so a failed save leaves avatarBytes unchanged.
            personalInfo.avatarBytes = ImageUtils.compressToBytes(PersonalInformation.getCameraBitmap(personalInfo));
            Toast.makeText(personalInfo.getApplicationContext(), personalInfo.getString(R.string.ProfileSaveSuccess), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // Any exception from compressing, the vCard or the connection ends up here, and the
            // avatar view rolls back to the stored bitmap or the default.
            if (PersonalInformation.avatarBitmap != null) {
                personalInfo.avatarView.setImageBitmap(PersonalInformation.avatarBitmap);
            } else {
                personalInfo.avatarView.setImageResource(R.drawable.def_photo_big);
            }
            Toast.makeText(personalInfo.getApplicationContext(), personalInfo.getString(R.string.profile_error_avatar), Toast.LENGTH_SHORT).show();
        }
        // Runs after success and failure alike, so the temporary camera file is removed either
        // way.
        if (PersonalInformation.getCameraFile(personalInfo).exists()) {
            PersonalInformation.getCameraFile(personalInfo).delete();
        }
        dialogInterface.dismiss();
    }
}
